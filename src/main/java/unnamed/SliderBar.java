/*
 * Draws a scrollbar-like slider: a solid track and thumb as Background children, plus bevel lines
 * in eight colors painted around them. Mode 0 lays the slider out vertically and mode 1
 * horizontally. setPosition maps a visible length and offset within a total onto the thumb's
 * length and position. The thickness is 16 pixels when pointer events are available and 8
 * otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SliderBar extends Slider {

	private final int outlineColor;
	private final int trackColor;
	private final int trackShadowColor;
	private final int trackShineColor;
	private final int thumbEdgeColor;
	private final int thumbColor;
	private final int thumbShineColor;
	private final int thumbInnerColor;

	public SliderBar(byte mode) {
		this(mode, 14658, 0x3998A9, 0x106E79, 0x6CE2FC, 11056, 0x6CE2FC, 0xB0F1FF, 0xEBFFFF);
	}

	public SliderBar(byte mode, int outlineColor, int trackColor, int trackShadowColor, int trackShineColor, int thumbEdgeColor,
			int thumbColor, int thumbShineColor, int thumbInnerColor) {
		super(2, mode);
		this.outlineColor = outlineColor;
		this.trackColor = trackColor;
		this.trackShadowColor = trackShadowColor;
		this.trackShineColor = trackShineColor;
		this.thumbEdgeColor = thumbEdgeColor;
		this.thumbColor = thumbColor;
		this.thumbShineColor = thumbShineColor;
		this.thumbInnerColor = thumbInnerColor;

		this.track = new Background(trackColor);
		this.track.setLocation(2, 1);
		addComponent(this.track);
		this.thumb = new Background(thumbColor);
		this.thumb.setLocation(1, 1);
		addComponent(this.thumb);

		// 16 >> 1 is 8, so the slider is half as thick without pointer input.
		int pad = GameScreen.getInstance().hasPointerEvents() ? 16 : 16 >> 1;

		// Only the thickness is set here; the length along the slider comes from setSize. With pad
		// 16, the thumb is 14 thick and the track 13.
		switch (mode) {
		case 0:
			this.thumb.setSize(pad - 2, 0);
			this.track.setSize(pad - 3, 0);
			break;
		case 1:
			this.thumb.setSize(0, pad - 2);
			this.track.setSize(0, pad - 3);
		}

		// The slider starts as a pad-by-pad square until setSize is called.
		this.size.setLocation(pad, pad);
	}

	/**
	 * total must be non-zero. Example in mode 0 with height 100: length 20, pos 40 and total 200
	 * give a thumb height of max(5, 20 * 100 / 200 + 1) = 11 at y 40 * 100 / 200 = 20.
	 */
	public final void setPosition(int length, int pos, int total) {
		switch (mode) {
		case 0:
			thumb.setSize(thumb.getSizeX(), Math.max(5, length * getSizeY() / total + 1));
			thumb.setLocation(thumb.getX(), pos * getSizeY() / total);
			break;
		case 1:
			thumb.setSize(Math.max(5, length * getSizeX() / total + 1), thumb.getSizeY());
			thumb.setLocation(pos * getSizeX() / total, thumb.getY());
		}
	}

	/**
	 * Along the length, the thumb is two pixels shorter than the slider; the track is two shorter
	 * in mode 0 and three shorter in mode 1.
	 */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		switch (mode) {
		case 0:
			thumb.setSize(thumb.getSizeX(), height - 2);
			track.setSize(track.getSizeX(), height - 2);
			break;
		case 1:
			thumb.setSize(width - 2, thumb.getSizeY());
			track.setSize(width - 3, track.getSizeY());
		}
	}

	/**
	 * Track outline and shading are drawn before super.paintContent, and the thumb lines after it,
	 * so the thumb bevel is painted last. Thumb lines take their vertical offset from
	 * thumb.getY(), while their horizontal position is always fixed at scratchPoint.x.
	 */
	protected void paintContent(Graphics g) {
		int l = this.scratchPoint.x + 1;
		int t = this.scratchPoint.y + 1;

		g.setColor(this.outlineColor);
		g.drawRect(l, this.scratchPoint.y, this.track.getSizeX(), 0);
		g.drawRect(this.scratchPoint.x, t, 0, this.track.getSizeY() - 1);

		g.setColor(this.trackShadowColor);
		g.drawRect(this.scratchPoint.x + 2 + this.track.getSizeX(), t, 0, this.track.getSizeY() - 1);

		g.setColor(this.trackShineColor);
		g.drawRect(l, t, 0, this.track.getSizeY() - 1);

		super.paintContent(g);
		int tt = this.scratchPoint.y + this.thumb.getY();

		g.setColor(this.thumbShineColor);
		g.drawRect(l, tt + 1, this.thumb.getSizeX(), this.thumb.getSizeY() - 2);

		g.setColor(this.thumbInnerColor);
		g.drawRect(this.scratchPoint.x + 2, tt + 2, this.thumb.getSizeX() - 1, this.thumb.getSizeY() - 3);

		g.setColor(this.thumbEdgeColor);
		g.drawRect(l, tt, this.thumb.getSizeX() - 1, 0);
		g.drawRect(l, tt + this.thumb.getSizeY(), this.thumb.getSizeX(), 0);

		g.drawRect(this.scratchPoint.x, tt + 1, 0, this.thumb.getSizeY() - 2);

		g.setColor(this.thumbEdgeColor);
		g.drawRect(l + this.thumb.getSizeX(), tt + 1, 0, this.thumb.getSizeY() - 2);

		g.setColor(this.outlineColor);
		g.drawRect(l, tt + this.thumb.getSizeY() + 1, this.thumb.getSizeX() - 1, 0);

		g.setColor(this.outlineColor);
		g.drawRect(l, t + this.track.getSizeY(), this.track.getSizeX(), 0);
	}
}
