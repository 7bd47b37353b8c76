package unnamed;

/**
 * this class holds a set of choice options
 * 
 */
public abstract class ChoiceItem extends BaseScreen {

	/**
	 * screen index
	 */
	protected byte index;

	/**
	 * create screen without a choice index, and no items available
	 */
	public ChoiceItem(int capacity) {
		// An index of -1 means the screen has no choice index.
		this(capacity, -1);
	}

	/**
	 * create screen having a choice index, but no items available
	 */
	public ChoiceItem(int capacity, int index) {
		super(capacity);
		// The index is stored as a byte, so values outside -128..127 wrap.
		this.index = (byte) index;
	}

	/**
	 * create choice screen with a initial static set of options
	 */
	public ChoiceItem(int[] labels, int index) {
		super(labels.length);
		this.index = (byte) index;

		final String[] strings = new String[labels.length];

		for (byte i = 0; i < strings.length; ++i) {
			strings[i] = ScreenManager.getString(labels[i]);
		}

		addOptions(strings);
	}

	/**
	 * add a set of options to this choice
	 */
	protected final void addOptions(String[] options) {
		ScreenManager.getFont(2);
		byte index = 0;

		for (index = 0; index < options.length; ++index) {
			// Each option's position in the array becomes its item index.
			addChild(ScreenManager.createListItem(options[index], index, this));
		}
	}

	// =========================================================

	/**
	 * @see unnamed.SelectionListener#onSelect(unnamed.GameEvent)
	 */
	public void onSelect(GameEvent e) {
		final int keyCode;
		final int layerIndex;

		layerIndex = e.source.getPriority();

		switch (e.code) {
		case 2:
			keyCode = ((Integer) e.data).intValue();

			// These three key codes report the stored screen index, not the source's priority.
			switch (keyCode) {
			case 16711682:
			case 16711683:
			case 16711685:
				onChoiceChanged(index);

				return;

			default:
				return;
			}

		case 7:
			// Event 7 reports the source's priority as the chosen option.
			onChoiceChanged(layerIndex);

			break;
		}
	}

	protected abstract void onChoiceChanged(int choice);

}
