/*
 * Mutable integer 2D point: translate and subtract change this point, while plus, add, minus,
 * minusCoords and divide return new points.
 */
package unnamed;

public class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.setLocation(x, y);
	}

	public Point(Point src) {
		copyFrom(src);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Copies the coordinates only; later changes to src do not affect this point.
	 */
	public final void copyFrom(Point src) {
		setLocation(src.x, src.y);
	}

	public void translate(Point o) {
		translateBy(o.x, o.y);
	}

	public void translateBy(int x, int y) {
		this.x += x;
		this.y += y;
	}

	public final Point plus(Point o) {
		return add(o.x, o.y);
	}

	public Point add(int x, int y) {
		return new Point(this.x + x, this.y + y);
	}

	public final void subtract(Point o) {
		subtractBy(o.x, o.y);
	}

	public void subtractBy(int x, int y) {
		this.x -= x;
		this.y -= y;
	}

	public final Point minus(Point o) {
		return minusCoords(o.x, o.y);
	}

	public Point minusCoords(int x, int y) {
		return new Point(this.x - x, this.y - y);
	}

	/**
	 * Integer division truncates toward zero, e.g. (-7,5) divided by 2 gives (-3,2); an n of zero
	 * throws ArithmeticException.
	 */
	public Point divide(int n) {
		return new Point(x / n, y / n);
	}

	public final boolean isAt(Point o) {
		return hasCoordinates(o.x, o.y);
	}

	public boolean hasCoordinates(int x, int y) {
		return this.x == x && this.y == y;
	}
}
