package unnamed;

/**
 * simple rectangle definition class
 * 
 */
public final class Rect {

	/**
	 * origin's X coordinate
	 */
	public int x;

	/**
	 * origin's Y coordinate
	 */
	public int y;

	/**
	 * rectangle width
	 */
	public int width;

	/**
	 * rectangle height
	 */
	public int height;

	/**
	 * craft empty rectangle
	 */
	public Rect() {
	}

	/**
	 * create a rectangle
	 */
	public Rect(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	/**
	 * set rectangle coordinates and size
	 */
	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;

		this.width = width;
		this.height = height;
	}

	/**
	 * copy bounds from another rectangle
	 */
	public final void copyFrom(Rect other) {
		setBounds(other.x, other.y, other.width, other.height);
	}

	/**
	 * calculate intersection between rectangles a and b
	 */
	public final void intersect(Rect a, Rect b) {
		// End points are taken before any field is written, so this may also be passed as a or b.
		final int ax2 = a.x + a.width;
		final int ay2 = a.y + a.height;
		final int bx2 = b.x + b.width;
		final int by2 = b.y + b.height;

		// Rectangles that only touch count as overlapping, with size 0: 0..10 and 10..20 give x
		// 10, width 0.
		if (a.x > bx2 || ax2 < b.x || a.y > by2 || ay2 < b.y) {
			// no intersections
			setBounds(0, 0, 0, 0);
		} else {
			// intersects rectangles
			x = Math.max(a.x, b.x);
			y = Math.max(a.y, b.y);

			width = Math.min(ax2, bx2) - x;
			height = Math.min(ay2, by2) - y;
		}
	}

	/**
	 * clip this rectangle to the given bounds
	 */
	public final void clipTo(int rx, int ry, int rw, int rh) {
		// End points are read before x and y are overwritten.
		final int x2 = x + width;
		final int y2 = y + height;
		final int rx2 = rx + rw;
		final int ry2 = ry + rh;

		// Touching edges count as overlapping, which gives a zero width or height.
		if (x > rx2 || x2 < rx || y > ry2 || y2 < ry) {
			// no intersections
			setBounds(0, 0, 0, 0);
		} else {
			// intersects rectangles
			x = Math.max(x, rx);
			y = Math.max(y, ry);

			width = Math.min(x2, rx2) - x;
			height = Math.min(y2, ry2) - y;
		}
	}

}
