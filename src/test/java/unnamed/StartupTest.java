package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;

import screens.GameMIDlet;
import support.TestSupport;

class StartupTest {

	static String[] entries(ComponentContainer menu) {
		String[] texts = new String[menu.size()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = ((TextLabel) menu.getComponent(i)).getText();
		return texts;
	}

	static void waitForTask(int task) {
		TestSupport.waitUntil("task " + task, () -> MidletBase.lastResult == task
				&& GameScreen.getInstance().getCurrentScene() != null);
	}

	@Test
	void startsThroughLanguageSoundSplashAndTitleToTheMainMenu() {
		TestSupport.init();
		MIDletAccess game = TestSupport.start(new GameMIDlet());

		waitForTask(25);
		ItemList languages = (ItemList) GameScreen.getInstance().getCurrentScene();
		assertEquals("English", ((TextLabel) languages.getComponent(1)).getText());
		TestSupport.press(game, -2);
		TestSupport.press(game, -5); // Português
		waitForTask(0);
		assertEquals(2, GameMIDlet.getLanguage());
		TestSupport.press(game, -5); // sound: yes
		assertEquals(false, SoundManager.getStopRequested());

		waitForTask(3);
		TestSupport.waitUntil("the title to take a key", () -> {
			TestSupport.press(game, -5);
			return MidletBase.lastResult != 3;
		});
		waitForTask(4);
		TestSupport.waitUntil("the menu", () -> GameScreen.getInstance().getCurrentScene() instanceof ItemList);
		assertArrayEquals(new String[] { "Jogar", "Opções", "Nano Online", "Mais jogos", "Indicar a um amigo", "Ajuda", "Créditos", "Sair" },
				entries((ComponentContainer) GameScreen.getInstance().getCurrentScene()));
	}
}
