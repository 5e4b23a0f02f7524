/*
 * Boots the game headless in MicroEmulator and gives the tests step-by-step control of it.
 * startGame waits for MainScreen to be shown, then keeps it and an offscreen image in static
 * fields; every other helper acts on that one screen. Frames run on the test thread by advancing
 * the tick and painting into the image, so each key press, state change and pixel count lands
 * between known frames. Private fields and methods of MainScreen and MenuScreen are read, set and
 * called through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, on the phone the game's keys are written for, behind the
 * start checks (TestMidlet), and drives MainScreen frame by frame as its thread does.
 */
abstract class GameHarness {
	// key codes of emulator/org/microemu/device/default/troy-phone.xml
	static final int UP = -59;
	static final int DOWN = -60;
	static final int LEFT = -61;
	static final int RIGHT = -62;
	static final int FIRE = -26;
	static final int SELECT = -1;
	static final int BACK = -4;
	/**
	 * These two are character codes, so the 9 and # keys arrive as their char values rather than
	 * the negative codes of the soft and arrow keys.
	 */
	static final int GAME_D = '9';
	static final int POUND = '#';

	/**
	 * Set by startGame and shared by every test of a class; a later startGame replaces it with the
	 * new MIDlet's canvas.
	 */
	static MainScreen screen;
	/**
	 * Sized to the canvas; frame paints into it and lightPixels reads the last frame back from it.
	 */
	static Image image;

	static void startMidlet(String midletClass, String jad) throws Exception {
		// The MIDlet is loaded by the system class loader, so its classes and static fields are
		// the ones the tests read and set.
		Headless.main(new String[] {"--appclassloader", "system", "--device",
				"org/microemu/device/default/troy-phone.xml", "--propertiesjad", jad, midletClass});
	}

	static void startGame() throws Exception {
		startMidlet("TestMidlet", "src/test/resources/test.jad");
		screen = TestMidlet.screen;
		// Polls every 10 ms for at most 5 seconds; the assertion then fails a start whose canvas
		// was never shown.
		long end = System.currentTimeMillis() + 5000;
		while (!screen.isShown() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(screen.isShown());
		// the emulator paints a newly shown canvas once; that paint is over before the test's frames
		screen.serviceRepaints();
		image = Image.createImage(screen.getWidth(), screen.getHeight());
	}

	/** One frame as the game thread runs it: the tick moves on, then the canvas paints. */
	static void frame() {
		// The tick runs 0 to 119 and wraps, e.g. 119 becomes 0.
		MainScreen.tick = (MainScreen.tick + 1) % 120;
		// paint runs synchronously on the test thread, so the frame is complete when frame
		// returns.
		screen.paint(image.getGraphics());
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** A key pressed and released before the next frame. */
	static void press(int key) {
		// Both events reach the screen before the frame, so whatever they change is already in
		// place when the frame runs.
		screen.keyPressed(key);
		screen.keyReleased(key);
		frame();
	}

	/** A key held down for some frames. */
	static void hold(int key, int count) {
		// The key stays down for count frames, e.g. hold(RIGHT, 8) runs 8 frames with RIGHT
		// pressed; it is released afterwards with no further frame.
		screen.keyPressed(key);
		frames(count);
		screen.keyReleased(key);
	}

	static Object get(String name) throws Exception {
		// getDeclaredField finds only fields declared in MainScreen itself, and setAccessible
		// opens private ones. For a static field the screen argument is ignored.
		Field field = MainScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	static int getInt(String name) throws Exception {
		// Field.get boxes an int as Integer; a field of any other type fails the cast.
		return ((Integer) get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		Field field = MainScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(screen, value);
	}

	static Object call(String name, Class[] types, Object[] args) throws Exception {
		// The types must match the declared parameters exactly, e.g. int.class and not
		// Integer.class.
		Method method = MainScreen.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(screen, args);
	}

	static Object menuField(String name) throws Exception {
		Field field = MenuScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(menu());
	}

	static void setMenuField(String name, Object value) throws Exception {
		Field field = MenuScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(menu(), value);
	}

	static MenuScreen menu() throws Exception {
		// Read afresh on each call, so the helpers act on whatever MenuScreen the screen holds at
		// that moment.
		return (MenuScreen) get("menu");
	}

	static int menuState() throws Exception {
		return menu().state;
	}

	static String[] textLines() throws Exception {
		return (String[]) menuField("textLines");
	}

	/** The main menu, from any screen, through the menu bridge the game itself uses. */
	static void toMainMenu() throws Exception {
		// Setting 1300 and running one frame must reach state 100; the second frame lets the menu
		// run once in that state.
		MainScreen.state = 1300;
		frame();
		assertEquals(100, MainScreen.state);
		frame();
	}

	static void clearRecords() throws Exception {
		// listRecordStores returns null when no store exists, which the loop's null check covers.
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			RecordStore.deleteRecordStore(names[i]);
		}
	}

	static String record(String name) {
		return MenuScreen.loadRecord(name);
	}

	/** Level n from its story screen through the loading bar, its story pages and the bars. */
	static void playLevel(int n) throws Exception {
		// Puts MainScreen in 1000 and MenuScreen in 200 + n, e.g. level 2 starts from menu state
		// 202.
		MainScreen.state = 1000;
		menu().state = 200 + n;
		// Up to 200 frames until play state 400. While MenuScreen is between 601 and 619, FIRE is
		// pressed each frame to page through the story.
		for (int i = 0; i < 200 && MainScreen.state != 400; i++) {
			if (MainScreen.state == 1000 && menuState() > 600 && menuState() < 620) {
				screen.keyPressed(FIRE);
				screen.keyReleased(FIRE);
			}
			frame();
		}
		assertEquals(400, MainScreen.state);
		assertEquals(n, MainScreen.level);
	}

	/** The player put standing on the floor (row 16 in every map) at x, the camera on him. */
	static void place(int x, int facing) throws Exception {
		set("playerX", new Integer(x));
		set("playerY", new Integer(204));
		set("facing", new Integer(facing));
		set("playerState", new Integer(0));
		// Runs after the fields are set, so the camera follows the new position before the frame
		// paints.
		call("updateCamera", new Class[0], new Object[0]);
		frame();
	}

	/** Counts the light pixels of a rectangle of the last frame: white text, antialiased. */
	static int lightPixels(int x, int y, int width, int height) {
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, x, y, width, height);
		int count = 0;
		for (int i = 0; i < rgb.length; i++) {
			// A pixel counts as light when each of R, G and B has its top two bits set, i.e. is at
			// least 0xc0. For example, 0xffffff and 0xc8d0c0 count, but 0xbfffff does not.
			if ((rgb[i] & 0xc0c0c0) == 0xc0c0c0) {
				count++;
			}
		}
		return count;
	}
}
