/*
 * Checks that Exit ends the MIDlet from both the main menu and the pause menu.
 * TestMidlet.destroyed counts across two starts of the game in one emulator run, so the second
 * exit must raise it to 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Exit from the main menu and from the pause menu ends the MIDlet. */
public class ExitTest extends GameHarness {

	@BeforeClass
	public static void start() throws Exception {
		startGame();
	}

	@Test
	public void exitFromBothMenusEndsTheMidlet() throws Exception {
		toMainMenu();
		// LEFT from New Game wraps to the last item, Exit. The frame starts the label effect that
		// SELECT needs before it acts.
		press(LEFT);
		frame();
		assertTrue(MainScreen.textEffectOn);
		press(SELECT);
		assertEquals(1, TestMidlet.destroyed);

		// the phone starts the game again
		TestMidlet.screen = null;
		startGame();
		playLevel(0);
		press(SELECT);
		press(LEFT);
		press(SELECT);
		assertEquals(2, TestMidlet.destroyed);
	}
}
