package unnamed;

import org.microemu.MIDletAccess;

import screens.GameMIDlet;
import support.TestSupport;

/**
 * Drives the game as a user does. Keys reach it through the emulator's event queue and the screens' timers run in game
 * time, so each step waits for what the key does.
 */
final class GameDriver {

	/**
	 * This is the MIDlet from the last start(). Every key press in the tests goes to it.
	 */
	static MIDletAccess game;

	private GameDriver() {
	}

	static MIDletAccess start() {
		TestSupport.init();
		return game = TestSupport.start(new GameMIDlet());
	}

	static Widget scene() {
		return GameScreen.getInstance().getCurrentScene();
	}

	static void waitForTask(int task) {
		// The scene check means callers never get null from scene() just after the task number
		// changes.
		TestSupport.waitUntil("task " + task, () -> MidletBase.lastResult == task && scene() != null);
	}

	static void press(int... keys) {
		for (int key : keys)
			TestSupport.press(game, key);
	}

	/** Presses the key, again if need be, until the game leaves the task. */
	static void pressUntilTaskLeaves(int key, int task) {
		// A single press may go unheard, so the press repeats. After each press the task gets up
		// to 60 × 50 ms = 3 s to change.
		TestSupport.waitUntil("task " + task + " to take a key", () -> {
			TestSupport.press(game, key);
			for (int i = 0; i < 60 && MidletBase.lastResult == task; i++)
				TestSupport.pause(50);
			return MidletBase.lastResult != task;
		});
	}

	/** Waits for a menu to be the scene and to take the keys. */
	static ItemList menu() {
		// Being the scene is not enough. Keys only reach the menu once it is also the key
		// listener.
		TestSupport.waitUntil("a menu", () -> scene() instanceof ItemList && GameScreen.getKeyListener() == scene());
		return (ItemList) scene();
	}

	static String label(ItemList menu, int index) {
		return ((TextLabel) menu.getComponent(index)).getText();
	}

	/** Presses the keys, then waits for the task they lead to. */
	static void choose(int task, int... keys) {
		press(keys);
		waitForTask(task);
	}

	/** From the start to the main menu: the language (1 English, 2 Portuguese), sound on, the title. */
	static ItemList startToMainMenu(int language) {
		start();
		waitForTask(25);
		menu();
		// English is selected on entry, so one -5 picks it. One -2 first moves to Portuguese.
		choose(0, language == 1 ? new int[] { -5 } : new int[] { -2, -5 });
		menu();
		choose(3, -5);
		// The title may ignore early presses, so keep pressing until it leaves task 3.
		pressUntilTaskLeaves(-5, 3);
		waitForTask(4);
		return menu();
	}
}
