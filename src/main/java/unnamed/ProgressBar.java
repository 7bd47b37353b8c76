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
		this.barBorder.setSize(0, this.barBorder.getPattern().getHeight3());
		this.barBorder.setLocation(this.barRight.getWidth4(), 0);
		addComponent(this.barBorder);

		this.barFill.setLocation(this.barRight.getWidth4(), 5);
		this.barFill.setSize(0, this.barFill.getPattern().getHeight3());

		this.marker.setLocation(this.barRight.getWidth4() - 1, 4);
		this.marker.setSize(0, this.barFill.getHeight3() + 2);

		this.barBackground.setSize(0, this.marker.getHeight3());
		this.size.y = this.barRight.getHeight3();
	}

	public final void setSize(int width, int height) {
		super.setSize(width, height);
		this.barBorder.setSize(width - this.barRight.getWidth4() - this.barRightEnd.getWidth4(), this.barBorder.getHeight3());
		this.barRightEnd.setLocation(width - this.barRightEnd.getWidth4(), 0);
		this.trackWidth = width - this.barRight.getWidth4() - this.barRightEnd.getWidth4() + 2;
	}

	public final void setProgress(int value, int max) {
		int clamped = MathUtil.clamp(value, 0, max);
		this.marker.setSize(this.trackWidth * clamped / max, this.marker.getHeight3());
		this.barFill.setSize(this.marker.getWidth4(), this.barFill.getHeight3());
		this.barBackground.setLocation(this.barFill.getX() + this.barFill.getWidth4() - 1, 4);
		this.barBackground.setSize(this.trackWidth - this.barFill.getWidth4(), this.barBackground.getHeight3());
	}

	public final void accept(int i) {
		if (this.animated) {
			this.level = (byte) MathUtil.clamp(this.level + this.motion.advance(i), 0, 100);

			// bounce back and forth between empty and full
			if (this.level <= 0 || this.level >= 100) {
				this.motion.setSpeed(-this.motion.getSpeed());
			}

			setProgress(this.level, 100);
		}
	}
}
