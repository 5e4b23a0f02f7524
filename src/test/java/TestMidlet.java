/*
 * Counts destroyApp calls in destroyed; with ownStart it runs TROY's start and drops any
 * exception, otherwise it builds one MainScreen, kept in a static field across starts, and makes
 * it current.
 */
import javax.microedition.lcdui.Display;

/**
 * The game's MIDlet for tests. It starts behind the start checks: it builds the canvas and makes
 * it current without calling init(), unless a test asks for TROY's own start.
 */
public class TestMidlet extends TROY {
	static TestMidlet midlet;
	static MainScreen screen;
	static boolean ownStart;
	static int destroyed;

	public void startApp() {
		midlet = this;
		if (ownStart) {
			// as WrapperMidlet.loadDeveloperMidlet: a start that ended the MIDlet leaves no display
			try {
				super.startApp();
			} catch (Exception e) {
			}
			return;
		}
		if (screen == null) {
			screen = new MainScreen(this);
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	public void destroyApp(boolean unconditional) {
		// Counted before super.destroyApp, so the count rises even if that call throws.
		destroyed++;
		super.destroyApp(unconditional);
	}
}
