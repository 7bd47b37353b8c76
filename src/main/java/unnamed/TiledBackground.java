package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A pattern repeated over the whole area and scrolled over time at (speedX,
 * speedY) pixels per second. Mode 0 keeps it still, mode 1 moves it left/up,
 * mode 2 right/down.
 */
public class TiledBackground extends Background {

	protected final Accumulator stepX;

	protected final Accumulator stepY;

	/** 0: still; 1: moves left/up; 2: moves right/down */
	protected byte scrollMode;

	/** current shift of the pattern, in [0, pattern size) */
	protected final Point shift = new Point();

	public TiledBackground(Widget pattern, int speedX, int speedY) {
		super(pattern);
		stepX = new Accumulator(speedX);
		stepY = new Accumulator(speedY);
	}

	public void setMode(int mode) {
		scrollMode = (byte) mode;
	}

	public void accept(int delta) {
		super.accept(delta);

		final int dx = stepX.advance(delta);
		final int dy = stepY.advance(delta);
		final Point tile = pattern.getSize();
		switch (scrollMode) {
		case 1:
			shift.translateBy(-dx, -dy);
			break;
		case 2:
			shift.translateBy(dx, dy);
			break;
		default:
			return;
		}
		if (tile.x > 0) {
			shift.x = ((shift.x % tile.x) + tile.x) % tile.x;
		}
		if (tile.y > 0) {
			shift.y = ((shift.y % tile.y) + tile.y) % tile.y;
		}
	}

	protected void paintContent(Graphics g) {
		final Point tile = pattern.getSize();
		if (tile.x <= 0 || tile.y <= 0) {
			return;
		}
		final Rect clipRect = clipStack[clipDepth];
		// first tile at or left of/above the clip, on the shifted grid
		final int startX = shift.x - tile.x + (clipRect.x - scratchPoint.x - shift.x + tile.x) / tile.x * tile.x;
		final int startY = shift.y - tile.y + (clipRect.y - scratchPoint.y - shift.y + tile.y) / tile.y * tile.y;
		final int endX = clipRect.x - scratchPoint.x + clipRect.width;
		final int endY = clipRect.y - scratchPoint.y + clipRect.height;
		for (int y = startY; y < endY; y += tile.y) {
			for (int x = startX; x < endX; x += tile.x) {
				pattern.setRelativePosition(x, y);
				pattern.paint(g);
			}
		}
	}
}
