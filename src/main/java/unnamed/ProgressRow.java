/*
 * Builds a header strip: a tiled fill band with a title label, and a border image on the right, on
 * the left or on both sides depending on the mode. The fill and border images are shared statics,
 * so loadImages() must run before any row is built. Each mode sets its own width and positions.
 */
package unnamed;

import screens.GameMIDlet;

public final class ProgressRow extends Container {

	private static final byte SCROLL_MODE_MULTI_SIMPLE = 0;

	private static final byte SCROLL_MODE_AUTO = 1;

	private static final byte SCROLL_MODE_SIMPLE_AUTO = 2;

	private final ImagePanel leftIcon;

	private final ImagePanel rightIcon;

	private static ImagePanel fillImage;

	private static ImagePanel borderImage;

	public ProgressRow(byte mode, int stringId) {
		super(4);

		final Background header = new Background(fillImage);
		addComponent(header);

		final ScrollingLabel title = new ScrollingLabel(GameMIDlet
				.getFont(2), GameMIDlet.getString(stringId));
		// The row height is the title's bottom edge plus 2 pixels of margin, taken before the
		// title is moved.
		final int fullHeight = title.getY() + title.getSizeY() + 2;

		header.setSize(title.getSizeX(), header.getPattern().getSizeY());
		// Centres the title vertically in the fill pattern's height; the shift binds after the
		// subtraction.
		title.setLocation(0, header.getPattern().getSizeY()
				- title.getSizeY() >> 1);

		switch (mode) {
		case SCROLL_MODE_MULTI_SIMPLE:
			rightIcon = new ImagePanel(borderImage);
			rightIcon.setOrientation(2);
			addComponent(rightIcon);

			leftIcon = null;
			// The title is sized to its text width plus 2, so the row is exactly the title plus
			// one border image.
			title.setSize(title.getFont().stringWidth(title.getText()) + 2,
					title.getSizeY());
			title.setScrollMode(SCROLL_MODE_MULTI_SIMPLE);

			setSize(rightIcon.getSizeX() + title.getSizeX(), fullHeight);

			rightIcon.setLocation(title.getSizeX(), 0);
			title.setLocation(header.getX() + 2, title.getY());
			header.setSize(title.getSizeX(), fullHeight);

			break;

		case SCROLL_MODE_AUTO:
			leftIcon = new ImagePanel(borderImage);
			addComponent(leftIcon);

			rightIcon = new ImagePanel(borderImage);
			rightIcon.setOrientation(2);
			addComponent(rightIcon);

			// Spans the full screen width. Both icons share borderImage, so the left icon's width
			// also sets the right icon's inset. For example, width 240 and a 10-wide icon put the
			// right icon at x 230 and give the fill 220 pixels.
			setSize(GameScreen.screenWidth, fullHeight);
			title.setScrollMode(SCROLL_MODE_AUTO);
			title.setSize(size.x - 2, title.getSizeY());
			title.setLocation(1, title.getY());
			// Starts the scrolling text shifted by the title's full width.
			title.setOffsetX(title.getSizeX());

			header.setLocation(leftIcon.getSizeX(), 0);
			rightIcon.setLocation(size.x - leftIcon.getSizeX(), leftIcon
					.getY());

			leftIcon.setVisible(true);
			rightIcon.setVisible(true);
			header.setSize(rightIcon.getX() - header.getX(), fullHeight);

			break;

		case SCROLL_MODE_SIMPLE_AUTO:
			leftIcon = new ImagePanel(borderImage);
			addComponent(leftIcon);
			rightIcon = null;

			title.setSize(title.getFont().stringWidth(title.getText()) + 2,
					title.getSizeY());

			title.setScrollMode(SCROLL_MODE_MULTI_SIMPLE);

			setSize(leftIcon.getSizeX() + title.getSizeX(), fullHeight);

			header.setLocation(leftIcon.getSizeX(), 0);
			title.setLocation(header.getX(), title.getY());

			header.setSize(title.getSizeX(), fullHeight);

			break;

		default:
			// An unknown mode throws a plain Exception that the compiler treats as unchecked,
			// through rethrow().
			throw rethrow(new Exception());
		}

		// The title is added after the fill band and the icons.
		addComponent(title);
	}

	public static final void loadImages() {
		borderImage = new ImagePanel("/score_border.png");
		fillImage = new ImagePanel("/score_fill.png");
	}

	/**
	 * throws any throwable without declaring it
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so the cast is not checked and the
		// original Throwable leaves unchanged. Declaring a return type lets callers write "throw
		// rethrow(...)".
		throw (T) thrown;
	}

}
