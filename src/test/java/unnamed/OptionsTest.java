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

	static ItemList menu() {
		TestSupport.waitUntil("a menu", () -> GameScreen.getInstance().getCurrentScene() instanceof ItemList);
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

	/** Presses FIRE on the title screen until it takes the key. */
	static void toMainMenu(MIDletAccess game) {
		while (MidletBase.lastResult == 3) {
			TestSupport.press(game, -5);
			TestSupport.pause(200);
		}
		StartupTest.waitForTask(4);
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
		choose(game, 3, -5); // sound: yes
		TestSupport.waitUntil("the music", SoundManager::isPlaying);
		toMainMenu(game);

		choose(game, 7, -2, -5);
		ItemList options = menu();
		assertEquals(MidletBase.getString(20), label(options, 0));
		TestSupport.press(game, -5);
		assertTrue(SoundManager.getStopRequested());
		assertFalse(SoundManager.isPlaying());
		assertEquals(MidletBase.getString(19), label(options, 0));
		TestSupport.press(game, -2);
		TestSupport.press(game, -5);
		assertFalse(SoundManager.getVibrationEnabled());
		assertEquals(MidletBase.getString(21), label(options, 1));
		choose(game, 4, -7); // back saves

		menu();
		TestSupport.press(game, -1);
		TestSupport.press(game, -5); // Sair
		assertNull(MidletBase.instance);
		assertNull(MIDletBridge.getMIDletContext(midlet));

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
