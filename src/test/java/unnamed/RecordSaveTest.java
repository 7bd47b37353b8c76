/*
 * Ends a game with 1450, saves it under the nickname typed on the keys, and opens the local
 * records. The test expects the score to take seventh place, shifting the lower rows down so the
 * last one falls out of the twenty, and expects the same order in the stored block that a restart
 * reads.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;

import screens.GameMIDlet;
import support.TestSupport;

class RecordSaveTest {

	@Test
	void aScoreSavedUnderANicknameTakesItsRankInTheLocalRecordsAndIsKept() throws Exception {
		MIDletAccess game = OnlineAreaTest.toMainMenu();
		GameMIDlet.submitScore(1450); // as at the end of a game
		GameDriver.waitForTask(26);
		OnlineAreaTest.waitFor(115);
		OnlineAreaTest.pick(game, "Save with a nickname only");
		OnlineAreaTest.waitFor(116);
		for (char c : "bob".toCharArray())
			TestSupport.press(game, c);
		OnlineAreaTest.pick(game, "OK");
		OnlineAreaTest.waitFor(114);
		OnlineAreaTest.pick(game, "Records on this phone");
		TestSupport.waitUntil("the records", () -> ScreenManager.getMainScreen().content instanceof RankingScreen);

		List<String> rows = OnlineAreaTest.texts();
		// The rows are zero-based, so index 5 is rank 6: 1450 sits just below 1500, and every
		// lower row moves down one place.
		assertEquals("6. 1500 flash", rows.get(5));
		assertEquals("7. 1450 bob", rows.get(6));
		assertEquals("20. 200 iris", rows.get(19)); // "100 jade" is pushed out
		WidgetGroup screen = (WidgetGroup) ScreenManager.getMainScreen().content;
		// The loop is capped at twenty presses, so a screen that never scrolls back to the top
		// fails the assertion instead of hanging.
		for (int i = 0; i < 20 && screen.getContentY() < 0; i++)
			TestSupport.press(game, -1); // only Back takes the focus: UP scrolls up to the first rows
		assertEquals(0, screen.getContentY());

		RecordBlock top = new RecordBlock(0, 2); // what a restart shows
		RecordBlock.loadFrom(top);
		// Index 6 of the stored records is seventh place.
		assertEquals("bob", RecordBlock.getRecords(top)[6].getName());
		assertEquals(1450, RecordBlock.getRecords(top)[6].getScore());
	}
}
