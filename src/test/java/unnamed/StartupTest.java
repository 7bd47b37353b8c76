/*
 * Ordered tests share one game started in the first test, which walks it through language and
 * sound choices to the main menu. The later tests check that letter keys move and select menu
 * entries, that the title built for a 240 by 400 screen holds no component twice, and that a
 * game-loop thread stopped while the canvas is hidden ends once the canvas is shown again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import screens.GameMIDlet;
import support.TestSupport;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupTest {

	static String[] entries(ItemList menu) {
		String[] texts = new String[menu.size()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = GameDriver.label(menu, i);
		return texts;
	}

	@Test
	@Order(1)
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
		// The Portuguese labels show that the language chosen above took effect.
		assertArrayEquals(new String[] { "Jogar", "Opções", "Nano Online", "Mais jogos", "Indicar a um amigo", "Ajuda", "Créditos", "Sair" },
				entries(GameDriver.menu()));
	}

	@Test
	@Order(2)
	void aQwertyKeyboardsLettersMoveAndSelectInTheMenus() {
		GameDriver.menu();
		GameDriver.press('x'); // down
		GameDriver.choose(7, 's'); // select: Opções
	}

	@Test
	@Order(3)
	void theTitleOnAScreenOf360OrMoreHoldsEachLayerOnce() {
		// A height of 400 is at least 360, and running task 3 rebuilds the title screen for that
		// size before every pair of components is compared by identity.
		GameScreen.getInstance().sizeChanged(240, 400);
		MidletBase.runTask(3);
		TitleScreen title = (TitleScreen) GameDriver.scene();
		for (int i = 0; i < title.size(); i++)
			for (int j = i + 1; j < title.size(); j++)
				assertNotSame(title.getComponent(i), title.getComponent(j));
	}

	/** The threads running the game loop, and whether each waits while the canvas is hidden. */
	static Map<Thread, Boolean> loops() {
		// Counts a thread as a loop when any frame below its top is GameScreen.run. The flag is
		// true only when the thread is WAITING and the frame run called, one step nearer the top,
		// is in java.lang.Object. The index starts at 1 so that frame always exists.
		Map<Thread, Boolean> loops = new HashMap<>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			for (int i = 1; i < stack.length; i++)
				if (stack[i].getClassName().equals(GameScreen.class.getName()) && stack[i].getMethodName().equals("run"))
					loops.put(thread, thread.getState() == Thread.State.WAITING && stack[i - 1].getClassName().equals("java.lang.Object"));
		});
		return loops;
	}

	@Test
	@Order(4)
	void aLoopStoppedWhileTheCanvasIsHiddenEndsWhenItIsShownAgain() throws Exception {
		GameDriver.game.pauseApp(); // hides the canvas
		TestSupport.waitUntil("the loop to wait", () -> loops().containsValue(true));
		Thread stopped = loops().keySet().iterator().next();
		GameScreen.getInstance().stop();
		GameDriver.game.startApp(); // shows it again: a new loop starts
		// The test passes once the thread stopped while hidden has ended and exactly one loop
		// remains.
		TestSupport.waitUntil("the stopped loop to end and the new one to run", () -> !stopped.isAlive() && loops().size() == 1);
	}
}
