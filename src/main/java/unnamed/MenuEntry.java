package unnamed;

/**
 * Menu label showing string textId: brown (font 1) normally, white (font 0)
 * while highlighted as the selected entry.
 */
public class MenuEntry extends TextLabel {

	private static final int FONT_NORMAL = 1;

	private static final int FONT_HIGHLIGHTED = 0;

	public MenuEntry(int textId) {
		super(FONT_NORMAL, textId);
	}

	/**
	 * The entries draw with the game fonts, which are loaded at start-up, so
	 * there is nothing more to load.
	 */
	public static void loadResources() {
	}

	/**
	 * Switches the font, keeping the label centred where it was.
	 */
	public void setHighlighted(boolean highlighted) {
		final BitmapFont newFont = MidletBase.getFont(highlighted ? FONT_HIGHLIGHTED : FONT_NORMAL);
		// A font unchanged by the call skips the re-layout and the move.
		if (newFont != font) {
			// The centre is taken before setFont, because the new layout changes size.x. Example:
			// x 20, width 40 gives centre 40; a new width of 50 puts x at 15.
			final int centre = position.x + (size.x >> 1);
			setFont(newFont);
			setTextWithLayout(getText(), true);
			setLocation(centre - (size.x >> 1), position.y);
		}
	}
}
