/*
 * Wraps one widget, sized to its contents plus the viewport's padding. The wrapped widget is
 * passed through as the key or pointer listener when it implements SelectionListener or
 * PointListener. With autoSize on, each setSize also resizes the wrapped widget to the inner area.
 */
package unnamed;

public class WrapperWidget extends FormWidget {

	/**
	 * wrapped component
	 */
	public final Widget wrapped;

	/**
	 * auto resize armed?
	 */
	protected boolean autoSize;

	/**
	 * create with auto resize enabled
	 */
	public WrapperWidget(Widget wrapped) {
		this(wrapped, true);
	}

	public WrapperWidget(Widget wrapped, boolean autoSize) {
		super(1, wrapped.getSize());

		this.wrapped = wrapped;

		setAutoSize(autoSize);

		// principal content
		addComponent(wrapped);

		if (wrapped instanceof SelectionListener) {
			setKeyListener((SelectionListener) wrapped);
		}

		if (wrapped instanceof PointListener) {
			setPointerListener((PointListener) wrapped);
		}

		// The first measured size is the wrapped size without padding; updateLayout() later adds
		// the viewport padding when there is a viewport.
		setMeasuredSize(wrapped.getSize());
	}

	public Point measure(Point boundary) {
		// adjust constraint's boundary size
		final Point block = viewport == null ? new Point() : viewport.getPaddingSize();

		if (boundary == null) {
			return new Point(wrapped.getSizeX() + block.x, wrapped.getSizeY() + block.y);
		}

		// Clamps each axis separately. For example, a 100x20 widget with 4x4 padding and an 80x50
		// boundary measures 80x24.
		return new Point(Math.min(wrapped.getSizeX() + block.x, boundary.x), Math.min(wrapped.getSizeY()
				+ block.y, boundary.y));
	}

	/**
	 * @see unnamed.FormWidget#setSize(int, int)
	 */
	public void setSize(int width, int height) {
		resize(width, height, autoSize);
	}

	/**
	 * @param width
	 * @param height
	 * @param resizeWrapped
	 * @see #wrapped
	 * @see #setSize(int, int)
	 */
	public void resize(int width, int height, boolean resizeWrapped) {
		super.setSize(width, height);

		if (resizeWrapped) {
			final Point block = viewport == null ? new Point() : viewport.getPaddingSize();

			// The wrapped widget gets the outer size minus the padding, so the padding stays
			// outside it.
			wrapped.setSize(width - block.x, height - block.y);
		}
	}

	public void updateLayout() {
		if (viewport == null) {
			setMeasuredSize(wrapped.getSize());
		} else {
			setMeasuredSize(wrapped.getSize().plus(viewport.getPaddingSize()));
		}

		// Called after the wrapped widget changes size, so the new measurement is used.
		invalidateSize(true);
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

}
