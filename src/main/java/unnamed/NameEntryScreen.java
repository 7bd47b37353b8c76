/*
 * Shows a hint text in a centred, bordered box whose content scrolls between left and right arrow
 * handles. The key codes listed in onKeyPressed run task targetScreen; other keys, key releases
 * and all pointer events go to the scroll controller.
 */
package unnamed;

import screens.GameMIDlet;

/**
 * Box showing a scrollable text; most selection keys return to the target
 * screen.
 */
public final class NameEntryScreen extends Container implements SelectionListener, PointListener {
	private final ScrollController menu;
	private final int targetScreen;

	public NameEntryScreen(final String hint, int targetScreen) {
		super(2);
		this.targetScreen = targetScreen;
		// Portrait screens use the width less 8 and landscape uses three quarters of the width;
		// the height is three quarters in both. Example: 240 by 320 gives 232 by 240.
		setSize(GameScreen.screenWidth <= GameScreen.screenHeight ? GameScreen.screenWidth - 8
				: GameScreen.screenWidth * 3 >> 2,
				(GameScreen.screenHeight * 3) >> 2);
		align(3);
		setRelativePosition(GameScreen.halfWidth, GameScreen.halfHeight);
		final TextBlock label = new TextBlock(GameMIDlet.getFont(2), hint, getSizeX());
		menu = new ScrollController(label);
		// The scroll area is inset 8 pixels left and 4 top, leaving 4 on the right and bottom.
		menu.setSize(getSizeX() - 12, getSizeY() - 8);
		menu.setLocation(8, 4);
		menu.setTopHandle(GameMIDlet.createLeftArrow());
		menu.setBottomHandle(GameMIDlet.createRightArrow());
		// The border panel covers the whole box and is added before the scroll controller.
		BorderPanel panel = new BorderPanel();
		panel.setSize(getSize());
		addComponent(panel);
		addComponent(menu);
	}

	public final void onKeyPressed(int command) {
		switch (command) {
		case 8:
		case 53:
		case 16711681:
		case 16711682:
		case 16711683:
		case 16711684:
		case 16711685:
			GameMIDlet.runTask(targetScreen);
			break;
		default:
			this.menu.onKeyPressed(command);
			break;
		}
	}

	public final void onKeyReleased(int index) {
		this.menu.onKeyReleased(index);
	}

	public final void pointerPressed(int x, int y) {
	    menu.pointerPressed(x, y);
	}

	public final void pointerDragged(int x, int y) {
	    menu.pointerDragged(x, y);
	}

	public final void pointerReleased(int x, int y) {
	    menu.pointerReleased(x, y);
	}
}
