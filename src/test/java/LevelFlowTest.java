/*
 * Drives the screens around play: level select, story pages, the loading bar, end texts, game
 * over, the boss, level 6's second part and the closing text. Each test starts from cleared record
 * stores, so the unlocked level comes only from what the test itself saves. Helpers reach a known
 * point and assert it, so a test fails at the step where the flow left its expected state. States
 * are compared as plain numbers from MainScreen.state and MenuScreen.state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens around play, driven by frames and keys through
 * MainScreen and MenuScreen with the shipped /dat and /dat1.
 */
public class LevelFlowTest extends GameHarness {

	@BeforeClass
	public static void start() throws Exception {
		startGame();
	}

	@Before
	public void reset() throws Exception {
		// Records persist through the emulator run; clearing them keeps a level unlocked by one
		// test from showing in another.
		clearRecords();
	}

	static void saveRecord(String name, String value) throws Exception {
		// saveRecord is private and static, so it is invoked with a null target.
		Method method = MenuScreen.class.getDeclaredMethod("saveRecord", new Class[] {String.class, String.class});
		method.setAccessible(true);
		method.invoke(null, new Object[] {name, value});
	}

	static int separators() throws Exception {
		int count = 0;
		// Empty lines separate the entries; the tests use their count to tell how many levels are
		// listed, e.g. 1 with nothing saved and 3 after "2" is saved.
		for (int i = 0; i < textLines().length; i++) {
			if (textLines()[i].equals("")) {
				count++;
			}
		}
		return count;
	}

	/** Level select, opened by New Game in the main menu. */
	static void levelSelect() throws Exception {
		toMainMenu();
		// New Game is the item selected when the main menu opens, so one SELECT leaves the menu
		// for MainScreen state 1000.
		press(SELECT);
		assertEquals(1000, MainScreen.state);
		frame();
		assertEquals(101, menuState());
	}

	/** The player put standing at x, facing the exit, and walking onto it. */
	static void walkToExit(int x, int facing) throws Exception {
		place(x, facing);
		// facing 1 walks right; any other value walks left.
		int key = facing == 1 ? RIGHT : LEFT;
		screen.keyPressed(key);
		// At most 10 frames with the key down, stopping as soon as play state 400 is left.
		for (int i = 0; i < 10 && MainScreen.state == 400; i++) {
			frame();
		}
		screen.keyReleased(key);
		assertEquals(1000, MainScreen.state);
	}

	/** Frames until MenuScreen reaches the given state. */
	static void until(int state, int limit) throws Exception {
		for (int i = 0; i < limit && menuState() != state; i++) {
			frame();
		}
		assertEquals(state, menuState());
	}

	static void die() throws Exception {
		set("health", new Integer(0));
		set("playerState", new Integer(1000));
		// Health 0 with player state 1000 lets the game's own death path run; within 40 frames it
		// must leave play for menu state 500.
		for (int i = 0; i < 40 && MainScreen.state == 400; i++) {
			frame();
		}
		assertEquals(1000, MainScreen.state);
		assertEquals(500, menuState());
	}

	@Test
	public void levelSelectListsOnlyTheUnlockedLevels() throws Exception {
		levelSelect();
		assertEquals(1, separators());
		press(BACK);
		assertEquals(1300, MainScreen.state);

		// Saving "2" unlocks levels up to 2. Three DOWN presses bring the selection to level 2,
		// which SELECT opens as menu state 202 (200 + level).
		saveRecord("level", "2");
		levelSelect();
		assertEquals(3, separators());
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(SELECT);
		assertEquals(202, menuState());

		// A saved value that is not a number gives the same list as no saved level: one separator.
		saveRecord("level", "two");
		levelSelect();
		assertEquals(1, separators());
	}

	@Test
	public void newGameRunsThroughTheStoryTheLoadingAndTheBarsToPlay() throws Exception {
		levelSelect();
		press(SELECT);
		assertEquals(200, menuState());
		frame();
		assertEquals(300, menuState());
		// The bar in rows 125 to 127 may only grow: each frame's light pixel count must be at
		// least the previous one.
		int bar = 0;
		for (int i = 0; i < 15; i++) {
			frame();
			assertTrue(lightPixels(0, 125, 128, 3) >= bar);
			bar = lightPixels(0, 125, 128, 3);
		}
		assertEquals(600, menuState());
		frame();
		assertTrue(textLines()[0].startsWith("The King"));
		press(FIRE);
		// FIRE ends the story page; within 20 frames MenuScreen reaches 1 and MainScreen 1200, and
		// one more frame starts play.
		until(1, 20);
		assertEquals(1200, MainScreen.state);
		frame();
		assertEquals(400, MainScreen.state);
		assertEquals(0, MainScreen.level);
		// Level 0 starts the player at x 32, column 2 of 16-pixel tiles.
		assertEquals(32, getInt("playerX"));
		assertEquals(0, getInt("playerState"));
		assertFalse(MainScreen.levelFinished);
	}

