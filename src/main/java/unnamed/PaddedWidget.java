package unnamed;

/**
 * Viewport whose whole area, padding included, is covered by a widget (for
 * example a coloured {@link Background}) drawn behind the content.
 */
public class PaddedWidget extends BoundedWidget {

	protected final Widget fill;

	public PaddedWidget(Widget fill) {
		super(1);
		this.fill = fill;
		addComponent(fill);
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		// The fill covers the whole size, padding included.
		fill.setSize(width, height);
	}

	/**
	 * @return a viewport with the same paddings, sharing the fill widget
	 */
	public BoundedWidget copy() {
		// The fill is shared, so resizing either viewport resizes the one fill widget for both.
		final PaddedWidget copy = new PaddedWidget(fill);
		copy.setPaddings(topPadding, leftPadding, bottomPadding, rightPadding);
		return copy;
	}
}
