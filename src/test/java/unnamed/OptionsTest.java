package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletSystemProperties;

import screens.GameMIDlet;
import support.TestSupport;

class OptionsTest {

	/** Waits for a menu to be the scene and to take the keys. */
	static ItemList menu() {
		TestSupport.waitUntil("a menu", () -> GameScreen.getInstance().getCurrentScene() instanceof ItemList
				&& GameScreen.getKeyListener() == GameScreen.getInstance().getCurrentScene());
		return (ItemList) GameScreen.getInstance().getCurrentScene();
	}

	static String label(ItemList menu, int index) {
		return ((TextLabel) menu.getComponent(index)).getText();
	}

	static void choose(MIDletAccess game, int task, int... keys) {
		for (int key : keys)
			TestSupport.press(game, key);
		StartupTest.waitForTask(task);
	}

	/** Presses FIRE once the title screen takes keys (its timer runs in game time; keys arrive through the event queue). */
	static void toMainMenu(MIDletAccess game) throws Exception {
		java.lang.reflect.Field wait = TitleScreen.class.getDeclaredField("health");
		wait.setAccessible(true);
		StartupTest.waitForTask(3);
		Object title = GameScreen.getInstance().getCurrentScene();
		while (wait.getShort(title) > 0)
			TestSupport.pause(50);
		choose(game, 4, -5);
		menu();
	}

	@Test
	void optionsSavedByBackAreReadBackAfterExitAndRestart() throws Exception {
		TestSupport.init();
		// a Sony Ericsson handset: SoundManager finds vibration there, so Options shows its toggle
		MIDletSystemProperties.setProperty("microedition.platform", "SonyEricssonK750i");
		GameMIDlet midlet = new GameMIDlet();
		MIDletAccess game = TestSupport.start(midlet);
		StartupTest.waitForTask(25);
		choose(game, 0, -2, -5); // Português
		TestSupport.press(game, -5); // sound: yes
		TestSupport.waitUntil("the music", SoundManager::isPlaying);
		toMainMenu(game);

		choose(game, 7, -2, -5);
		ItemList options = menu();
		assertEquals(MidletBase.getString(20), label(options, 0));
		TestSupport.press(game, -5);
		TestSupport.waitUntil("Som: desligado", () -> label(options, 0).equals(MidletBase.getString(19)));
		assertTrue(SoundManager.getStopRequested());
		assertFalse(SoundManager.isPlaying());
		TestSupport.press(game, -2);
		TestSupport.press(game, -5);
		TestSupport.waitUntil("Vibração: desligada", () -> label(options, 1).equals(MidletBase.getString(21)));
		assertFalse(SoundManager.getVibrationEnabled());
		choose(game, 4, -7); // back saves

		menu();
		TestSupport.press(game, -1);
		TestSupport.press(game, -5); // Sair
		TestSupport.waitUntil("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
		assertNull(MidletBase.instance);

		// what the restarted MIDlet shows must come from record store "N", not from what is still in memory
		java.lang.reflect.Field language = GameMIDlet.class.getDeclaredField("language");
		language.setAccessible(true);
		language.setByte(null, (byte) 0);
		TestSupport.pause(600);
		SoundManager.requestStop(false);
		SoundManager.setVibrationEnabled(true);

		game = TestSupport.start(new GameMIDlet());
		StartupTest.waitForTask(25);
		assertEquals(2, menu().selectedIndex);
		choose(game, 0, -5);
		assertEquals(2, menu().selectedIndex); // "Não"
		assertTrue(SoundManager.getStopRequested());
		assertFalse(SoundManager.getVibrationEnabled());
	}
}
