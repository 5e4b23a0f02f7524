import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * MenuScreen is the class to handle title screen and main and pause menus. This
 * class also handles players records (start level, scores) and controlling in
 * these game menus.
 * 
 */
public final class MenuScreen {

	/**
	 * Reference of game canvas
	 */
	private MainScreen gameCanvas;

	/**
	 * Menu item currently selected
	 */
	private int selectedIndex;

	/**
	 * Background image for menu
	 */
	private Image backgroundImage = null;

	/**
	 * Menu items strings
	 */
	private String[] menuItems = null;

	/**
	 * Current screen mode
	 */
	private int screenCode;

	/**
	 * Text page index to view
	 */
	private int pageIndex;

	/**
	 * Text page line count
	 */
	private int pageSize;

	/**
	 * Line height for text page
	 */
	private int lineHeight = 10;

	/**
	 * Text area top coordinate
	 */
	private int textTop = 25;

	/**
	 * Menu mode
	 */
	private int mode = 0;

	/**
	 * Main menu items strings
	 */
	private final String[] mainMenuItems = { "New Game", "Sound", "Vibration",
			"Controls", "About", "Get New Games", "Exit" };

	/**
	 * Pause menu items strings
	 */
	private final String[] pauseMenuItems = { "Continue", "Sound", "Vibration",
			"Main Menu", "Exit" };

	/**
	 * User information text lines storage
	 */
	private static String[] textLines = null;

	/**
	 * Text scrolling offset
	 */
	private int scrollOffset;

	/**
	 * Last menu item whose text effect was started
	 */
	private int lastSelected;

	/**
	 * Time flag when showing splash screen (Game loading time)
	 */
	private long startTime;

	/**
	 * Whether the contact address was shown on the splash screen
	 */
	private boolean authorShown = false;

	/**
	 * Current menu state; the hundreds select the screen, the rest counts the
	 * steps within that screen
	 */
	public int state = 0;

	/**
	 * Tile image for menu background
	 */
	private Image tileImage;

	/**
	 * License status; -1 - not checked, 0 - invalid, 1 and 2 - the two valid
	 * application types
	 */
	private static int licenseStatus = -1;

	/**
	 * MenuScreen class constructor
	 * 
	 * @param canvas
	 */
	public MenuScreen(MainScreen canvas) {
		this.gameCanvas = canvas;
	}

	/**
	 * Paints the menu screens and checks key inputs for main and pause menus. A
	 * menu mode integer determines which menu to display.
	 * 
	 * @param g
	 *            Graphics context
	 */
	public final void paintMenu(Graphics g) {
		int keystates = MainScreen.consumeKeysPressed();
		MainScreen.clearKeyState();

		// Check key events whether a key pressed
		if (keystates != 0) {

			// Previous key pressed, select previous menu item
			if ((keystates & 4) != 0) {
				// Java's % keeps the sign, so stepping back from 0 gives -1 here; the check below
				// wraps it to the last item.
				selectedIndex = (selectedIndex - 1) % menuItems.length;

				// Skip the Get New Games menu item when the license status is 1
				if (licenseStatus == 1 && mode == 0
						&& selectedIndex == menuItems.length - 2) {
					selectedIndex = menuItems.length - 3;
				}
				if (selectedIndex < 0) {
					selectedIndex = menuItems.length - 1;
				}

				// Next key pressed, select next menu item
			} else if ((keystates & 0x20) != 0) {
				selectedIndex = (selectedIndex + 1) % menuItems.length;

				// Skip the Get New Games menu item when the license status is 1
				if (licenseStatus == 1 && mode == 0
						&& selectedIndex == menuItems.length - 2) {
					selectedIndex = menuItems.length - 1;
				}

			/* Selection keys pressed */
			} else if ((keystates & 0x200) != 0
					|| (keystates & 0x100) != 0) {

				// Action for main menu
				if (mode == 0) {
					// In the main menu a selection acts only once the item's text effect is on;
					// otherwise the press just restarts the effect.
					if (MainScreen.textEffectOn) {
						// Resetting lastSelected makes the next paint start a fresh text effect
						// for the current item.
						lastSelected = -1;
						// According to selected menu item handle program
						switch (selectedIndex) {
						// New game pressed, reset the program state and start
						// the game
						case 0:
							MainScreen.state = 1000;
							state = 100;

							gameCanvas.handleSound(11);
							return;

							// Sound on/off menu item pressed for turn on or
							// turn off game sounds
						case 1:

							// If sound is off, turn it on, else turn off
							if (loadRecord("SOUND").compareTo("0") == 0) {
								saveRecord("SOUND", "1");
								MainScreen.sound = 1;
								gameCanvas.handleSound(8);
							} else {
								saveRecord("SOUND", "0");
								MainScreen.sound = 0;
								gameCanvas.handleSound(10);
							}
							break;

						// Vibration on/off menu item pressed for turn on or
						// turn off game vibration
						case 2:
							// If titresim is off, turn it on, else turn off
							if (loadRecord("titresim").compareTo("1") != 0) {
								saveRecord("titresim", "1");
								MainScreen.vibration = 1;

								// Flash vibration if phone supports
								try {
									if (MainScreen.vibration == 1) {
										Display.getDisplay(MainScreen.midlet).vibrate(100);
									}
								} catch (Exception err) {

								}
							} else {
								saveRecord("titresim", "0");
								MainScreen.vibration = 0;
							}
							break;

						// Controls menu item pressed
						case 3:
							releaseImage();
							loadScreen(202);
							gameCanvas.handleSound(11);
							return;

						// About menu item pressed
						case 4:
							releaseImage();
							loadScreen(203);
							gameCanvas.handleSound(11);
							return;

						// Get New Game menu item pressed
						case 5:
							releaseImage();
							loadScreen(204);
							gameCanvas.handleSound(11);
							return;

						// Exit menu item pressed
						case 6:
							// Exit midlet and exit game
							MainScreen.midlet.exitApp();
							return;
						}

						// Text effect not ready, restart it for the current
						// item
					} else {
						lastSelected = -1;
					}

					// Action for pause menu
				} else if (mode == 1) {
					// According to selected menu item handle program
					switch (selectedIndex) {
					// Continue menu item pressed, continue game
					case 0:
						// Release background image
						releaseImage();
						MainScreen.state = 1200;
						return;

					// Sound on/off menu item pressed for turn on or turn off
					// game sounds
					case 1:
						// If sound is off, turn it on, else turn off
						if (loadRecord("SOUND").compareTo("0") == 0) {
							saveRecord("SOUND", "1");
							MainScreen.sound = 1;
							gameCanvas.handleSound(7);
						} else {
							saveRecord("SOUND", "0");
							MainScreen.sound = 0;
							gameCanvas.handleSound(10);
						}
						break;

					// Vibration on/off menu item pressed for turn on or turn
					// off game vibration
					case 2:
						// If titresim is off, turn it on, else turn off
						if (loadRecord("titresim").compareTo("1") != 0) {
							saveRecord("titresim", "1");
							MainScreen.vibration = 1;

							// Flash vibration if phone supports
							try {
								if (MainScreen.vibration == 1) {
									Display.getDisplay(MainScreen.midlet).vibrate(100);
								}
							} catch (Exception err) {

							}
						} else {
							saveRecord("titresim", "0");
							MainScreen.vibration = 0;
						}
						break;

					// Main menu menu item pressed
					case 3:
						MainScreen.state = 1300;
						return;

					// Exit menu item pressed
					case 4:
						MainScreen.midlet.exitApp();
						return;
					}
				}

				// Any other key restarts the text effect when it is not on
			} else {
				// Any other key restarts the main menu text effect, and only when it is not on.
				if (!MainScreen.textEffectOn) {
					lastSelected = -1;
				}
			}
		}

		// Paint the current menu item on top of background image
		g.setColor(0);
		if (mode == 0) {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			// The pause menu paints only a black bar at the bottom; the frame drawn from x -1 with
			// width 130 keeps its side edges off screen.
			g.fillRect(0, 113, 128, 15);
			g.setColor(0xFFFFFF);
			g.drawRect(-1, 113, 130, 16);
		}
		g.setColor(0xffffff);

		// The Sound and Vibration labels are read from the record store on every paint, so they
		// show the saved value.
		String current = menuItems[selectedIndex];
		// Sound menu item; paint sound on or off accordingly
		if (menuItems[selectedIndex].equals("Sound")) {
			// A missing SOUND record shows as Sound On; a missing titresim record shows as
			// Vibration Off.
			if (loadRecord("SOUND").compareTo("0") == 0) {
				current = "Sound Off";
			} else {
				current = "Sound On";
			}

			// Vibration menu item; paint vibration menu item accordingly
		} else if (menuItems[selectedIndex].equals("Vibration")) {
			if (loadRecord("titresim").compareTo("1") == 0) {
				current = "Vibration On";
			} else {
				current = "Vibration Off";
			}
		}
		String selectedTxt = "< " + current + " >";

		// Check the menu mode and paint the selected menu item appropriately
		// For pause menu; paint only the current menu item
		if (mode == 1) {
			MainScreen.drawText(g, selectedTxt, 64, 126, 1, Graphics.BOTTOM | Graphics.HCENTER);

			// For main menu; check if the selected menu item changed since
			// last time and if so, start a new text effect; then paint the
			// text effect
		} else {
			// A new selection, or lastSelected set to -1, starts a new effect; otherwise the
			// running effect keeps drawing.
			if (lastSelected != selectedIndex) {
				lastSelected = selectedIndex;
				MainScreen.textEffectOn = false;
				MainScreen.startTextEffect(selectedTxt, 64, 30, 118, -1, 3000, Graphics.TOP | Graphics.HCENTER);
			}
			MainScreen.drawTextEffect(g);
		}
	}

