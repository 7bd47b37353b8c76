package unnamed;

/**
 * Status bar of the online area: the title of the current screen on the left
 * and, while a text field has focus, its input mode ("abc", "ABC", "123", ...)
 * on the right. It listens to the text fields (TextInputItem events 0 and 1:
 * focus gained and lost; 9 and 10: input mode and caps mode changed).
 */
public class OnlineScreen extends FormWidget implements GameEventListener {

	protected final Background background;

	protected final TextLabel title;

	protected final TextLabel mode;

	public OnlineScreen() {
		super(3);
		final BitmapFont font = ScreenManager.getFont(2);
		background = new Background(0xBFF7FD);
		addComponent(background);
		title = new TextLabel(font, null);
		addComponent(title);
		mode = new TextLabel(font, null);
		addComponent(mode);
		// The height leaves one pixel above and one below the font. For example, font height 10
		// gives a bar 12 high.
		setSize(GameScreen.screenWidth, font.getHeight() + 2);
	}

	public void setTitle(String text) {
		title.setText(text);
		layoutLabels();
	}

	public void onSelect(GameEvent event) {
		switch (event.code) {
		case 0:
		case 9:
		case 10:
			// Gaining focus and both mode changes all show the field's current mode label.
			mode.setText(((TextInputItem) event.source).getModeLabel());
			layoutLabels();
			break;

		case 1:
			// When focus is lost the mode is cleared, so only the title remains.
			mode.setText(null);
			layoutLabels();
			break;
		}
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		background.setSize(width, height);
		layoutLabels();
	}

	/**
	 * Both labels are centred vertically and kept 2 px from the edges. The mode is right-aligned,
	 * so this must rerun after every text change. For example, size.y 12 and label height 10 give
	 * y 1.
	 */
	private void layoutLabels() {
		title.setLocation(2, (size.y - title.getHeight()) >> 1);
		mode.setLocation(size.x - mode.getWidth() - 2, (size.y - mode.getHeight()) >> 1);
	}
}
