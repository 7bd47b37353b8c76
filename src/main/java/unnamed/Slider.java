package unnamed;

/**
 * Scroll bar of a {@link WidgetGroup}: a track with a thumb showing which part
 * of the group's content is visible. Mode 0 is vertical (the group's footer),
 * mode 1 horizontal (the group's header).
 */
public abstract class Slider extends FormWidget {

	protected Background track;

	protected Background thumb;

	/** 0: vertical; 1: horizontal */
	protected byte mode;

	public Slider(int capacity, byte mode) {
		super(capacity);
		this.mode = mode;
	}

	/**
	 * Shows the group's current scroll position.
	 */
	public void applyTo(WidgetGroup group) {
		// Both branches leave the thumb where it was when the content length is 0.
		final int total;
		switch (mode) {
		case 0:
			total = group.getContentHeight();
			if (total > 0) {
				// The content offset goes negative as the content scrolls forward, so it is
				// negated. For example, contentY -40 gives pos 40.
				setPosition(group.getSizeY(), -group.getContentY(), total);
			}
			break;
		case 1:
			total = group.getContentWidth();
			if (total > 0) {
				setPosition(group.getSizeX(), -group.getContentX(), total);
			}
			break;
		}
	}

	/**
	 * Places the thumb.
	 * 
	 * @param length visible length of the content
	 * @param pos scroll position of the content
	 * @param total total length of the content
	 */
	public abstract void setPosition(int length, int pos, int total);
}
