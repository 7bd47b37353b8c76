package unnamed;

/**
 * Radio buttons: one {@link CheckBox} per label, one below the other, of which
 * exactly one is checked. Choosing an option checks it and unchecks the
 * others; choosing the checked one keeps it checked.
 */
public class RadioGroup extends WidgetGroup {

	protected final CheckBox[] options;

	protected int selected = -1;

	/**
	 * @param spacer mark of the first option; the others get copies of it
	 * @param labels option texts
	 * @param selected index of the option checked at first
	 */
	public RadioGroup(MenuItem spacer, BitmapFont font, String[] labels, int selected) {
		super(labels.length, new FlowLayout((byte) 1));
		options = new CheckBox[labels.length];

		final MenuItem[] marks = new MenuItem[labels.length];
		for (int i = 0; i < labels.length; ++i) {
			// The first option uses the spacer itself; the rest get their own copies.
			marks[i] = i == 0 ? spacer : new MenuItem(spacer);
		}

		final GameEventListener checkListener = new GameEventListener() {
			public void onSelect(GameEvent event) {
				// A click that just checked an option makes it the only checked one. A click that
				// unchecked the selected option checks it again, so one stays checked.
				if (event.code == 11) {
					for (int i = 0; i < options.length; ++i) {
						if (options[i] == event.source) {
							if (options[i].isChecked()) {
								select(i);
							} else {
								options[i].setCheckedState(true, false);
							}
						}
					}
				}
			}
		};

		for (int i = 0; i < labels.length; ++i) {
			options[i] = new CheckBox(marks[i], font, labels[i]);
			options[i].addListener(checkListener);
			addChild(options[i]);
		}

		// select(-1), or any index outside the labels, leaves every option unchecked.
		select(selected);
	}

	/**
	 * Checks option index and unchecks the others.
	 */
	public void select(int index) {
		selected = index;
		for (int i = 0; i < options.length; ++i) {
			options[i].setCheckedState(i == index, false);
		}
	}

	public int getSelected() {
		return selected;
	}

	/**
	 * The options' size plus the border (viewport), which holds the title, and
	 * the layout's margin below the last option (the layout keeps it free).
	 */
	public Point measure(Point available) {
		// The layout's bottom margin is not part of the measured size, so it is added here.
		final Point inner = super.measure(available).add(0, ((FlowLayout) layoutManager).margin.y);
		// Without a viewport there is no border to add.
		return viewport == null ? inner : inner.plus(viewport.getPaddingSize());
	}
}
