/*
 * Runs the emulated game against a local OnlineServer and checks the results the game saves. It
 * checks that a ranking update sends the pending scores and stores the returned rows by score
 * type, that opened news entries stay marked read after leaving the screen, and that a news reply
 * keeps only the twenty newest entries. The tests run in order and share one game. The second test
 * continues from the profile and screens the first one leaves, and the third feeds a hand-built
 * reply straight to ScreenManager.readSave with no server.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletAccess;

import online.OnlineServer;
import screens.GameMIDlet;
import support.TestSupport;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RankingNewsTest {

	/** A game over with the score, saved under the current profile. */
	static void saveRecord(MIDletAccess game, int score) {
		// The waits keep each pick in step with the screens: the option is chosen only once the
		// screen after the score is shown, and the helper returns only after the next screen
		// appears.
		GameMIDlet.submitScore(score);
		OnlineAreaTest.waitFor(115);
		OnlineAreaTest.pick(game, "Save record");
		OnlineAreaTest.waitFor(114);
	}

	@Test
	@Order(1)
	void rankingUpdateSendsThePendingScoresAndNewsKeepTheirReadMarks() throws Exception {
		File data = Files.createTempDirectory("online").toFile();
		// Each account line must split into exactly fourteen tab-separated fields for the server's
		// load to accept it. A validateBefore of -1 marks the address as validated. The score line
		// gives account 2 a best of 900 in type 0, which is below the 1100 sent later.
		String account = "\tabc123\t%s@example.com\t\t\t\tn\t-1\t0\t0\t-1\t-1\n";
		Files.write(new File(data, "online-data.txt").toPath(), ("account\t1\talice" + String.format(account, "alice")
				+ "account\t2\tbruno" + String.format(account, "bruno") + "score\t0\t2\t900\t5\n").getBytes("UTF-8"));
		// Port 0 takes any free port, and setting ONLINE_URL to this server's url points the game
		// at it.
		OnlineServer server = OnlineServer.start(0, data);
		TestSupport.setAppProperty("ONLINE_URL", server.url());
		MIDletAccess game = OnlineAreaTest.toMainMenu();

		ScreenManager.addOrReplaceProfile(OnlineAreaTest.profile(1, "alice", true));
		saveRecord(game, 1450);
		ScreenManager.addOrReplaceProfile(OnlineAreaTest.profile(2, "bruno", true));
		saveRecord(game, 1100);
		OnlineAreaTest.pick(game, "Online ranking");
		OnlineAreaTest.pick(game, "Update");
		// Seeing "2. 1100" shows that the server replaced its stored 900 with the new best and
		// ranked it below 1450, since type 0 ranks higher scores first.
		TestSupport.waitUntil("the ranking", () -> OnlineAreaTest.texts().contains("2. 1100 bruno"));
		assertTrue(OnlineAreaTest.texts().contains("1. 1450 alice"));
		// After the update, the block built with (0, 0) is expected to be empty and the block
		// built with (0, 3) to hold both rows with a positive timestamp.
		RecordBlock pending = new RecordBlock(0, 0);
		RecordBlock.loadFrom(pending);
		assertEquals(0, RecordBlock.getRecords(pending).length);
		RecordBlock ranking = new RecordBlock(0, 3);
		RecordBlock.loadFrom(ranking);
		assertEquals(2, RecordBlock.getRecords(ranking).length);
		assertTrue(RecordBlock.getTimestamp(ranking) > 0);

		OnlineAreaTest.pick(game, "Back");
		OnlineAreaTest.pick(game, "Back");
		OnlineAreaTest.waitFor(100);
		OnlineAreaTest.pick(game, "News");
		OnlineAreaTest.waitFor(117);
		OnlineAreaTest.pick(game, "Update");
		// The label is built with the game's own date formatter and pattern string 9, so it
		// matches the row however that pattern is set.
		String tournament = MidletBase.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-11-20 18:00").getTime(), ScreenManager.getString(9)) + " - Weekend fruit tournament";
		TestSupport.waitUntil("the news", () -> OnlineAreaTest.texts().contains(tournament));
		List<String> news = OnlineAreaTest.texts();
		// The server sends the versioned entry as featured only when its version sorts after the
		// game's MIDlet-Version and was not already seen.
		assertTrue(news.get(1).endsWith(" - Version 1.1.0 is out"), news.toString()); // the featured entry first
		OnlineAreaTest.pick(game, tournament);
		TestSupport.waitUntil("its text", () -> OnlineAreaTest.texts().get(0).startsWith("Play this weekend"));
		TestSupport.press(game, -7);
		OnlineAreaTest.pick(game, "Back"); // saves the read marks
		OnlineAreaTest.waitFor(100);

		SaveState saved = new SaveState(); // what a restart reads
		SaveState.loadFrom(saved);
		SaveRecord[] entries = SaveState.getItems(saved);
		assertEquals(3, entries.length);
		assertEquals("Weekend fruit tournament", entries[0].getHeadline());
		assertTrue(entries[0].isRead());
		// Only the opened entry is marked read, so the other two keep hasUnreadFeeds true.
		assertTrue(!entries[1].isRead() && !entries[2].isRead() && NewsScreen.hasUnreadFeeds());
		server.stop();
	}

	@Test
	@Order(2)
	void theRankingOfAnotherScoreTypeIsStoredUnderThatType() throws Exception {
		// A null data directory keeps accounts in memory only, so this server starts with no
		// accounts or scores.
		OnlineServer server = OnlineServer.start(0, null);
		TestSupport.setAppProperty("ONLINE_URL", server.url());
		MIDletAccess game = GameDriver.game;
		RankingScreen.init(new int[] { 5, 6 }, RankingScreen.getFormatter()); // a game with two score types
		saveRecord(game, 1600); // type 0: bruno's new best waits to be sent
		OnlineAreaTest.pick(game, "Online ranking");
		// Picks the type labelled by string 6, the second value given to init, so the ranking
		// fetched is that of index 1.
		OnlineAreaTest.pick(game, GameMIDlet.getString(6));
		OnlineAreaTest.pick(game, "Update");
		TestSupport.waitUntil("the update", () -> OnlineAreaTest.texts().get(0).startsWith(ScreenManager.getString(81)));
		RecordBlock ranking = new RecordBlock(1, 3);
		RecordBlock.loadFrom(ranking);
		assertTrue(RecordBlock.getTimestamp(ranking) > 0);
		// The score saved for type 0 is still waiting after the type 1 update.
		RecordBlock pending = new RecordBlock(0, 0);
		RecordBlock.loadFrom(pending);
		assertEquals(1, RecordBlock.getRecords(pending).length);
		server.stop();
	}

	@Test
	@Order(3)
	void newsWithMoreThanTwentyEntriesKeepTheTwentyNewest() throws Exception {
		// The bytes follow the envelope readSave parses: tag -124 with a short result code of 0,
		// then the -120 news block holding tag 8, a count byte, the entries, and the closing 11.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream reply = new DataOutputStream(bytes);
		reply.writeByte(-124);
		reply.writeShort(0);
		reply.writeByte(-120);
		reply.writeByte(8);
		reply.writeByte(21);
		for (int i = 21; i > 0; i--) { // newest first, as the server sends them
			SaveRecord entry = new SaveRecord();
			entry.setId(i);
			entry.setHeadline("entry " + i);
			entry.writeState(reply);
		}
		reply.writeByte(11);
		ScreenManager.readSave(bytes.toByteArray()); // as a news reply is read
		SaveState saved = new SaveState();
		SaveState.loadFrom(saved);
		SaveRecord[] entries = SaveState.getItems(saved);
		// With twenty-one entries sent newest first, the twenty kept run from entry 21 down to
		// entry 2, and entry 1, the oldest, is dropped.
		assertEquals(20, entries.length);
		assertEquals("entry 21", entries[0].getHeadline());
		assertEquals("entry 2", entries[19].getHeadline());
	}
}
