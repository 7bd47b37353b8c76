package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;

import support.TestSupport;

class OnlineAreaTest {

	/** The online state shown and taking the keys (switchState sets it as the screen's priority), -1 outside the area. */
	static int state() {
		try {
			MenuScreen screen = ScreenManager.getMainScreen();
			// Outside the online area the main screen or its content is null. The
			// NullPointerException is taken to mean "not in the area".
			return GameScreen.getKeyListener() == screen ? screen.content.getPriority() : -1;
		} catch (NullPointerException e) {
			return -1;
		}
	}

	static void waitFor(int state) {
		TestSupport.waitUntil("online state " + state, () -> state() == state);
	}

	/** The texts of the shown items and text panes, top to bottom. */
	static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(ScreenManager.getMainScreen().content, texts);
		return texts;
	}

	private static void collect(FormWidget widget, List<String> texts) {
		// Hidden and unusable widgets are left out, so the list matches what the player sees.
		if (!widget.isVisible() || !widget.isUsable())
			return;
		if (widget instanceof Component)
			texts.add(((Component) widget).getText());
		else if (widget instanceof FlickPane)
			texts.add(((FlickPane) widget).content);
		else if (widget instanceof WidgetGroup)
			for (int i = 0; i < ((WidgetGroup) widget).getChildCount(); i++)
				collect(((WidgetGroup) widget).getChild(i), texts);
	}

	/** Moves the focus down to the item with the text and presses FIRE on it. */
	static void pick(MIDletAccess game, String text) {
		// The search is limited to 30 presses. A missing item fails with the texts that were
		// found.
		for (int i = 0; i < 30; i++) {
			FormWidget focus = ScreenManager.getMainScreen().getFocus();
			if (focus instanceof Component && text.equals(((Component) focus).getText())) {
				TestSupport.press(game, -5);
				return;
			}
			TestSupport.press(game, -2);
		}
		throw new AssertionError("no item " + text + " in " + texts());
	}

	/** English, then the main menu. */
	static MIDletAccess toMainMenu() throws Exception {
		GameDriver.startToMainMenu(1);
		return GameDriver.game;
	}

	static String profileTitle() {
		GameDriver.waitForTask(32);
		return ((TextBlock) GameDriver.menu().getComponent(0)).text; // waits for the menu to take the keys
	}

	static AccountSettings profile(int id, String name, boolean remembered) {
		AccountSettings profile = new AccountSettings();
		profile.setId(id);
		profile.setName(name);
		// The same password that RankingNewsTest gives the accounts on its test server.
		profile.setPassword("abc123");
		profile.setPasswordRemembered(remembered);
		return profile;
	}

	@Test
	void profilesAreUsedAndDeletedAndLeavingGoesBackWhereTheAreaWasEntered() throws Exception {
		MIDletAccess game = toMainMenu();
		GameDriver.choose(32, -5); // Play
		assertEquals("PROFILE: NONE", profileTitle());
		GameDriver.choose(4, -2, -2, -5); // Back
		GameDriver.menu();
		GameDriver.choose(26, -2, -2, -5); // Nano Online
		waitFor(100);
		assertTrue(ScreenManager.getOverlay().cancelButton.getWidth() > 0, "the soft key caption shows");
		pick(game, "Profiles");
		waitFor(102);
		// No profile yet, so the profile menu shows "none".
		assertTrue(texts().contains("Current profile: none"));
		TestSupport.press(game, -7); // the focus is on that text: the soft key still goes back
		waitFor(100);
		GameDriver.choose(4, -7);
		GameDriver.menu();

		// Profiles go straight to the manager. The last one added becomes current, as the "BRUNO"
		// title then shows.
		ScreenManager.addOrReplaceProfile(profile(11, "alice", true));
		ScreenManager.addOrReplaceProfile(profile(12, "bruno", false));
		GameDriver.choose(32, -5); // Play
		assertEquals("PROFILE: BRUNO", profileTitle());
		GameDriver.choose(27, -2, -5); // Change profile
		waitFor(102);
		TestSupport.press(game, -5); // alice, the first icon
		waitFor(103);
		pick(game, "Use this profile");
		waitFor(102);
		assertEquals("alice", ScreenManager.getCurrentProfile().getName());

		TestSupport.press(game, -4);
		TestSupport.press(game, -5); // bruno
		waitFor(103);
		pick(game, "Delete profile");
		pick(game, "Confirm");
		waitFor(102);
		// The record store is reloaded to prove that the delete was written, not only held in
		// memory.
		MidletBase.loadRecord("no", 1, new SaveDataReader()); // what a restart reads
		assertEquals(1, ScreenManager.getProfiles().length);
		assertEquals("alice", ScreenManager.getProfiles()[0].getName());

		pick(game, "Back");
		waitFor(100);
		// Exit returns to where the area was entered: the profile title of Play, not the main
		// menu.
		pick(game, "Exit");
		assertEquals("PROFILE: ALICE", profileTitle());
	}
}
