package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import screens.GameMIDlet;

class StartupTest {

	static String[] entries(ItemList menu) {
		String[] texts = new String[menu.size()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = GameDriver.label(menu, i);
		return texts;
	}

	@Test
	void startsThroughLanguageSoundSplashAndTitleToTheMainMenu() {
		GameDriver.start();
		GameDriver.waitForTask(25);
		assertEquals("English", GameDriver.label(GameDriver.menu(), 1));
		GameDriver.choose(0, -2, -5); // Português
		assertEquals(2, GameMIDlet.getLanguage());
		GameDriver.menu();
		GameDriver.choose(3, -5); // sound: yes
		assertFalse(SoundManager.getStopRequested());
		GameDriver.pressUntilTaskLeaves(-5, 3);
		GameDriver.waitForTask(4);
		assertArrayEquals(new String[] { "Jogar", "Opções", "Nano Online", "Mais jogos", "Indicar a um amigo", "Ajuda", "Créditos", "Sair" },
				entries(GameDriver.menu()));
	}
}
