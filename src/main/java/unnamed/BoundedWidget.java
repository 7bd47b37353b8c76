package unnamed;

/**
 * A container with a layer and four padding values.
 */
public abstract class BoundedWidget extends ComponentContainer {
// <editor-fold defaultstate="collapsed" desc="Members">
	/**
	 * The layer of this widget
	 */
	protected byte layer;
	
	protected byte width		= 1;
	protected byte rightPadding	= 1;
	protected byte x			= 1;
	protected byte bottomPadding= 1;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constructors">
	
	protected BoundedWidget(int maxChildren) {
		super(maxChildren);
		setLayer(0);
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Positional *Padding* API">
	
	/**
	 * Sets all four values at once.
	 */
	public final void setBounds(int x, int width, int bottomPadding, int rightPadding) {
		setX(x);
		setWidth(width);
		setBottomPadding(bottomPadding);
		setRightPadding(rightPadding);
	}
	
	
	/**
	 * Returns the bottom padding of this container.
	 */
	public byte getBottomPadding() {
		return bottomPadding;
	}
	
	/**
	 * Sets the bottom padding of this container.
	 */
	public void setBottomPadding(int y) {
		this.bottomPadding = (byte)y;
	}
	
	/**
	 * Returns the value that is added to the right padding in
	 * {@link #getTotalWidth()}
	 */
	public byte getWidth2() {
		return this.width;
	}
	
	/**
	 * Sets the value returned by {@link #getWidth2()}
	 */
	public void setWidth(int x) {
		this.width = (byte)x;
	}
	
	/**
	 * Returns the right padding of this component.
	 */
	public byte getRightPadding() {
		return rightPadding;
	}
	
	/**
	 * Sets the right padding of this component.
	 */
	public void setRightPadding(int x) {
		this.rightPadding = (byte)x;
	}
	
	/**
	 * Returns the value that is added to the bottom padding in
	 * {@link #getTotalHeight()}
	 */
	public byte getX2() {
		return this.x;
	}
	
	/**
	 * Sets the value returned by {@link #getX2()}
	 */
	public void setX(int y) {
		this.x = (byte)y;
	}
	
	/**
	 * Returns {@link #getWidth2()} and {@link #getX2()} as a new point
	 */
	public final Point getPosition2() {
		return new Point(getWidth2(), getX2());
	}

	/**
	 * Returns the total width of this widget.
	 *
	 * @return {@link #getWidth2()} plus the right padding
	 */
	public final int getTotalWidth() {
		return getWidth2() + getRightPadding();
	}

	/**
	 * Returns the total height of this widget.
	 *
	 * @return {@link #getX2()} plus the bottom padding
	 */
	public final int getTotalHeight() {
		return getX2() + getBottomPadding();
	}

	
	/**
	 * Returns the total width and height in a new object
	 */
	public final Point getSize2() {
		return new Point(getTotalWidth(), getTotalHeight());
	}

	/**
	 * Returns a copy of this widget
	 */
	public abstract BoundedWidget copy();
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Layering API">
	
	/**
	 * Sets the layer of this widget.
	 *
	 * @param level the new layer
	 */
	public void setLayer(int level) {
		this.layer = (byte)level;
	}
	
	/**
	 * The current layer of this widget
	 */
	public byte getLayer() {
		return layer;
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Layout API">
	/**
	 * Takes the size of the given widget; both values of ignoreMargin
	 * do the same.
	 *
	 * @param rect the widget whose size is taken
	 * @param ignoreMargin has no effect
	 */
	public void alignTo(FormWidget rect, boolean ignoreMargin) {
		if (ignoreMargin) {
			setSize(rect.getSize());
		} else {
			setSize(rect.getSize());
		}
	}
// </editor-fold>
}
