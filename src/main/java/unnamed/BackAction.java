/*
 * Click handler that calls SoundManager.release, resets the character map, clears the game screen,
 * opens the menu screen with a return path, dismisses the clicked screen and runs task 26.
 */
package unnamed;

import screens.GameMIDlet;

public class BackAction implements ClickListener {
	private final GameMIDlet game;

	public BackAction(final GameMIDlet midlet) {
		game = midlet;
	}

	public final void onSelected(final ActionScreen screen) {
		SoundManager.release();

		GameMIDlet.initCharMap(false);
		GameMIDlet.setGameScreen(null);
		GameMIDlet.setMenuScreen(game, ScreenManager.openScreenWithReturn(GameMIDlet.getLanguageIndex(), "LUXG", 4, 115));
		ActionScreen.dismiss(screen, false);

		MidletBase.runTask(26);
	}
}
