/*
 * Stacks a text label with an optional child widget in one row, placing the label above the child
 * or below it. The row's paddings reserve the label's height, and the child's paddings and layer
 * are combined with or replace the row's own. Each resize runs alignChild(), which resets the
 * paddings and moves and resizes the child into the space left over.
 */
package unnamed;

public class CompositeRow extends BoundedWidget {

	protected final TextLabel content;

	protected int alignment;

	protected BoundedWidget child;

	public CompositeRow(TextLabel content, BoundedWidget child) {
		// There is one component slot for the label alone, or two when a child is also given.
		super(child == null ? 1 : 2);

		// Reserves the label's height above the content, which matches the default label-above
		// layout that alignChild() later applies.
		setTopPadding(content.getSizeY());
		setBottomPadding(0);
		setLeftPadding(0);
		setRightPadding(0);

		// The child is assigned before the padding is adjusted, so from this point the overridden
		// padding getters already include the child's padding.
		if (child != null) {
			this.child = child;
			addComponent(child);
			setTopPadding(getTopPadding() + child.getTopPadding());
		}

		this.content = content;
		addComponent(content);

		layoutChildren();
	}

	public BoundedWidget copy() {
		CompositeRow copy;

		copy = new CompositeRow(content, child);
		copy.setSize(size);

		return copy;
	}

	/**
	 * @see unnamed.Widget#setSize(int, int)
	 */
	public void setSize(int width, int height) {
		// Resizing re-runs alignChild(), so the paddings set in the constructor are replaced by
		// whatever the current alignment asks for.
		super.setSize(width, height);

		layoutChildren();
		alignChild();
	}

	public void layoutChildren() {
	}

	/**
	 * @see unnamed.BoundedWidget#setLayer(int)
	 */
	public void setLayer(int layer) {
		// With a child, the layer is held by the child, not by the row, and getLayer() reads it
		// back from the same place.
		if (child == null) {
			super.setLayer(layer);
		} else {
			child.setLayer(layer);
		}
	}

	/**
	 * @see unnamed.BoundedWidget#getLayer()
	 */
	public byte getLayer() {
		return child == null ? super.getLayer() : child.getLayer();
	}

	/**
	 * @see unnamed.BoundedWidget#alignTo(unnamed.FormWidget, boolean)
	 */
	public void alignTo(FormWidget other, boolean animated) {
		if (child == null) {
			super.alignTo(other, animated);
		} else {
			// Grows the row to the child's size plus one label height, so the label still fits
			// beside the child, then lets the child align itself.
			setSize(child.getSize().add(0, content.getSizeY()));
			child.alignTo(other, animated);
		}
	}

	/**
	 * @see unnamed.BoundedWidget#getBottomPadding()
	 */
	public byte getBottomPadding() {
		return (byte) (super.getBottomPadding() + (child == null ? 0 : child.getBottomPadding()));
	}

	/**
	 * @see unnamed.BoundedWidget#getLeftPadding()
	 */
	public byte getLeftPadding() {
		return child == null ? super.getLeftPadding() : child.getLeftPadding();
	}

	/**
	 * @see unnamed.BoundedWidget#getRightPadding()
	 */
	public byte getRightPadding() {
		return child == null ? super.getRightPadding() : child.getRightPadding();
	}

	/**
	 * @see unnamed.BoundedWidget#getTopPadding()
	 */
	public byte getTopPadding() {
		return (byte) (super.getTopPadding() + (child == null ? 0 : child.getTopPadding()));

	}

	private final void alignChild() {
		if (child != null) {
			// Only the 32 bit of the masked alignment puts the label below. Every other value
			// leaves the label on top and the child directly under it.
			switch (alignment & 0x32) {
			case 32:
				setBottomPadding(content.getSizeY());

				setTopPadding(0);
				// super.getLeftPadding() is the row's own padding, without the child's padding
				// that the override would add.
				child.setLocation(super.getLeftPadding(), 0);
				break;

			default:
				setBottomPadding(0);

				setTopPadding(content.getSizeY());
				child.setLocation(super.getLeftPadding(), super.getTopPadding());
				break;
			}

			// The child fills the height under its top edge. For example, a 60-high row with a
			// 12-high label on top puts the child at y 12 with a height of 48.
			child.setSize(getSizeX(), getSizeY() - child.getY());
		}
	}
}
