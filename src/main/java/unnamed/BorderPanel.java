/*
 * Draws a resizable frame from nine pieces: four tiled edge strips, four corner images and a solid
 * fill. The constructor fixes each strip's thickness from its tile and sets paddings. setSize then
 * pins the corners to the panel's corners and stretches the strips and fill into the gaps, and
 * setLayer swaps the fill colour.
 */
package unnamed;

public final class BorderPanel extends BoundedWidget {
	private final Background leftBorder;
	private final Background rightBorder;
	private final Background topBorder;
	private final Background bottomBorder;
	private final Background background;
	private final ImagePanel topLeftImage;
	private final ImagePanel topRightImage;
	private final ImagePanel bottomLeftImage;
	private final ImagePanel bottomRightImage;

	public BorderPanel() {
		super(9);
		leftBorder = new Background(new ImagePanel("/border/left.png"));
		// Each strip takes its thickness from its tile image here and a zero length until setSize
		// stretches it.
		leftBorder.setSize(leftBorder.getPattern().getSizeX(), 0);
		addComponent(leftBorder);
		topBorder = new Background(new ImagePanel("/border/top.png"));
		topBorder.setSize(0, topBorder.getPattern().getSizeY());
		addComponent(topBorder);
		rightBorder = new Background(new ImagePanel("/border/right.png"));
		bottomBorder = new Background(new ImagePanel("/border/bottom.png"));
		rightBorder.setSize(rightBorder.getPattern().getSizeX(), 0);
		addComponent(rightBorder);
		bottomBorder.setSize(0, bottomBorder.getPattern().getSizeY());
		addComponent(bottomBorder);
		addComponent(background = new Background(0xE1C27E));
		addComponent(topLeftImage = new ImagePanel("/border/tl.png"));
		bottomLeftImage = new ImagePanel("/border/bl.png");
		bottomLeftImage.align(36);
		addComponent(bottomLeftImage);
		topRightImage = new ImagePanel("/border/tr.png");
		topRightImage.align(24);
		addComponent(topRightImage);
		bottomRightImage = new ImagePanel("/border/br.png");
		bottomRightImage.align(40);
		addComponent(bottomRightImage);
		// Top and left strips start just past the top-left corner image; setSize reads these
		// offsets back to work out lengths.
		topBorder.setLocation(topLeftImage.getSizeX(), 0);
		leftBorder.setLocation(0, topLeftImage.getSizeY());
		rightBorder.setLocation(0, topRightImage.getSizeY());
		background.setLocation(topLeftImage.getSize());
		// Content padding is each strip's thickness plus one pixel, e.g. a 6-pixel left strip
		// gives 7.
		setLeftPadding(leftBorder.getSizeX() + 1);
		setRightPadding(rightBorder.getSizeX() + 1);
		setTopPadding(topBorder.getSizeY() + 1);
		setBottomPadding(bottomBorder.getSizeY() + 1);
	}

	public final void setSize(int w, int h) {
		super.setSize(w, h);
		// Corners must be placed first, because the two strip locations at the end read
		// bottomLeftImage's y and topRightImage's x.
		bottomLeftImage.setRelativePosition(0, h);
		topRightImage.setRelativePosition(w, 0);
		bottomRightImage.setRelativePosition(w, h);
		// Horizontal span is width minus both top corners, e.g. w=100 with 8-pixel corners gives
		// 100-8-8=84; the bottom strip and fill reuse it, as the right strip and fill reuse the
		// left strip's height.
		topBorder.setSize(w - topBorder.getX() - topRightImage.getSizeX(), topBorder.getSizeY());
		bottomBorder.setSize(topBorder.getSizeX(), bottomBorder.getSizeY());
		leftBorder.setSize(leftBorder.getSizeX(), h - leftBorder.getY() - bottomLeftImage.getSizeY());
		rightBorder.setSize(rightBorder.getSizeX(), leftBorder.getSizeY());
		background.setSize(topBorder.getSizeX(), leftBorder.getSizeY());
		bottomBorder.setLocation(background.getX(), bottomLeftImage.getY());
		rightBorder.setLocation(topRightImage.getX(), topRightImage.getSizeY());
	}

	public final BoundedWidget copy() {
		return new BorderPanel();
	}

	public final void setLayer(int layer) {
		super.setLayer(layer);
		// background is still null until the constructor assigns it, so an earlier call only
		// updates the base layer; layers outside 0 to 4 keep the current fill.
		if (background == null)
			return;
		switch (layer) {
			case 0:
			case 3:
			case 4:
				background.setColor(0xE1C27E);
				break;
			case 1:
				background.setColor(0xEFDEB3);
				break;
			case 2:
				background.setColor(0xD1A553);
				break;
		}
	}
}