	@Test
	public void theExitShowsTheEndTextThenTheNextStoryAndUnlocksTheLevel() throws Exception {
		playLevel(0);
		// At x 670 facing right, the player walks onto level 0's exit within 10 frames.
		walkToExit(670, 1);
		assertEquals(400, menuState());
		until(450, 20);
		assertTrue(textLines()[0].startsWith("Thanks to the"));
		press(FIRE);
		assertEquals(201, menuState());
		frame();
		// Finishing level 0 saves "1" under "level", so level select then lists two levels with
		// two separators.
		assertEquals("1", record("level"));
		until(601, 20);
		assertTrue(textLines()[0].startsWith("The shortest"));
		levelSelect();
		assertEquals(2, separators());
	}

	@Test
	public void withTheHelperTheLevelEndsOnlyWhenBothStandOnTheExit() throws Exception {
		playLevel(2);
		// On level 2 the player alone on the exit at x 700 keeps play going; moving helperX to 650
		// ends the level on the next frame.
		place(700, 1);
		frames(3);
		assertEquals(400, MainScreen.state);
		set("helperX", new Integer(650));
		frame();
		assertEquals(1000, MainScreen.state);
		assertEquals(400, menuState());
	}

	@Test
	public void deathShowsGameOverThenAgainOrTheMainMenu() throws Exception {
		playLevel(0);
		die();
		frame();
		// The first frame after death draws no light text in the 88×20 box at 20,48; the next one
		// does.
		assertEquals(0, lightPixels(20, 48, 88, 20));
		frame();
		// "Game Over" over the frozen game
		assertTrue(lightPixels(20, 48, 88, 20) > 20);
		press(SELECT);
		assertEquals(200, menuState());
		until(600, 20);
		playLevel(0);
		die();
		// BACK from game over, then one frame, returns to main menu state 100.
		press(BACK);
		frame();
		assertEquals(100, MainScreen.state);
	}

	@Test
	public void beatingTheBossEndsTheLevel() throws Exception {
		// Level 5 has the boss; bossAction 1000 with bossState[3] at 0 must end the level within
		// 40 frames through menu state 500 with levelFinished set, then lead to the end text.
		playLevel(5);
		assertTrue(MainScreen.bossActive);
		set("bossAction", new Integer(1000));
		((int[]) get("bossState"))[3] = 0;
		for (int i = 0; i < 40 && MainScreen.state == 400; i++) {
			frame();
		}
		assertEquals(500, menuState());
		assertTrue(MainScreen.levelFinished);
		frame();
		assertEquals(400, menuState());
		until(450, 20);
		assertTrue(textLines()[0].startsWith("Menelaus"));
	}

	@Test
	public void level6ExitLoadsItsSecondPartAndPlayGoesOn() throws Exception {
		// Level 6 first plays without the boss; its exit at x 60, walking left, opens menu state
		// 700, which loads the second part and returns to play within 20 frames.
		playLevel(6);
		assertFalse(MainScreen.bossActive);
		walkToExit(60, -1);
		assertEquals(700, menuState());
		for (int i = 0; i < 20 && MainScreen.state != 400; i++) {
			frame();
		}
		assertEquals(400, MainScreen.state);
		// /dat1: the boss map, 24 columns
		assertEquals(24, getInt("mapCols"));
		assertTrue(MainScreen.bossActive);
		assertFalse(MainScreen.bonusLevel);
		assertFalse(MainScreen.loadingStarted);
		assertEquals(6, MainScreen.level);
		// Five more frames must stay in play once the second part is running.
		frames(5);
		assertEquals(400, MainScreen.state);
	}

	@Test
	public void finishingTheLastLevelScrollsTheClosingTextAndReturnsToTheMenu() throws Exception {
		// Level 11 is the last: its exit leads to menu state 800 and the closing text.
		playLevel(11);
		walkToExit(60, -1);
		until(800, 20);
		frame();
		assertTrue(textLines()[0].startsWith("Homeros"));
		boolean shown = false;
		// Up to 1000 frames while MainScreen stays in 1000. shown records whether any frame with
		// menu state below 1000 drew light pixels on the 128×128 image; afterwards the flow must
		// reach 1300, then the main menu in mode 0.
		for (int i = 0; i < 1000 && MainScreen.state == 1000; i++) {
			frame();
			shown |= menuState() < 1000 && lightPixels(0, 0, 128, 128) > 0;
		}
		assertTrue(shown);
		assertEquals(1300, MainScreen.state);
		frame();
		assertEquals(100, MainScreen.state);
		assertNotNull(menuField("menuItems"));
		assertEquals(0, ((Integer) menuField("mode")).intValue());
	}
}
