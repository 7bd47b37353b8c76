package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletAccess;

import support.TestSupport;

/** J4, J6, J7: a game as GameMIDlet creates it, from the main menu to game over. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {

	static MIDletAccess game;

	@BeforeAll
	static void startToTheMainMenu() {
		GameDriver.startToMainMenu(1);
		game = GameDriver.game;
	}

	static void waitForTask(int task) {
		GameDriver.waitForTask(task);
	}

	static void pressUntilTaskLeaves(int task) {
		GameDriver.pressUntilTaskLeaves(-5, task);
	}

	static Widget scene() {
		return GameDriver.scene();
	}

	static GameBoard screen() {
		return (GameBoard) scene();
	}

	static Object get(String name) {
		try {
			Field field = GameBoard.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(screen());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(String name, Object value) {
		try {
			Field field = GameBoard.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(screen(), value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static FruitSprite tile(int x, int y) {
		return ((FruitSprite[][]) get("tiles"))[x][y];
	}

	static boolean playersTurn() {
		// State 2 and phase 0 together are the player's turn. Any other pair means an animation or
		// another screen.
		return scene() instanceof GameBoard && (Byte) get("state") == 2 && (Byte) get("phase") == 0;
	}

	/** Waits for the player's turn to last (a fall may end in another run). */
	static void waitForPlay() {
		TestSupport.waitUntil("the player's turn", () -> {
			if (!playersTurn())
				return false;
			TestSupport.pause(300);
			return playersTurn();
		});
	}

	/** Waits for the player's turn and lays out the fruit kinds, one string per row. */
	static void board(String... rows) {
		waitForPlay();
		// tiles is indexed [x][y], so each row string is read across x for a fixed y. Each digit
		// is a fruit kind.
		for (int y = 0; y < 7; y++)
			for (int x = 0; x < 7; x++) {
				tile(x, y).setSlot((byte) (rows[y].charAt(x) - '0'));
				tile(x, y).snapTo(x, y, 0); // the shown fruit learns its cell
			}
	}

	/** Presses the keys of a move and returns what it scored. */
	static int move(int... keys) {
		int before = screen().getScore();
		for (int key : keys)
			TestSupport.press(game, key);
		// This waits for a change, not a value, so a move that scores nothing times out here.
		TestSupport.waitUntil("the move to score", () -> screen().getScore() != before);
		TestSupport.pause(100); // a move's clears score at once; cascades come after the fall
		return screen().getScore() - before;
	}

	static void newGame() {
		MidletBase.runTask(21);
		waitForPlay();
	}

	@Test
	@Order(1)
	void playsFromTheMainMenuThroughSwapsAndPauseToGameOver() {
		pressUntilTaskLeaves(4); // Play
		assertEquals(32, MidletBase.lastResult);
		pressUntilTaskLeaves(32); // Start
		// Only row 2 holds a swap into a run of three 4s. The other rows are laid out so that no
		// run exists yet.
		board("0123401", "2340123", "4012440", "1234012", "3401234", "0123401", "2340123");
		assertEquals(1, screen().getLevel());

		TestSupport.press(game, -5);
		TestSupport.press(game, -4); // no run: the fruits go back
		waitForPlay();
		// A swap that makes no run is undone: (3,3) keeps its 4 and (4,3) its 0.
		assertEquals(4, tile(3, 3).getSlot());
		assertEquals(0, tile(4, 3).getSlot());
		assertEquals(0, screen().getScore());

		int target = (Integer) get("targetTimer");
		assertEquals(10, move(-5, -1)); // 4 4 4 on row 2
		// A scoring move fills the target timer.
		assertTrue((Integer) get("targetTimer") > target);

		board("0123401", "2340123", "4012440", "1234012", "3401234", "0123401", "2340123"); // one with a move to hint at
		target = (Integer) get("targetTimer");
		AnimatedSprite button = (AnimatedSprite) get("hintButton");
		GameScreen.getInstance().pointerPressed(button.getX() + 1, button.getY() + 1);
		assertTrue(((AnimatedSprite) get("hintSprite")).isVisible());
		// Using the hint costs at least 1200 from the target timer.
		assertTrue((Integer) get("targetTimer") <= target - 1200);

		TestSupport.press(game, -7);
		waitForTask(16);
		TestSupport.press(game, -5); // Continue
		waitForPlay();

		set("lives", (byte) 1);
		set("targetTimer", 0);
		// One life left and an empty timer end the game on the next update.
		TestSupport.waitUntil("game over", () -> (Byte) get("state") == 5);
		TestSupport.press(game, -5); // 10 beats none of the default records: the main menu
		waitForTask(4);
	}

	@Test
	@Order(2)
	void aRunOfFourLeavesABombAndABombClearsItsArea() {
		newGame();
		board("0123401", "2340123", "4012340", "1234012", "3401234", "0123201", "2202123");
		assertEquals(15, move(-3, -2, -2, -5, -2)); // (2,5) down: 2 2 2 2 on row 6
		// State 8 marks the bomb left where the run of four was. It keeps the run's kind, 2.
		assertEquals(8, tile(3, 6).getState());
		assertEquals(2, tile(3, 6).getSlot());

		waitForPlay();
		// (4,5) down: the bomb at (3,6), 2 2; it clears x 2-4, y 5-6, then the run scores at combo 2
		assertEquals(10 + 5 * 20 + 2 * 10, move(-4, -4, -5, -2));
	}

	@Test
	@Order(3)
	void aFullBarCompletesTheLevelWithATipAnEmptyOneCostsAHeartAndARecordIsSaved() throws Exception {
		newGame();
		set("targetTimer", get("maxTimer"));
		// A full timer completes the level, and task 22 shows a tip.
		waitForTask(22);
		String tip = ((TextBlock) find(scene())).text;
		// The tip begins "Tip #n" and then a newline. substring(5) skips "Tip #" to read n.
		int n = Integer.parseInt(tip.substring(5, tip.indexOf('\n')));
		BufferedReader tips = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/tipsEn.bin"), "UTF-8"));
		// Line n of tipsEn.bin is tip n, so skip n - 1 lines.
		for (int i = 1; i < n; i++)
			tips.readLine();
		assertEquals("Tip #" + n + "\n\n<ALN_L>" + tips.readLine(), tip);

		TestSupport.press(game, -6);
		waitForPlay();
		assertEquals(2, screen().getLevel());
		set("targetTimer", 0);
		// An empty timer costs a heart (task 23) but keeps the level.
		waitForTask(23);
		waitForPlay();
		assertEquals(2, screen().getLevel());
		assertEquals((byte) 2, get("lives"));

		set("lives", (byte) 1);
		set("goalScore", 2500);
		set("targetTimer", 0);
		TestSupport.waitUntil("game over", () -> (Byte) get("state") == 5);
		TestSupport.press(game, -5); // 2500 beats the default records: the new record screen
		TestSupport.waitUntil("the new record screen", () -> MidletBase.lastResult == 31 || MidletBase.lastResult == 26);
	}

	static Widget find(Widget widget) {
		if (widget instanceof TextBlock)
			return widget;
		// Depth first: this returns the first TextBlock in component order.
		for (int i = 0; widget instanceof ComponentContainer && i < ((ComponentContainer) widget).size(); i++) {
			Widget found = find(((ComponentContainer) widget).getComponent(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
