package unnamed;

import screens.GameMIDlet;

public class MenuAction implements ClickListener {
	private final GameMIDlet game;

	public MenuAction(GameMIDlet kmdlet) {
		game = kmdlet;
	}

	public final void onSelected(final ActionScreen alert) {
		GameMIDlet.initCharMap(false);
		GameMIDlet.setMenuScreen(game, ScreenManager.createScreen(GameMIDlet.getLanguageId(), "LUXG", 32, 102));
		ActionScreen.setDismissible(alert, false);

		MidletBase.runTask(27);
	}
}
