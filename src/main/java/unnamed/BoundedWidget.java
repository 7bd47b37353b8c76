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
	
	/**
	 * Every padding starts at 1, so a new widget reports a total width and height of 2 before any
	 * setter runs.
	 */
	protected byte leftPadding	= 1;
	protected byte rightPadding	= 1;
	protected byte topPadding	= 1;
	protected byte bottomPadding= 1;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constructors">
	
	protected BoundedWidget(int maxChildren) {
		super(maxChildren);
		// setLayer is overridable and runs here, before a subclass's own field initialisers have
		// run.
		setLayer(0);
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Positional *Padding* API">
	
	/**
	 * Sets all four values at once.
	 */
	public final void setPaddings(int topPadding, int leftPadding, int bottomPadding, int rightPadding) {
		// The setters run in parameter order: top, left, bottom, right. An override of one setter
		// sees the earlier ones already applied.
		setTopPadding(topPadding);
		setLeftPadding(leftPadding);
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
	public void setBottomPadding(int padding) {
		// The int is cast to byte, so only -128 to 127 survive: 200 is stored as -56. The other
		// padding setters and setLayer behave the same way.
		this.bottomPadding = (byte)padding;
	}
	
	/**
	 * Returns the value that is added to the right padding in
	 * {@link #getTotalWidth()}
	 */
	public byte getLeftPadding() {
		return this.leftPadding;
	}
	
	/**
	 * Sets the value returned by {@link #getLeftPadding()}
	 */
	public void setLeftPadding(int padding) {
		this.leftPadding = (byte)padding;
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
	public void setRightPadding(int padding) {
		this.rightPadding = (byte)padding;
	}
	
	/**
	 * Returns the value that is added to the bottom padding in
	 * {@link #getTotalHeight()}
	 */
	public byte getTopPadding() {
		return this.topPadding;
	}
	
	/**
	 * Sets the value returned by {@link #getTopPadding()}
	 */
	public void setTopPadding(int padding) {
		this.topPadding = (byte)padding;
	}
	
	/**
	 * Returns {@link #getLeftPadding()} and {@link #getTopPadding()} as a new point
	 */
	public final Point getContentOrigin() {
		// A new Point is built on each call.
		return new Point(getLeftPadding(), getTopPadding());
	}

	/**
	 * Returns the total width of this widget.
	 *
	 * @return {@link #getLeftPadding()} plus the right padding
	 */
	public final int getTotalWidth() {
		// The bytes widen to int before adding, so 127 + 127 gives 254 with no wraparound.
		return getLeftPadding() + getRightPadding();
	}

	/**
	 * Returns the total height of this widget.
	 *
	 * @return {@link #getTopPadding()} plus the bottom padding
	 */
	public final int getTotalHeight() {
		return getTopPadding() + getBottomPadding();
	}

	
	/**
	 * Returns the total width and height in a new object
	 */
	public final Point getPaddingSize() {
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
