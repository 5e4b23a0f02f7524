/*
 * Drives TROY's own start through TestMidlet and checks that every start, a later startApp on the
 * same MIDlet included, ends the MIDlet again, keeps the canvas that get("instance") gave and
 * leaves no game thread ticking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The start checks stay in force: without the CCHECKER key TROY's
 * start ends the MIDlet, and the release that pauseApp and destroyApp use stops the game thread.
 */
public class StartChecksTest extends GameHarness {

	/**
	 * A stopped thread shows as MainScreen.tick holding still for 400 ms, while a live one would
	 * move it.
	 */
	static void assertThreadStopped() throws Exception {
		assertNull(get("gameThread"));
		int tick = MainScreen.tick;
		Thread.sleep(400);
		assertEquals(tick, MainScreen.tick);
	}

	@Test
	public void withoutTheKeyEveryStartEndsTheMidletAndItsThread() throws Exception {
		TestMidlet.ownStart = true;
		startMidlet("TestMidlet", "src/test/resources/test.jad");
		assertEquals(1, TestMidlet.destroyed);
		assertThreadStopped();
		Object canvas = get("instance");

		TestMidlet.midlet.startApp();
		assertEquals(2, TestMidlet.destroyed);
		assertSame(canvas, get("instance"));
		assertThreadStopped();
	}
}
