/*
 * Covers the splash, the main menu, the pause menu and the text screens they open. Tests press
 * keys, then read the menu's private fields, the saved records and the pixels of the last frame.
 * Before every test the records are cleared, licence status is set to 0, sound is turned on and
 * vibration off, so each test starts from the same settings while sharing one started game.
 * Licence status is a static of MenuScreen set through reflection; its value decides which menu
 * items show and what Get New Games does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The splash, the main and pause menus and their text screens, through MainScreen and
 * MenuScreen as the program joins them.
 */
public class MenuTest extends GameHarness {

	@BeforeClass
	public static void start() throws Exception {
		startGame();
	}

	@Before
	public void reset() throws Exception {
		clearRecords();
		setLicense(0);
		MainScreen.sound = 1;
		MainScreen.vibration = 0;
	}

	static void setLicense(int status) throws Exception {
		Field field = MenuScreen.class.getDeclaredField("licenseStatus");
		field.setAccessible(true);
		// licenseStatus is static, so setInt and getInt take null as the object.
		field.setInt(null, status);
	}

	static int license() throws Exception {
		Field field = MenuScreen.class.getDeclaredField("licenseStatus");
		field.setAccessible(true);
		return field.getInt(null);
	}

	static int selected() throws Exception {
		return ((Integer) menuField("selectedIndex")).intValue();
	}

	static String label() throws Exception {
		// effectText holds the label drawn for the selected main menu item, e.g. "< New Game >".
		return (String) get("effectText");
	}

	/** The main menu with its label's effect running on the given item. */
	static void selectItem(int index) throws Exception {
		toMainMenu();
		// Moves right until the wanted item is selected; the extra frame must then turn the label
		// effect on.
		while (selected() != index) {
			press(RIGHT);
		}
		frame();
		assertTrue(MainScreen.textEffectOn);
	}

	/** What handleSound plays: the emulator has no audio device and reports each tone. */
	static String sounds(int key) throws Exception {
		// System.err is swapped for a buffer only while the key is pressed, and restored in
		// finally even if press throws, so the returned text holds just what that press printed.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			press(key);
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	@Test
	public void splashReadsTheLicenceShowsTheContactLineAndOpensTheMenu() throws Exception {
		// Status -1 with a new transition makes the splash read the licence again during the next
		// frame.
		setLicense(-1);
		menu().startTransition();
		frame();
		// no PUBLISHERKEY or APPTYPE in the descriptor: the licence stays invalid
		assertEquals(0, license());
		// Before GAME_D the bottom 28 rows are dark. After it the contact line shows and state 800
		// is entered, and once 1.6 s of wall-clock time has passed a frame moves on to the main
		// menu.
		assertEquals(0, lightPixels(0, 100, 128, 28));
		press(GAME_D);
		assertTrue(lightPixels(0, 100, 128, 28) > 20);
		assertEquals(800, MainScreen.state);
		Thread.sleep(1600);
		frame();
		assertEquals(100, MainScreen.state);
		frame();
		assertEquals("< New Game >", label());
	}

	@Test
	public void theMainMenuMovesBothWaysAndWraps() throws Exception {
		toMainMenu();
		assertEquals(0, selected());
		// The seven items are 0 to 6: LEFT from 0 wraps to 6 (Exit), and RIGHT from 6 wraps back
		// to 0.
		press(LEFT);
		assertEquals(6, selected());
		assertEquals("< Exit >", label());
		press(RIGHT);
		assertEquals(0, selected());
		press(RIGHT);
		assertEquals("< Sound On >", label());
		// licence status 1 skips Get New Games both ways
		setLicense(1);
		toMainMenu();
		press(LEFT);
		press(LEFT);
		// With status 1, two LEFT presses from 0 go to 6 and then to 4, skipping 5; RIGHT from 4
		// goes straight to 6.
		assertEquals(4, selected());
		press(RIGHT);
		assertEquals(6, selected());
	}

	@Test
	public void aSelectionActsOnlyWhileTheLabelEffectIsOn() throws Exception {
		selectItem(3);
		// The label effect ends by wall-clock time. After 3.1 s it is off, and the first SELECT
		// only restarts it in state 100; the second SELECT opens the item.
		Thread.sleep(3100);
		frame();
		assertFalse(MainScreen.textEffectOn);
		press(SELECT);
		assertEquals(100, MainScreen.state);
		assertTrue(MainScreen.textEffectOn);
		press(SELECT);
		assertEquals(200, MainScreen.state);
	}

	@Test
	public void controlsAndAboutPageForwardAndBack() throws Exception {
		selectItem(3);
		press(SELECT);
		// Each RIGHT moves one page and stops at the last page; LEFT goes back one page.
		assertEquals("4 to move left,", textLines()[1]);
		assertEquals(0, ((Integer) menuField("pageIndex")).intValue());
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		// 11 lines, 5 a page: the last page is 2
		assertEquals(2, ((Integer) menuField("pageIndex")).intValue());
		press(LEFT);
		assertEquals(1, ((Integer) menuField("pageIndex")).intValue());
		press(SELECT);
		frame();
		assertEquals(100, MainScreen.state);

		selectItem(4);
		press(SELECT);
		// About holds 10 lines, so two RIGHT presses stop at page 1.
		assertEquals("Troy", textLines()[1]);
		assertEquals(10, textLines().length);
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, ((Integer) menuField("pageIndex")).intValue());
		press(LEFT);
		assertEquals(0, ((Integer) menuField("pageIndex")).intValue());
		// FIRE leaves About the way SELECT leaves Controls.
		press(FIRE);
		frame();
		assertEquals(100, MainScreen.state);
	}

