package unnamed;

import screens.GameMIDlet;

public class MenuAction implements ClickListener {
	private final GameMIDlet game;

	public MenuAction(GameMIDlet kmdlet) {
		game = kmdlet;
	}

	public final void onSelected(final ActionScreen alert) {
		GameMIDlet.initCharMap(false);
		GameMIDlet.setMenuScreen(game, ScreenManager.openScreenWithReturn(GameMIDlet.getLanguage(), "LUXG", 32, 102));
		ActionScreen.dismiss(alert, false);

		MidletBase.runTask(27);
	}
}