	/**
	 * Release image from memory
	 */
	private final void releaseImage() {
		try {
			// Drops only the reference; System.gc() just asks for a collection.
			backgroundImage = null;
			System.gc();
		} catch (Exception e) {

		}
	}

	/**
	 * Paints the text page of the screen and checks key inputs. The text page
	 * is formed of strings, one string per text line in the text page
	 * (textLines array).
	 * 
	 * @param g
	 *            Graphics context
	 */
	public final void paintTextList(Graphics g) {
		// totalPageNumber is the index of the last page, not a count: 11 lines with pageSize 5
		// give 2, 10 lines give 1.
		int totalPageNumber = textLines.length / pageSize;
		if (textLines.length % pageSize == 0) {
			totalPageNumber--;
		}

		int keystates = MainScreen.consumeKeysPressed();
		MainScreen.clearKeyState();

		// Check key events whether a key pressed
		if (keystates != 0) {
			// Previous key pressed, go to previous page
			if ((keystates & 4) != 0) {
				pageIndex--;
				if (pageIndex < 0) {
					pageIndex = 0;
				}

				// Next key pressed, go to next page
			} else if ((keystates & 0x20) != 0) {
				pageIndex++;
				if (pageIndex > totalPageNumber) {
					pageIndex = totalPageNumber;
				}

				// Selection keys pressed
			} else if ((keystates & 0x100) != 0
					|| (keystates & 0x200) != 0) {
				// Only the three text screens return to the menu on selection; other screen codes
				// ignore it.
				switch (screenCode) {
				// If in the controls, about or get new game menu, bridge
				// back to menu screen
				case 202: // controls
				case 203: // about
				case 204: // Get New Game Screen
					MainScreen.state = 1300;
					return;
				}
			}
		}

		// Find the line count on the current page, if this is last page, find
		// lines shown else if this is the first page, count line as the first
		// page
		int totalLineNumber;
		// The last page holds what remains, e.g. 11 lines on page 2 give 1 line; the inner check
		// covers a single short page.
		if (pageIndex == totalPageNumber) {
			totalLineNumber = textLines.length - (pageIndex * pageSize);
			if (pageIndex == 0) {
				totalLineNumber = textLines.length < pageSize ? textLines.length
						: pageSize;
			}
		} else {
			totalLineNumber = pageSize;
		}

		// Set the screen title according to current screen code
		String screenTitle = "";
		switch (screenCode) {
		case 202:
			screenTitle = "Controls";
			break;
		case 203:
			screenTitle = "About";
			break;
		case 204:
			screenTitle = "Get New Game";
			break;
		}

		// Paint the texts on text page
		paintBackground(g);

		// Paint the title
		MainScreen.drawText(g, screenTitle, 64, 23, 0, Graphics.TOP | Graphics.HCENTER);

		// Paint all lines on current text page
		for (int i = (pageIndex * pageSize); i < (pageIndex * pageSize)
				+ totalLineNumber; i++) {
			// Rows start at y 36 and are 13 px apart.
			MainScreen.drawText(g, textLines[i], 64, 36
					+ (i - (pageIndex * pageSize)) * 13, 1, Graphics.TOP | Graphics.HCENTER);
		}

		// Paint page navigation arrows
		String arrowBack = "";
		if (pageIndex > 0) {
			arrowBack += "<";
		} else {
			arrowBack += " ";
		}
		if (pageIndex < totalPageNumber) {
			arrowBack += ">";
		} else {
			arrowBack += " ";
		}
		MainScreen.drawText(g, arrowBack, 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);

		// Paint the back command
		MainScreen.drawText(g, "Main Menu", 4, 122, 1, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Load the screen to display from a screen code integer. A screen code is
	 * found by determining which text to display and loading its values in a
	 * text line array.
	 * 
	 * @param screenCode
	 */
	private void loadScreen(int screenCode) {
		// Set the tile image
		if (tileImage == null) {
			loadTileImage();
		}
		System.gc();

		// Release old values and set the new values
		System.gc();
		releaseImage();
		System.gc();
		lineHeight = 13;
		MainScreen.state = 200;
		this.screenCode = screenCode;
		pageIndex = 0;

		// Calculate the page line count and text area top offset
		pageSize = ((128 - textTop - 20) / lineHeight);
		// The computed size is overridden: pages hold 5 lines, except screen 204, which sets 6.
		pageSize = 5;

		// Set the text area top offset and text array according to screen code
		switch (this.screenCode) {
		// Highest score screen
		case 201:
			textLines = new String[] { "\ufffdU ANAK\ufffd SKOR:", "",
					loadRecord("score") };
			textTop = 25;
			break;

		// Controls screen
		case 202:
			textLines = getText(0);
			textTop = 25;
			break;

		// About screen
		case 203:
			String[] about = getText(100);
			Vector aboutVec = new Vector();
			for (int aboutCntStr = 0; aboutCntStr < about.length; aboutCntStr++) {
				aboutVec.addElement(about[aboutCntStr]);
			}

			// Fill the last page with empty lines
			int add = about.length / pageSize;
			while (aboutVec.size() < (add + 1) * pageSize) {
				aboutVec.addElement("");
			}
			textLines = new String[aboutVec.size()];
			aboutVec.copyInto(textLines);
			break;

		// Get new game scection
		case 204:
			// Set text area top coordinate
			textTop = 50;

			// Check the license status
			if (licenseStatus != 2) {
				MainScreen.midlet.destroyApp(true);
				return;
			}

			// Load the screen contents from the custom application
			// properties defined in the JAD file
			String searchKey = null, oyunIsmi;

			oyunIsmi = "";
			searchKey = "";
			int cnt = 1;

			// Collect all OYUN-n application properties, each of them holds
			// two parts separated by a / character
			Vector names = new Vector();
			// Properties are read as OYUN-1, OYUN-2, ... until the first missing one, so the
			// numbering must have no gaps.
			while ((searchKey = MainScreen.midlet
					.getAppProperty("OYUN-" + cnt)) != null) {
				oyunIsmi += searchKey;
				names.addElement(searchKey);
				cnt++;
			}

			// Retrieve the publisher number
			String telefon = MainScreen.midlet.getAppProperty("PUBLISHERNO");

			// Now, substring the list info to seperate them
			Vector separated = new Vector();
			int slashPos = 0;
			String oyunNo = "";
			String smsNumbaras = "";
			for (int i = 0; i < names.size(); i++) {
				// Retrieve next record info string
				String sstr = (String) names.elementAt(i);

				// Split the entry at the slash
				slashPos = sstr.indexOf("/");
				smsNumbaras = sstr.substring(0, slashPos);
				oyunNo = sstr.substring(slashPos + 1);

				// Add the lines shown for each entry
				separated.addElement(smsNumbaras);
				// Each entry becomes six lines, the last one a blank separator.
				separated.addElement("TYPE " + oyunNo);
				separated.addElement("AS SMS AND SEND");
				separated.addElement("TO " + telefon + " TO");
				separated.addElement("DOWNLOAD THE GAME");
				separated.addElement("");
			}

			// Remove the last "" (empty) record; with no games one empty line stays
			if (separated.size() > 0) {
				separated.removeElementAt(separated.size() - 1);
			} else {
				separated.addElement("");
			}

			// Copy the lines into an array
			names.removeAllElements();
			String[] result = new String[separated.size()];
			for (int i = 0; i < separated.size(); i++) {
				result[i] = separated.elementAt(i).toString();
			}

			separated.removeAllElements();
			System.gc();

			// Set the text data which will be displayed via the text renderer
			textLines = result;
			pageSize = 6;
			break;

		// Empty screen
		case 206:
			textLines = new String[] { "" };
			textTop = 25;
			break;
		}
		System.gc();
	}

	/**
	 * Set the menu mode, main or pause menu and initialize submenu item
	 * 
	 * @param mode
	 */
	public final void setMode(int mode) {
		// Reset the game when entering the main menu
		if (mode == 0) {
			// Only entering the main menu resets the game; the pause menu keeps the current one.
			MainScreen.resetGame();
		}
		System.gc();
		System.gc();
		clearLines();
		System.gc();

		// Bridge to main menu and initialize menu elements
		MainScreen.state = 100;
		// The main menu paints over Splash.png; the pause menu has no background image and paints
		// only its bar.
		if (mode == 0) {
			backgroundImage = loadImage("/Splash.png");
			menuItems = mainMenuItems;
			lastSelected = -1;
		} else if (mode == 1) {
			backgroundImage = null;
			menuItems = pauseMenuItems;
		}
		this.mode = mode;
		// Both menus open on their first item.
		selectedIndex = 0;
	}

	/**
	 * Clear all text lines from the text page array
	 */
	private static void clearLines() {
		textLines = null;
		System.gc();
	}

	/**
	 * Load the image in the given fileName path and return as Image.
	 * 
	 * @param fileName
	 * @return
	 */
	private static Image loadImage(String fileName) {
		Image i = null;
		try {
			// Load the image
			i = Image.createImage(fileName);
		} catch (Exception e1) {
			// Handle the error
			System.err.println("fileName=" + fileName + ", y\ufffdklenemedi.");
			e1.printStackTrace();
			return null;
		}
		System.gc();
		return i;
	}

	/**
	 * Start the splash screen transition when loading the game first time
	 */
	public final void startTransition() {
		MainScreen.state = 800;
		startTime = -1;
		MainScreen.clearKeyState();
	}

	/**
	 * Paints the splash screen shown while the game is loading
	 */
	public final void paintSplash(Graphics g) {
		// First time call for transition, load image
		if (startTime == -1) {
			// Loading image to show
			Image logo = loadImage("/akiza.png");

			g.setColor(0xf46f16);
			g.fillRect(0, 0, 128, 128);
			// Centers the logo on the 128x128 screen: its top is 64 minus half its height.
			g.drawImage(logo, 64, 64 - logo.getHeight() / 2,
					Graphics.TOP | Graphics.HCENTER);
			System.gc();

			// Initialize transition loading time
			startTime = System.currentTimeMillis();

			// Check publisher license status
			if (licenseStatus == -1) {
				String searchKey = null, oyunIsmi, telefon, publicKey, applicationCode;

				// Append all OYUN-n application properties for the
				// integrity check
				oyunIsmi = "";
				searchKey = "";
				int cnt = 1;
				while ((searchKey = ((MIDlet) MainScreen.midlet)
						.getAppProperty("OYUN-" + cnt)) != null) {
					oyunIsmi += searchKey;
					cnt++;
				}

				// Retrieve the publisher number and key from attributes
				telefon = ((MIDlet) MainScreen.midlet).getAppProperty("PUBLISHERNO");
				publicKey = ((MIDlet) MainScreen.midlet).getAppProperty("PUBLISHERKEY");

				// Check if the application type is missing
				applicationCode = ((MIDlet) MainScreen.midlet).getAppProperty("APPTYPE");
				if (applicationCode == null) {
					licenseStatus = 0;
				}

				// Check all properties (parameters) against each other and
				// produce result for the licence status
				checkLicense(oyunIsmi + telefon, publicKey, applicationCode);

				// Treat an undetermined status as invalid
				if (licenseStatus == -1) {
					licenseStatus = 0;
				}
			}

			// If transition time passed then end the transition
		} else if (System.currentTimeMillis() - startTime > 1500) {
			// Then start the game and show main menu
			setMode(0);
			gameCanvas.handleSound(8);

			// Else check keys and alter loading screen according to the pressed
			// keys
		} else {
			// Show the contact address once for key state 4096
			if (!authorShown && MainScreen.consumeKeysPressed() == 4096) {
				authorShown = true;
				MainScreen.drawText(g, "contact@brightgate.example", 64, 125, 2, Graphics.BOTTOM | Graphics.HCENTER);
				MainScreen.clearKeyState();
			}
		}
	}

	/**
	 * Save the given string in the record store with the given name.
	 * 
	 * @param storeName
	 * @param value
	 */
	private static void saveRecord(String storeName, String value) {
		RecordStore rs = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			// Open the named rs and add or replace its first record
			rs = RecordStore.openRecordStore(storeName, true);
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// writeUTF prefixes a 2 byte length; loadRecord reads it back with readUTF.
			dos.writeUTF(value);

			byte[] record = baos.toByteArray();

			if (rs.getNumRecords() == 0) {
				rs.addRecord(record, 0, record.length);
			} else {
				rs.setRecord(1, record, 0, record.length);
			}

		} catch (IOException ioe) {

		} catch (RecordStoreException rse) {

		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ioe) {
				}
			}

			if (baos != null) {
				try {
					baos.close();
				} catch (IOException ioe) {
				}
			}

			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException rse) {
				}
			}
		}
	}

	/**
	 * Reads the string saved in the record store with the given name; returns
	 * an empty string if it can not be read
	 * 
	 * @return
	 */
	public static String loadRecord(String fileName) {
		String result = "";
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			// Opening without create fails for a store never saved, which leaves the result "".
			rs = RecordStore.openRecordStore(fileName, false);

			byte[] data = rs.getRecord(1);
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);

			result = dis.readUTF();

		} catch (IOException ioe) {

		} catch (RecordStoreException rse) {

		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ioe) {
				}
			}

			if (bais != null) {
				try {
					bais.close();
				} catch (IOException ioe) {
				}
			}

			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException rse) {
				}
			}
		}

		// "" means missing or unreadable; callers compare the result with "0", "1" or "".
		return result;
	}

	/**
	 * Run the menu screen according to its state. Based on the menu state
	 * section code, number and key pressed a decision is taken and a case
	 * branch is run.
	 * 
	 * @param g
	 */
	public final void runScreen(Graphics g) {
		int keystates = MainScreen.consumeKeysPressed();

		// state holds a section and a step: 207 runs section 200 with step 7.
		switch (state - (state % 100)) {

		// Level selected; save progress and show the level text
		case 200:
			if (tileImage == null) {
				loadTileImage();
			}
			g.drawImage(tileImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			paintBackground(g);
			// The step of a 200 state is the index of the level to start.
			MainScreen.level = state % 100;
			// The game screens draw a running text effect; the menu label and Game Over end here.
			MainScreen.textEffectOn = false;
			state = 300;
			// Progress is stored only when it goes beyond maxLevel, so the saved level never
			// decreases.
			if (MainScreen.level > MainScreen.maxLevel) {
				saveRecord("level", "" + MainScreen.level);
			}
			// Wraps the level text to 76 px and paints its first 5 lines once before loading
			// starts.
			textLines = wrapLines(getText(200 + MainScreen.level), 76, 0);
			int row = 0;
			for (int k = 0; k < 5; k++) {
				if (k < textLines.length) {
					MainScreen.drawText(g, textLines[k], 64, 23 + row * 13, 1, Graphics.TOP | Graphics.HCENTER);
				}
				row++;
			}
			if (textLines.length > 5) {
				MainScreen.drawText(g, " >", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;

		// Level loading screen
		case 300:
			g.setColor(0xffffff);
			g.drawLine(0, 125, 128, 125);
			// The bar width is step*128/14, e.g. step 7 gives 64 px; 14 steps fill the screen
			// width.
			g.fillRect(0, 125, ((state % 100) * 128) / 14, 3);

			state++;

			// Load the next part of the level
			gameCanvas.loadLevelPart((state % 100) - 1);
			break;

		// Info screen between level screens(each level finish)
		case 400:
			if ((state % 100) < 50) {
				// Bars close 8 px per step from the top and the bottom; RevealX reaches 0 at step
				// 9, where the text pages begin.
				int RevealX = 128 - (((state % 100) - 1) * 2 * 8);
				if (RevealX > 0) {
					// Paint the game screen behind the closing bars
					MainScreen.paintGame(g);

					g.setColor(0);
					g.fillRect(0, 0, 128, (state % 100) * 8);
					g.fillRect(0, 128 - ((state % 100) * 8), 128,
							128 - ((state % 100) * 8) + 20);
				} else {
					// Level index 11 is the last; finishing it goes to the closing text instead of
					// an info page.
					if ((MainScreen.level + 1) == 12) {
						// Last level done, show the closing text
						state = 800;

						// Clear key states
						MainScreen.clearKeyState();
						return;
					}

					// Next levels info screen
					state = 449;

					// Clear key states
					MainScreen.clearKeyState();
					textLines = wrapLines(getText(300 + MainScreen.level), 76, 0);

					// Loading image
					if (tileImage == null) {
						loadTileImage();
					}
				}
				state++;
				return;
			}
			paintBackground(g);
			int cntRow = 0;
			// Page p shows lines 5p to 5p+4.
			for (int k = (state % 100 - 50) * 5; k < (state % 100 - 49) * 5; k++) {
				if (k < textLines.length) {
					MainScreen
							.drawText(g, textLines[k], 64, 23 + cntRow * 13, 1,
									Graphics.TOP | Graphics.HCENTER);
				}
				cntRow++;
			}

			if (((state % 100) - 50) == 0 && textLines.length > 5) {
				MainScreen.drawText(g, " >", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
			} else if (((state % 100) - 50 + 1) * 5 >= textLines.length
					&& textLines.length > 5) {
				MainScreen.drawText(g, "< ", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
			} else if (textLines.length > 5) {
				MainScreen.drawText(g, "<>", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
			}
			if ((keystates & 0x20) != 0) {
				// Moves to the next page only while lines remain beyond the current one.
				if ((state % 100 - 49) * 5 < textLines.length)
					state++;
			} else if ((keystates & 4) != 0) {
				if ((state % 100 - 50) > 0)
					state--;
			} else if (keystates != 0) {
				// Back to the menu after the last level, else start the
				// next level

				if ((MainScreen.level + 1) == 12) {
					MainScreen.state = 1300;
					return;
				}
				// Any other key starts the next level through section 200.
				state = 200 + (MainScreen.level + 1);
			}
			break;

		// Game over screen
		case 500:
			// A finished level with a living player goes to the between-level screen instead of
			// game over.
			if (MainScreen.levelFinished && MainScreen.isPlayerActive()) {
				// Level finished, go to the info screen
				state = 400;
			} else {
				MainScreen.paintGame(g);

				// Start the "Game Over" text effect when it is not on
				if (!MainScreen.textEffectOn) {
					MainScreen.startTextEffect("Game Over", 64, 50, -1,
							-1, 5000,
							Graphics.TOP | Graphics.HCENTER);
				}

				// Menu items
				g.setColor(0x000000);
				g.fillRect(0, 110, 128, 18);

				// Black background and white line for menu
				g.setColor(0xFFFFFF);
				g.drawLine(0, 110, 128, 110);

				// Menu items
				MainScreen.drawText(g, "Again", 3, 125, 1, Graphics.BOTTOM | Graphics.LEFT);

				MainScreen.drawText(g, "Main Menu", 125, 125, 1, Graphics.BOTTOM | Graphics.RIGHT);

				// Key events for menu items
				if ((keystates & 0x200) != 0) {
					// Restart from the level
					state = 200 + MainScreen.level;
				} else if ((keystates & 0x400) != 0) {
					// Go to main menu
					MainScreen.state = 1300;
				}
			}
			break;

		// Level story screen, then start the level
		case 600:
			// Step 0 wraps the story text; steps 1 to 19 are its pages, page = step - 1.
			if (state % 100 == 0) {
				textLines = wrapLines(getText(200 + MainScreen.level), 76, 0);
				state++;

				// Clear key states
				MainScreen.clearKeyState();

				// Loading image
				if (tileImage == null) {
					loadTileImage();
				}
				return;
			} else if (state % 100 < 20) {
				paintBackground(g);
				int cntRow2 = 0;
				for (int k = (state % 100 - 1) * 5; k < (state % 100) * 5; k++) {
					if (k < textLines.length) {
						MainScreen.drawText(g, textLines[k], 64, 23 + cntRow2
								* 13, 1, Graphics.TOP | Graphics.HCENTER);
					}
					cntRow2++;
				}

				// Page navigation arrows
				if (((state % 100) - 1) == 0 && textLines.length > 5) {
					MainScreen.drawText(g, " >", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (((state % 100) - 1 + 1) * 5 >= textLines.length
						&& textLines.length > 5) {
					MainScreen.drawText(g, "< ", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (textLines.length > 5) {
					MainScreen.drawText(g, "<>", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
				}

				// Paint the bottom bar
				g.setColor(0xffffff); // white
				g.fillRect(0, 125, 128, 3);

				if ((keystates & 0x20) != 0) {
					// Next page
					if (state % 100 * 5 < textLines.length)
						state++;
				} else if ((keystates & 4) != 0) {
					// Previous page
					if ((state % 100) - 1 > 0)
						state--;
				} else if (keystates != 0) {
					// Jumps 20 steps ahead into the opening animation; its offset is step - 20, so
					// it begins from the current page number, not from 0.
					state += 20;
					gameCanvas.handleSound(12);
				}
			} else {
				// Open the game screen with bars
				MainScreen.paintGame(g);
				int RevealX = 128 - (((state % 100) - 20) * 2 * 8);
				if (RevealX > 0) {
					g.setColor(0);
					// For offset k the top bar ends at 64 - (k+1)*8 and the bottom bar starts at
					// 64 + (k-1)*8, e.g. offset 1 leaves a gap from 48 to 64 and offset 7 opens
					// from 0 to 112.
					g.fillRect(0, 0, 128, 64 - ((state % 100 - 20 + 1) * 8));
					g.fillRect(0, 64 + ((state % 100 - 20 - 1) * 8), 128, 128
							- ((state % 100 - 20) * 8));
				} else {
					// Reset values and start the level
					textLines = null;

					// Once the bars are gone the score, bonus and phase are reset and the level is
					// loaded and started.
					MainScreen.state = 1200;

					// Reset the game values
					MainScreen.score = 0;
					MainScreen.bonus = 0;
					MainScreen.setPhase(0);
					MainScreen.loadLevel();
					// Set to 0 here and incremented below, so state leaves as 1.
					state = 0;
					MainScreen.textEffectOn = false;
					MainScreen.startLevel();
					MainScreen.clearKeyState();
				}
				state++;
				return;
			}
			break;

		// Loading screen
		case 700:
			// Step 0 marks loading as started; later steps draw the bar and load parts from index
			// 0.
			if (state % 100 == 0) {
				// Paint the game screen with a black bar
				MainScreen.paintGame(g);

				g.setColor(0);
				g.fillRect(0, 125, 128, 3);

				// Loading draw
				g.setColor(0xffffff); // white
				g.drawLine(0, 125, 128, 125);
				state++;

				MainScreen.loadingStarted = true;
				return;
			}

			// Loading draw
			g.setColor(0xffffff); // white
			// The bar uses step - 1, e.g. step 8 gives 64 px.
			g.fillRect(0, 125, ((state % 100 - 1) * 128) / 14, 3);

			state++;

			// Load the next part of the level
			gameCanvas.loadLevelPart((state % 100) - 2);

			if (state == 600) {
				MainScreen.state = 400;
			}
			break;

		// Scrolling closing text
		case 800:
		case 900:
			int level;
			// level counts steps from 800 and keeps counting through 900, since both sections
			// share this case.
			if ((level = (state - 800)) == 0) {
				g.setColor(0);
				g.fillRect(0, 0, 128, 128);

				textLines = wrapLines(getText(400), 118, 1);
				scrollOffset = 0;

				state++;
				MainScreen.clearKeyState();
				return;
			}
			g.setColor(0);
			g.fillRect(0, 0, 128, 128);

			int STxt = level - 1;
			int shiftY = 0;
			// Ten 15 px rows; row i shows line level - 11 + i, and the whole block moves up one
			// pixel per frame.
			for (int i = 0; i < 10; i++) {
				int j = STxt + i - 10;
				if (j >= 0 && j < textLines.length) {
					MainScreen.drawText(g, textLines[j], 64, -10 + (i * 15)
							- scrollOffset, 1, Graphics.TOP | Graphics.HCENTER);
				} else if (textLines.length < j && i == 0) {
					state = 1200;
					return;
				}
			}

			scrollOffset++;

			// After 15 pixels the text has moved one row; the offset resets and the next step
			// shifts the lines by one.
			if (scrollOffset > 14) {
				scrollOffset = 0;
				state++;
			}
			break;

		// Menu bridge screen
		case 1200:
			g.setColor(0);
			g.fillRect(0, 0, 128, 128);
			int tmp = state % 100;
			state++;
			// Steps 0 to 8 paint black; the tenth call switches to the menu.
			if (tmp > 8) {
				MainScreen.state = 1300;
				return;
			}
			break;

		// Level select screen
		case 100:

			// First time to enter into this screen, build the level list
			if (state % 100 == 0) {
				// A missing level record means only the first level is unlocked.
				if (loadRecord("level").compareTo("") == 0) {
					MainScreen.maxLevel = 0;
				} else {
					try {
						MainScreen.maxLevel = Integer.parseInt(loadRecord("level"));
					} catch (Exception exc) {
						System.out.println("level okumada hata:" + exc);
						MainScreen.maxLevel = 0;
					}
				}

				String[] levelsTxt = getText(500);
				Vector vec = new Vector();

				// Lists titles for levels 0..maxLevel only; each is wrapped to 70 px and followed
				// by a blank separator line.
				for (int i = 0; i < levelsTxt.length && i < MainScreen.maxLevel + 1; i++) {
					String[] titleLines = wrapText(levelsTxt[i], 70, 0);
					for (int line = 0; line < titleLines.length; line++) {
						if (titleLines[line] != "")
							vec.addElement(titleLines[line]);
					}
					vec.addElement("");
				}
				// The step holds the selected line + 1, so the list must fit in 99 lines.
				textLines = new String[vec.size()];
				vec.copyInto(textLines);

				state++;
				return;
			}

			// Previous: scans back past the separator above the current title to the one before
			// the previous title and selects the line after it; if there is none, the first line
			// is selected.
			if ((keystates & 2) != 0
					|| (keystates & 4) != 0) {
				// Select the previous level
				if (state % 100 > 1) {
					int line = 0;
					int foundLevel = 0;
					int lineNo = state % 100 - 1;
					while (lineNo > 0) {
						if (textLines[lineNo].equals("")) {
							if (line != 0) {
								state = 100 + 2 + lineNo;
								foundLevel = 1;
								break;
							}
							line = 1;
						}
						lineNo--;
					}
					if (foundLevel == 0)
						state = 101;
				}
			} else if ((keystates & 0x40) != 0
					|| (keystates & 0x20) != 0) {
				// Select the next level, keep the current one if there is none
				int previousState = state;
				// Next: starts at the line after the selection; the first blank found is the
				// current title's separator and the line after it is selected.
				int lineNo = state % 100;
				while (lineNo < textLines.length) {
					if (!textLines[lineNo].equals("")) {
						lineNo++;
						continue;
					}
					if (lineNo - 1 != textLines.length - 1) {
						state = 102 + lineNo;
					}
					break;
				}
				// Stepping past the final separator restores the previous selection.
				if (state % 100 > textLines.length - 1) {
					state = previousState;
				}
			} else if ((keystates & 0x200) != 0
					|| (keystates & 0x100) != 0) {
				// Count the levels before the selected line and start it
				int line = 0;
				// The level index is the number of separators above the selected line, e.g.
				// selecting line 2 after one title gives level 1.
				for (int k = 0; k < textLines.length && k < (state % 100) - 1; k++) {
					if (textLines[k].equals("")) {
						line += 1;
					}
				}

				state = 200 + line;
				return;
			} else if ((keystates & 0x400) != 0) {
				// Back to the menu
				MainScreen.state = 1300;
				return;
			}

			if (tileImage == null) {
				loadTileImage();
			}
			paintBackground(g);

			// Paint 5 lines in one screen page
			for (int n = ((state % 100 - 1) / 5) * 5; n < (((state % 100 - 1) / 5) + 1) * 5; n++) {
				if (n < textLines.length) {
					if (state % 100 - 1 == n) {
						MainScreen
								.drawText(g, "<>", 64 - (MainScreen.textWidth(textLines[n], 1) / 2)
										- 5, 23 + (n - ((((state % 100 - 1) / 5) * 5))) * 13, -1,
										Graphics.TOP | Graphics.RIGHT);
					}

					// Paint the line
					MainScreen.drawText(g, textLines[n], 64, 23
							+ (n - ((((state % 100 - 1) / 5) * 5))) * 13, 1, Graphics.TOP | Graphics.HCENTER);
				}
			}

			// Show the visibility of left&right buttons
			if (((state % 100 - 1) / 5) == 0 && textLines.length > 5) {
				MainScreen.drawText(g, " >", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
			} else if ((((state % 100 - 1) / 5) + 1) * 5 >= textLines.length
					&& textLines.length > 5) {
				MainScreen.drawText(g, "< ", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
			} else if (textLines.length > 5) {
				MainScreen.drawText(g, "<>", 64, 122, 1, Graphics.BOTTOM | Graphics.HCENTER);
			}

			// Paint the commands
			MainScreen.drawText(g, "Select", 4, 122, 1, Graphics.BOTTOM | Graphics.LEFT);

			MainScreen.drawText(g, "Back", 124, 122, 1, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		// If dont have any valid screen code, than go to level select screen
		default:
			// Unknown sections reload maxLevel and fall back to level select.
			if (loadRecord("level").compareTo("") == 0) {
				MainScreen.maxLevel = 0;
			} else {
				try {
					MainScreen.maxLevel = Integer.parseInt(loadRecord("level"));
				} catch (Exception exc) {
					System.out.println("level okumada hata:" + exc);
					MainScreen.maxLevel = 0;
				}
			}

			state = 100;
			return;
		}
	}

	/**
	 * Paint the screen background with dark blue color and one layer of tiles.
	 * 
	 * @param g
	 *            Graphics context
	 */
	private void paintBackground(Graphics g) {
		// tileImage must be loaded before this is called; the callers load it first.
		g.setColor(1187378);
		g.fillRect(0, 0, 128, 128);

		// Draw the frame tiles

		// corner tiles
		g.setClip(0, 5, 16, 16);
		g.drawImage(tileImage, 0, 5, Graphics.TOP | Graphics.LEFT);

		g.setClip(0, 109, 16, 16);
		g.drawImage(tileImage, 0, 109, Graphics.TOP | Graphics.LEFT);

		g.setClip(112, 5, 16, 16);
		g.drawImage(tileImage, 80, 5, Graphics.TOP | Graphics.LEFT);

		g.setClip(112, 109, 16, 16);
		g.drawImage(tileImage, 80, 109, Graphics.TOP | Graphics.LEFT);

		// top&bottom tiles
		for (int j = 0; j < 6; j++) {

			// Top tiles
			g.setClip(16 + j * 16, 5, 16, 16);
			g.drawImage(tileImage, j * 16, 5, Graphics.TOP | Graphics.LEFT);

			// Bottom tiles
			g.setClip(16 + j * 16, 109, 16, 16);
			g.drawImage(tileImage, j * 16, 109, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(96, 5, 16, 16);
		g.drawImage(tileImage, 80, 5, Graphics.TOP | Graphics.LEFT);

		g.setClip(96, 109, 16, 16);
		g.drawImage(tileImage, 80, 109, Graphics.TOP | Graphics.LEFT);

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 6; j++) {
				g.setClip(16 + j * 16, 37 + (i * 16), 16, 16);
				g.drawImage(tileImage, -96 + j * 16, 37 + (i * 16), Graphics.TOP | Graphics.LEFT);
			}
		}
		for (int i = 0; i < 4; i++) {
			g.setClip(0, 37 + (i * 16), 16, 16);
			g.drawImage(tileImage, -96, 37 + (i * 16), Graphics.TOP | Graphics.LEFT);

			g.setClip(112, 37 + (i * 16), 16, 16);
			g.drawImage(tileImage, -64, 37 + (i * 16), Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 21, 16, 16);
		g.drawImage(tileImage, -48, 21, Graphics.TOP | Graphics.LEFT);

		g.setClip(0, 93, 16, 16);
		g.drawImage(tileImage, -192, 93, Graphics.TOP | Graphics.LEFT);

		for (int j = 0; j < 7; j++) {
			g.setClip(16 + j * 16, 21, 16, 16);
			g.drawImage(tileImage, -48 + j * 16, 21, Graphics.TOP | Graphics.LEFT);

			g.setClip(16 + j * 16, 93, 16, 16);
			g.drawImage(tileImage, -192 + j * 16, 93, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(112, 21, 16, 16);
		g.drawImage(tileImage, 32, 21, Graphics.TOP | Graphics.LEFT);

		g.setClip(112, 93, 16, 16);
		g.drawImage(tileImage, -112, 93, Graphics.TOP | Graphics.LEFT);

		// Restores the full clip so later text is not cut to the last tile.
		g.setClip(0, 0, 128, 128);
	}

	/**
	 * Load the background tiles image
	 */
	private void loadTileImage() {
		tileImage = MainScreen.loadImage("/parsomen_blok.png");
	}

	/**
	 * Handles all information, settings, story or game texts. All the texts in
	 * the game is handled by this method. With the help of a code integer
	 * parameter, the text arrays are addressed.
	 * 
	 * @param code
	 * @return
	 */
	private static String[] getText(int code) {
		String[] returnArray;
		// code selects a section (hundreds) and an index (the rest): 200+n before level n, 300+n
		// after it, 500 level titles, 0 controls, 100 about, 400 closing text.
		switch (code - (code % 100)) {
		case 200:// Texts shown before each level

			switch (code % 100) {
			case 0: {
				String[] txtArr = { "The King Of Sparta, Menelaus, who",
						"has been fighting against Troy, at", "last decides to make peace with",
						"Trojans. He invites the two princes", "of Troy, Hector and Paris, to his",
						"palace. With the cheer of the peace,", "celebrations lasts for days and days.",
						"At this visit, Paris falls in love", "with Helen, who is the wife of Menelaus.",
						"At the night of leaving Sparta, he decides", "to take Helen with him... But firstly, he",
						"has to pass the guardians to reach Helen's room...", };
				returnArray = txtArr;
			}
				break;

			case 1: {
				String[] txtArr = { "The shortest way to Helen's room", "is being strongly guarded. So, Paris",
						"decides to take a tangled route", "inside the palace..." };
				returnArray = txtArr;
			}
				break;

			case 2: {
				String[] txtArr = { "Paris, is still on the way to", "take Helen. But the palace gets",
						"aware that something goes wrong!", "He realizes that he can not go back",
						"along the way he has come. He has", "to swerve to other halls of the", "Sparta palace..." };
				returnArray = txtArr;
			}
				break;

			case 3: {
				String[] txtArr = { "Now the lovers have to pass a", "strongly guarded place for",
						"escaping from the palace!..." };
				returnArray = txtArr;
			}
				break;

			case 4: {
				String[] txtArr = { "After his wife's desertion, Menelaus", "wants revenge. So, he goes to his",
						"brother, Agamemnon, who is the king", "of Greece. Agamemnon already had the",
						"dream of occupying Troy. He perceives", "this incident as a chance. In a short",
						"time he prepares his armies and takes", "kings of many countries, and Achilles,",
						"who is the greatest warrior of Greece,", "with him.. Achilles is also the one who",
						"started the war when he reached to the", "shores of Troy before the arrival of",
						"Agamemnon armies.." };
				returnArray = txtArr;
			}
				break;

			case 5: {
				String[] txtArr = { "Agamemnon seizes Briseis, who is the", "captive of Achilles. Because of this,",
						"Achilles gets annoyed and he rejects", "himself from the great war. The following",
						"day, with the absence of Achilles and", "Myrmidons, The Greek Army arrives at the",
						"fronts of The Trojan Castle. At this time,", "Paris wants to end the war before it starts.",
						"He offers a duel to Menelaus. So, this will", "be a chance for Menelaus to take his revenge.." };
				returnArray = txtArr;
			}
				break;

			case 6: {
				String[] txtArr = { "Though Hector's disapproval, Priam,", "the king of Troy, decides to make a",
						"counteroffensive. And the fight starts", "with the rise of the sun.. Hector aims",
						"to kill Achilles..." };
				returnArray = txtArr;
			}
				break;

			case 7: {
				String[] txtArr = { "Achilles grows an indefinable anger", "and hate because of his cousins death.",
						"After the funeral ceremony, Achilles goes", "to The Trojan Castle alonely and",
						"challenges Hector..." };
				returnArray = txtArr;
			}
				break;

			case 8: {
				String[] txtArr = { "Odysseus realizes that Agamemnon will not", "hesitate to use up all of the Grecian",
						"forces if he needed. So, he has a wooden", "horse built up. He puts it in front of the",
						"gate of Troy and anchors to another seaport.", "Priam thinks that the enemy has retreated",
						"and the horse is a gift. Though the disapproval", "of Paris, his son, he takes the horse inside",
						"the city. But, inside the horse, there are", "King Odysseus and his soldiers who are waiting",
						"to carry out his ingenious plan..." };
				returnArray = txtArr;
			}
				break;

			case 9: {
				String[] txtArr = { "While his soldiers are forcing the gates of", "the city, Odysseus climbs up to the tower",
						"to command his army." };
				returnArray = txtArr;
			}
				break;

			case 10: {
				String[] txtArr = { "Achilles, who was also inside the horse,", "begins to act to save Briseis, his love,",
						"from the destiny of the city.." };
				returnArray = txtArr;
			}
				break;

			case 11: {
				String[] txtArr = { "Achilles, with Briseis near him, is trying", "to get out of Troy, which is having its",
						"last hours.." };
				returnArray = txtArr;
			}
				break;

			default: {
				String[] txtArr = { "level " + ((code % 100) + 1) };
				returnArray = txtArr;
			}
				break;
			}
			break;

		case 100:// Hakkımızda ekranı
			String[] txtArray = { "", "Troy", "", "BRIGHTGATE", "", "All RIGHTS", "RESERVED", "", "BRIGHTGATE.EXAMPLE" };
			returnArray = txtArray;
			break;

		case 0:
			String[] controlsTxt = { "", "4 to move left,", "6 to move right", "2 to jump", "or climbing,",
					"8 to climb down", "5 fire", "# to defence", "GAME B to change", "arm.", "GAME A menu" };
			returnArray = controlsTxt;
			break;

		case 400:
			String[] txtAbout = { "Homeros is a Grecian minstrel who is", "assumed to have lived at the time of",
					"The Trojan War. However, by looking", "through his language and description",
					"manner it is seen that he had lived at", "the 8th or the 9nth century BC, probably",
					"in Smyrna (Izmir). According to an other", "rumour, he was blind. But the liveliness",
					"in his epic poems points that he was", "capable of seeing someday.." };
			returnArray = txtAbout;
			break;

		case 500: // levels
			String[] txtLevels = { "I-Paris\ufffds Love", "II-Stranger in Sparta", "III-Lovers escape from Sparta",
					"IV-Last scene of escaping", "V-Trojan's shore", "VI-Duel in Trojan's gate",
					"VII-Attack of Trojan", "VIII-Hero falls down", "IX-The Trojan Horse",
					"X-Signal to army for attacking", "XI-Look for Briseis", "XII-End of The Legend" };
			returnArray = txtLevels;
			break;

		case 600: // credits

			switch (code % 100) {
			case 0:
				returnArray = new String[3];
				returnArray[0] = "";
				returnArray[1] = "Graphics";
				returnArray[2] = "Sam Doe";
				return returnArray;

			case 1:
				returnArray = new String[3];
				returnArray[0] = "";
				returnArray[1] = "Musics";
				returnArray[2] = "Ray Roe";
				return returnArray;

			case 2:
				returnArray = new String[3];
				returnArray[0] = "";
				returnArray[1] = "Programming";
				returnArray[2] = "Lee Poe";
				return returnArray;

			// Other codes give the level texts of the same number
			default:
				// Credit codes past 2 reuse the pre-level text of the same index.
				returnArray = getText(200 + (code % 100));
				break;
			}
			break;

		case 300:// Texts shown after each level

			switch (code % 100) {
			case 0: {
				String[] txtArr = { "Thanks to the celebrations, Paris manages", "to pass the drunk guardians without",
						"attracting attention.." };
				returnArray = txtArr;
			}
				break;

			case 1: {
				String[] txtArr = { "After reaching to Helen's room,", "Paris persuades Helen to go to",
						"Troy with him." };
				returnArray = txtArr;
			}
				break;

			case 2: {
				String[] txtArr = { "Paris realizes that he had made", "a mistake. Because the guardians",
						"are such drunk that they can not", "discriminate enemies with friends,",
						"so they also attack to Helen..." };
				returnArray = txtArr;
			}
				break;

			case 3: {
				String[] txtArr = { "At last, Paris and Helen manage to escape", "from the palace, and early in the morning",
						"they set sail to Troy. When Hector learns", "this, he gets anrgy with his brother.",
						"However, there is nothing to do more than", "to accept the situation, because he now has",
						"to protect his brother from Menelaus' wrath." };
				returnArray = txtArr;
			}
				break;

			case 4: {
				String[] txtArr = { "Achilles and Myrmidons on his command", "invade the Temple Of Apollo and plunder",
						"it. In the temple, they find Priam's", "niece, Briseis, and capture her..." };
				returnArray = txtArr;
			}
				break;

			case 5: {
				String[] txtArr = { "Menelaus overcomes Paris. Hector is in", "time for saving his brother's life, just",
						"almost Menelaus would kill kim. But Hector", "prevents Menelaus from doing the mortal",
						"attack, and kills him.. This event triggers", "the war.. The Grecian forces have to retreat",
						"with many losses. Agamemnon realizes the", "importance of Achilles in his side and sees",
						"the cost of his abcense. So, for recovering", "his fault he gives Briseis back to him. But",
						"Achilles still does not want to join the war.." };
				returnArray = txtArr;
			}
				break;

			case 6: {
				String[] txtArr = { "Achilles' cousin Patroclus, who is angry with", "Achilles that he insists on not to join the war,",
						"wears Achilles' armour and breaks into the battle.", "Amongst the noises of swords and clamours, he faces",
						"Hector. They fight, and Patroclus loses. Hector", "supposes that his opponent is Achilles. However,",
						"he does not learn the truth until the end of the fight..." };
				returnArray = txtArr;
			}
				break;

			case 7: {
				String[] txtArr = { "After the mercilessley fight, Achilles ties", "Hector's dead body to the back of his carriage",
						"and drives.. At the same night, the king Priam", "secretly comes to Achilles' tent and entreats",
						"for taking his son's body back. Achilles", "accepts his wish, and gives both Hector's",
						"dead body and Briseis, his love, to Priam.", "Also, he announces truce for a while..." };
				returnArray = txtArr;
			}
				break;

			case 8: {
				String[] txtArr = { "Oddysseus and his men, who have got out", "from The Trojan Horse, start to kill the",
						"guardians who are sleeping with the", "blindness of victory.." };
				returnArray = txtArr;
			}
				break;

			case 9: {
				String[] txtArr = { "With the signal The Greek Army surge", "into Troy, destroying the city and",
						"murdering the people.." };
				returnArray = txtArr;
			}
				break;

			case 10: {
				String[] txtArr = { "Achilles saves Briseis just at", "the moment almost Grecians were killing her.." };
				returnArray = txtArr;
			}
				break;

			case 11: {
				String[] txtArr = { "Achilles, who has saved Briseis' life,", "is been misunderstood by Paris, and is",
						"shot by his arrow from his heel. Paris", "takes Briseis with him, leaving the burning",
						"city... In the end, one more hero becomes a", "part of the history, epically. So is Troy,",
						"the whole city.." };
				returnArray = txtArr;
			}
				break;

			default: {
				String[] txtArr = { "level " + ((code % 100) + 1) };
				returnArray = txtArr;
			}
				break;
			}
			break;

		default: {
			// Unknown codes give a single "level n+1" line.
			String[] txtArr = { "level " + ((code % 100) + 1) };
			returnArray = txtArr;
		}
			break;
		}

		return returnArray;
	}

	/**
	 * Checks the JAD properties against keys computed from the given string and
	 * sets the license status: 0 if the key does not match, else 1 or 2
	 * depending on which computed value the application type matches, 0 if
	 * none.
	 * 
	 * @param gameNo
	 * @param xKey
	 * @param extraInf
	 */
	private static void checkLicense(String gameNo, String xKey, String extraInf) {
		// Null protection
		if (gameNo == null || xKey == null || extraInf == null) {
			licenseStatus = 0;
			return;
		}

		// Check the second given key string must be of length 16
		if (xKey.length() != 16) {
			licenseStatus = 0;
			return;
		}

		String str3 = computeCode(gameNo);

		// Then seperate and get the even positions for integrity check
		String compKey = "";
		String strKey = "";
		// Compares only characters 0, 2, ..., 14 (8 characters), the positions computeCode fills
		// the same way every call; the random odd positions are ignored.
		for (int i = 0; i < 15;) {
			compKey += xKey.charAt(i);
			strKey += str3.charAt(i);
			i++;
			i++;
		}

		// If given key check is not passed, return invalid status
		if (strKey.equals(compKey) == false) {
			licenseStatus = 0;
			return;
		}

		// Compute the value with gameNo and 1
		String str2 = computeCode(gameNo + "1");

		// Then seperate and get the even positions for integrity check
		String temp = "";
		String temp2 = "";
		// Reads extraInf at even indices up to 14, so it needs at least 15 characters.
		for (int i = 0; i < 15;) {
			temp += extraInf.charAt(i);
			temp2 += str2.charAt(i);
			i++;
			i++;
		}

		// If this check passes, the status is 1
		if (temp.equals(temp2) == true) {
			licenseStatus = 1;
			return;
		}
		// Else check for status 2
		else {
			// Compute the value with gameNo and 2
			String str4 = computeCode(gameNo + "2");

			// Then seperate and get the even positions for integrity check
			String tmp3 = "";
			String tmp4 = "";
			for (int i = 0; i < 15;) {
				tmp3 += extraInf.charAt(i);
				tmp4 += str4.charAt(i);
				i++;
				i++;
			}

			// If this check passes, the status is 2
			if (tmp3.equals(tmp4) == true) {
				licenseStatus = 2;
				return;
			}

			// Else return invalid status
			else {
				licenseStatus = 0;
				return;
			}
		}
	}

	/**
	 * Calculates a 16 characters long key string: the first 8 hex digits of a
	 * CRC-32 check value of the input, each followed by a random hex digit.
	 * 
	 * @param input
	 * @return
	 */
	private static String computeCode(String input) {
		int crc = 0;

		// Compute a check value for the given string
		int i, j, vlen;
		// Builds the byte lookup table with the reflected CRC-32 polynomial; the running value
		// below starts at 0 and gets no final inversion.
		int[] crctables = new int[256];
		for (i = 0; i < 256; i++) {
			int k = i;
			for (j = 8; --j >= 0;) {
				if ((k & 1) != 0) {
					k = (k >>> 1) ^ 0xedb88320;
				} else {
					k = k >>> 1;
				}
			}
			crctables[i] = k;
		}
		int cntr = 0;
		byte[] value = input.getBytes();
		for (vlen = value.length; --vlen >= 0;) {
			crc = crctables[(crc ^ value[cntr++]) & 0xff] ^ (crc >>> 8);
		}
		int keyCode = crc & 0xffffffff;
		if (keyCode < 0) {
			keyCode *= -1;
		}

		// Then append the value to reach 8 characters at least
		Random rand = new Random();
		String result = "";
		String rankCode = Integer.toString(keyCode, 16).toUpperCase();
		// Pads on the right with the character 1, not with leading zeros, e.g. "A3F" becomes
		// "A3F11111"; the compared key characters depend on this exact padding.
		while (rankCode.length() < 8) {
			rankCode = rankCode + 1;
		}

		// Builds the 16 character key: digit n of rankCode lands at even position 2n and a random
		// hex digit follows it at 2n+1, so only the even positions come out the same between
		// calls.
		for (int n = 0; n < 8; n++) {
			// nextInt() % 16 lies in -15..15; negating the negatives gives 0..15, one lowercase
			// hex digit.
			int rnd = (rand.nextInt() % 16);
			if (rnd < 0) {
				rnd *= -1;
			}
			String dummy = Integer.toString(rnd, 16);
			result += (rankCode.charAt(n) + "" + dummy);
		}

		// Return the resulting new string
		return result;
	}

	/**
	 * Join the text lines into one text and wrap it to a max width line.
	 * Return the wrapped text strings in an array.
	 * 
	 * @param lines
	 * @param width
	 * @param font
	 * @return
	 */
	private String[] wrapLines(String[] lines, int width, int font) {
		if (lines == null) {
			String text = " ";
			return wrapText(text, width, font);
		}
		String text = "";
		for (int i = 0; i < lines.length; i++) {
			// Joins trimmed lines with single spaces, so the source line breaks do not carry into
			// the wrapped output.
			text += (lines[i].trim() + " ");
		}

		return wrapText(text, width, font);
	}

	/**
	 * Wrap a text line to a max width line. Return the wrapped text lines in
	 * an array.
	 * 
	 * @param text
	 * @param width
	 * @param font
	 * @return
	 */
	private static String[] wrapText(String text, int width, int font) {
		if (text == null) {
			String[] txt = { " " };
			return txt;
		}
		// Trimmed so the text neither starts nor ends with a space.
		text = text.trim();

		int finished = 0;
		int curIndex = 0;
		int prevIndex = 0;
		Vector vec = new Vector();

		while (finished == 0) {
			String spaceIndex = " ";
			// Searches from prevIndex + 1, skipping the space at prevIndex that starts every word
			// after the first.
			curIndex = text.indexOf(spaceIndex, prevIndex + 1);

			// If space char found
			if (curIndex > 0) {
				// Get a word
				String tmp = text.substring(prevIndex, curIndex);
				prevIndex = curIndex;

				// If this word is wider than the width, put it on its own line
				if (MainScreen.textWidth(tmp, font) > width) {
					vec.addElement(tmp.trim());

					continue;
				}

				// Else catch as many words as the width allows
				boolean over = true;
				while (over) {
					curIndex = text.indexOf(spaceIndex, prevIndex + 1);
					if (curIndex > 0) {
						String newStr = tmp + text.substring(prevIndex, curIndex);
						if (MainScreen.textWidth(newStr, font) > width) {
							vec.addElement(tmp.trim());
							over = false;
						} else {
							tmp = tmp + text.substring(prevIndex, curIndex);
							prevIndex = curIndex;
						}
					} else {
						String newStr = tmp + text.substring(prevIndex, text.length());

						// If last sentence text length smaller than width,
						// print last strings
						if (MainScreen.textWidth(newStr.trim(), font) < width) {
							vec.addElement((tmp + text.substring(prevIndex, text.length())).trim());

							// Else if not, print it in another line seperately
						} else {
							vec.addElement(tmp.trim());
							vec.addElement((text.substring(prevIndex, text.length())).trim());
						}

						// Stop reading over the string
						over = false;
						finished = 1;
					}
				}
			} else {
				// Finish reading the text string
				vec.addElement((text.substring(prevIndex, text.length())).trim());

				finished = 1;
			}
		}

		if (vec.size() == 0) {
			String[] txt = { " " };
			return txt;
		}

		String[] returnArray = new String[vec.size()];
		for (int i = 0; i < returnArray.length; i++) {
			returnArray[i] = (String) vec.elementAt(i);
		}

		return returnArray;
	}
}
