/*
 * Click handler that resets the character map, opens the menu screen with a return path, dismisses
 * the clicked screen and runs task 27.
 */
package unnamed;

import screens.GameMIDlet;

public class MenuAction implements ClickListener {
	private final GameMIDlet game;

	public MenuAction(GameMIDlet midlet) {
		game = midlet;
	}

	public final void onSelected(final ActionScreen screen) {
		GameMIDlet.initCharMap(false);
		GameMIDlet.setMenuScreen(game, ScreenManager.openScreenWithReturn(GameMIDlet.getLanguage(), "LUXG", 32, 102));
		ActionScreen.dismiss(screen, false);

		MidletBase.runTask(27);
	}
}