	@Test
	public void getNewGamesListsTheGamesOnlyWithLicenceStatus2() throws Exception {
		// With status 2, Get New Games lists the games as text. With status 0, selecting it ends
		// the MIDlet instead, so destroyed is reset to 0 for later tests.
		setLicense(2);
		selectItem(5);
		press(SELECT);
		List lines = Arrays.asList(textLines());
		assertEquals(Arrays.asList(new String[] {"Odyssey", "TYPE 101", "AS SMS AND SEND",
				"TO 5550100 TO", "DOWNLOAD THE GAME", "", "Hector", "TYPE 102", "AS SMS AND SEND",
				"TO 5550100 TO", "DOWNLOAD THE GAME"}), lines);
		assertEquals(0, TestMidlet.destroyed);
		press(SELECT);

		setLicense(0);
		selectItem(5);
		press(SELECT);
		assertEquals(1, TestMidlet.destroyed);
		TestMidlet.destroyed = 0;
	}

	@Test
	public void thePauseMenuContinuesOrGoesBackToTheMainMenu() throws Exception {
		playLevel(0);
		// SELECT in play opens the pause menu, state 100 with menu mode 1; SELECT on its first
		// item returns to play.
		press(SELECT);
		assertEquals(100, MainScreen.state);
		assertEquals(1, ((Integer) menuField("mode")).intValue());
		press(SELECT);
		frame();
		assertEquals(400, MainScreen.state);

		press(SELECT);
		// Two LEFT presses from the first pause item reach the one that returns to the main menu,
		// which leaves mode 0 and clears MainScreen.player.
		press(LEFT);
		press(LEFT);
		press(SELECT);
		frame();
		assertEquals(100, MainScreen.state);
		assertEquals(0, ((Integer) menuField("mode")).intValue());
		assertNull(MainScreen.player);
	}

	@Test
	public void soundGoesOffAndOnFromBothMenus() throws Exception {
		selectItem(1);
		assertEquals("< Sound On >", label());
		// Turning sound off prints nothing on System.err and saves "0" under SOUND. Turning it on
		// plays a tone the emulator reports with "PCTone" and saves "1".
		assertEquals("", sounds(SELECT));
		assertEquals("0", record("SOUND"));
		assertEquals(0, MainScreen.sound);
		frame();
		assertEquals("< Sound Off >", label());
		assertTrue(sounds(SELECT).indexOf("PCTone") >= 0);
		assertEquals("1", record("SOUND"));
		assertEquals(1, MainScreen.sound);
		frame();
		assertEquals("< Sound On >", label());

		playLevel(0);
		press(SELECT);
		press(RIGHT);
		// In the pause menu the sound item is one RIGHT from the first. Its text changes with the
		// setting, so the light pixel count of rows 113 to 127 differs while sound is off and
		// matches again once it is on.
		int soundOn = lightPixels(0, 113, 128, 15);
		assertEquals("", sounds(SELECT));
		assertEquals("0", record("SOUND"));
		assertEquals(0, MainScreen.sound);
		assertTrue(soundOn != lightPixels(0, 113, 128, 15));
		assertTrue(sounds(SELECT).indexOf("PCTone") >= 0);
		assertEquals("1", record("SOUND"));
		assertEquals(soundOn, lightPixels(0, 113, 128, 15));
	}

	@Test
	public void vibrationGoesOnAndOffFromBothMenus() throws Exception {
		selectItem(2);
		// Vibration is saved under "titresim" as "1" or "0". In the pause menu it is two RIGHT
		// presses from the first item.
		assertEquals("< Vibration Off >", label());
		press(SELECT);
		assertEquals("1", record("titresim"));
		assertEquals(1, MainScreen.vibration);
		frame();
		assertEquals("< Vibration On >", label());
		press(SELECT);
		assertEquals("0", record("titresim"));
		assertEquals(0, MainScreen.vibration);
		frame();
		assertEquals("< Vibration Off >", label());

		playLevel(0);
		press(SELECT);
		press(RIGHT);
		press(RIGHT);
		press(SELECT);
		assertEquals("1", record("titresim"));
		assertEquals(1, MainScreen.vibration);
		press(SELECT);
		assertEquals("0", record("titresim"));
		assertEquals(0, MainScreen.vibration);
	}
}
