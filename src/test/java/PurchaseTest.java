/*
 * Starts WrapperMidlet from the shipped descriptor and checks that the game canvas waits behind
 * the purchase screen. MainScreen.midlet stays null while unpaid, even after a second startApp,
 * and is set to the wrapper once purchaseDone(true) runs.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start: WrapperMidlet shows the purchase screen and runs the game once paid. */
public class PurchaseTest {

	static Displayable current(WrapperMidlet midlet) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Polls in 10 ms steps for up to 5 seconds for a Displayable to become current; returns
		// null if none did.
		while (Display.getDisplay(midlet).getCurrent() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		return Display.getDisplay(midlet).getCurrent();
	}

	@Test
	public void theGameStartsOnlyOncePaid() throws Exception {
		GameHarness.startMidlet("WrapperMidlet", "troy.jad");
		WrapperMidlet midlet = (WrapperMidlet) MIDletBridge.getCurrentMIDlet();
		Displayable shown = current(midlet);
		assertTrue(shown instanceof BuyUICanvas);
		// unpaid, a start again shows the purchase screen and TROY's canvas is never made
		midlet.startApp();
		assertNull(MainScreen.midlet);

		((BuyUICanvas) midlet.sucanvas).purchaseDone(true);
		// Nothing waits between purchaseDone and these checks, so checkDone and MainScreen.midlet
		// must both be set by the time it returns.
		assertTrue(midlet.checkDone);
		assertSame(midlet, MainScreen.midlet);
	}
}
