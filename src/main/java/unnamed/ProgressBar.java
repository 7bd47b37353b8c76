/*
 * Builds a horizontal bar from image pieces and solid fills. barRight forms the left end and
 * barRightEnd, built from it, the right end, with a repeating border strip between them. An image
 * fill and a solid background split the track, and an outline marker is sized to match the filled
 * span. setSize must run before setProgress, because setProgress scales by trackWidth, which
 * setSize computes.
 */
package unnamed;

public final class ProgressBar extends Container {

	private final ImagePanel barRight;

	private final ImagePanel barRightEnd;

	private final OutlineBox marker;

	private final Background barBorder;

	private final Background barFill;

	private final Background barBackground;

	private int trackWidth;

	private final boolean animated;

	private final Accumulator motion;

	private byte level;

	public ProgressBar(boolean animated) {
		// Children are added in order fill, background, marker, left end, right end, border; every
		// width starts at zero until setSize and setProgress.
		super(8);
		this.marker = new OutlineBox(0x390000);
		this.motion = new Accumulator(33);

		this.animated = animated;

		this.barFill = new Background(new ImagePanel("/bar_fill.png"));
		addComponent(this.barFill);

		this.barBackground = new Background(14795390);
		addComponent(this.barBackground);
		addComponent(this.marker);

		this.barRight = new ImagePanel("/bar_right.png");
		this.barRight.setOrientation(2);
		addComponent(this.barRight);

		this.barRightEnd = new ImagePanel(this.barRight);
		addComponent(this.barRightEnd);

		this.barBorder = new Background(new ImagePanel("/bar_border.png"));
		this.barBorder.setSize(0, this.barBorder.getPattern().getSizeY());
		this.barBorder.setLocation(this.barRight.getSizeX(), 0);
		addComponent(this.barBorder);

		this.barFill.setLocation(this.barRight.getSizeX(), 5);
		this.barFill.setSize(0, this.barFill.getPattern().getSizeY());

		// The marker sits one pixel left of and above the fill (fill at y 5, marker at 4) and is
		// two pixels taller, so it frames the fill.
		this.marker.setLocation(this.barRight.getSizeX() - 1, 4);
		this.marker.setSize(0, this.barFill.getSizeY() + 2);

		this.barBackground.setSize(0, this.marker.getSizeY());
		this.size.y = this.barRight.getSizeY();
	}

	public final void setSize(int width, int height) {
		super.setSize(width, height);
		this.barBorder.setSize(width - this.barRight.getSizeX() - this.barRightEnd.getSizeX(), this.barBorder.getSizeY());
		this.barRightEnd.setLocation(width - this.barRightEnd.getSizeX(), 0);
		// Example: width 100 and caps of 10 each give a border strip of 80 and a trackWidth of 82.
		this.trackWidth = width - this.barRight.getSizeX() - this.barRightEnd.getSizeX() + 2;
	}

	/**
	 * max must be non-zero. Example with trackWidth 82: progress 25 of 100 gives a fill of 82 * 25
	 * / 100 = 20 (truncated); the background starts one pixel before the fill's end and is 62
	 * wide.
	 */
	public final void setProgress(int value, int max) {
		int clamped = MathUtil.clamp(value, 0, max);
		this.marker.setSize(this.trackWidth * clamped / max, this.marker.getSizeY());
		this.barFill.setSize(this.marker.getSizeX(), this.barFill.getSizeY());
		this.barBackground.setLocation(this.barFill.getX() + this.barFill.getSizeX() - 1, 4);
		this.barBackground.setSize(this.trackWidth - this.barFill.getSizeX(), this.barBackground.getSizeY());
	}

	public final void accept(int i) {
		if (this.animated) {
			// level is clamped to 0..100 before the byte cast, so it never wraps.
			this.level = (byte) MathUtil.clamp(this.level + this.motion.advance(i), 0, 100);

			// bounce back and forth between empty and full
			if (this.level <= 0 || this.level >= 100) {
				this.motion.setSpeed(-this.motion.getSpeed());
			}

			setProgress(this.level, 100);
		}
	}
}
