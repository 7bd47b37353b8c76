/*
 * Goes from the main menu into Help and its how-to-play page. It checks that the page ends with
 * the version taken from MIDlet-Version and that every inline picture has a size. It then checks
 * that a down key scrolls the text and that the right soft key returns to task 9.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import support.TestSupport;

class HelpTest {

	@Test
	void howToPlayShowsItsIllustrationsAndTheVersionScrollsAndGoesBack() throws Exception {
		TestSupport.setAppProperty("MIDlet-Version", "9.8.7");
		GameDriver.startToMainMenu(1);
		GameDriver.choose(9, -1, -1, -1, -5); // Help, third from the end
		GameDriver.menu();
		GameDriver.choose(10, -5);

		TextBlock text = ((TextButton) GameScreen.getInstance().getCurrentScene()).model;
		assertTrue(text.text.endsWith("Version 9.8.7\n\n"), text.text);
		for (Widget picture : text.specialChars)
			assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
		ComponentContainer combo = (ComponentContainer) text.specialChars[2];
		assertNotEquals(combo.getComponent(0).getX(), combo.getComponent(2).getX()); // each fruit under its own hint frame
		GameDriver.press(-2);
		// The offset turns negative as the text moves up.
		TestSupport.waitUntil("the text to scroll", () -> text.getTextOffset() < 0);

		GameDriver.choose(9, -7);
	}
}
