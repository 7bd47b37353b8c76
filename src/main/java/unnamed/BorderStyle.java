/*
 * Paints a rectangular border in one of eight numbered styles (0 to 7) inside the area given by
 * scratchPoint and size. The border uses the base color plus shades from adjustBrightness, and a
 * background fill is added only when background is non-negative. Styles 1 to 6 form pairs (1/2,
 * 3/4, 5/6) that setLayer swaps between: layer 2 selects the even member and layers 0 and 1 the
 * odd one. setStyle stores the style and resets paddings through applyStyle, while copy applies
 * the style without touching paddings so the copied ones survive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BorderStyle extends BoundedWidget {
	
	protected byte style;

	protected int color;

	/**
	 * -1 means no fill; any value of 0 or more is used as the fill color by styles 0, 5, 6 and 7.
	 */
	protected int background = -1;

	public BorderStyle() {
		super(0);
	}

	public BorderStyle(int color) {
		this();
		setColor(color);
	}

	public BorderStyle(int color, int style) {
		this(color);
		setStyle(style);
	}

	/**
	 * drawRect with width w covers w + 1 pixels, so size.x - 1 spans exactly size.x columns; for a
	 * 10x6 area at (0,0), drawRect(0,0,9,5) covers columns 0 to 9 and rows 0 to 5.
	 */
	public void paintContent(Graphics g) {
		g.setColor(this.color);
		switch (this.style) {
		case 0:
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y, this.size.x - 1, this.size.y - 1);
			if (this.background >= 0) {
				g.setColor(this.background);
				// The fill starts one pixel inside the outline, and its width of size.x - 2 covers
				// columns 1 to size.x - 2, so it never overwrites the border.
				g.fillRect(this.scratchPoint.x + 1, this.scratchPoint.y + 1, this.size.x - 2, this.size.y - 2);
			}
			break;
		case 1:
			// The base rectangle is one pixel short on the right and bottom; drawInset then draws,
			// 40 darker, an inner top/left line and the outermost bottom/right edges, giving a
			// two-tone bevel that style 2 reverses.
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y, this.size.x - 2, this.size.y - 2);
			g.setColor(adjustBrightness(this.color, -40));
			drawInset(g);
			break;
		case 2:
			drawInset(g);
			g.setColor(adjustBrightness(this.color, -40));
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y, this.size.x - 2, this.size.y - 2);
			break;
		case 3:
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y, this.size.x - 2, 1);
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y + 2, 1, this.size.y - 2);
			g.setColor(adjustBrightness(this.color, -40));
			g.drawRect(this.scratchPoint.x + this.size.x - 2, this.scratchPoint.y + 1, 0, this.size.y - 4);
			g.drawRect(this.scratchPoint.x + 1, this.scratchPoint.y + this.size.y - 2, this.size.x - 3, 0);
			g.setColor(adjustBrightness(this.color, -80));
			g.drawRect(this.scratchPoint.x + this.size.x - 1, this.scratchPoint.y, 0, this.size.y);
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y + this.size.y - 1, this.size.x - 1, 0);
			break;
		case 4:
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y + this.size.y - 2, this.size.x - 2, 1);
			g.drawRect(this.scratchPoint.x + this.size.x - 2, this.scratchPoint.y + 1, 1, this.size.y - 2);
			g.setColor(adjustBrightness(this.color, -40));
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y, 0, this.size.y);
			g.drawRect(this.scratchPoint.x + 1, this.scratchPoint.y, this.size.x, 0);
			g.setColor(adjustBrightness(this.color, -80));
			g.drawRect(this.scratchPoint.x + 1, this.scratchPoint.y + 1, 0, this.size.y - 3);
			g.drawRect(this.scratchPoint.x + 2, this.scratchPoint.y + 1, this.size.x - 4, 0);
			break;
		case 5:
		case 6:
			// Styles 5 and 6 paint identically; they differ only in which layer setLayer maps to
			// each. The fill is painted first, with a band 40 brighter along the inner top and
			// left, so the outline drawn afterwards sits on top.
			if (this.background >= 0) {
				g.setColor(this.background);
				g.fillRect(this.scratchPoint.x + 3, this.scratchPoint.y + 3, this.size.x - 4, this.size.y - 5);
				g.setColor(adjustBrightness(this.color, 40));
				g.fillRect(this.scratchPoint.x + 1, this.scratchPoint.y + 1, 3, 3);
				g.fillRect(this.scratchPoint.x + 1, this.scratchPoint.y + 3, 2, this.size.y - 4);
				g.fillRect(this.scratchPoint.x + 3, this.scratchPoint.y + 1, this.size.x - 4, 2);
			}
			g.setColor(this.color);
			// The top line starts at x + 2 and the corners are single dots one pixel in, which
			// leaves the outermost corner pixels empty.
			g.drawRect(this.scratchPoint.x + 2, this.scratchPoint.y, this.size.x - 5, 0);
			g.drawRect(this.scratchPoint.x + 1, this.scratchPoint.y + 1, 0, 0);
			g.drawRect(this.scratchPoint.x + this.size.x - 2, this.scratchPoint.y + 1, 0, 0);
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y + 2, 0, this.size.y - 5);
			g.drawRect(this.scratchPoint.x + 1, this.scratchPoint.y + this.size.y - 2, this.size.x - 3, 0);
			g.setColor(adjustBrightness(this.color, -40));
			g.drawRect(this.scratchPoint.x + this.size.x - 1, this.scratchPoint.y + 2, 0, this.size.y - 5);
			g.drawRect(this.scratchPoint.x + 2, this.scratchPoint.y + this.size.y - 1, this.size.x - 5, 0);
			g.drawRect(this.scratchPoint.x + this.size.x - 2, this.scratchPoint.y + this.size.y - 2, 0, 0);
			break;
		case 7:
			if (this.background >= 0) {
				g.setColor(this.background);
				g.fillRect(this.scratchPoint.x + 1, this.scratchPoint.y + 1, this.size.x - 2, this.size.y - 2);
			}
			g.setColor(this.color);
			// Each edge stops one pixel short of the corners, so the four corner pixels stay
			// unpainted and the outline looks rounded.
			g.drawRect(this.scratchPoint.x + 1, this.scratchPoint.y, this.size.x - 3, 0);
			g.drawRect(this.scratchPoint.x, this.scratchPoint.y + 1, 0, this.size.y - 3);
			g.drawRect(this.scratchPoint.x + this.size.x - 1, this.scratchPoint.y + 1, 0, this.size.y - 3);
			g.drawRect(this.scratchPoint.x + 1, this.scratchPoint.y + this.size.y - 1, this.size.x - 3, 0);
			break;
		}
	}

	/**
	 * Top and left lines run one pixel inside the origin, while bottom and right lie on the
	 * outermost row and column; styles 1 and 2 call this in opposite colors.
	 */
	private final void drawInset(Graphics g) {
		g.drawRect(this.scratchPoint.x + 1, this.scratchPoint.y + 1, this.size.x - 4, 0);
		g.drawRect(this.scratchPoint.x + 1, this.scratchPoint.y + 1, 0, this.size.y - 4);
		g.drawRect(this.scratchPoint.x, this.scratchPoint.y + this.size.y - 1, this.size.x - 2, 0);
		g.drawRect(this.scratchPoint.x + this.size.x - 1, this.scratchPoint.y, 0, this.size.y - 1);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	/**
	 * The constructor sets no paddings, so they are copied explicitly, and applyStyle is called
	 * with false so the style's default paddings do not overwrite them.
	 */
	public BoundedWidget copy() {
		BorderStyle copy = new BorderStyle(this.color);
		copy.setPaddings(this.topPadding, this.leftPadding, this.bottomPadding, this.rightPadding);
		copy.applyStyle(this.style, false);
		copy.setBackground(this.background);
		return copy;
	}
	
	public final void setStyle(int style) {
		applyStyle(style, true);
	}

	/**
	 * Styles outside 0 to 6 keep the current paddings. The setPaddings order is top, left, bottom,
	 * right, matching the call in copy, so styles 5 and 6 give top 4, left 5, bottom 3 and right
	 * 3.
	 */
	public void applyStyle(int newStyle, boolean apply) {
		this.style = (byte) newStyle;
		if (apply) {
			switch (newStyle) {
			case 0:
				setPaddings(1, 1, 1, 1);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				setPaddings(2, 2, 2, 2);
				break;
			case 5:
			case 6:
				setPaddings(4, 5, 3, 3);
				break;
			}
		}
	}

	/**
	 * The swap goes through setStyle and so also resets paddings, but both members of each pair
	 * use the same paddings. For example, style 3 at layer 2 becomes 4, and returns to 3 at layer
	 * 0 or 1. Styles 0 and 7 never change.
	 */
	public void setLayer(int layer) {
		super.setLayer(layer);

		switch (this.style) {
		case 1:
			switch (layer) {
			case 2:
				setStyle(2);
				break;
			}
			break;
		case 2:
			switch (layer) {
			case 0:
			case 1:
				setStyle(1);
				break;
			}
			break;
		case 3:
			switch (layer) {
			case 2:
				setStyle(4);
				break;
			}
			break;
		case 4:
			switch (layer) {
			case 0:
			case 1:
				setStyle(3);
				break;
			}
			break;
		case 5:
			switch (layer) {
			case 2:
				setStyle(6);
				break;
			}
			break;
		case 6:
			switch (layer) {
			case 0:
			case 1:
				setStyle(5);
				break;
			}
			break;
		}
	}
}
