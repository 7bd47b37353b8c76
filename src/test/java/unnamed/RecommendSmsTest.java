/*
 * Checks that the recommend form sends its SMS only once the typed number is long enough. A
 * seven-digit number leaves the game on task 14 with no SMS logged. One more digit moves it to
 * task 13, and it writes the number, a tab, message string 33 and DOWNLOAD_URL to the file named
 * by the sms.log property.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;

import screens.GameMIDlet;
import support.TestSupport;

class RecommendSmsTest {

	/**
	 * Each character is pressed as its own key code, one key per character.
	 */
	static void type(MIDletAccess game, String keys) {
		for (char c : keys.toCharArray())
			TestSupport.press(game, c);
	}

	@Test
	void sendsTheDownloadLinkToTheTypedNumberButNotToAShortOne() throws Exception {
		File log = File.createTempFile("sms", ".log");
		// The file is removed so that its appearing later shows an SMS was sent.
		log.delete();
		System.setProperty("sms.log", log.getPath());
		TestSupport.setAppProperty("DOWNLOAD_URL", "http://get.example/f");
		GameDriver.startToMainMenu(1);
		MIDletAccess game = GameDriver.game;
		// Keeps pressing until the main menu's cursor rests on entry 3, however many presses that
		// takes.
		TestSupport.waitUntil("Recommend", () -> {
			TestSupport.press(game, -2);
			Object menu = GameScreen.getInstance().getCurrentScene();
			return menu instanceof ItemList && ((ItemList) menu).selectedIndex == 3;
		});
		TestSupport.press(game, -5);
		GameDriver.waitForTask(14);
		TestSupport.waitUntil("the form", () -> GameScreen.getInstance().getCurrentScene() instanceof MenuScreen);

		TestSupport.press(game, -2); // the number field
		type(game, "1234567");
		TestSupport.press(game, -2); // Send
		TestSupport.press(game, -5);
		TestSupport.pause(500);
		assertEquals(14, MidletBase.lastResult);
		assertFalse(log.exists());

		TestSupport.press(game, -1);
		type(game, "8");
		TestSupport.press(game, -2);
		TestSupport.press(game, -5);
		GameDriver.waitForTask(13);
		TestSupport.waitUntil("the SMS", log::exists);
		TestSupport.pause(200);
		assertEquals("12345678\t" + GameMIDlet.getString(33) + "http://get.example/f", new String(Files.readAllBytes(log.toPath()), "UTF-8").trim());
	}
}
