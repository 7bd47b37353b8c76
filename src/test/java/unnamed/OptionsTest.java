/*
 * Turns off sound and vibration in the Portuguese Options menu, leaves it with the soft key so the
 * values are saved, then exits. It resets the in-memory language, sound and vibration values and
 * restarts the game. The restarted game must show the saved language and sound choices and set the
 * flags from storage.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletSystemProperties;

import screens.GameMIDlet;
import support.TestSupport;

class OptionsTest {

	@Test
	void optionsSavedByBackAreReadBackAfterExitAndRestart() throws Exception {
		// Brings the emulator up before the platform property is changed.
		TestSupport.init();
		// a Sony Ericsson handset: SoundManager finds vibration there, so Options shows its toggle
		MIDletSystemProperties.setProperty("microedition.platform", "SonyEricssonK750i");
		GameDriver.startToMainMenu(2);
		MidletBase midlet = MidletBase.instance;
		assertTrue(SoundManager.isPlaying());

		GameDriver.choose(7, -2, -5);
		ItemList options = GameDriver.menu();
		assertEquals(MidletBase.getString(20), GameDriver.label(options, 0));
		GameDriver.press(-5);
		TestSupport.waitUntil("Som: desligado", () -> GameDriver.label(options, 0).equals(MidletBase.getString(19)));
		assertTrue(SoundManager.getStopRequested());
		assertFalse(SoundManager.isPlaying());
		GameDriver.press(-2);
		GameDriver.press(-5);
		TestSupport.waitUntil("Vibração: desligada", () -> GameDriver.label(options, 1).equals(MidletBase.getString(21)));
		assertFalse(SoundManager.getVibrationEnabled());
		GameDriver.choose(4, -7); // back saves

		GameDriver.menu();
		GameDriver.press(-1);
		GameDriver.press(-5); // Sair
		// Exiting ends the MIDlet asynchronously; its context becomes null once it has been
		// destroyed.
		TestSupport.waitUntil("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
		assertNull(MidletBase.instance);

		// what the restarted MIDlet shows must come from record store "N", not from what is still in memory
		java.lang.reflect.Field language = GameMIDlet.class.getDeclaredField("language");
		language.setAccessible(true);
		language.setByte(null, (byte) 0);
		TestSupport.pause(600);
		// Sets both flags to the opposite of the saved values, so only what is read from storage
		// can turn them back.
		SoundManager.requestStop(false);
		SoundManager.setVibrationEnabled(true);

		GameDriver.start();
		GameDriver.waitForTask(25);
		// The first menu must open on the saved language, not on its default.
		assertEquals(2, GameDriver.menu().selectedIndex);
		GameDriver.choose(0, -5);
		assertEquals(2, GameDriver.menu().selectedIndex); // "Não"
		// Both flags match what was chosen before the exit.
		assertTrue(SoundManager.getStopRequested());
		assertFalse(SoundManager.getVibrationEnabled());
	}
}
