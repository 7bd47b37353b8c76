package unnamed;

import screens.GameMIDlet;

public class BackAction implements ClickListener {
	private final GameMIDlet game;

	public BackAction(final GameMIDlet kmdlet) {
		game = kmdlet;
	}

	public final void onSelected(final ActionScreen alert) {
		SoundManager.release();

		GameMIDlet.initCharMap(false);
		GameMIDlet.setGameScreen(null);
		GameMIDlet.setMenuScreen(game, ScreenManager.openScreenWithReturn(GameMIDlet.getLanguageIndex(), "LUXG", 4, 115));
		ActionScreen.dismiss(alert, false);

		MidletBase.runTask(26);
	}
}
