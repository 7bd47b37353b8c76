/*
 * Always measures as 131 by 34, whatever maximum is given.
 */
package unnamed;

class SizeOnlyPanel extends WidgetGroup {
	private final RegistrationForm owner;

	SizeOnlyPanel(RegistrationForm owner, int capacity) {
		super(capacity);
		this.owner = owner;
	}

	public Point measure(Point max) {
		return new Point(131, 34);
	}
}
