package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import online.OnlineServer;
import support.TestSupport;

/** Online accounts against the stand-in server: register, log in, re-login before editing. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountsTest {

	/**
	 * The tests share one server and one set of profiles, so they run in the order given, each
	 * relying on the accounts made before.
	 */
	@BeforeAll
	static void toProfiles() throws Exception {
		// The property is set before the game starts, so the game uses this server's URL.
		TestSupport.setAppProperty("ONLINE_URL", OnlineServer.start(0, null).url());
		GameDriver.startToMainMenu(1);
		GameDriver.choose(26, -2, -2, -5); // Online
		waitFor(100);
		pick(0); // Profiles
		waitFor(102);
	}

	static void waitFor(int state) {
		OnlineAreaTest.waitFor(state);
	}

	/** Moves the focus down to the button with the priority and presses FIRE. */
	static void pick(int priority) {
		TestSupport.waitUntil("button " + priority, () -> {
			FormWidget focus = ScreenManager.getMainScreen().getFocus();
			// Each poll presses down until the focus matches, then presses FIRE and returns true.
			GameDriver.press(focus instanceof Component && focus.getPriority() == priority ? -5 : -2);
			return focus instanceof Component && focus.getPriority() == priority;
		});
	}

	/** Waits for the bar at the top to show the message. */
	static void waitForBar(int message) {
		DownloadScreen bar = ScreenManager.getOverlay();
		TestSupport.waitUntil("message " + message, () -> {
			for (int i = 0; i < bar.size(); i++)
				if (bar.getComponent(i) instanceof ScrollingLabel)
					return ScreenManager.getString(message).toUpperCase().equals(((TextLabel) bar.getComponent(i)).getText());
			return false;
		});
	}

	/** Types the texts into the screen's text fields, top to bottom (null leaves a field as it is). */
	static void fill(String... texts) {
		List<TextInputItem> fields = new ArrayList<TextInputItem>();
		collect(ScreenManager.getMainScreen().content, fields);
		// The field count must match exactly, so a change to the form's fields fails here.
		assertEquals(texts.length, fields.size());
		for (int i = 0; i < texts.length; i++)
			if (texts[i] != null)
				fields.get(i).setText(texts[i], false);
	}

	private static void collect(FormWidget widget, List<TextInputItem> fields) {
		if (widget instanceof TextInputItem)
			fields.add((TextInputItem) widget);
		else if (widget instanceof WidgetGroup)
			for (int i = 0; i < ((WidgetGroup) widget).getChildCount(); i++)
				collect(((WidgetGroup) widget).getChild(i), fields);
	}

	/** The profiles as a restart reads them from record store "no". */
	static AccountSettings[] stored() throws Exception {
		// The record store is reread so the assertions check what was saved, not what is in
		// memory.
		MidletBase.loadRecord("no", 1, new SaveDataReader());
		return ScreenManager.getProfiles();
	}

	static void register(String nick, String email) {
		pick(11); // New profile
		waitFor(101);
		// The ten fields in order are nickname, first name, two left as they are, email, month,
		// day, year, password and its confirmation.
		fill(nick, "Ann", null, null, email, "06", "15", "1985", "abc123", "abc123");
	}

	@Test
	@Order(1)
	void registeringChecksTheFormThenStoresTheAccountTheServerSendsBack() throws Exception {
		register("ann", "ann@example.com");
		GameDriver.press(-2, -2, -2, -2, -2, -2, -2, -2, '1'); // a digit on the full year field moves on
		pick(11); // OK
		waitForBar(86);
		AccountSettings ann = stored()[0];
		assertEquals(1, ann.getId()); // given by the server
		assertEquals("ann", ann.getName());
		assertEquals("ann@example.com", ann.getEmail());
		assertEquals("Ann", ann.getFirstName());
		assertEquals("abc123", ann.getPassword());
		assertTrue(ann.getExpires() > System.currentTimeMillis() && ann.getStart() > 0, "validation deadline and timestamp");
		pick(14); // Back
		waitFor(102);

		register("ANN", "ann@@example.com");
		pick(11);
		waitForBar(94); // the form's check; the server would say the nickname is taken
		// The second check, after the pause, shows the form's message is still there and was not
		// replaced by a server reply.
		TestSupport.pause(500);
		waitForBar(94);
		fill("ANN", null, null, null, "ann@example.com", null, null, null, null, null);
		pick(11);
		waitForBar(88); // the server's: nickname in use
		pick(14); // Cancel
		waitFor(102);
	}

	@Test
	@Order(2)
	void logsInWithTheWrongThenTheRightPassword() throws Exception {
		pick(12); // Use existing account
		waitFor(105);
		fill("ann", "wrong1");
		pick(3);
		waitForBar(108);
		fill(null, "abc123");
		pick(3);
		waitFor(102);
		waitForBar(86);
		// Logging into an account that is already stored adds no second profile.
		assertEquals(1, stored().length);
	}

	@Test
	@Order(3)
	void reLoginBeforeEditingTakesOnlyTheProfilesOwnAccount() throws Exception {
		register("bob", "bob@example.com");
		pick(11);
		waitForBar(86);
		pick(14);
		waitFor(102);
		GameDriver.press(-5); // ann's icon
		waitFor(103);
		pick(12); // Edit profile
		waitFor(119);
		fill("bob", "abc123");
		pick(3);
		// Bob's credentials are refused for ann's profile, which keeps its name.
		waitForBar(107);
		assertEquals("ann", stored()[0].getName());
		fill("ann", null);
		pick(3);
		waitFor(104);
	}
}
