/*
 * Runs a side-scrolling platform game on a GameCanvas. A background thread ticks about ten times a
 * second and repaints, and paint dispatches on the screen state (hundreds for the screen, the rest
 * a step) to menus, staged loading, or the running game. During play, drawGameFrame steps the
 * player state machine, then the enemies or the boss, the helper, spears, arrows, pickups and
 * spikes, and finally eases the camera. All of this shares static fields. The boss is driven by
 * swapping its values into the player fields around updatePlayer. Levels load one stage per frame
 * from a packed map resource into a TiledLayer and a byte grid of tile types, and settings and
 * progress persist in one-record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//screen states are hundreds, the rest of the number is the step inside the screen
final public class MainScreen extends GameCanvas implements Runnable {
	/**
	 * Owning MIDlet, set by the constructor; it is used to read application properties and to call
	 * exitApp and destroyApp.
	 */
	public static TROY midlet;

	//thread
	private static Thread gameThread = null;

	//screen number
	public static int state;

	//tick count to animations
	public static int tick = 0;

	//currently loaded player sprite sheet
	private static int spriteIndex = -1;

	//screen instance
	private static MainScreen instance;
	//last level number
	private static int loadedLevel = -1;
	//Level
	public static int level = -1;
	/**
	 * Highest level reached, read from the "level" store. The loading screen saves a new value
	 * when a higher level starts, and the level list shows titles only up to this index.
	 */
	public static int maxLevel;
	//dimensions of the level map in tiles
	private static int mapRows;
	private static int mapCols;
	//camera coordinates
	private static int cameraX;
	/**
	 * Both camera values are negated world offsets: the view's left edge is at -cameraX and its
	 * top at -cameraY, and halving converts the sum with a world coordinate to screen pixels.
	 */
	private static int cameraY;
	//player sprite
	public static Sprite player = null;
	//used map
	private static TiledLayer mapLayer;
	//player coordinates
	private static int playerX = 0;
	/**
	 * World units, two per screen pixel; the player box is 32 units wide and 52 tall from this
	 * top-left corner, and every collision test measures from it.
	 */
	private static int playerY = 0;
	/**
	 * 1 means facing right and -1 facing left; movement table x steps are multiplied by it, and
	 * the boss value is swapped into it while the boss runs through updatePlayer.
	 */
	private static int facing;		//player direction
	/**
	 * Hundreds pick the action and the remainder is the phase into that action's movement table;
	 * updatePlayer documents the action codes.
	 */
	private static int playerState; //player state
	//player action group of the current frame
	private static int stateGroup;
	//distance of the player from the screen border
	private static int scrollLimitX = 0;
	/**
	 * Set by updateScrollLimits once a level's objects are placed, since the horizontal limit
	 * depends on whether a helper is present.
	 */
	private static int scrollLimitY = 0;
	//ticks of the last attacks
	private static int lastTickA;
	/**
	 * Compared with tick in handleGameKeyPressed: with two timestamps a second attack can follow
	 * the first quickly, after which both must be more than 7 ticks old.
	 */
	private static int lastTickB;
	//weapon positions per player frame
	private static int[][][] playerFrameData;
	//paint background color to first
	public static boolean backgroundDrawn = false;
	//last state change time
	private static long stateStartTime;
	//last key input
	private static int keysHeld;
	/**
	 * keysHeld is the bitmask of keys down now; keysPressed also keeps keys that were pressed
	 * since the last consumeKeysPressed call, even if already released.
	 */
	private static int keysPressed;
	//last frame time
	private static long lastFrameTime;
	//health bar length value
	private static int healthBar;
	//helper health bar length value
	private static int helperHealthBar;
	/**
	 * Shared generator used for the boss's random facing when it walks or jumps.
	 */
	public static final Random random = new Random();

	static {
		// The first three values are drawn and discarded before any game code reads the generator.
		random.nextInt();
		random.nextInt();
		random.nextInt();
	}

	//enemies packed into three ints each
	private static int[][] enemies;
	//enemy spears
	private static int[][] projectiles;
	//next free spear index
	private static int projectileCursor;
	/**
	 * Enemy action tables use the same layout: frame, x step, y step per phase.
	 */
	private static final int[][] thrustTable = {
		{0, 1, 1, 2, 2, 2}, //Frames
		{0, 15, 4, 4, 2, 0},  //x movement
		{0, 0, 0, 0, 0, 0}
	};
	/**
	 * Dying animation of an enemy: frames 2 to 4, with x steps multiplied by the enemy's
	 * direction, so the negative values push the body backwards.
	 */
	private static final int[][] recoilTable = {
		{0, 2, 3, 4},
		{0, -6, -1, -3},
		{0, 0, 0, 0}
	};
	/**
	 * Played while a hit enemy still has lives left: four phases on frames 0 and 1 with no
	 * movement.
	 */
	private static final int[][] hitTable = {
		{0, 1, 1, 0},
		{0, 0, 0, 0},
		{0, 0, 0, 0}
	};
	//Enemy's attack patterns list
	private static final int[][] swingTable = {
		{0, 1, 2, 2, 1, 0},
		{0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0}
	};
	//Enemy's walk patterns list
	private static final int[][] chaseTable = {
		{1, 2, 3, 4},
		{4, 4, 4, 4},
		{0, 0, 0, 0}
	};
	//enemy images
	private static Sprite[] enemySprites;
	//spear image
	private static Image projectileImage;
	//enemy sprite index per enemy action
	private static final int[] spriteIndexMap = {0, 0, 1, 2, 3, 3, 3};
	//boss sprite
	private static Sprite bossSprite;
	//boss weapon positions per frame
	private static int[][][] bossFrameData;
	//boss arrows
	private static int[][] bossArrows;
	//boss state values
	private static int[] bossState;
	/**
	 * Boss start position from the type 20 map marker; stage 11 hands it to startBossFight when
	 * the map has no exit.
	 */
	private static int bossStartX;
	private static int bossStartY;
	/**
	 * 1 right, -1 left; swapped into facing while the boss runs through updatePlayer and copied
	 * back afterwards.
	 */
	private static int bossFacing;
	/**
	 * The boss's equivalent of playerState, using the same hundreds-plus-phase coding so
	 * updatePlayer can step it.
	 */
	private static int bossAction;
	//is a boss level?
	public static boolean bossActive;
	/**
	 * Replaced by startBossFight with 2 + level/3; both the starting health and the boss bar scale
	 * use it.
	 */
	private static int bossMaxHealth;
	/**
	 * The position in this array is the sheet number stored in sheetTable column 0 and used by
	 * getFrameData; it is appended to an imagePrefixes entry to form an image path.
	 */
	private static final String[] sheetImageSuffixes;
	//prefix link image path
	private static final String[] imagePrefixes;
	//sprite sheet, frame width and frame height per action
	private static final int[][] sheetTable;
	//level background color
	public static int backgroundColor;
	//arrow image
	private static Image arrowImage;
	//weapon sprites
	private static Sprite[] weaponSprites;
	//image set number
	public static int imageSet;
	//Health value
	private static int health;
	//y coordinate where the fall started
	private static int fallStartY;
	//movement lists
	private static final int[][] walkTable;
	private static final int[][] jumpTable;
	private static final int[][] fallTable;
	private static final int[][] landTable;
	private static final int[][] climbTable;
	private static final int[][] crouchTable;
	private static final int[][] dieTable;
	private static final int[][] slideTable;
	private static final int[][] hurtTable;
	private static final int[][] stepTable;
	private static final int[][] pounceTable;
	/**
	 * Fall state 500 and the first fall frame after walking off a ledge: after phase 0 the phase
	 * stays at 1, moving 8 units down per frame with no forward drift.
	 */
	private static final int[][] knockbackTable;
	//current frame
	public static int animFrame;
	//weapon mode 0:melee 1:range
	public static int weaponMode;

	//player arrows
	private static int[][] arrows;
	//next free arrow index
	private static int arrowCursor;
	//arrows count
	private static int arrowCount;
	//tile set path
	private static String tilesetPath;
	//start direction of the player
	private static int startFacing;
	//is it bonus level?
	public static boolean bonusLevel;
	//image names
	private static final String[] helperImageNames;
	//helper is active?
	private static boolean helperActive;
	/**
	 * Maps helperState/100 to an index into helperImageNames, so drawHelper knows which sheet each
	 * helper state needs.
	 */
	private static final int[] helperAnimMap;
	//Helper current x position
	private static int helperX;
	//Helper current y position
	private static int helperY;
	//helper current animation frame
	private static int helperFrame;
	//helper's current state value
	private static int helperState;
	//helper lives
	private static int helperLives;
	//face to left or right?
	private static int helperFacing;
	//state to return to after the helper was hit
	private static int helperPendingHit;
	//directory prefix helper resources
	private static String helperPrefix;
	//helper sprite
	private static Sprite helperSprite;
	private static final int[][] helperWalkTable;
	/**
	 * Played while the helper is hit (state 500): three phases all on frame 0, then the helper
	 * returns to its saved state.
	 */
	private static final int[][] helperIdleTable;
	private static final int[][] helperDieTable;
	/**
	 * The helper's ladder table: row 2 is the y step per phase, subtracted while climbing up and
	 * added while climbing down.
	 */
	private static final int[][] helperDashTable;
	//sprite indexes
	private static int helperSpriteIndex;
	//used decor image
	private static Image decorImage;
	private static int[][] decorObjects; //present decor objects
	private static int[][] itemObjects;  //present item objects
	/**
	 * Shares its arrays with decorObjects, so marking a trigger as collected changes the matching
	 * decor entry as well.
	 */
	private static int[][] triggerObjects; //collectable decor objects
	//spike animation frames
	private static final int[] spikeFrames;
	/**
	 * Index into spikeFrames, advanced by drawSpikes each time a trap is drawn; loadSpikes resets
	 * it to 0.
	 */
	private static int spikeCursor;
	private static Image spikeImage;
	/**
	 * Each entry is x and y of a trap marker, with y raised by loadSpikes for traps taller than
	 * one cell.
	 */
	private static int[][] spikeObjects;
	private static int spikeWidth;
	private static int spikeHeight;
	/**
	 * How far the hurting edge moves per animation frame; drawSpikes multiplies it by (6 - frame)
	 * in its vertical hit test.
	 */
	private static int spikeDepth;
	/**
	 * Trimmed from the trap's right edge in the hit test and added back when the player is pushed
	 * to the trap's right side.
	 */
	private static int spikeOffset;
	//tile types, four per int
	private static int[] tileGrid;
	//tileGrid width
	private static int tileGridWidth;
	//selected menu item
	private int menuIndex;
	//menu background image
	private Image backgroundImage = null;
	//items of the current menu
	private String[] currentMenu = null;
	//id of the text screen
	private int subScreenId;
	//text screen current page
	private int pageIndex;
	//lines per page of the text screen
	private int linesPerPage;
	/**
	 * openScreen sets it to 13 before computing linesPerPage.
	 */
	private int lineHeight = 10;
	/**
	 * openScreen sets it per text screen: 25 for most screens and 50 for the games list.
	 */
	private int topOffset = 25;
	//0:main menu 1:pause menu
	private int menuType = 0;
	/**
	 * The order matters: updateMainMenu's selection switch uses these indexes, and the license
	 * rule skips the item second from the end.
	 */
	private final String[] mainMenuItems = {
		"New Game",
		"Sound",
		"Vibration",
		"Controls",
		"About",
		"Get New Games",
		"Exit"
	};
	/**
	 * The order matches the pause branch of updateMainMenu: continue, sound, vibration, back to
	 * the main menu, exit.
	 */
	private final String[] pauseMenuItems = {
		"Continue",
		"Sound",
		"Vibration",
		"Main Menu",
		"Exit"
	};
	//text lines of the current screen
	private static String[] textLines;
	//scroll position of the story text
	private int scrollOffset;
	//splash start time
	private long splashStartTime;
	//credits shown on splash screen?
	private boolean creditsShown = false;
	//next screen number
	public int nextScreen = 0;
	//license status: -1 unchecked, 0 none, 1 and 2 from APPTYPE
	private static int licenseStatus;
	//menus and story screens
	private MenuScreen menu;
	//sound and vibration settings, 1 is on
	public static int sound = 1;
	/**
	 * The constructor loads both settings from their stores; an empty store keeps these defaults.
	 */
	public static int vibration = 0;
	//score and bonus of the current level
	public static int score;
	public static int bonus;
	//the boss of the level is beaten
	public static boolean levelFinished;
	//the in-game loading screen asks for the second part of the level
	public static boolean loadingStarted;
	//text effect of the menu label and the game over text, on while it shows
	public static boolean textEffectOn;
	/**
	 * Parameters of the timed text set together by startTextEffect; effectEnd is the clock time
	 * after which drawTextEffect switches the effect off.
	 */
	private static String effectText;
	private static int effectX;
	private static int effectY;
	private static int effectWidth;
	private static int effectFont;
	private static int effectAnchor;
	private static long effectEnd;

	static {
		// Index 0 here is sheet 0 in sheetTable and getFrameData, index 1 sheet 1 and so on;
		// moving an entry changes which image every action loads.
		sheetImageSuffixes = new String[]{
			"_egilme_ziplama.png",
			"_bekleme_yurume.png",
			"_tirmanma.png",
			"_defans_damage.png",
			"_ok_atma.png",
			"_kilic_sallama.png",
			"_geberme.png"
		};
		bossActive = false;
		// Replaced by 2 + level/3 in startBossFight before any boss bar is drawn.
		bossMaxHealth = 2;
		// Both entries are equal, so the player's imagePrefixes[imageSet] and the boss's (imageSet
		// + 1) % 2 load the same image files.
		imagePrefixes = new String[]{
			"/ht",
			"/ht"
		};
		// Rows by state/100 for player and boss: sheet index into sheetImageSuffixes, frame width,
		// frame height. Row 11 (bow) is 30 wide and row 12 (sword) 40.
		sheetTable = new int[][]{
			{1, 20, 33},
			{1, 20, 33},
			{0, 20, 33},
			{0, 20, 33},
			{0, 20, 33},
			{0, 20, 33},
			{0, 20, 33},
			{2, 20, 33},
			{2, 20, 33},
			{3, 20, 33},
			{3, 20, 33},
			{4, 30, 33},
			{5, 40, 33},
			{2, 20, 33},
			{6, 30, 33},
			{6, 30, 33},
			{3, 20, 33},
			{0, 20, 33},
			{0, 20, 33},
			{1, 20, 33},
			{6, 30, 33}
		};
		// loadResources stage 0 sets it for each level.
		imageSet = 0;
		// Movement tables: row 0 frame, row 1 x step times facing, row 2 y step, one column per
		// phase.
		walkTable = new int[][]{
			{1, 2, 3, 4},
			{6, 6, 6, 6},
			{0, 0, 0, 0, 0}
		};
		// Six phases upward: y steps add up to -32 and x steps to 38, so a full jump rises 32
		// units and moves 38 forward before jump-down (400) starts.
		jumpTable = new int[][]{
			{0, 0, 2, 2, 3, 3},
			{0, 0, 8, 10, 10, 10},
			{0, 0, -10, -10, -9, -3}
		};
		// The jump-down arc: three phases moving 23 units forward and 24 down in total, then the
		// landing checks at the last phase.
		fallTable = new int[][]{
			{3, 3, 3},
			{10, 7, 6},
			{6, 8, 10}
		};
		// Used by state 1800 and at the end of jump-down: one step 5 forward and 4 down, then 3
		// forward with no drop.
		landTable = new int[][]{
			{0, 0},
			{5, 3},
			{4, 0}
		};
		// Ladder phases with y steps of 3 and 5 units; climbing up adds them with their negative
		// sign, descending subtracts them and plays the phases backwards.
		climbTable = new int[][]{
			{0, 1, 2, 1},
			{0, 0, 0, 0},
			{-3, -5, -3, -5}
		};
		// Frames of the sword swing state 1200 in updatePlayer; isEnemyAttackable only counts
		// phases above 2 as hitting.
		crouchTable = new int[][]{
			{0, 1, 2, 3},
			{0, 0, 0, 0},
			{0, 0, 0, 0}
		};
		// Shield frames 0 and 1: state 900 steps up through them and holds, and 1600 steps back
		// down to standing.
		dieTable = new int[][]{
			{0, 1},
			{0, 0},
			{0, 0}
		};
		// Hurt state 1000: frames 2 and 3, after which health drops by one.
		slideTable = new int[][]{
			{2, 3},
			{0, 0},
			{0, 0}
		};
		// Dying state 1400: eleven phases, so the body starts falling (2000) after eleven frames.
		hurtTable = new int[][]{
			{0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
		};
		// Bow state 1100: four phases; the arrow leaves when the phase reaches length - 2, that is
		// 2.
		stepTable = new int[][]{
			{0, 1, 1, 0},
			{0, 0, 0, 0},
			{0, 0, 0, 0}
		};
		// Crouch 200 steps forward through frames 0 and 1 and holds; stand-up 1700 steps back
		// through them.
		pounceTable = new int[][]{
			{0, 1},
			{0, 0},
			{0, 0}
		};
		// Row 1 gives 8 units of forward drift only in phase 0; row 2 moves 8 down in both phases.
		knockbackTable = new int[][]{
			{4, 4},
			{8, 0},
			{8, 8}
		};
		// Five player arrow slots of direction (0 free, 1 or -1), x and y; the boss also fires
		// into this ring through updateBoss, which moves its arrow out again.
		arrows = new int[5][3];
		// Empty, so the first level's tile set path always differs in loadResources stage 9.
		tilesetPath = "";
		helperImageNames = new String[]{
			"_bekleme_yurume.png",
			"_damage_die.png",
			"_tirmanma.png"
		};
		helperAnimMap = new int[]{
			0, 0, 2, 2, 2, 1, 1, 1
		};
		// Four walk phases with steps of 4, 2, 4 and 4 units, multiplied by helperFacing.
		helperWalkTable = new int[][]{
			{1, 2, 3, 4},
			{4, 2, 4, 4},
			{0, 0, 0, 0}
		};
		helperIdleTable = new int[][]{
			{0, 0, 0},
			{0, 0, 0},
			{0, 0, 0}
		};
		// Dying state 600: four frames, after which the helper body falls (700).
		helperDieTable = new int[][]{
			{0, 1, 1, 2},
			{0, 0, 0, 0},
			{0, 2, 0, 0}
		};
		helperDashTable = new int[][]{
			{0, 1, 2, 1},
			{0, 0, 0, 0},
			{3, 5, 3, 5}
		};
		// -1 forces drawHelper to load a sprite on the first draw.
		helperSpriteIndex = -1;
		// The cursor steps one entry per drawn spike; frames 4 and 5 hurt.
		spikeFrames = new int[]{
			0, 0, 0, 3, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3, 3,
			3, 2, 2, 2, 2, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0
		};
		textLines = null;
		// -1 makes drawSplash read the license properties exactly once.
		licenseStatus = -1;
	}

	//create a MainScreen class
	public MainScreen(TROY midlet) {
		// false leaves key events flowing to keyPressed and keyReleased instead of suppressing
		// game keys.
		super(false);
		setFullScreenMode(true);
		MainScreen.midlet = midlet;
		// Static methods reach the menu and loadResources through this reference.
		instance = this;

		// A missing store reads as the empty string, which matches neither branch and keeps the
		// field's default: sound on, vibration off.
		if (readRecord("SOUND").compareTo("0") == 0)
		{
			sound = 0;
		} else if (readRecord("SOUND").compareTo("1") == 0)
		{
			sound = 1;
		}
		if (readRecord("titresim").compareTo("0") == 0) {
			vibration = 0;
		} else if (readRecord("titresim").compareTo("1") == 0) {
			vibration = 1;
		}
		// Starts with no keys recorded, so a key held while the application opened does not act on
		// the first screen.
		clearKeyState();
		menu = new MenuScreen(this);
		menu.startTransition();
	}

	/**
	 * Example: a cell byte of 64 plus type 16 gives 1, while type 48 alone (bits 4 and 5 only)
	 * gives 0.
	 */
	private static int isTileBlocked(int row, int col) {
		// 1 when the cell has bit 64 or bit 128 set; the helper uses this one test for both walls
		// and floors.
		return getTileGrid(row, col) >> 6 == 0 ? 0 : 1;
	}

	//draw a weapon of the player
	private static void drawWeapon(Graphics graphics, int wpnIndex) {
		// -1000 skips the weapon; a mirrored weapon is moved so its offset counts from the body's
		// right edge.
		if (playerFrameData[wpnIndex][0][player.getFrame()] == -1000) {
			return;
		}
		int weaponX;
		// Weapon offsets are world units added to the body position before halving; the y gets a
		// further 5 pixels lift on screen.
		if (facing == 1) {
			weaponSprites[wpnIndex].setTransform(Sprite.TRANS_NONE);
			weaponX = (playerX + cameraX + playerFrameData[wpnIndex][1][player.getFrame()]) / 2;
		} else {
			weaponSprites[wpnIndex].setTransform(Sprite.TRANS_MIRROR_ROT180);
			weaponX = (playerX + cameraX - playerFrameData[wpnIndex][1][player.getFrame()]) / 2
					+ player.getWidth() - weaponSprites[wpnIndex].getWidth();
		}
		weaponSprites[wpnIndex].setPosition(weaponX,
				(playerY + cameraY + playerFrameData[wpnIndex][2][player.getFrame()]) / 2 - 5);
		// The weapon frame comes from the same table column as the body frame, so weapon and body
		// animate in step.
		weaponSprites[wpnIndex].setFrame(playerFrameData[wpnIndex][0][player
				.getFrame()]);
		weaponSprites[wpnIndex].paint(graphics);
	}

	/**
	 * Drops menu text and the background image; paint calls it before each loading stage and on
	 * resuming, so that memory is free for level resources.
	 */
	private void clearCache() {
		textLines = null;
		backgroundImage = null;
		//clear the memory
		System.gc();
	}

	/**
	 * Called by the repaint in run. It both draws and advances the screen state, so every state
	 * change made here takes effect from the next frame.
	 */
	public final void paint(Graphics graphics) {
		// The first frame clears the whole screen to black.
		if (!backgroundDrawn) {
			graphics.setColor(0x0, 0x0, 0x0);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			backgroundDrawn = true;
		}
		// Nothing is drawn or advanced while the canvas is hidden, so loading and waits pause too.
		if (isShown()) {
			// State 400 is the running game; the other screens are hundreds plus a step.
			if (state - 400 == 0) {
				drawGameFrame(graphics);
				return;
			}
			// state - state % 100 drops the step: 1503 selects the 1500 case.
			switch (state - state % 100) {
				// Screens 100, 200, 800 and 1000 are handed to the MenuScreen with the small bold
				// monospace font set first.
				case 100:
					graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
							Font.STYLE_BOLD, Font.SIZE_SMALL));
					menu.paintMenu(graphics);
					break;
				case 200:
					graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
							Font.STYLE_BOLD, Font.SIZE_SMALL));
					menu.paintTextList(graphics);
					break;
				case 800:
					graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
							Font.STYLE_BOLD, Font.SIZE_SMALL));
					menu.paintSplash(graphics);
					break;
				case 1000:
					graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
							Font.STYLE_BOLD, Font.SIZE_SMALL));
					menu.runScreen(graphics);
					break;
				case 1100:
					if (state % 100 < 10) {
						//start waiting before the game continues
						stateStartTime = System.currentTimeMillis();
						// The low digit becomes tens of 100 ms: 1103 turns into 1130 and waits
						// over 3000 ms, then the game resumes with the player standing or holding
						// the ladder.
						state = 1100 + 10 * (state % 10);
						break;
					}
					// Once the wait passes, play resumes; isClimbing tests the saved playerState,
					// so a player paused on a ladder resumes holding it.
					if (System.currentTimeMillis()
							- stateStartTime > (state % 100) * 100) {
						state = 400;
						playerState = !isClimbing() ? 0 : 1300;
						animFrame = 0;
						clearKeyState();
					}
					break;
				// Resume from the pause menu: menu memory is freed and play continues at once in
				// state 400.
				case 1200:
					clearCache();
					clearKeyState();
					state = 400;
					break;
				// Back to the main menu: MenuScreen mode 0 and state 100, painted in the same
				// frame so no blank frame shows.
				case 1300:
					System.gc();
					menu.setMode(0);
					state = 100;
					menu.paintMenu(graphics);
					clearKeyState();
					break;
				case 1500:
					//level loading, one resource step per frame
					if (state % 100 == 0) {
						// Step 0 saves a new highest level; each later frame runs one
						// loadResources stage, so the progress bar can redraw between stages.
						clearCache();
						System.gc();
						state++;
						// maxLevel is only ever raised here, so replaying an earlier level never
						// lowers the saved value.
						if (level > maxLevel) {
							maxLevel = level;
							saveRecord("level", "" + level);
						}
						break;
					}
					clearCache();
					// State 1501 runs stage 0 and the loop ends after stage 16, when the state
					// reaches 1518.
					loadResources(state % 100 - 1);
					state++;
					graphics.setColor(0xffffff);
					graphics.drawLine(0, 127, 130, 127);
					// The bar grows over 14 steps: 1508 draws 8*130/14 = 74 pixels.
					graphics.fillRect(0, 127, ((state % 100) * 130) / 14, 3);
					// After the last stage the level runs in state 400 from the next frame.
					if (state % 100 == 18) {
						state = 400;
					}
					break;
				// Reached from the pause menu's Main Menu item: resetGame drops the map and player
				// before the main menu opens.
				case 1600:
					resetGame();
					System.gc();
					menu.setMode(0);
					state = 100;
					break;
				default:
					break;
			}
			// A collection is requested after every frame that is not the running game.
			System.gc();
		}
	}

	/////////////////////////////////////////////////////thread methods

	public final synchronized void init() {
		// Starts the frame loop; release stops it later by clearing gameThread.
		gameThread = new Thread(this);
		gameThread.start();
		// After the thread starts, the application quits when the CCHECKER property is not the
		// expected key or MIDlet-Vendor names another vendor; exceptions while reading are
		// ignored.
		String checkerKey = "";
		try {
			checkerKey = midlet.getAppProperty("CCHECKER");
		} catch (Exception ex) {
		}

		// A missing property becomes the empty string, so the comparison below runs without a null
		// check.
		checkerKey = checkerKey == null ? "" : checkerKey;
		try {
			if (!checkerKey.equals("CHECKER_KEY_PLACEHOLDER")) {
				midlet.exitApp();
			}
		} catch (Exception ex) {
		}
		try {
			if (!midlet.getAppProperty("MIDlet-Vendor").equals("BRONZEGATE")) {
				midlet.exitApp();
				return;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * run() tests this field each frame and ends after the current frame.
	 */
	public final static synchronized void release() {
		// The loop in run sees null on its next test and returns.
		gameThread = null;
	}

	public final void run() {
		try {
			// About ten frames a second: each frame paints, then sleeps whatever remains of 100
			// ms. tick cycles 0..119 and drives animation and cooldowns; any exception ends the
			// loop.
			while (gameThread != null) {
				tick++;
				if (tick % 120 == 0) {
					tick = 0;
				}
				repaint();
				serviceRepaints();
				long deltaMillis;
				// Frame time is measured from the end of the last frame, so the sleep shrinks as
				// paint takes longer and is skipped after 100 ms.
				if ((deltaMillis = System.currentTimeMillis() - lastFrameTime) < 100L) {
					Thread.sleep(100L - deltaMillis);
				}
				lastFrameTime = System.currentTimeMillis();
			}
		} catch (Exception exception) {
		}
	}

	static int consumeKeysPressed() {
		// Held keys keep reporting, while presses are reported once.
		int mask = keysPressed | keysHeld;
		keysPressed = 0;
		return mask;
	}

	/**
	 * Called on screen changes so that a key held across the change does not act on the new
	 * screen.
	 */
	static void clearKeyState() {
		keysHeld = 0;
		keysPressed = 0;
	}

	private int keyToBit(int keyCode) {
		// Codes -1 and -4 get bits 512 and 1024; other keys set 1 << game action, e.g. LEFT (2)
		// gives 4, RIGHT (5) 32 and FIRE (8) 256.
		return keyCode == -1 ? 512 : (keyCode == -4 ? 1024
				: (1 << getGameAction(keyCode)));
	}

	public final void keyPressed(int keyCode) {
		keysHeld |= keyToBit(keyCode);
		// keysPressed copies everything held, so a key pressed and released between frames is
		// still seen once.
		keysPressed = keysHeld;
		// Game key handling runs only in state 400; the menus read keys through
		// consumeKeysPressed.
		if (state == 400) {
			// handleGameKeyPressed gets the raw key code and maps it itself with mapKeyCode.
			handleGameKeyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		// keysPressed is left alone, so a quick tap still reaches the next consumeKeysPressed.
		keysHeld &= ~keyToBit(keyCode);
		if (state == 400) {
			handleGameKeyReleased(keyCode);
		}
	}

	public final void showNotify() {
		super.showNotify();
	}

	public final void hideNotify() {
		super.hideNotify();
	}

	static Image loadImage(String path) {
		// Returns null when the image cannot be loaded.
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		System.gc();
		return image;
	}

	/**
	 * Called from loadResources stage 11 with the number of enemy markers; each enemy is three
	 * packed ints, see setEnemyField.
	 */
	private static final void initEnemies(int count) {
		enemies = new int[count][3];
		// Five spear slots reused as a ring.
		projectiles = new int[5][3];
		projectileCursor = 0;

		try {
			// If the image cannot be created, projectileImage keeps its previous value.
			projectileImage = Image.createImage("/e_mizrak.png");
		} catch (Exception ex) {
		}
	}

	//0:frame 1:x 2:y 3:state 4:direction 5:type 6:lives 7:last attack tick 8:last throw tick
	private static final void setEnemyField(int index, int fieldCode, int value) {
		// Field layout: enemies[i][0] keeps x in the high 16 bits and y in the low 16 bits, each
		// stored plus 30000, so both must stay within -30000..35535. enemies[i][1] keeps the state
		// in bits 0-11, lives in bits 12-15, frame plus 100 in bits 16-23, direction plus 8 in
		// bits 24-27 and type in bits 28-31. enemies[i][2] keeps the last attack tick in bits 0-7
		// and the last throw tick in bits 8-15. The value itself is not masked, so one that is too
		// large spills into the neighbouring field.
		switch (fieldCode) {
			case 0:
				enemies[index][1] &= ~(255 << 16);
				// + binds tighter than <<, so this is (value + 100) << 16; frames from -100 to 155
				// fit the byte.
				enemies[index][1] |= value + 100 << 16;
				break;
			// x goes into the top half and y in the low half is kept: x 100 stores 30100 << 16.
			case 1:
				enemies[index][0] &= 65535;
				enemies[index][0] |= value + 30000 << 16;
				break;
			// y replaces the low half: y -48 stores 29952.
			case 2:
				enemies[index][0] &= ~65535;
				enemies[index][0] |= value + 30000;
				break;
			// The state takes bits 0 to 11, 0..4095; advanceEnemyTimer relies on it sitting in the
			// lowest bits.
			case 3:
				enemies[index][1] &= ~4095;
				enemies[index][1] |= value;
				break;
			case 4:
				// -251658241 is ~0x0F000000 and clears only the direction bits; direction -1 is
				// stored as 7 and 1 as 9.
				enemies[index][1] &= -251658241;
				enemies[index][1] |= value + 8 << 24;
				break;
			case 5:
				// 268435455 is 0x0FFFFFFF and clears the type bits; a type of 8 or more makes the
				// int negative, which the getter undoes with & 15.
				enemies[index][1] &= 268435455;
				enemies[index][1] |= value << 28;
				break;
			// Lives, 0..15; 61440 is the mask of bits 12 to 15.
			case 6:
				enemies[index][1] &= ~61440;
				enemies[index][1] |= value << 12;
				break;
			case 7:
				// -256 clears bits 0-7; callers pass tick % 255 or 0, so the value fits.
				enemies[index][2] &= -256;
				enemies[index][2] |= value;
				break;
			case 8:
				// -65281 is ~0xFF00. Callers pass tick, which the run loop keeps within 0..119, or
				// 0.
				enemies[index][2] &= -65281;
				enemies[index][2] |= value << 8;
		}
	}

	/**
	 * Reads the type of the cell at the front edge (x+22 facing right, x+4 facing left) when
	 * useMidPoint is set, at the back edge otherwise; crouching moves the probe down to y+47, the
	 * enemy's lowest row.
	 */
	private static final int probeTile(int enemyIndex, boolean useMidPoint, boolean crouching, int xOffset, int yOffset) {
		// With crouching the probe reads the enemy's lowest row; without it the probe reads the
		// top row plus yOffset.
		int centerOffsetY = 0;
		if (crouching) {
			centerOffsetY = 47;
		}
		if (useMidPoint) {
			// The & 63 in every branch keeps only the tile type and drops the floor and wall bits.
			if (getEnemyField(enemyIndex, 4) == 1) {
				return getTileGrid((getEnemyField(enemyIndex, 2) + centerOffsetY
						+ yOffset) / 16,
						(getEnemyField(enemyIndex, 1) + 16 + 6 + xOffset) / 16)
						& 63;
			} else {
				return getTileGrid((getEnemyField(enemyIndex, 2) + centerOffsetY
						+ yOffset) / 16,
						(getEnemyField(enemyIndex, 1) + 4 + xOffset) / 16) & 63;
			}
		} else if (getEnemyField(enemyIndex, 4) == 1) {
			return getTileGrid((getEnemyField(enemyIndex, 2) + centerOffsetY
					+ yOffset) / 16,
					(getEnemyField(enemyIndex, 1) + 4 + xOffset) / 16) & 63;
		} else {
			return getTileGrid((getEnemyField(enemyIndex, 2) + centerOffsetY
					+ yOffset) / 16,
					(getEnemyField(enemyIndex, 1) + 16 + 6 + xOffset) / 16) & 63;
		}
	}

	/**
	 * Reverses the offsets and shifts of setEnemyField; an unknown code reads as 0.
	 */
	private static final int getEnemyField(int index, int fieldCode) {
		switch (fieldCode) {
			case 0:
				// Subtracting 100 gives back frames from -100 to 155.
				return (enemies[index][1] >> 16 & 255) - 100;
			case 1:
				return (enemies[index][0] >> 16 & 65535) - 30000;
			case 2:
				return (enemies[index][0] & 65535) - 30000;
			case 3:
				return (enemies[index][1] & 4095);
			case 4:
				// The direction nibble minus 8: stored 9 reads 1 and stored 7 reads -1.
				return (enemies[index][1] >> 24 & 15) - 8;
			case 5:
				return enemies[index][1] >> 28 & 15;
			case 6:
				return enemies[index][1] >> 12 & 15;
			case 7:
				return enemies[index][2] & 255;
			case 8:
				return enemies[index][2] >> 8 & 255;
		}
		return 0;
	}

	private static final int advanceEnemyTimer(int index) {
		// Adding one to the whole int lands in the state bits, so the phase steps: 300 becomes
		// 301. The new state is returned, e.g. 303 on the frame a spear is released.
		enemies[index][1]++;
		return getEnemyField(index, 3);
	}

	private static final void releaseEnemyResources() {
		// With enemies null, nothing that loops over enemies may run until stage 11 builds the
		// array again.
		enemies = null;
		if (enemySprites != null) {
			enemySprites[0] = null;
			enemySprites[1] = null;
			enemySprites[2] = null;
			enemySprites[3] = null;
		}
		System.gc();
	}

	private static final void loadEnemySprites() {
		// Sheets differ in frame size: sheets 0 and 3 are 20 by 30, sheet 1 is 34 by 30 and sheet
		// 2 is 30 by 30; spriteIndexMap picks among them by state.
		String imagePath = "/et";
		enemySprites = new Sprite[4];
		enemySprites[3] = new Sprite(
				loadImage(imagePath + "_damage_die.png"),
				20, 30);
		enemySprites[2] = new Sprite(
				loadImage(imagePath + "_mizrak_atma.png"),
				30, 30);
		enemySprites[1] = new Sprite(
				loadImage(imagePath + "_saldiri.png"),
				34, 30);
		enemySprites[0] = new Sprite(
				loadImage(imagePath + "_yurume_bekleme.png"),
				20, 30);
	}

	//move and draw the enemy spears, at most one hit per frame
	private static final void drawProjectiles(Graphics graphics) {
		// The crouch table's second frame (sheet 0, frame 1) lowers the top of the hit box from 4
		// to 24 units, so spears at head height pass over.
		int hitTop = 4;
		if (spriteIndex == 0 && animFrame == 1) {
			hitTop = 24;
		}
		// Direction 0 marks a free slot; 1 and -1 move the spear 8 units per frame.
		for (int idx = 0; idx < projectiles.length; idx++) {
			if (projectiles[idx][0] != 0) {
				projectiles[idx][1] += projectiles[idx][0] * 8;
				// Spears more than 30 units beyond either side of the 260-unit view are dropped.
				if (projectiles[idx][1] <= -1 * cameraX + 260 + 30
						&& projectiles[idx][1] >= -1 * cameraX - 30) {
					if (projectiles[idx][0] == 1) {
						// A 21 by 1 pixel clip draws one row of the spear image.
						graphics.setClip(
								(cameraX + projectiles[idx][1]) / 2,
								(cameraY + projectiles[idx][2]) / 2,
								21, 1);
						// The image is drawn one pixel above the clip, so row 1 of the spear image
						// shows; left-moving spears show row 0.
						graphics.drawImage(projectileImage,
								(cameraX + projectiles[idx][1]) / 2,
								(cameraY + projectiles[idx][2]) / 2 - 1, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(0, 0, 260, 260);
						// A right-moving spear is tested on the span x+35..x+45 against the 32 by
						// 52 player box.
						if (playerY + hitTop < projectiles[idx][2] + 1
								&& playerY + 52 > projectiles[idx][2]
								&& playerX < projectiles[idx][1] + 45 - 10
								&& playerX + 32 > projectiles[idx][1] + 45) {
							// stepAwayFrom decides between a shield push and a hurt; returning
							// ends the loop for this frame, so later spears move on the next
							// frame.
							stepAwayFrom(projectiles[idx][1]);
							projectiles[idx][0] = 0;
							return;
						}
						// Bit 128 is the wall bit; a spear reaching a wall cell is freed.
						if ((getTileGrid(projectiles[idx][2] / 16,
								(projectiles[idx][1] + 45 - 10) / 16) & 128) != 0) {
							projectiles[idx][0] = 0;
							return;
						}
						// The helper box is 24 wide and 48 tall; a hit only marks a pending hit,
						// which updateHelper acts on.
						if (helperActive && isHelperActive()
								&& helperY < projectiles[idx][2] + 1
								&& helperY + 48 > projectiles[idx][2]
								&& helperX < projectiles[idx][1] + 45
								&& helperX + 24 > projectiles[idx][1] + 30) {
							hitHelper();
							projectiles[idx][0] = 0;
							return;
						}
					} else {
						graphics.setClip(
								(cameraX + projectiles[idx][1]) / 2,
								(cameraY + projectiles[idx][2]) / 2,
								21, 1);
						graphics.drawImage(projectileImage,
								(cameraX + projectiles[idx][1]) / 2,
								(cameraY + projectiles[idx][2]) / 2, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(0, 0, 260, 260);
						if (playerY + hitTop < projectiles[idx][2] + 1
								&& playerY + 52 > projectiles[idx][2]
								&& playerX < projectiles[idx][1] - 10
								&& playerX + 32 > projectiles[idx][1]) {
							stepAwayFrom(projectiles[idx][1]);
							projectiles[idx][0] = 0;
							return;
						}
						if ((getTileGrid(projectiles[idx][2] / 16,
								(projectiles[idx][1] + 10) / 16) & 128) != 0) {
							projectiles[idx][0] = 0;
							return;
						}
						if (helperActive && isHelperActive()
								&& helperY < projectiles[idx][2] + 1
								&& helperY + 48 > projectiles[idx][2]
								&& helperX < projectiles[idx][1]
								&& helperX + 24 > projectiles[idx][1]) {
							hitHelper();
							projectiles[idx][0] = 0;
							return;
						}
					}
				} else {
					// Spears that leave the view are freed so the ring slot can be reused.
					projectiles[idx][0] = 0;
				}
			}
		}
	}

	/**
	 * Enemy states: 0 idle, 100 walk, 200 sword, 300 spear, 400 hit, 500 dying, 600 body, 700
	 * removed. Type 1 walks and swings, type 2 stands, swings and throws, type 3 walks, swings and
	 * throws.
	 */
	private static final void updateEnemy(int index) {
		// State 302 gives phase 2 and action 300.
		int framePhase = getEnemyField(index, 3) % 100;
		int currentAction = getEnemyField(index, 3) - framePhase;
		// x and y are read once here, so later tests in this call use the position from before
		// this frame's moves.
		int enemyX = getEnemyField(index, 1);
		int enemyY = getEnemyField(index, 2);

		// The player's sword interrupts any living state; the player is also pushed out of the
		// enemy's body.
		if (currentAction != 500 && currentAction != 600 && currentAction != 400
				&& isEnemyAttackable(index)) {
			setEnemyField(index, 3, 400);
			setEnemyField(index, 0, 0);
			//push the player out of the hit enemy
			if (enemyX + 8 < playerX + 4 + 24
					&& enemyX + 8 + 16 > playerX + 4
					&& enemyY + 48 - 32 - 10 < playerY + 52
					&& enemyY + 48 > playerY + 52 - 32
					&& !isClimbing()) {
				// The player is put beside the enemy on the side it is already on.
				if (enemyX > playerX) {
					playerX = enemyX - 32 + 8 + 4;
				} else {
					playerX = enemyX + 32 - 8 - 8;
				}
			}
			// A newly hit enemy does nothing else this frame.
			return;
		}

		int actionState;
		switch (currentAction) {
			case 0:
				//idle
				setEnemyField(index, 0, 0);
				// Idle behaviour depends on the enemy's type, from field 5.
				switch (getEnemyField(index, 5)) {
					case 1:
						// 1 means in reach and off cooldown; 2 means in reach with the last attack
						// under 9 ticks ago, so the enemy waits instead of walking.
						if (detectPlayer(index, 9) == 1) {
							setEnemyField(index, 3, 200);
							setEnemyField(index, 0, 0);
						} else if (canEnemyMove(index, 0, 0)
								&& detectPlayer(index, 9) != 2) {
							setEnemyField(index, 3, 100);
							setEnemyField(index, 0, 0);
						}
						return;
					case 2:
						if (playerX > enemyX) {
							setEnemyField(index, 4, 1);
						} else {
							setEnemyField(index, 4, -1);
						}
						// Type 2 faces the player, swings within 38 units, or throws once the last
						// throw is more than 18 ticks old.
						if ((actionState = checkAttackRange(index, 6, 280,
								38)) == 1) {
							setEnemyField(index, 3, 200);
							setEnemyField(index, 0, 0);
						} else if (actionState == 3) {
							setEnemyField(index, 3, 300);
							setEnemyField(index, 0, 0);
						}
						return;
					// Type 3 swings on result 1 and, on result 3 or 6, first turns toward the
					// player and then throws (300) or walks (100).
					case 3:
						if ((actionState = checkAttackRange(index, 5, 140,
								30)) == 1) {
							setEnemyField(index, 3, 200);
							setEnemyField(index, 0, 0);
						} else if (actionState == 3) {
							if (playerX > enemyX) {
								setEnemyField(index, 4, 1);
							} else {
								setEnemyField(index, 4, -1);
							}
							setEnemyField(index, 3, 300);
							setEnemyField(index, 0, 0);
						} else if (actionState == 6) {
							if (playerX > enemyX) {
								setEnemyField(index, 4, 1);
							} else {
								setEnemyField(index, 4, -1);
							}
							setEnemyField(index, 0, 0);
							setEnemyField(index, 3, 100);
						}
						return;
					default:
						return;
				}
			case 100:
				//walk
				switch (getEnemyField(index, 5)) {
					case 1:
						if (detectPlayer(index, 9) == 1) {
							setEnemyField(index, 3, 200);
							setEnemyField(index, 0, 0);
							return;
						}
						// canEnemyMove tests the next step at the foot row before x changes, so an
						// enemy never walks into a blocked cell.
						if (canEnemyMove(index,
								getEnemyField(index, 4) * chaseTable[1][framePhase],
								0)) {
							setEnemyField(index, 0, chaseTable[0][framePhase]);
							setEnemyField(index, 1,
									getEnemyField(index, 1)
											+ getEnemyField(index, 4)
											* chaseTable[1][framePhase]);
							// The walk cycle ends after chaseTable's four phases and restarts at
							// 100.
							if (advanceEnemyTimer(index) % 100 != chaseTable[0].length) {
								return;
							}
						} else {
							// Blocked ahead: turn around.
							setEnemyField(index, 4, getEnemyField(index, 4) * -1);
						}
						// Falling out of the switch sets state 100 below, which restarts the walk
						// at phase 0.
						break;
					// A type 2 enemy in state 100 only has its state set back to 100.
					case 2:
						break;
					case 3:
						// Type 3 breaks off its walk to swing when checkAttackRange reports 1.
						if (checkAttackRange(index, 5, 100, 60) == 1) {
							setEnemyField(index, 3, 200);
							setEnemyField(index, 0, 0);
							return;
						}
						if (canEnemyMove(index,
								getEnemyField(index, 4) * chaseTable[1][framePhase],
								0)) {
							setEnemyField(index, 0, chaseTable[0][framePhase]);
							setEnemyField(index, 1,
									getEnemyField(index, 1)
											+ getEnemyField(index, 4)
											* chaseTable[1][framePhase]);
							if (advanceEnemyTimer(index) % 100 != chaseTable[0].length) {
								return;
							}
						} else {
							setEnemyField(index, 4, getEnemyField(index, 4) * -1);
						}
						break;
					default:
						return;
				}
				setEnemyField(index, 3, 100);
				return;
			case 200:
				//melee attack
				setEnemyField(index, 0, swingTable[0][framePhase]);
				setEnemyField(index, 1, getEnemyField(index, 1) + getEnemyField(index, 4) * swingTable[1][framePhase]);
				// Only phases 1 to 3 of the swing can hit, see isPlayerInRange.
				if (framePhase != swingTable[0].length - 1) {
					// The timer is the phase after the step, so isPlayerInRange sees phases 1 to 3
					// as hurting.
					int timerVal = advanceEnemyTimer(index) % 100;
					if (isPlayerInRange(index, timerVal)) {
						if (enemyX > playerX) {
							setEnemyField(index, 4, -1);
						} else {
							setEnemyField(index, 4, 1);
						}
						// stepAwayFrom gets the enemy's x, so a shielding player facing it is
						// pushed back one unit instead of being hurt.
						stepAwayFrom(getEnemyField(index, 1));
						return;
					}
					if (isHelperInRange(index, timerVal)) {
						if (enemyX > helperX) {
							setEnemyField(index, 4, -1);
						} else {
							setEnemyField(index, 4, 1);
						}
						hitHelper();
						return;
					}
					return;
				}
				// The attack tick is stored for the cooldown, then the enemy idles.
				setEnemyField(index, 7, tick % 255);
				setEnemyField(index, 3, 0);
				return;
			case 300:
				//spear throw
				setEnemyField(index, 0, thrustTable[0][framePhase]);
				// The thrust moves the enemy forward only into a type 48 cell.
				if (probeTile(index, true, true, getEnemyField(index, 4)
						* thrustTable[1][framePhase], 0) == 48) {
					setEnemyField(index, 1, getEnemyField(index, 1)
							+ getEnemyField(index, 4)
							* thrustTable[1][framePhase]);
				}
				if (framePhase != thrustTable[0].length - 1) {
					// The spear leaves when the phase reaches 3, from x+20 facing right or x+10
					// facing left, 5 units below the top. The five slots are a ring, so a sixth
					// spear replaces the oldest.
					if (advanceEnemyTimer(index) == 303) {
						if (getEnemyField(index, 4) == 1) {
							projectiles[projectileCursor][0] = 1;
							projectiles[projectileCursor][1] = getEnemyField(index, 1) + 20;
						} else {
							projectiles[projectileCursor][0] = -1;
							projectiles[projectileCursor][1] = getEnemyField(index, 1) + 10;
						}
						projectiles[projectileCursor][2] = getEnemyField(index, 2) + 5;
						// The throw tick goes into field 8 for the throw cooldown, and field 7
						// below is set too, so a throw also restarts the swing cooldown.
						setEnemyField(index, 8, tick);
						projectileCursor = (projectileCursor + 1) % projectiles.length;
						setEnemyField(index, 7, tick % 255);
					}
					return;
				}
				setEnemyField(index, 3, 0);
				return;
			case 400:
				//hit
				if (getEnemyField(index, 6) > 0) {
					// Lives count the hits still to survive: type 1 starts with 1 and dies on its
					// second hit.
					setEnemyField(index, 0, hitTable[0][framePhase]);
					if (framePhase != hitTable[0].length - 1) {
						advanceEnemyTimer(index);
						return;
					}
					// Both cooldowns are reset so the enemy can answer at once.
					setEnemyField(index, 8, 0);
					setEnemyField(index, 7, 0);
					setEnemyField(index, 3, 0);
					setEnemyField(index, 6, getEnemyField(index, 6) - 1);
					return;
				}
				// With no lives left the hit turns into dying.
				setEnemyField(index, 3, 500);
				return;
			case 500:
				//dying
				setEnemyField(index, 0, recoilTable[0][framePhase]);
				// Each dying phase moves the body from the x read at the top of this call.
				setEnemyField(index, 1, enemyX + getEnemyField(index, 4)
						* recoilTable[1][framePhase]);
				if (framePhase != recoilTable[0].length - 1) {
					advanceEnemyTimer(index);
					return;
				}
				setEnemyField(index, 3, 600);
				return;
			// The body state counts its own phases until 610.
			case 600:
				//dead body, removed after a while
				if (advanceEnemyTimer(index) % 100 == 10) {
					// The body stays ten frames, then x moves to -1000 so no check reaches it.
					setEnemyField(index, 3, 700);
					setEnemyField(index, 1, -1000);
				}
				return;
			default:
				return;
		}
	}

	//enemy sword reaches the player
	private static final boolean isPlayerInRange(int index, int timerVal) {
		// Only swing phases 1 to 3 hurt; the player is hit when the enemy's y+20 row crosses the
		// player's height and the horizontal gap is under 40.
		if ((timerVal <= 0) || (timerVal >= 4)) {
			return false;
		}
		if ((playerY < getEnemyField(index, 2) + 20)
				&& (playerY + 52 > getEnemyField(index, 2) + 20)) {
			if (isPlayerActive()) {
				// The second branch works out to x - playerX < 40, the same reach on the other
				// side.
				if (((playerX > getEnemyField(index, 1))
						&& (playerX - getEnemyField(index, 1) < 40))
						|| ((getEnemyField(index, 1) > playerX)
						&& (getEnemyField(index, 1) + 32
						- playerX - 32 < 40)
						&& isPlayerActive())) {
					return true;
				}
			}
		}
		return false;
	}

	//enemy sword reaches the helper
	private static final boolean isHelperInRange(int index, int timerVal) {
		if ((timerVal <= 0) || (timerVal >= 4)) {
			return false;
		}
		// The same test against the helper's 24 by 48 box; on the left side the gap is x + 8 -
		// helperX.
		if (helperActive && (helperY < getEnemyField(index, 2) + 20)
				&& (helperY + 48 > getEnemyField(index, 2) + 20)) {
			if (isHelperActive()) {
				if (((helperX > getEnemyField(index, 1))
						&& (helperX - getEnemyField(index, 1) < 40))
						|| ((getEnemyField(index, 1) > helperX)
						&& (getEnemyField(index, 1) + 32
						- helperX - 24 < 40)
						&& isHelperActive())) {
					return true;
				}
			}
		}
		return false;
	}

	//0 nobody near, 1 attack, 2 attacked too recently
	private static final int detectPlayer(int index, int requiredDelay) {
		// Reach is under 30 units across and 10 vertically; the player is tested before the
		// helper.
		if (isPlayerActive() &&
				(Math.abs(playerX - getEnemyField(index, 1)) < 30) &&
				(Math.abs(playerY - getEnemyField(index, 2)) < 10)) {
			// tick % 255 equals tick here, since tick stays below 120; the stored attack tick was
			// saved the same way.
			if (Math.abs((tick % 255) - getEnemyField(index, 7)) > requiredDelay) {
				return 1;
			}
			return 2;
		}

		if (helperActive && isHelperActive() &&
				(Math.abs(helperX - getEnemyField(index, 1)) < 30) &&
				(Math.abs(helperY - getEnemyField(index, 2)) < 10)) {
			if (Math.abs((tick % 255) - getEnemyField(index, 7)) > requiredDelay) {
				return 1;
			}
			return 2;
		}
		return 0;
	}

	//shooting distance checks player
	private static final int checkAttackRange(int index, int minAttackRange, int maxAttackRange, int strikeRange) {
		// Return codes: 0 nothing, 1 swing, 2 last attack within minAttackRange ticks, 3 throw
		// (last throw over 3*minAttackRange ticks ago), 4 helper in range but not close, 6 player
		// within strikeRange but not yet within 39, so walk closer. The player is tested before
		// the helper.
		int distanceToPlayer = Math.abs(playerX - getEnemyField(index, 1));
		// Both distances are horizontal; the vertical limit of 30 units is tested separately
		// below.
		int distanceToHelper = Math.abs(helperX - getEnemyField(index, 1));

		if (isPlayerActive() &&
				(distanceToPlayer < maxAttackRange) &&
				(Math.abs(playerY - getEnemyField(index, 2)) < 30)) {
			if (Math.abs((tick % 255) - getEnemyField(index, 7)) <= minAttackRange) {
				return 2;
			} else if (distanceToPlayer <= strikeRange) {
				if (distanceToPlayer < 39) {
					return 1;
				}

				if ((distanceToHelper < 39) && isHelperActive()) {
					return 1;
				}
				return 6;
			} else if ((distanceToHelper < 39) && isHelperActive()) {
				return 1;
			} else if (Math.abs(tick - getEnemyField(index, 8)) > minAttackRange * 3) {
				return 3;
			}
		} else if (helperActive && isHelperActive() &&
				(distanceToHelper < maxAttackRange) &&
				(Math.abs(helperY - getEnemyField(index, 2)) < 30)) {
			if (Math.abs((tick % 255) - getEnemyField(index, 7)) <= minAttackRange) {
				return 2;
			} else if (distanceToHelper <= strikeRange) {
				if ((distanceToHelper < 39) && isHelperActive()) {
					return 1;
				}
				return 6;
			} else if (tick - getEnemyField(index, 8) > 5) {
				return 4;
			}
		}
		return 0;
	}

	private static final boolean canEnemyMove(int index, int xOffset, int yOffset) {
		int tile;
		// Allowed cells at the enemy's lowest row are 48, the spawn markers 1 to 3 and 32;
		// anything else blocks.
		if (((tile = probeTile(index, true, true, xOffset, yOffset)) != 48)
				&& (tile != 2) && (tile != 3) && (tile != 1) && (tile != 32)) {
			return false;
		}
		return true;
	}

	//player sword reaches the enemy
	private static final boolean isEnemyAttackable(int index) {
		int distanceX;
		// Only the player's swing from phase 3 on, within 30 units vertically, counts. The gap is
		// measured from the player's front edge; an overlap of under 30 counts as distance 10.
		if ((playerState - playerState % 100 == 1200)
				&& (Math.abs(getEnemyField(index, 2) - playerY) < 30)
				&& (playerState % 100 > 2)) {
			// Facing right, the gap runs from the player's right edge (x+32) to the enemy's x;
			// facing left, from the enemy's x+32 to the player's x.
			if (facing == 1) {
				if (playerX + 32 < getEnemyField(index, 1)) {
					distanceX = getEnemyField(index, 1) - playerX - 32;
				} else if (playerX + 32 - getEnemyField(index, 1) < 30) {
					distanceX = 10;
				} else {
					return false;
				}
			} else if (playerX > getEnemyField(index, 1) + 32) {
				distanceX = playerX - getEnemyField(index, 1) - 32;
			} else if (getEnemyField(index, 1) + 32 - playerX < 30) {
				distanceX = 10;
			} else {
				return false;
			}

			// Example: player at 100 facing right and enemy at 150 gives 150 - 132 = 18, a hit; an
			// enemy at 170 gives 38, no hit.
			if (distanceX < 30) {
				return true;
			}
		}

		return false;
	}

	private static final void drawEnemySprite(Graphics graphics, int index) {
		// state/100 picks the sheet through spriteIndexMap; a left-facing sprite is mirrored and
		// moved so its right edge stays at x+32.
		int actionCode = getEnemyField(index, 3) / 100;
		// All sprites are lifted 8 pixels (128/16) on screen; player, boss, helper and arrows use
		// the same lift.
		if (getEnemyField(index, 4) == 1) {
			enemySprites[spriteIndexMap[actionCode]].setTransform(Sprite.TRANS_NONE);
			enemySprites[spriteIndexMap[actionCode]].setFrame(getEnemyField(index, 0));
			enemySprites[spriteIndexMap[actionCode]].setPosition(
					(cameraX + getEnemyField(index, 1)) / 2,
					(cameraY + getEnemyField(index, 2)) / 2 - 128 / 16);
		} else {
			enemySprites[spriteIndexMap[actionCode]].setTransform(Sprite.TRANS_MIRROR_ROT180);
			enemySprites[spriteIndexMap[actionCode]].setFrame(getEnemyField(index, 0));
			enemySprites[spriteIndexMap[actionCode]].setPosition(
					(cameraX + getEnemyField(index, 1) + 32) / 2 - enemySprites[spriteIndexMap[actionCode]].getWidth(),
					(cameraY + getEnemyField(index, 2)) / 2 - 128 / 16);
		}
		enemySprites[spriteIndexMap[actionCode]].paint(graphics);
	}

	/**
	 * Called at loadResources stage 0; boss code must not run with these null until startBossFight
	 * builds them again.
	 */
	private static final void releaseBossResources() {
		bossFrameData = null;
		bossSprite = null;
		bossArrows = null;
		bossState = null;
		System.gc();
	}

	/**
	 * Called from stage 11 when the map has no exit marker; the boss loads images with (imageSet +
	 * 1) % 2.
	 */
	private static final void startBossFight(int startX, int startY) {
		bossActive = true;
		// Boss slots: 0 x, 1 y, 2 loaded sheet, 3 health, 4 frame, 5 weapon mode, 6 last shield, 7
		// last crouch, 8 last sword swing, 9 last bow shot, 10 last jump, 11 last walk, 12 last
		// return to standing, 13 boss tick, 14 next bossArrows slot, 15 health bar pixels, 16
		// arrows left.
		bossState = new int[17];
		bossState[0] = startX;
		bossState[1] = startY;
		// Level 5 gives 2 + 5/3 = 3 health; the bar then starts at 3*19/3 = 19 pixels.
		bossMaxHealth = 2 + level / 3;
		bossState[3] = bossMaxHealth;
		bossState[15] = bossState[3] * 19 / bossMaxHealth;
		bossState[2] = -1;

		try {
			// Row 0 of sheetTable (standing) gives sheet 1 with 20 by 33 frames.
			bossState[2] = sheetTable[0][0];
			bossSprite = new Sprite(
					loadImage(imagePrefixes[(imageSet + 1) % 2] + sheetImageSuffixes[bossState[2]]),
					sheetTable[0][1], sheetTable[0][2]);
			bossFacing = 1;
			bossAction = 0;
		} catch (Exception ex) {
		}
		bossState[5] = 0;
		// The frame table follows the loaded sheet; updateBossSprite replaces both whenever the
		// sheet changes.
		bossFrameData = getFrameData(bossState[2]);
		bossState[13] = 0;
		bossState[9] = 0;
		bossState[7] = 0;
		bossState[6] = 0;
		bossState[10] = 0;
		bossState[8] = 0;
		// The boss starts with 10 arrows of its own, kept in slot 16.
		bossState[16] = 10;
		// Three boss arrow slots, separate from the player's five.
		bossArrows = new int[3][3];
		bossState[14] = 0;
		// bossAction 0 uses the sheet just loaded, so this call loads nothing.
		updateBossSprite();
		// A boss level gives the player two more arrows, capped at 10.
		arrowCount += 2;
		if (arrowCount > 10) {
			arrowCount = 10;
		}
	}

	/**
	 * Drops the map and player so the menu runs with the level's largest objects freed; a new
	 * level load builds them again.
	 */
	static void resetGame() {
		mapLayer = null;
		player = null;
		playerFrameData = null;
		System.gc();
	}

	private static final void updateBossSprite() {
		int actionCode = bossAction / 100;
		int spriteIndex = sheetTable[actionCode][0];

		// The image and frame data are reloaded only when the action needs another sheet.
		if (spriteIndex != bossState[2]) {
			bossState[2] = spriteIndex;
			// The boss shares sheetTable with the player; frame width and height come from the new
			// action's row.
			bossSprite.setImage(loadImage(imagePrefixes[(imageSet + 1) % 2] + sheetImageSuffixes[bossState[2]]),
					sheetTable[actionCode][1],
					sheetTable[actionCode][2]);
			bossFrameData = getFrameData(bossState[2]);
		}
	}

	/**
	 * Works like drawWeapon with bossState and the boss frame table, lifted 8 pixels; it shares
	 * weaponSprites with the player, so transform and position are set on every call.
	 */
	private static final void drawBossPart(Graphics graphics, int partIndex) {
		if (bossFrameData[partIndex][0][bossSprite.getFrame()] == -1000) {
			return;
		}
		int partX;
		if (bossFacing == 1) {
			weaponSprites[partIndex].setTransform(Sprite.TRANS_NONE);
			partX = (bossState[0] + cameraX + bossFrameData[partIndex][1][bossSprite.getFrame()]) / 2;
		} else {
			weaponSprites[partIndex].setTransform(Sprite.TRANS_MIRROR_ROT180);
			partX = (bossState[0] + cameraX - bossFrameData[partIndex][1][bossSprite.getFrame()]) / 2 - weaponSprites[partIndex].getWidth() + bossSprite.getWidth();
		}
		weaponSprites[partIndex].setPosition(partX,
				(bossState[1] + cameraY + bossFrameData[partIndex][2][bossSprite.getFrame()]) / 2 - 8);
		weaponSprites[partIndex].setFrame(bossFrameData[partIndex][0][bossSprite.getFrame()]);
		weaponSprites[partIndex].paint(graphics);
	}

	private static final boolean isBossAttackingPlayer() {
		// Sheet 5 is the sword sheet (sheetTable row 12) and frame 2 the hitting frame; the player
		// must be within 30 units vertically and no more than 42 ahead.
		if (bossState[2] != 5) {
			return false;
		}
		if (bossState[4] != 2) {
			return false;
		}
		if (Math.abs(playerY - bossState[1]) > 30) {
			return false;
		}
		// bossFacing times the x gap is the distance in front of the boss.
		if (bossFacing * playerX - bossState[0] * bossFacing > 42) {
			return false;
		}
		return true;
	}

	private static final boolean isBossHitByPlayer() {
		// The player's sword against the boss: sheet 5, frame 2, with the boss 10 to 42 units
		// ahead and not dying.
		if (spriteIndex != 5) {
			return false;
		}

		if (animFrame != 2) {
			return false;
		}

		if (Math.abs(playerY - bossState[1]) > 30) {
			return false;
		}

		// The distance ahead is facing times (bossX - playerX), which must be 10 to 42 units.
		if (bossState[0] * facing - facing * playerX > 42) {
			return false;
		}

		if (bossState[0] * facing - facing * playerX < 10) {
			return false;
		}

		if (!isBossAlive()) {
			return false;
		}

		return true;
	}

	private static boolean isBossAlive() {
		int currentAction;
		// False while the boss is dying or dead (1400, 1500, 1900, 2000).
		if (((currentAction = bossAction - bossAction % 100) != 1400) && (currentAction != 2000) && (currentAction != 1900) && (currentAction != 1500)) {
			return true;
		}
		return false;
	}

	//move the boss arrows, true while any flies
	private static final boolean drawBossArrows(Graphics graphics) {
		int actionState = playerState - playerState % 100;
		int yOffset = 0;

		// While the player is hurt, shielding, dying or dead, boss arrows are neither moved nor
		// drawn and false is returned.
		if ((actionState == 1000) || (actionState == 900) || (actionState == 1400) || (actionState == 2000) || (actionState == 1500)) {
			return
					false;
		}
		// A crouching player (200) can be hit only from 24 units below the top.
		if (actionState == 200) {
			yOffset = 24;
		}
		// Stays true while any boss arrow is in flight; updateBoss keeps the boss in bow mode
		// until it turns false.
		boolean enemyIsShooting = false;

		for (int index = 0; index < bossArrows.length; index++) {
			if (bossArrows[index][0] != 0) {
				bossArrows[index][1] += bossArrows[index][0] * 8;
				if ((bossArrows[index][1] > -1 * cameraX + 260 + 30) || (bossArrows[index][1] < -1 * cameraX - 30)) {
					bossArrows[index][0] = 0;
				} else {
					if (bossArrows[index][0] == 1) {
						enemyIsShooting = true;
						// A right-moving arrow is tested at x+30, the end of its 30-unit length.
						if ((playerY + yOffset < bossArrows[index][2] + 1) && (playerY + 52 > bossArrows[index][2]) && (playerX < bossArrows[index][1] + 30) && (playerX + 32 > bossArrows[index][1] + 30)) {
							playerState = 1000;
							animFrame = 0;
							bossArrows[index][0] = 0;
						}
						if ((getTileGrid(bossArrows[index][2] / 16, (bossArrows[index][1] + 30 - 10) / 16) & 0x80) != 0) {
							bossArrows[index][0] = 0;
						}
						// The arrow is drawn after the hit tests, so one that hit this frame still
						// shows once.
						graphics.setClip((cameraX + bossArrows[index][1]) / 2, (cameraY + bossArrows[index][2]) / 2 - 128 / 16, 21, 1);
						graphics.drawImage(arrowImage, (cameraX + bossArrows[index][1]) / 2, (cameraY + bossArrows[index][2]) / 2 - 128 / 16, Graphics.TOP | Graphics.LEFT);
					} else {
						enemyIsShooting = true;
						if ((playerY + yOffset < bossArrows[index][2] + 1) && (playerY + 52 > bossArrows[index][2]) && (playerX < bossArrows[index][1]) && (playerX + 32 > bossArrows[index][1])) {
							playerState = 1000;
							animFrame = 0;
							bossArrows[index][0] = 0;
						}
						if ((getTileGrid(bossArrows[index][2] / 16, (bossArrows[index][1] + 10) / 16) & 0x80) != 0) {
							bossArrows[index][0] = 0;
						}
						graphics.setClip((cameraX + bossArrows[index][1]) / 2, (cameraY + bossArrows[index][2]) / 2 - 128 / 16, 21, 1);
						// Left-moving arrows are drawn one pixel above their clip, showing row 1
						// of the arrow image.
						graphics.drawImage(arrowImage, (cameraX + bossArrows[index][1]) / 2, (cameraY + bossArrows[index][2]) / 2 - 1 - 128 / 16, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		graphics.setClip(0, 0, 260, 260);
		return enemyIsShooting;
	}

	//player arrows against the boss
	private static final void drawArrows(Graphics graphics) {
		int actionState = bossAction - bossAction % 100;
		int yOffset = 0;
		// Same freeze and crouch rules as drawBossArrows, applied to the boss.
		if ((actionState == 1000) || (actionState == 900) || (actionState == 1400) || (actionState == 2000) || (actionState == 1500)) {
			return;
		}
		if (actionState == 200) {
			yOffset = 24;
		}
		// The player's ring moves 8 units per frame; a hit sets bossAction 1000, so the next
		// updatePlayer run on the boss plays the hurt state and lowers its health.
		for (int arrowIndex = 0; arrowIndex < arrows.length; arrowIndex++) {
			if (arrows[arrowIndex][0] != 0) {
				arrows[arrowIndex][1] += arrows[arrowIndex][0] * 8;
				if ((arrows[arrowIndex][1] > -1 * cameraX + 260 + 30) || (arrows[arrowIndex][1] < -1 * cameraX - 30)) {
					arrows[arrowIndex][0] = 0;
				} else {
					if (arrows[arrowIndex][0] == 1) {
						if ((bossState[1] + yOffset < arrows[arrowIndex][2] + 1) && (bossState[1] + 52 > arrows[arrowIndex][2]) && (bossState[0] < arrows[arrowIndex][1] + 30) && (bossState[0] + 32 > arrows[arrowIndex][1] + 30)) {
							// A hit sets the boss to hurt; the hurt state lowers its health.
							bossAction = 1000;
							bossState[4] = 0;
							arrows[arrowIndex][0] = 0;
						}
						if ((getTileGrid(arrows[arrowIndex][2] / 16, (arrows[arrowIndex][1] + 30 - 10) / 16) & 0x80) != 0) {
							arrows[arrowIndex][0] = 0;
						}
					} else {
						if ((bossState[1] + yOffset < arrows[arrowIndex][2] + 1) && (bossState[1] + 52 > arrows[arrowIndex][2]) && (bossState[0] < arrows[arrowIndex][1]) && (bossState[0] + 32 > arrows[arrowIndex][1])) {
							bossAction = 1000;
							bossState[4] = 0;
							arrows[arrowIndex][0] = 0;
						}
						if ((getTileGrid(arrows[arrowIndex][2] / 16, (arrows[arrowIndex][1] + 10) / 16) & 0x80) != 0) {
							arrows[arrowIndex][0] = 0;
						}
					}
					// Drawn even when the arrow hit this frame.
					graphics.setClip((cameraX + arrows[arrowIndex][1]) / 2, (cameraY + arrows[arrowIndex][2]) / 2 - 128 / 16, 21, 1);
					graphics.drawImage(arrowImage, (cameraX + arrows[arrowIndex][1]) / 2, (cameraY + arrows[arrowIndex][2]) / 2 - 128 / 16, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		graphics.setClip(0, 0, 260, 260);
	}

	//boss AI: picks an action, then runs the player logic on the boss values
	private static final void updateBoss(Graphics graphics) {
		// Kept so this frame's boss move can be undone if the bodies overlap at the end.
		int savedBossX = bossState[0];
		int playerPhase = playerState % 100;
		int playerGroup = playerState - playerPhase;
		int bossPhase = bossAction % 100;
		int bossGroup = bossAction - bossPhase;
		int horizontalDistance;
		// Only an idle boss (group 0) picks a new action, based on the player's group: 1200 sword,
		// 1100 bow, 300 jump, 0 standing, or anything else.
		if (bossGroup == 0) {
			if (Math.abs(bossState[1] - playerY) < 30) {
				horizontalDistance = Math.abs(bossState[0] - playerX);
				if (playerGroup == 1200) {
					if (Math.abs(bossState[1] - playerY) < 30) {
						// Far from a swinging player: shoot, else walk the way the player faces,
						// else jump.
						if (horizontalDistance >= 50) {
							// Bow cooldown: more than 20 boss ticks since the last shot.
							if (bossState[13] - bossState[9] > 20) {
								bossState[9] = bossState[13];
								bossFacing = (playerX > bossState[0]) ? 1 : -1;
								bossAction = 1100;
								bossState[5] = 1;
							} else if (bossState[13] - bossState[12] > 5) {
								bossFacing = facing;
								bossAction = 100;
								bossState[11] = bossState[13];
							} else if (bossState[13] - bossState[10] > 20) {
								bossFacing = -1;
								// random.nextInt() % 2 is -1, 0 or 1; only 0 turns the boss to the
								// right.
								if (random.nextInt() % 2 == 0) {
									bossFacing = 1;
								}
								bossAction = 300;
								bossState[10] = bossState[13];
							}
						} else if ((playerState % 100 >= 2) || (bossState[13] - bossState[6] <= 10)) {
							// Close to a swinging player: raise the shield while the swing is in
							// phase 0 or 1 and the shield has rested over 10 ticks; otherwise walk
							// or jump.
							if (bossState[13] - bossState[12] > 5) {
								bossFacing = -1;
								if (random.nextInt() % 2 == 0) {
									bossFacing = 1;
								}
								bossAction = 100;
								bossState[11] = bossState[13];
							} else if (bossState[13] - bossState[10] > 20) {
								bossFacing = -1;
								if (random.nextInt() % 2 == 0) {
									bossFacing = 1;
								}
								bossAction = 300;
								bossState[10] = bossState[13];
							}
						} else {
							// The time is stored so the shield lasts 5 ticks and cannot be raised
							// again within 10.
							bossState[6] = bossState[13];
							bossAction = 900;
						}
					}
				} else if (playerGroup == 1100) {
					if (Math.abs(bossState[1] - playerY) < 30) {
						// Against a shooting player: shoot back from 60 units or more, crouch when
						// the last crouch is over 40 ticks old, else jump or walk.
						if (horizontalDistance >= 60) {
							if (bossState[13] - bossState[9] > 20) {
								bossState[9] = bossState[13];
								bossFacing = (playerX > bossState[0]) ? 1 : -1;
								bossAction = 1100;
								bossState[5] = 1;
							}
						} else if (bossState[13] - bossState[7] > 40) {
							bossState[7] = bossState[13];
							bossAction = 200;
						} else if (bossState[13] - bossState[7] <= 20) {
							if (bossState[13] - bossState[10] > 20) {
								bossFacing = -1;
								if (random.nextInt() % 2 == 0) {
									bossFacing = 1;
								}
								bossAction = 300;
								bossState[10] = bossState[13];
							} else if (bossState[13] - bossState[12] > 5) {
								bossFacing = facing;
								bossAction = 100;
								bossState[11] = bossState[13];
							}
						} else {
							// Between 20 and 40 ticks after a crouch the boss jumps.
							bossState[10] = bossState[13];
							bossAction = 300;
						}
					}
				} else if (playerGroup == 300) {
					// A jumping player 40 to 80 units away makes the boss face it and walk.
					if ((Math.abs(bossState[1] - playerY) < 50) && (horizontalDistance > 40) && (horizontalDistance < 80)) {
						bossFacing = (playerX > bossState[0]) ? 1 : -1;
						if (bossState[13] - bossState[11] > 5) {
							bossAction = 100;
							bossState[11] = bossState[13];
						}
					}
				} else if (playerGroup == 0) {
					// A standing player: shoot when over 70 units away and the bow has rested,
					// else walk towards it.
					if ((horizontalDistance > 70) && (bossState[13] - bossState[9] > 20)) {
						bossFacing = (playerX > bossState[0]) ? 1 : -1;
						bossState[9] = bossState[13];
						bossAction = 1100;
						bossState[5] = 1;
					} else {
						bossFacing = (playerX > bossState[0]) ? 1 : -1;
						bossAction = 100;
						bossState[11] = bossState[13];
					}
				} else if (bossState[13] - bossState[8] > 20) {
					// Other player groups: swing within 50 units when the last swing is over 20
					// ticks old.
					if (horizontalDistance < 50) {
						bossState[8] = bossState[13];
						bossFacing = (playerX > bossState[0]) ? 1 : -1;
						bossAction = 1200;
					}
				} else if (bossState[13] - bossState[11] > 5) {
					bossFacing = -1;
					if (random.nextInt() % 2 == 0) {
						bossFacing = 1;
					}
					bossAction = 100;
					bossState[11] = bossState[13];
				} else if (bossState[13] - bossState[10] > 20) {
					bossFacing = -1;
					if (random.nextInt() % 2 == 0) {
						bossFacing = 1;
					}
					bossAction = 300;
				}
			} else if (bossState[13] - bossState[11] > 5) {
				// The player on another height: wander left or right.
				bossFacing = -1;
				if (random.nextInt() % 2 == 0) {
					bossFacing = 1;
				}
				bossAction = 100;
				bossState[11] = bossState[13];
			} else if (bossState[13] - bossState[10] > 20) {
				bossFacing = -1;
				if (random.nextInt() % 2 == 0) {
					bossFacing = 1;
				}
				bossAction = 300;
			}
		} else if (bossGroup == 100) {
			// A walk lasts at most 40 boss ticks before the boss turns round.
			if (bossState[13] - bossState[11] > 40) {
				bossState[11] = bossState[13];
				bossFacing *= -1;
			} else if (playerGroup == 1200) {
				if (Math.abs(bossState[1] - playerY) < 30) {
					if ((horizontalDistance = Math.abs(bossState[0] - playerX)) >= 50) {
						if ((horizontalDistance > 70) && (bossState[13] - bossState[9] > 20)) {
							bossState[9] = bossState[13];
							bossFacing = (playerX > bossState[0]) ? 1 : -1;
							bossAction = 1100;
							bossState[5] = 1;
						}
					} else if ((playerState % 100 >= 2) || (bossState[13] - bossState[6] <= 10)) {
						bossFacing = facing;
					} else {
						bossState[6] = bossState[13];
						bossAction = 900;
					}
				}
			} else if (playerGroup == 1100) {
				if ((Math.abs(bossState[1] - playerY) < 30) && (bossState[13] - bossState[7] > 40)) {
					bossState[7] = bossState[13];
					bossAction = 200;
				}
			} else if (playerGroup == 300) {
				if ((Math.abs(bossState[1] - playerY) < 50) && ((horizontalDistance = Math.abs(bossState[0] - playerX)) > 40) && (horizontalDistance < 80)) {
					if (playerX > bossState[0]) {
						bossFacing = 1;
					} else {
						bossFacing = -1;
					}
				}
			} else if ((bossState[13] - bossState[8] > 20) && (Math.abs(bossState[0] - playerX) < 50)) {
				bossState[8] = bossState[13];
				bossFacing = (playerX > bossState[0]) ? 1 : -1;
				bossAction = 1200;
			}
			// A boss that stopped walking turns round when the player is less than 20 units ahead
			// of it.
			if (((bossAction - bossAction % 100) != 100) && (playerX * bossFacing - bossState[0] * bossFacing < 20)) {
				bossFacing *= -1;
			}
		} else if (bossGroup == 900) {
			// The shield is held for more than 5 boss ticks, then lowered.
			if (bossState[13] - bossState[6] > 5) {
				bossAction = 1600;
			}
		} else if (bossGroup == 200 && bossState[13] - bossState[7] > 20) {
			bossAction = 1700;
		}
		//swap the player values with the boss values and run the player logic
		int savedPlayerX = playerX;
		int savedPlayerY = playerY;
		int savedFacing = facing;
		int savedPlayerState = playerState;
		int savedHealth = health;
		int savedAnimFrame = animFrame;
		int savedWeaponMode = weaponMode;
		int savedArrowCursor = arrowCursor;
		int savedHealthBar = healthBar;
		int savedArrowCount = arrowCount;
		int savedCameraX = cameraX;
		int savedCameraY = cameraY;
		int savedFallStartY = fallStartY;
		// Every global updatePlayer reads or writes must be saved above and put back below; the
		// boss runs through the player logic with its own values swapped in.
		arrowCount = bossState[16];
		playerX = bossState[0];
		// The boss x is parked at -10000 so updatePlayer's overlap check against the boss cannot
		// find the boss overlapping itself; slot 0 is rewritten from playerX after the call.
		bossState[0] = -10000;
		playerY = bossState[1];
		bossState[1] = -10000;
		facing = bossFacing;
		playerState = bossAction;
		health = bossState[3];
		animFrame = bossState[4];
		weaponMode = bossState[5];
		// The boss sheet is loaded for the swapped-in action before updatePlayer runs, since
		// updatePlayer itself does not change sprites.
		updateBossSprite();

		// One step of the player state machine on the boss's values: walking, jumping, falling,
		// shooting and damage all follow the player's rules.
		updatePlayer();

		// updatePlayer moves the camera through updateCameraY; the saved camera is put back so it
		// keeps following the player.
		cameraX = savedCameraX;
		cameraY = savedCameraY;
		// The player's fall start is put back, so a fall started during the boss's turn is not
		// carried into the next frame.
		fallStartY = savedFallStartY;
		// arrowCount now holds the boss's count, lowered if it just shot.
		bossState[16] = arrowCount;
		// updatePlayer may recompute healthBar from the boss's health, so the player's bar is put
		// back.
		healthBar = savedHealthBar;
		int newGroup = playerState - playerState % 100;
		// A change in health means the boss was hit; zeroing the timestamps makes every boss
		// action available again at once.
		if (bossState[3] != health) {
			bossState[9] = 0;
			bossState[7] = 0;
			bossState[6] = 0;
			bossState[10] = 0;
			bossState[8] = 0;
		}
		bossState[3] = health;
		// On an action change the time of returning to stand or starting to walk is stored, and
		// the bar is recomputed: 2 of 3 health gives 2*19/3 = 12 pixels.
		if (newGroup != bossAction - bossAction % 100) {
			if (newGroup == 0) {
				bossState[12] = bossState[13];
			} else if (newGroup == 100) {
				bossState[11] = bossState[13];
			}
			bossState[15] = bossState[3] * 19 / bossMaxHealth;
		}
		// The boss's results are copied into bossState before the player's values are restored
		// below.
		bossState[5] = weaponMode;
		bossState[0] = playerX;
		bossState[1] = playerY;
		bossFacing = facing;
		bossAction = playerState;
		bossState[4] = animFrame;
		// The arrow the boss just fired sits in the player's ring at arrowCursor-1. It is copied
		// to bossArrows, its slot freed and the cursor stepped back, so the player's own arrows
		// are untouched.
		if (arrowCursor != savedArrowCursor) {
			//move the arrow shot by the boss into its own list
			bossArrows[bossState[14]][0] = arrows[(arrowCursor - 1 + arrows.length) % arrows.length][0];
			bossArrows[bossState[14]][1] = arrows[(arrowCursor - 1 + arrows.length) % arrows.length][1];
			bossArrows[bossState[14]][2] = arrows[(arrowCursor - 1 + arrows.length) % arrows.length][2];
			bossState[14] = (bossState[14] + 1) % bossArrows.length;
			arrows[(arrowCursor - 1 + arrows.length) % arrows.length][0] = 0;
			arrowCursor = (arrowCursor + arrows.length - 1) % arrows.length;
		}
		arrowCount = savedArrowCount;
		weaponMode = savedWeaponMode;
		playerX = savedPlayerX;
		playerY = savedPlayerY;
		facing = savedFacing;
		playerState = savedPlayerState;
		health = savedHealth;
		animFrame = savedAnimFrame;
		// Placement matches the player's: a mirrored sprite keeps its right edge at x+32.
		bossSprite.setFrame(bossState[4]);
		if (bossFacing == 1) {
			bossSprite.setTransform(Sprite.TRANS_NONE);
			bossSprite.setPosition(
					(bossState[0] + cameraX) / 2,
					(bossState[1] + cameraY) / 2 - 128 / 16);
		} else {
			bossSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
			bossSprite.setPosition(
					(bossState[0] + cameraX + 32) / 2 - bossSprite.getWidth(),
					(bossState[1] + cameraY) / 2 - 128 / 16);
		}
		// Same draw order as the player: shield or bow behind, sword in front.
		drawBossPart(graphics, (bossState[5] == 0) ? 2 : 1);
		bossSprite.paint(graphics);
		if (bossState[5] == 0) {
			drawBossPart(graphics, 0);
		}
		// Slot 13 is the boss's own tick counter; all boss cooldowns compare against it.
		bossState[13]++;
		// A dying or dead boss shoots no more arrows and neither deals nor takes sword hits.
		if (!isBossAlive()) {
			return;
		}
		// Bow mode ends once no boss arrow is flying and more than 5 boss ticks have passed since
		// the shot; leftover shots are cleared.
		if ((bossState[5] == 1) && (!drawBossArrows(graphics)) && (bossState[13] - bossState[9] > 5)) {
			for (int currentShot = 0; currentShot < bossArrows.length; currentShot++) {
				bossArrows[currentShot][0] = 0;
			}
			bossState[5] = 0;
		}
		// Player arrows move after the boss's own arrows.
		drawArrows(graphics);
		// The player's sword hurts the boss, except that a shielding boss (900) with the player in
		// front is only pushed back one unit.
		if (isBossHitByPlayer() && (bossAction != 1000)) {
			if ((bossGroup == 900) && (bossFacing * playerX > bossFacing * bossState[0])) {
				bossState[0] -= bossFacing;
			} else {
				bossAction = 1000;
				bossState[4] = 0;
			}
		} else if (isBossAttackingPlayer() && (playerState != 1000)) {
			if ((playerGroup == 900) && (facing * bossState[0] > facing * playerX)) {
				playerX -= facing;
			} else {
				playerState = 1000;
				animFrame = 0;
			}
		}
		int bossX = bossState[0];
		int bossY = bossState[1];
		// Undoes this frame's boss movement when its 16-wide body overlaps the player's 24-wide
		// body.
		if ((bossX + 4 < playerX + 4 + 24) && (bossX + 4 + 16 > playerX + 4) && (bossY + 48 - 32 - 10 < playerY + 52) && (bossY + 48 > playerY + 52 - 32)) {
			bossState[0] = savedBossX;
		}
	}

	//weapon frame, x and y per frame of a sprite sheet
	private static int[][][] getFrameData(int sheetIndex) {
		// Per sheet: [weapon 0 sword, 1 bow, 2 shield][0 weapon frame, 1 x offset, 2 y
		// offset][sheet frame], offsets in world units. -1000 means that weapon is not drawn in
		// that frame; unknown sheets give null.
		switch (sheetIndex) {
			case 0:
				return new int[][][]{{{1, 3, 1, 2, 4}, {6, 2, 6, 24, 18}, {38, 52, 28, 10, -2}}, {{3, 1, 0, 0, 5}, {10, 1, 23, 17, 10}, {23, 44, 11, 11, 3}}, {{1, 1, 0, 2, 1}, {9, 10, 18, 17, 4}, {32, 36, 15, 15, 14}}};
			case 1:
				return new int[][][]{{{1, 1, 1, 3, 0}, {6, 8, 6, 8, 22}, {24, 26, 26, 30, 16}}, {{2, 1, 2, 2, 1, 4, 4}, {11, -1, 4, 6, -1, 1, 0}, {15, 28, 16, 17, 28, 22, 21}}, {{0, 0, 0, 0, 0, 0, 0}, {16, 6, 11, 12, 6, 3, 2}, {19, 17, 17, 17, 17, 18, 17}}};
			case 2:
				// Each row must have one entry per frame of its sheet, since drawWeapon and
				// drawBossPart index it with the current body frame.
				return new int[][][]{{{-1000, -1000, -1000}}, {{-1000, -1000, -1000}}, {{-1000, -1000, -1000}}};
			case 3:
				return new int[][][]{{{5, 5, 2, 2}, {-8, -6, 16, 16}, {12, 12, 4, 10}}, {{-1000, -1000, 5, 2}, {-1000, -1000, 16, 17}, {-1000, -1000, 1, 10}}, {{-1000, -1000, 2, 2}, {-1000, -1000, 20, 21}, {-1000, -1000, 6, 15}}};
			case 4:
				return new int[][][]{{{-1000, -1000, -1000, -1000}}, {{-1000, -1000, -1000, -1000}}, {{-1000, -1000, -1000, -1000}}};
			case 5:
				return new int[][][]{{{-1000, -1000, -1000, -1000}}, {{-1000, -1000, -1000, -1000}}, {{-1000, -1000, -1000, -1000}}};
			case 6:
				return new int[][][]{{{-1000, -1000, -1000, -1000, -1000}}, {{-1000, -1000, -1000, -1000, -1000}}, {{-1000, -1000, -1000, -1000, -1000}}};
		}
		return null;
	}

	/**
	 * Fills the view with the level colour before the tile layer, so empty tiles show it.
	 */
	private static final void fillBackground(Graphics graphics) {
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, 260, 260);
	}

	private static final void updateScrollLimits() {
		// The player is kept 86 units from the centre, 43 with a helper; vertical scrolling starts
		// once playerY passes 188.
		scrollLimitX = helperActive ? 43 : 86;
		scrollLimitY = 188;
	}

	//move the camera smoothly towards the player
	private static final void updateCameraX() {
		// Near the map start the camera eases back to 0; the next branch does the same at the
		// right edge, -(mapCols*16 - 260).
		if (playerX < 130 - facing * scrollLimitX - 16) {
			if (cameraX <= 0) {
				if (cameraX > -2) {
					cameraX += 1;
				} else if (cameraX > -9) {
					cameraX += 3;
				} else if (cameraX > -12) {
					cameraX += 6;
				} else {
					cameraX += 12;
				}
			}
			if (cameraX % 2 == 0) {
				return;
			}
		} else if (playerX - (130 - facing * scrollLimitX) + 16 + 260 > mapCols * 16) {
			int overshoot;
			if ((overshoot = cameraX + (mapCols * 16 - 260)) >= 0) {
				if (overshoot < 2) {
					cameraX -= 1;
				} else if (overshoot < 9) {
					cameraX -= 3;
				} else if (overshoot < 12) {
					cameraX -= 6;
				} else {
					cameraX -= 12;
				}
			}
			if (cameraX % 2 == 0) {
				return;
			}
		} else if (cameraX > -(playerX - (130 - facing * scrollLimitX) + 16)) {
			// Otherwise the camera eases toward the target in steps of 1, 3, 6 or 12 by gap, so it
			// lags behind turns.
			int gap = cameraX - -(playerX - (130 - facing * scrollLimitX) + 16);
			if (gap < 6) {
				cameraX -= 1;
			} else if (gap < 15) {
				cameraX -= 3;
			} else if (gap < 26) {
				cameraX -= 6;
			} else {
				cameraX -= 12;
			}
			if (cameraX % 2 == 0) {
				return;
			}
		} else {
			// The camera is left of its target: the same steps move it right.
			if (cameraX >= -(playerX - (130 - facing * scrollLimitX) + 16)) {
				return;
			}
			int gap = cameraX - -(playerX - (130 - facing * scrollLimitX) + 16);
			if (-gap < 6) {
				cameraX += 1;
			} else if (-gap < 15) {
				cameraX += 3;
			} else if (-gap < 26) {
				cameraX += 6;
			} else {
				cameraX += 12;
			}
			if (cameraX % 2 == 0) {
				return;
			}
		}
		// cameraX is odd here; one more makes it even, so cameraX/2 in the draw code is exact.
		cameraX++;
	}

	private static final void updateCameraY() {
		// Above scrollLimitY the view stays at the top; below it the player is kept 188 units
		// down, clamped at the map bottom. With 30 rows (480 units) and playerY 300, 300 - 188 +
		// 260 = 372 stays under 480, so cameraY is -112 and then -111.
		cameraY = playerY < scrollLimitY ? 0 : -((playerY - scrollLimitY + 260 > mapRows * 16 ? mapRows * 16 : playerY) - (playerY - scrollLimitY + 260 > mapRows * 16 ? 260
				: scrollLimitY));
		// cameraY is kept odd.
		if (cameraY % 2 == 0) {
			cameraY += 1;
		}
	}

	private static final void updateCamera() {
		// Snaps without easing, clamped to the map: with 40 columns (640 units), playerX 500 and
		// limit 86, 500 - 86 + 260 = 674 exceeds 640, so cameraX = -(640 - 260) = -380.
		cameraY = playerY < scrollLimitY ? 0 : -((playerY - scrollLimitY + 260 > mapRows * 16 ? mapRows * 16 : playerY) - (playerY - scrollLimitY + 260 > mapRows * 16 ? 260
				: scrollLimitY));
		cameraX = playerX < scrollLimitX ? 0 : -((playerX - scrollLimitX + 260 > mapCols * 16 ? mapCols * 16 : playerX) - (playerX - scrollLimitX + 260 > mapCols * 16 ? 260
				: scrollLimitX));
	}

	private static void updatePlayerSprite() {
		// sheetTable rows are indexed by state/100 and shared by player and boss. A new image is
		// loaded only when the sheet changes, and spriteIndex -1 forces the first load.
		int actionCode = playerState / 100;
		int spriteIndex = sheetTable[actionCode][0];

		if (spriteIndex != MainScreen.spriteIndex) {
			MainScreen.spriteIndex = spriteIndex;
			// The frame size comes from the action's row, so the bow (30) and sword (40) sheets
			// get wider frames than the 20-wide others.
			player.setImage(loadImage(imagePrefixes[imageSet] + sheetImageSuffixes[MainScreen.spriteIndex]),
					sheetTable[actionCode][1], sheetTable[actionCode][2]);
			playerFrameData = getFrameData(MainScreen.spriteIndex);
		}
	}

	/**
	 * One step of the player state machine. The hundreds of playerState pick the action (0 stand,
	 * 100 walk, 200 crouch, 300 jump up, 400 jump down, 500 fall, 600 land, 700 and 800 climb, 900
	 * shield, 1000 hurt, 1100 bow, 1200 sword, 1300 hold on ladder, 1400 dying, 1500 dead, 1600
	 * lower shield, 1700 stand up, 1800 landTable steps, 2000 body falling) and the rest is the
	 * phase into that action's table. The boss is also stepped through this method.
	 */
	private static final void updatePlayer() {
		// previousX lets the step be undone if it walked into the boss.
		int previousX = playerX;
		switch (playerState - playerState % 100) {
			case 0:
				//stand, 10 and 20 turn around
				if ((playerState % 100 != 10) && (playerState % 100 != 20)) {
					playerState = 0;
					animFrame = 0;
					// Standing with no floor below starts a fall.
					if (!tryMove(2, 0, 0)) {
						playerState = 500;
						animFrame = knockbackTable[0][0];
						playerY += knockbackTable[2][0];
					}
					break;
				}
				// Phases 10 and 20 come from pressing a direction while facing the other way: one
				// frame turns, then the walk starts.
				facing *= -1;
				animFrame = 0;
				playerState = 100;
				return;
			case 100:
				//walk
				if (!tryMove(2, facing * walkTable[1][playerState % 100], 0)) {
					// No floor under the next step starts a fall.
					playerState = 500;
					animFrame = knockbackTable[0][0];
					playerY += knockbackTable[2][0];
					return;
				}
				// A wall ahead stops the walk.
				if (tryMove(1, facing * walkTable[1][playerState % 100], 0)) {
					playerState = 0;
					return;
				}
				playerX += facing * walkTable[1][playerState % 100];
				animFrame = walkTable[0][playerState % 100];
				// After the last walk phase the cycle starts again at phase 0.
				if (playerState % 100 == walkTable[0].length - 1) {
					playerState = 100;
				} else {
					playerState++;
				}
				break;
			// The crouch holds its last frame until the down key is released, which starts
			// stand-up (1700).
			case 200:
				//crouch
				animFrame = pounceTable[0][playerState % 100];
				if (playerState % 100 != pounceTable[0].length - 1) {
					playerState++;
				}
				break;
			case 300:
				//jump up
				if (!tryMove(1, facing * jumpTable[1][playerState % 100], jumpTable[2][playerState % 100])) {
					playerX += facing * jumpTable[1][playerState % 100];
				}
				// Moving up into a ceiling ends the jump and starts the fall.
				if (tryMove(2, facing * jumpTable[1][playerState % 100], jumpTable[2][playerState % 100] - 1)) {
					playerState = 500;
					playerX += facing * 2;
					return;
				}
				playerY += jumpTable[2][playerState % 100];
				animFrame = jumpTable[0][playerState % 100];
				// After the six upward phases the jump turns into jump-down.
				if (playerState % 100 == jumpTable[0].length - 1) {
					playerState = 400;
				} else {
					playerState++;
				}
				break;
			case 400:
				//jump down
				if (tryMove(2, facing * fallTable[1][playerState % 100], fallTable[2][playerState % 100])) {
					playerState = 600;
					animFrame = 0;
					return;
				}
				if (!tryMove(1, facing * fallTable[1][playerState % 100], fallTable[2][playerState % 100])) {
					playerX += facing * fallTable[1][playerState % 100];
				}
				playerY += fallTable[2][playerState % 100];
				animFrame = fallTable[0][playerState % 100];
				// At the last phase, a floor one landing step ahead gives a short landing (1800);
				// otherwise the player keeps falling.
				if (playerState % 100 == fallTable[0].length - 1) {
					if (tryMove(2, facing * landTable[1][0], landTable[2][0] + 1)) {
						playerState = 1800;
						animFrame = 0;
						break;
					}
					playerState = 500;
					animFrame = fallTable[0][0];
					if (!tryMove(1, facing * landTable[1][0], 0)) {
						playerX += facing * landTable[1][0];
					}
					playerY += landTable[2][0];
					break;
				}
				playerState++;
				break;
			case 500:
				//fall
				if (!tryMove(2, 0, knockbackTable[2][0])) {
					// The fall height is measured from the first falling frame.
					if (fallStartY == -1000) {
						fallStartY = playerY;
					}
					playerY += knockbackTable[2][playerState % 100];
					if (!tryMove(1, facing * knockbackTable[1][playerState % 100], 0)) {
						playerX += facing * knockbackTable[1][playerState % 100];
					}
					animFrame = knockbackTable[0][playerState % 100];
					// The phase stays at the last entry, so the fall keeps moving 8 units per
					// frame.
					if (playerState % 100 != knockbackTable[0].length - 1) {
						playerState++;
					}
				} else {
					playerState = 600;
					animFrame = 0;
				}
				// Vertical moves update cameraY at once; horizontal easing only runs at the end of
				// the frame.
				updateCameraY();
				break;
			case 600:
				//landing, a high fall costs health
				if (playerState % 100 == 0) {
					playerState++;
					animFrame = 0;
				} else {
					playerState = 0;
					if (fallStartY != -1000) {
						int damage;
						// One health per 80 units fallen, five tiles: a 170-unit fall costs 2.
						// healthBar maps health 0..5 to 3..19 pixels.
						if ((damage = (playerY - fallStartY) / 80) > 0) {
							health -= damage;
							if (health <= 0) {
								playerState = 1400;
							}
							healthBar = (health + 1) * 19 / 6;
						}
						fallStartY = -1000;
					}
				}
				updateCameraY();
				break;
			case 700:
				//ascend ladder
				if (getPlayerTile(true, true, 0, 0) == 32) {
					// Tile 32 keeps the climb going; on 33 the climb goes on unless the head is at
					// a 34 tile.
					animFrame = climbTable[0][playerState % 100];
					playerY += climbTable[2][playerState % 100];
					// After the last phase the climb loops to 700.
					playerState = playerState % 100 != climbTable[0].length - 1 ? playerState + 1 : 700;
				} else if (getPlayerTile(true, true, 0, 0) == 33 && getPlayerTile(true, false, 0, 0) != 34) {
					animFrame = climbTable[0][playerState % 100];
					playerY += climbTable[2][playerState % 100];
					playerState = playerState % 100 != climbTable[0].length - 1 ? playerState + 1 : 700;
				}
				updateCameraY();
				break;
			case 800:
				//descend ladder
				if (tileIsLadder(getPlayerTile(true, true, 0, 0))) {
					animFrame = climbTable[0][playerState % 100];
					playerY -= climbTable[2][playerState % 100];
					if (playerState % 100 != 0) {
						playerState--;
					} else {
						// Descending plays the climb table backwards, wrapping from phase 0 to the
						// last phase.
						playerState = 800 + climbTable[0].length - 1;
					}
				} else {
					// Past the ladder's bottom the player stands, and tryMove drops the feet onto
					// a floor within 3 units.
					playerState = 0;
					tryMove(2, 0, 3);
				}
				updateCameraY();
				break;
			// The shield holds its last frame until # is released, which starts lowering (1600).
			case 900:
				//raise shield
				animFrame = dieTable[0][playerState % 100];
				if (playerState % 100 != dieTable[0].length - 1) {
					playerState++;
				}
				break;
			case 1000:
				//hurt
				if (health > 0) {
					animFrame = slideTable[0][playerState % 100];
					if (playerState % 100 != slideTable[0].length - 1) {
						playerState++;
						break;
					}
					// Health drops only after the hurt animation; with no floor below the player
					// falls.
					playerState = tryMove(2, 0, 3) ? 0 : 500;
					health--;
					// Example: 4 health gives (4+1)*19/6 = 15 pixels.
					healthBar = (health + 1) * 19 / 6;
					break;
				}
				playerState = 1400;
				break;
			case 1100:
				//shoot an arrow
				animFrame = stepTable[0][playerState % 100];
				if (playerState % 100 != stepTable[0].length - 1) {
					playerState++;
					// The arrow leaves when the phase reaches 2, once per shot and only while
					// arrows remain. It starts at playerY+18 and moves 8 units per frame.
					if (arrowCount > 0 && playerState % 100 == stepTable[0].length - 2) {
						arrows[arrowCursor][0] = facing;
						int arrowX = playerX;
						if (facing == 1) {
						}
						arrows[arrowCursor][1] = arrowX + 0;
						arrows[arrowCursor][2] = playerY + 18;
						// The ring has five slots; handleGameKeyPressed refuses to start a shot
						// while the next slot is still flying.
						arrowCursor = (arrowCursor + 1) % arrows.length;
						arrowCount--;
					}
					break;
				}
				playerState = 0;
				break;
			case 1200:
				//sword swing
				animFrame = crouchTable[0][playerState % 100];
				// The sword can hit the helper on frame 2 inside a box in front of the player.
				if (helperActive && (animFrame == 2) && (facing == 1
						? playerX + 52 > helperX && playerX + 16 < helperX && helperY < playerY + 15 && helperY + 48 > playerY + 18
						: playerX - 20 < helperX + 24 && playerX + 16 > helperX + 24 && helperY < playerY + 15 && helperY + 48 > playerY + 18)) {
					hitHelper();
				}
				// A wall 26 units ahead of the body centre pushes the player back one unit per
				// swing frame.
				if ((getTileGrid((playerY + 18) / 16, (playerX + 16 + facing * 26) / 16) & 0x80) != 0) {
					playerX -= facing;
				}
				if (playerState % 100 != crouchTable[0].length - 1) {
					playerState++;
					break;
				}
				playerState = 0;
				break;
			case 1400:
				//dying
				healthBar = 0;
				animFrame = hurtTable[0][playerState % 100];
				if (playerState % 100 != hurtTable[0].length - 1) {
					playerState++;
					break;
				}
				// After the dying frames the body falls (2000) until it lands and becomes dead
				// (1500).
				playerState = 2000;
				break;
			case 1500:
				//dead, game over screen
				if (state != 1000) {
					state = 1000;
					levelFinished = bossActive && !isBossAlive();
					setNextScreen(500);
				}
				break;
			case 1600:
				//lower shield
				animFrame = dieTable[0][playerState % 100];
				if (playerState % 100 != 0) {
					playerState--;
					break;
				}
				playerState = 0;
				break;
			case 1700:
				//stand up
				animFrame = pounceTable[0][playerState % 100];
				if (playerState % 100 != 0) {
					playerState--;
					break;
				}
				playerState = 0;
				break;
			// Short landing: landTable steps, with animFrame adding the table entry rather than
			// setting it.
			case 1800:
				if (!tryMove(1, facing * landTable[1][playerState % 100], fallTable[2][playerState % 100])) {
					playerX += facing * landTable[1][playerState % 100];
				}
				playerY += landTable[2][playerState % 100];
				animFrame += landTable[0][playerState % 100];
				if (playerState % 100 == landTable[0].length - 1) {
					playerState = 0;
					animFrame = 0;
					break;
				}
				playerState++;
				break;
			case 2000:
				//dead body falls to the ground
				if (tryMove(2, 0, 8)) {
					playerState = 1500;
					break;
				}
				playerY += 8;
				updateCameraY();
				break;
			default:
				break;
		}
		if (bossActive) {
			//the player can not walk into the boss
			int bossX = bossState[0];
			int bossY = bossState[1];
			// Same overlap box as in updateBoss; the player's step is undone if the bodies
			// overlap.
			if (((bossX + 4) < (playerX + 4 + 24))
					&& ((bossX + 4 + 16) > (playerX + 4))
					&& ((bossY + 48 - 32 - 10) < (playerY + 52))
					&& ((bossY + 48) > (playerY + 52 - 32))) {
				playerX = previousX;
			}
		}
	}

	//player hit at x, the shield only pushes the player back
	private static final void stepAwayFrom(int attackX) {
		// Uses the group cached in drawGameFrame after the player's step this frame.
		int group = stateGroup;
		// While the shield is up or being lowered, a hit 22 to 40 units in front only pushes the
		// player one unit back; any other hit hurts.
		if ((group == 900) || (group == 1600)) {
			if (facing == 1) {
				// Facing right, an attack 23 to 39 units to the right only pushes the player back
				// one unit, unless a wall is behind.
				if ((attackX - playerX > 22) && (attackX - playerX < 40)) {
					if (!tryMove(1, -1, 0)) {
						playerX = playerX - 1;
					}
					return;
				}
			} else if ((playerX - attackX > 22) && (playerX - attackX < 40)) {
				if (!tryMove(1, 1, 0)) {
					playerX = playerX + 1;
				}
				return;
			}
		}
		// Any other hit starts the hurt state, which lowers health when it ends.
		playerState = 1000;
		animFrame = 0;
	}

	/**
	 * False while dying, dead or falling as a body; enemies then stop targeting the player.
	 */
	static final boolean isPlayerActive()
	{
		int currentAction;
		if (((currentAction = playerState - playerState % 100) != 1400) && (currentAction != 2000) && (currentAction != 1900) && (currentAction != 1500))
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests the 32 by 48 enemy box, with a 5-unit margin, against the 260-unit view.
	 */
	private static final boolean isEnemyOnScreen(int index) {
		if (getEnemyField(index, 1) + 32 + 5 < -1 * cameraX) {
			return false;
		}
		if (getEnemyField(index, 1) - 5 > -1 * cameraX + 260) {
			return false;
		}
		if (getEnemyField(index, 2) + 48 + 5 < -1 * cameraY) {
			return false;
		}
		if (getEnemyField(index, 2) - 5 > cameraY * -1 + 260) {
			return false;
		}
		return true;
	}

	/**
	 * middle picks the foot row (y+51) instead of the head row (y+4); top picks the front edge
	 * (x+22 facing right) and otherwise the back edge.
	 */
	private static final int getPlayerTile(boolean top, boolean middle, int offsetX, int offsetY)
	{
		int centerOffsetY = middle ? 51 : 4;
		if (top)
		{
			if (facing == 1)
			{
				return getTileGrid((playerY + centerOffsetY + offsetY) / 16, (playerX + 22 + offsetX) / 16) & 63;
			}
			return getTileGrid((playerY + centerOffsetY + offsetY) / 16, (playerX + 4 + offsetX) / 16) & 63;
		}
		if (facing == 1)
		{
			return getTileGrid((playerY + centerOffsetY + offsetY) / 16, (playerX + 4 + offsetX) / 16) & 63;
		}
		return getTileGrid((playerY + centerOffsetY + offsetY) / 16, (playerX + 22 + offsetX) / 16) & 63;
	}

	/**
	 * Types 32, 33 and 34 are ladder cells: up on 32 starts a climb, and 34 at the head stops a
	 * climb.
	 */
	private static final boolean tileIsLadder(int tileType) {
		if ((tileType == 33) || (tileType == 34) || (tileType == 32)) {
			return true;
		}
		return false;
	}

	//snap the player to the ladder column
	private static final void alignPlayerToTile() {
		int newX;
		// Facing right, x snaps to the left edge of the ladder column at the front, and moves
		// further left while the points behind are ladder too.
		if (facing == 1) {
			// -1000 means no ladder in front, so playerX is left alone.
			newX = -1000;
			if (tileIsLadder(getPlayerTile(true, true, 0, 0))) {
				newX = (playerX + 22) / 16 * 16;
				if (tileIsLadder(getTileGrid((playerY + 52 - 1) / 16, (playerX + 6) / 16))) {
					newX = (playerX + 6) / 16 * 16;
					if (tileIsLadder(getTileGrid((playerY + 52 - 1) / 16, playerX / 16))) {
						newX = playerX / 16 * 16;
					}
				}
			}
			if (newX == -1000) {
				return;
			}
		} else {
			if (!tileIsLadder(getPlayerTile(true, true, 0, 0))) {
				return;
			}
			// Facing left, x moves through up to three column snaps, each needing ladder at a
			// further offset; a missing ladder stops with the snaps already made.
			playerX = (playerX + 4) / 16 * 16 - 16;
			if (!tileIsLadder(getPlayerTile(true, true, 16, 0))) {
				return;
			}
			playerX = (playerX + 20) / 16 * 16 - 16;
			if (!tileIsLadder(getPlayerTile(true, true, 28, 0))) {
				return;
			}
			newX = (playerX + 32) / 16 * 16 - 16;
		}
		playerX = newX;
	}

	/**
	 * True for standing and walking.
	 */
	private static final boolean isWalking() {
		int currentAction;
		if (((currentAction = playerState - playerState % 100) != 100) && (currentAction != 0)) {
			return false;
		}
		return true;
	}

	/**
	 * True for sword, bow, shield up and shield lowering.
	 */
	private static final boolean isAttacking() {
		int currentAction;
		if (((currentAction = playerState - playerState % 100) != 1200) && (currentAction != 1100) && (currentAction != 1600) && (currentAction != 900)) {
			return false;
		}
		return true;
	}

	/**
	 * True for climbing up, climbing down and holding on the ladder.
	 */
	private static final boolean isClimbing() {
		int currentAction;
		if (((currentAction = playerState - playerState % 100) != 800) && (currentAction != 700) && (currentAction != 1300)) {
			return false;
		}
		return true;
	}

	//move type 1: wall check, 2: floor or ceiling check
	private static final boolean tryMove(int moveType, int moveX, int moveY) {
		// Returns true when the move would hit something, and the position may already have been
		// snapped against it. Type 1 tests the wall bit at the front edge (x+29 moving right, x+6
		// otherwise) at the feet and 16 and 32 units higher. Type 2 tests the floor bit under four
		// points of the feet when moving down or not at all, and above the head when moving up.
		switch (moveType) {
			case 1:
				if (moveX > 0) {
					if (((getTileGrid(((playerY + moveY) + 52 - 1) / 16, ((playerX + 29 + moveX) / 16)) & 128) != 0) || ((getTileGrid(((playerY + moveY) + 52 - 16 - 1) / 16, ((playerX + 29 + moveX) / 16)) & 128) != 0) || ((getTileGrid(((playerY + moveY) + 52 - 32 - 1) / 16, ((playerX + 29 + moveX) / 16)) & 128) != 0)) {
						// Puts the player flush against the wall: playerX 100 moving 6 tests
						// column 135/16 = 8 and becomes 8*16-32 = 96.
						playerX = ((playerX + 29 + moveX) / 16) * 16 - 32;
						return true;
					}
				} else if (((getTileGrid(((playerY + moveY) + 52 - 1) / 16, ((playerX + 6 + moveX) / 16)) & 128) != 0) || ((getTileGrid(((playerY + moveY) + 52 - 16 - 1) / 16, ((playerX + 6 + moveX) / 16)) & 128) != 0) || ((getTileGrid(((playerY + moveY) + 52 - 32 - 1) / 16, ((playerX + 6 + moveX) / 16)) & 128) != 0)) {
					// Moving left or not moving, x is not snapped against the wall.
					return true;
				}
				break;
			case 2:
				if (moveY > 0) {
					if (((getTileGrid((playerY + moveY + 52) / 16, (playerX + moveX + 3) / 16) & 64) != 0) || ((getTileGrid((playerY + moveY + 52) / 16, (playerX + moveX + 9) / 16) & 64) != 0) || ((getTileGrid((playerY + moveY + 52) / 16, (playerX + moveX + 29) / 16) & 64) != 0) || ((getTileGrid(((playerY + moveY) + 52) / 16, ((playerX + moveX + 23) / 16)) & 64) != 0)) {
						// Feet land on the tile top: playerY 50 falling 10 reaches 112, row 7, so
						// playerY becomes 112-52 = 60.
						playerY = ((playerY + moveY + 52) / 16) * 16 - 52;
						return true;
					}
				} else if (moveY < 0) {
					// Moving up, two points near the middle of the head (x+13 and x+19) are
					// tested.
					if (((getTileGrid((playerY + moveY + 1) / 16, (playerX + moveX + 12 + 1) / 16) & 64) != 0) || ((getTileGrid((playerY + moveY + 1) / 16, (playerX + moveX + 12 + 6 + 1) / 16) & 64) != 0)) {

						// The head stops just below the ceiling tile, at the top of the next row.
						playerY = ((playerY + moveY + 1) / 16) * 16 + 16;
						return true;
					}
				} else if (((getTileGrid((playerY + moveY + 52) / 16, (playerX + moveX + 3) / 16) & 64) != 0) || ((getTileGrid((playerY + moveY + 52) / 16, (playerX + moveX + 9) / 16) & 64) != 0) || ((getTileGrid((playerY + moveY + 52) / 16, (playerX + moveX + 29) / 16) & 64) != 0) || ((getTileGrid(((playerY + moveY) + 52) / 16, ((playerX + moveX + 23) / 16)) & 64) != 0)) {
					// No vertical move: the same floor test as falling, used to ask whether the
					// player stands on something.
					playerY = ((playerY + moveY + 52) / 16) * 16 - 52;
					return true;
				}
				break;
		}
		return false;
	}

	private static void drawGameFrame(Graphics graphics) {
		// The player is updated before anything is drawn, and stateGroup is cached for
		// stepAwayFrom, which the enemy code calls later in this frame.
		updatePlayerSprite();
		updatePlayer();
		stateGroup = playerState - playerState % 100;
		// World coordinates are twice the screen pixels: the 130-pixel screen shows 260 units and
		// tiles are 16 units. Camera values are the negated left and top of the view, and halving
		// converts to pixels.
		mapLayer.setPosition(cameraX / 2, cameraY / 2);
		// Draw order: background, tiles, items, spikes, enemies or boss, helper, weapons and
		// player, then decor, so decor covers the player.
		fillBackground(graphics);
		mapLayer.paint(graphics);
		drawItems(graphics);
		drawSpikes(graphics);
		if (!bossActive) {
			// Enemies outside the view are neither drawn nor updated, so they stay still until the
			// camera reaches them; state 700 marks a removed body.
			for (int enemyIndex = 0; enemyIndex < enemies.length; enemyIndex++) {
				int enemyX = getEnemyField(enemyIndex, 1);
				int enemyY = getEnemyField(enemyIndex, 2);
				int enemyAction = getEnemyField(enemyIndex, 3);
				if ((enemyX + 32 > -cameraX)
						&& (enemyX < -cameraX + 260 + 5)
						&& (enemyY < -cameraY + 260)
						&& (enemyY + 16 > -cameraY)
						&& (enemyAction != 700)) {
					drawEnemySprite(graphics, enemyIndex);
					updateEnemy(enemyIndex);
				}
			}
			// Spears move and hit after the enemies that threw them have updated.
			drawProjectiles(graphics);
			if (helperActive) {
				updateHelper();
				drawHelper(graphics);
			}
		} else {
			updateBoss(graphics);
		}
		player.setFrame(animFrame);
		if (facing == 1) {
			player.setTransform(Sprite.TRANS_NONE);
			player.setPosition(
					(playerX + cameraX) / 2 - 1,
					(playerY + cameraY) / 2 - 128 / 16);
		} else {
			player.setTransform(Sprite.TRANS_MIRROR_ROT180);
			player.setPosition(
					(playerX + cameraX + 32) / 2 - player.getWidth() + 2,
					(playerY + cameraY) / 2 - 128 / 16);
		}

		// The shield (2) or bow (1) is drawn behind the body and the sword (0) in front.
		if (weaponMode == 0) {
			drawWeapon(graphics, 2);
		} else {
			drawWeapon(graphics, 1);
			if (!bossActive) {
				// In boss levels updateBoss moves the player's arrows instead.
				drawArrowList(graphics, arrows);
			}
		}
		player.paint(graphics);
		if (weaponMode == 0) {
			drawWeapon(graphics, 0);
		}
		drawDecor(graphics);
		int pickX;
		// The tile under the front foot decides exits and pickups.
		switch (getPlayerTile(true, true, 0, 0)) //look for exits and pickups under the player
		{
			case 17:
				//level exit
				if (level == 6) {
					setNextScreen(700);
					break;
				}
				// With a helper, both must stand on the exit and the helper must be alive; screen
				// 400 then advances the level.
				if (helperActive) {
					if ((getHelperTile(true, true, 0, 0) != 17 && getHelperTile(false, true, 0, 0) != 17) || (!isHelperActive())) {
						break;
					}
					setNextScreen(400);
					clearKeyState();
					break;
				}
				setNextScreen(400);
				break;
			case 36:
				pickX = facing == 1 ? 32 : 0;
				// The pickup is tested at the front foot; isHitTrigger counts it only once.
				if (isHitTrigger(playerX + pickX, playerY + 52)) {
					arrowCount += 3;
					if (arrowCount > 10) {
						arrowCount = 10;
					}
				}
				break;
			case 37:
				pickX = facing == 1 ? 32 : 0;
				if (isHitTrigger(playerX + pickX, playerY + 52)) {
					// Example: 4 health plus 2 is capped at 5, and the bar becomes (5+1)*19/6 =
					// 19.
					health += 2;
					if (health > 5) {
						health = 5;
					}
					healthBar = (health + 1) * 19 / 6;
				}
				break;
			default:
				break;
		}
		graphics.setColor(0);
		// The health bar is 19 pixels at the top left; the helper or boss bar at the top right is
		// anchored at its right end.
		graphics.fillRect(0, 5, 19, 3);
		graphics.setColor(0xff0000);
		graphics.fillRect(0, 5, healthBar, 3);
		graphics.setColor(0xffffff);
		graphics.drawRect(0, 5, 19, 3);
		if (helperActive) {
			graphics.setColor(0);
			// The right bar starts at x 111; with 12 pixels of health the red part fills 118 to
			// 129.
			graphics.fillRect(131 - 20, 5, 19, 3);
			graphics.setColor(0xff0000);
			graphics.fillRect(131 - 20 + (19 - helperHealthBar), 5, 19 - (19 - helperHealthBar), 3);
			graphics.setColor(0xffffff);
			graphics.drawRect(131 - 20, 5, 19, 3);
		} else if (bossActive) {
			graphics.setColor(0);
			graphics.fillRect(131 - 20, 5, 19, 3);
			graphics.setColor(0xff0000);
			graphics.fillRect(131 - 20 + (19 - bossState[15]), 5, 19 - (19 - bossState[15]), 3);
			graphics.setColor(0xffffff);
			graphics.drawRect(131 - 20, 5, 19, 3);
		}
		// The camera follows after drawing, so this frame was drawn with the previous camera.
		updateCameraX();
	}

	//draw the game without updating it, behind the game over box
	static void paintGame(Graphics graphics) {
		// Called by the game-over screen each frame; it draws the scene from the current values
		// without stepping the player, enemies or helper.
		updatePlayerSprite();
		stateGroup = playerState - playerState % 100;
		mapLayer.setPosition(cameraX / 2, cameraY / 2);
		fillBackground(graphics);
		mapLayer.paint(graphics);
		drawItems(graphics);
		int enemyX;
		int enemyY;
		int enemyAction;
		if (!bossActive) {
			for (int enemyIndex = 0; enemyIndex < enemies.length; enemyIndex++) {
				enemyX = getEnemyField(enemyIndex, 1);
				enemyY = getEnemyField(enemyIndex, 2);
				enemyAction = getEnemyField(enemyIndex, 3);
				if ((enemyX + 32 > -cameraX)
						&& (enemyX < -cameraX + 260 + 5)
						&& (enemyY < -cameraY + 260)
						&& (enemyY + 16 > -cameraY)
						&& (enemyAction != 700)) {
					drawEnemySprite(graphics, enemyIndex);
				}
			}
			if (helperActive) {
				drawHelper(graphics);
			}
		} else {
			int savedBossX = bossState[0];
			// The boss is forced idle unless dead, and its x is put back afterwards so the frozen
			// scene does not move it.
			if ((bossAction != 2000) && (bossAction != 1500)) {
				bossAction = 0;
			}
			updateBoss(graphics);
			bossState[0] = savedBossX;
		}
		player.setFrame(animFrame);
		if (facing == 1) {
			player.setTransform(Sprite.TRANS_NONE);
			player.setPosition(
					(playerX + cameraX) / 2,
					(playerY + cameraY) / 2 - 128 / 16);
		} else {
			player.setTransform(Sprite.TRANS_MIRROR_ROT180);
			player.setPosition(
					(playerX + cameraX + 32) / 2 - player.getWidth(),
					(playerY + cameraY) / 2 - 128 / 16);
		}

		if (weaponMode == 0) {
			drawWeapon(graphics, 2);
		} else {
			drawWeapon(graphics, 1);
			if (!bossActive) {
				drawArrowList(graphics, arrows);
			}
		}
		player.paint(graphics);
		if (weaponMode == 0) {
			drawWeapon(graphics, 0);
		}
		drawDecor(graphics);
		// The text effect is drawn on top here; drawGameFrame does not draw it.
		drawTextEffect(graphics);
	}

	//move and draw the player arrows against the enemies
	private static final boolean drawArrowList(Graphics graphics, int[][] arrowList) {
		// True when at least one arrow was drawn this frame.
		boolean arrowVisible = false;
		int arrowIndex = 0;
		while (arrowIndex < arrowList.length) {
			if (arrowList[arrowIndex][0] != 0) {
				arrowList[arrowIndex][1] += arrowList[arrowIndex][0] * 8;
				if ((arrowList[arrowIndex][1] > -1 * cameraX + 260 + 30)
						|| (arrowList[arrowIndex][1] < -1 * cameraX - 30)) {
					arrowList[arrowIndex][0] = 0;
				} else {
					int enemyIndex;
					if (arrowList[arrowIndex][0] == 1) {
						// Player arrows clip to 20 by 2 pixels, unlike the 21 by 1 boss arrows.
						graphics.setClip((cameraX + arrowList[arrowIndex][1]) / 2, (cameraY + arrowList[arrowIndex][2]) / 2 - 128 / 16, 20, 2);
						graphics.drawImage(arrowImage,
								(cameraX + arrowList[arrowIndex][1]) / 2,
								(cameraY + arrowList[arrowIndex][2]) / 2 - 128 / 16, Graphics.TOP | Graphics.LEFT);
						arrowVisible = true;
						enemyIndex = 0;
						while (enemyIndex < enemies.length) {
							int action = getEnemyField(enemyIndex, 3);
							int group = action / 100 * 100;
							// Bodies (600) are skipped; every living on-screen enemy the arrow
							// overlaps this frame is hit, as the loop goes on after the first.
							if (isEnemyOnScreen(enemyIndex)) {
								if ((group != 600) && (getEnemyField(enemyIndex, 2) < arrowList[arrowIndex][2] + 1) && (getEnemyField(enemyIndex, 2) + 48 > arrowList[arrowIndex][2]) && (getEnemyField(enemyIndex, 1) < arrowList[arrowIndex][1] + 30) && (getEnemyField(enemyIndex, 1) + 32 > arrowList[arrowIndex][1] + 30)) {
									setEnemyField(enemyIndex, 3, 400);
									setEnemyField(enemyIndex, 0, 0);
									arrowList[arrowIndex][0] = 0;
								}
							}
							enemyIndex++;
						}
						if ((getTileGrid(arrowList[arrowIndex][2] / 16, (arrowList[arrowIndex][1] + 30 - 10) / 16) & 0x80) != 0) {
							arrowList[arrowIndex][0] = 0;
						}
						// Arrows can hit the helper too.
						if (helperActive && isHelperActive()) {
							if ((helperY < arrowList[arrowIndex][2] + 1) && (helperY + 48 > arrowList[arrowIndex][2]) && (helperX < arrowList[arrowIndex][1] + 30) && (helperX + 24 > arrowList[arrowIndex][1] + 30)) {
								hitHelper();
								arrowList[arrowIndex][0] = 0;
							}
						}

					} else {
						graphics.setClip((cameraX + arrowList[arrowIndex][1]) / 2, (cameraY + arrowList[arrowIndex][2]) / 2 - 128 / 16, 20, 2);
						graphics.drawImage(arrowImage,
								(cameraX + arrowList[arrowIndex][1]) / 2,
								(cameraY + arrowList[arrowIndex][2]) / 2 - 128 / 16, Graphics.TOP | Graphics.LEFT);
						arrowVisible = true;
						enemyIndex = 0;
						while (enemyIndex < enemies.length) {
							int action = getEnemyField(enemyIndex, 3);
							int currentState = action / 100 * 100;
							if (isEnemyOnScreen(enemyIndex)) {
								if ((currentState != 600) && (getEnemyField(enemyIndex, 2) < arrowList[arrowIndex][2] + 1) && (getEnemyField(enemyIndex, 2) + 48 > arrowList[arrowIndex][2]) && (getEnemyField(enemyIndex, 1) < arrowList[arrowIndex][1]) && (getEnemyField(enemyIndex, 1) + 32 > arrowList[arrowIndex][1])) {
									setEnemyField(enemyIndex, 3, 400);
									setEnemyField(enemyIndex, 0, 0);
									arrowList[arrowIndex][0] = 0;
								}
							}
							enemyIndex++;
						}
						if ((getTileGrid(arrowList[arrowIndex][2] / 16, (arrowList[arrowIndex][1] + 10) / 16) & 0x80) != 0) {
							arrowList[arrowIndex][0] = 0;
						}

						if (helperActive && isHelperActive()) {
							if ((helperY < arrowList[arrowIndex][2] + 1) && (helperY + 48 > arrowList[arrowIndex][2]) && (helperX < arrowList[arrowIndex][1]) && (helperX + 24 > arrowList[arrowIndex][1])) {
								hitHelper();
								arrowList[arrowIndex][0] = 0;
							}
						}

					}
				}
			}
			arrowIndex++;
		}
		graphics.setClip(0, 0, 260, 260);
		return arrowVisible;
	}

	//map number keys and device keys to one code
	private static int mapKeyCode(int keyCode) {
		// Number keys share codes with the device keys; 0 gives 8 and unknown keys 9, which the
		// game handlers ignore.
		switch (keyCode) {
			//right
			case -62:
			case Canvas.KEY_NUM6:
				return -62;
			//left
			case -61:
			case Canvas.KEY_NUM4:
				return -61;
			//down
			case -60:
			case Canvas.KEY_NUM8:
				return -60;
			//up
			case -59:
			case Canvas.KEY_NUM2:
				return -59;
			//fire
			case -26:
			case Canvas.KEY_NUM5:
				return -26;
			// -4 and -1 keep their codes: handleGameKeyPressed treats -4 as the weapon switch and
			// -1 as pause.
			case -4:
				return -4;
			case -1:
				return -1;
			case Canvas.KEY_POUND:
				return Canvas.KEY_POUND;
			case Canvas.KEY_NUM0:
				return 8;
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3:
				return keyCode;
			default:
				return 9;
		}
	}

	private final void handleGameKeyPressed(int keyCode) {
		// -62 right, -61 left, -60 down, -59 up, -26 fire; each key works only in the listed
		// player groups.
		int currentStateGroup = playerState - playerState % 100;
		switch (mapKeyCode(keyCode)) {
			case -62:
				if (currentStateGroup == 0) {
					if (facing == 1) {
						playerState = 100;
						return;
					}
					// Phase 20, or 10 for left, turns around before walking.
					playerState = 20;
					return;
				}
				// On a ladder hold, right turns to face right, or jumps off when already facing
				// right.
				if (currentStateGroup == 1300 && tileIsLadder(getPlayerTile(true, true, 0, 0))) {
					if (facing != 1) {
						facing = 1;
						switch (playerState % 100) {
							case 1:
								playerState = 1303;
								// Turning on the ladder swaps climb phases 1 and 3 and mirrors the
								// frame.
								animFrame = 2 - animFrame;
								return;
							case 3:
								playerState = 1301;
								animFrame = 2 - animFrame;
								break;
							default:
								break;
						}
						return;
					}
					playerState = 300;
					return;
				}
				// While falling the key only turns the player; the fall table then drifts the new
				// way.
				if (currentStateGroup == 500 && facing == -1) {
					facing *= -1;
					return;
				}
				break;
			case -61:
				if (currentStateGroup == 0) {
					if (facing == -1) {
						playerState = 100;
						return;
					}
					playerState = 10;
					return;
				}
				if (currentStateGroup == 1300 && tileIsLadder(getPlayerTile(true, true, 0, 0))) {
					if (facing != -1) {
						facing = -1;
						switch (playerState % 100) {
							case 1:
								playerState = 1303;
								animFrame = 2 - animFrame;
								return;
							case 3:
								playerState = 1301;
								animFrame = 2 - animFrame;
								break;
							default:
								break;
						}
						return;
					}
					playerState = 300;
					return;
				}
				if (currentStateGroup == 500 && facing == 1) {
					facing *= -1;
					return;
				}
				break;
			case -60:
				// Down while holding the ladder starts the descent at the same phase.
				if (currentStateGroup == 1300) {
					playerState = 800 + playerState % 100;
					return;
				}
				// Standing or walking on a ladder cell other than 32 starts a descent snapped to
				// the ladder column.
				if (tileIsLadder(getPlayerTile(true, true, 0, 0)) && (playerState == 0 || playerState == 100) && getPlayerTile(true, true, 0, 0) != 32) {
					playerState = 800;
					animFrame = 0;
					alignPlayerToTile();
					return;
				}
				// Standing on a floor, down crouches.
				if (currentStateGroup == 0 && tryMove(2, 0, 0)) {
					playerState = 200;
					return;
				}
				break;
			case -59:
				// Up on a type 32 cell starts a climb from standing or walking.
				if (getPlayerTile(true, true, 0, 0) == 32 && (currentStateGroup == 100 || currentStateGroup == 0)) {
					playerState = 700;
					alignPlayerToTile();
					return;
				}
				if (currentStateGroup != 100 && currentStateGroup != 0) {
					if (currentStateGroup == 1300) {
						playerState = 700 + playerState % 100;
						return;
					}
					// In a jump, up grabs the ladder only when both the front and the back foot
					// cells are ladder.
					if ((currentStateGroup != 300 && currentStateGroup != 400) || !tileIsLadder(getPlayerTile(false, true, 0, 0)) || !tileIsLadder(getPlayerTile(true, true, 0, 0))) {
						break;
					}
					playerState = 1300;
					animFrame = 0;
					alignPlayerToTile();
					return;
				}
				// Up while standing or walking jumps.
				playerState = 300;
				animFrame = 0;
				return;
			case -26:
				if (weaponMode == 0) {
					if (currentStateGroup != 100 && currentStateGroup != 0) {
						break;
					}
					// Two timestamps allow a quick second attack; after that both must be more
					// than 7 ticks old.
					if (Math.abs(tick - lastTickA) > 7) {
						lastTickA = tick;
						playerState = 1200;
						return;
					}
					if (Math.abs(tick - lastTickB) > 7) {
						lastTickA = tick;
						lastTickB = tick;
						playerState = 1200;
						return;
					}
					break;
				}
				// A shot needs the next ring slot free, so at most five arrows fly.
				if ((currentStateGroup != 100 && currentStateGroup != 0) || arrows[arrowCursor][0] != 0) {
					break;
				}
				if (Math.abs(tick - lastTickA) > 7) {
					lastTickA = tick;
					playerState = 1100;
					return;
				}
				if (Math.abs(tick - lastTickB) > 7) {
					lastTickA = tick;
					lastTickB = tick;
					playerState = 1100;
					return;
				}
				break;
			case -4:
				//switch between sword and bow
				weaponMode = (weaponMode + 1) % 2;
				// Switching to the bow clears arrows still flying.
				if (weaponMode == 1) {
					for (int arrowIndex = 0; arrowIndex < arrows.length; arrowIndex++) {
						arrows[arrowIndex][0] = 0;
					}
				}
				break;
			case -1:
				//pause menu
				state = 100;
				menu.setMode(1);
				clearKeyState();
				return;
			case Canvas.KEY_POUND:
				// The shield works only with the sword.
				if ((currentStateGroup != 0 && currentStateGroup != 100) || weaponMode != 0) {
					break;
				}
				playerState = 900;
				return;
			case Canvas.KEY_NUM1:
				// Keys 1 and 3 jump diagonally left or right, also from a ladder hold.
				if (currentStateGroup != 100 && currentStateGroup != 0 && currentStateGroup != 1300) {
					break;
				}
				facing = -1;
				playerState = 300;
				animFrame = 0;
				return;
			case Canvas.KEY_NUM3:
				if (currentStateGroup != 100 && currentStateGroup != 0 && currentStateGroup != 1300) {
					break;
				}
				facing = 1;
				playerState = 300;
				animFrame = 0;
				return;
			default:
				break;
		}
	}

	private final void handleGameKeyReleased(int keyCode) {
		int currentStateGroup = playerState - playerState % 100;
		int newState;
		switch (mapKeyCode(keyCode)) {
			case -62:
				// Releasing right or left stops a walk or an unfinished turn.
				if (currentStateGroup != 100 && (currentStateGroup != 0 || playerState % 100 != 20)) {
					return;
				}
				newState = 0;
				break;
			case -61:
				if (currentStateGroup != 100 && (currentStateGroup != 0 || playerState % 100 != 10)) {
					return;
				}
				newState = 0;
				break;
			case -60:
				if (currentStateGroup == 800) {
					// Releasing down or up on a ladder holds the current climb phase.
					newState = 1300 + playerState % 100;
					break;
				}
				if (currentStateGroup == 200) {
					// Releasing down stands up from the crouch.
					newState = 1700;
					break;
				}
				return;
			case -59:
				if (currentStateGroup == 700) {
					newState = 1300 + playerState % 100;
					break;
				}
				return;
			case -26:
				return;
			case Canvas.KEY_POUND:
				// Releasing # lowers the shield from its current phase.
				if (currentStateGroup == 900) {
					newState = 1600 + playerState % 100;
					break;
				}
				return;
			default:
				return;
		}
		playerState = newState;
	}

	//one step of the level loading
	private void loadResources(int stage) {
		// Stages run one per frame: 0-8 release the previous level, 9 picks the tile set, 10 reads
		// the map, 11 places the objects, 12-14 load weapons, colours and enemies. Higher stages
		// do nothing.
		if (stage == 0) {
			switch (level) {
				case 0:
				case 1:
				case 2:
				case 3:
					// Levels 4-5 and 8-11 use image set 1.
					imageSet = 0;
					break;
				case 4:
				case 5:
					imageSet = 1;
					break;
				case 6:
				case 7:
					imageSet = 0;
					break;
				case 8:
				case 9:
				case 10:
				case 11:
					imageSet = 1;
					break;
				default:
					break;
			}
			releaseBossResources();
			helperActive = false;
			bossActive = false;
			// -1 forces updatePlayerSprite to load a sheet into the new player sprite.
			spriteIndex = -1;
			return;
		}
		if (stage == 1) {
			System.gc();
			return;
		}
		if (stage == 2) {
			System.gc();
			helperPrefix = null;
			return;
		}
		if (stage == 3) {
			// Weapon sprites are released here and created again at stage 12.
			if (weaponSprites != null) {
				weaponSprites[0] = null;
				weaponSprites[1] = null;
				weaponSprites[2] = null;
				weaponSprites = null;
			}
			System.gc();
			return;
		}
		if (stage == 4) {
			helperSprite = null;
			System.gc();
			return;
		}
		if (stage == 5) {
			releaseDecorResources();
			return;
		}
		if (stage == 6) {
			arrowImage = null;
			System.gc();
			return;
		}
		if (stage == 7) {
			// Enemy and spike data are dropped; stage 11 rebuilds them from the new map.
			releaseEnemyResources();
			releaseSpikeResources();
			return;
		}
		if (stage == 8) {
			player = null;
			System.gc();
			return;
		}
		if (stage == 9) {
			//tile set and start direction of the level
			String newTilesetPath;
			switch (level) {
				case 4:
				case 5:
				case 7:
					startFacing = 1;
					newTilesetPath = "/block_shore.png";
					break;
				case 6:
					startFacing = -1;
					newTilesetPath = "/block_shore.png";
					break;
				case 8:
					startFacing = 1;
					newTilesetPath = "/block_troy.png";
					break;
				case 9:
				case 10:
				case 11:
					startFacing = -1;
					newTilesetPath = "/block_troy.png";
					break;
				default:
					startFacing = 1;
					newTilesetPath = "/block_sparta.png";
					break;
			}
			// Only the path is stored; the image itself is loaded at stage 10 together with the
			// map.
			if (!newTilesetPath.equals(tilesetPath)) {
				tilesetPath = newTilesetPath;
				return;
			}
		} else if (stage == 10) {
			try {
				// Reloads only when the level changed or for a bonus level; otherwise the previous
				// map and tileGrid stay.
				if ((loadedLevel != level) || bonusLevel) {
					DataInputStream in = null;

					if (!bonusLevel) {
						// The map resource holds the level blocks back to back in level order.
						InputStream resourceStream = MainScreen.instance.getClass().getResourceAsStream("/dat");
						in = new DataInputStream(resourceStream);

						//skip the maps of the earlier levels
						for (int l = 0; l < level; ++l) {
							// Each level block is a short for rows, a short for columns and
							// rows*cols shorts; the body is skipped by its byte count, two per
							// cell.
							mapRows = in.readShort();
							mapCols = in.readShort();
							// Level 2 skips two blocks: each reads a 4-byte header and skips
							// rows*cols*2 bytes.
							in.skipBytes(mapCols * mapRows * 2);
						}

					} else {
						// The bonus resource holds one level block, read without skipping.
						InputStream resourceStream = MainScreen.instance.getClass().getResourceAsStream("/dat1");
						in = new DataInputStream(resourceStream);
					}

					mapRows = in.readShort();
					mapCols = in.readShort();

					// Cells are 8 pixels on screen and 16 world units in the logic.
					mapLayer = new TiledLayer(mapCols, mapRows, loadImage(tilesetPath), 8, 8);
					System.gc();
					// initTileGrid must run before setTileGrid, since it sets tileGridWidth.
					initTileGrid(mapRows, mapCols);
					for (int cell = 0; cell < mapCols * mapRows; ++cell) {
						short cellValue = in.readShort();
						// The high byte of each cell is the layer's tile picture, the low byte the
						// type and collision byte for tileGrid.
						mapLayer.setCell(cell % mapCols, cell / mapCols, (cellValue >> 8) & 255);
						setTileGrid(cell / mapCols, cell % mapCols, cellValue & 255);
					}
					in.close();
					return;
				}
			} catch (Exception ex) {
				return;
			}
		} else if (stage == 11) {
			//read the objects of the map
			Vector enemies = new Vector();
			Vector decors = new Vector();
			Vector items = new Vector();
			Vector spikes = new Vector();
			try {
				// The player sprite starts on the defence sheet with 20 by 33 frames; the first
				// frame then loads the sheet for the real state.
				player = new Sprite(loadImage(imagePrefixes[imageSet]
						+ "_defans_damage.png"),
						20, 33);
			} catch (Exception ex) {
			}
			helperActive = false;
			bossActive = false;
			// Set when an exit marker (17) is found; without one the level starts a boss fight
			// instead of placing enemies.
			boolean isEnemies = false;
			for (int row = 0; row < mapRows; ++row) {
				for (int col = 0; col < mapCols; ++col) {
					Vector vector;
					int[] entry;
					// The low six bits of each cell pick the object to place; other types are
					// skipped.
					switch (getTileGrid(row, col) & 63) {
						case 1:
							// Enemy entries: x, y with the 48-tall body standing on the row, type
							// and lives.
							entry = new int[]{col * 16, (row + 1) * 16 - 48, 1, 1};
							vector = enemies;
							break;
						case 2:
							entry = new int[]{col * 16, (row + 1) * 16 - 48, 2, 2};
							vector = enemies;
							break;
						case 3:
							entry = new int[]{col * 16, (row + 1) * 16 - 48, 3, 2};
							vector = enemies;
							break;
						case 16:
							//player start
							health = 5;
							healthBar = (health + 1) * 19 / 6;
							facing = startFacing;
							playerX = col * 16;
							// Feet on the bottom of the start cell: row 3 gives y 64 - 52 = 12.
							playerY = (row + 1) * 16 - 52;
							fallStartY = -1000;
							continue;
						case 17:
							//level exit
							isEnemies = true;
							continue;
						// Markers 18 and 19 both start the helper; a later marker replaces an
						// earlier one.
						case 18:
						case 19:
							startHelper(col * 16, (row + 1) * 16 - 48);
							continue;
						case 20:
							bossActive = true;
							bossStartX = col * 16;
							bossStartY = (row + 1) * 16 - 52;
							continue;
						// Spike entries are x and y; decor and item entries are a picture index, x
						// and y.
						case 35:
							entry = new int[]{col * 16, row * 16};
							vector = spikes;
							break;
						case 36:
							entry = new int[]{36, col * 16, row * 16};
							vector = decors;
							break;
						case 37:
							entry = new int[]{37, col * 16, row * 16};
							vector = decors;
							break;
						case 40:
							entry = new int[]{40, col * 16, row * 16};
							vector = decors;
							break;
						case 41:
							entry = new int[]{41, col * 16, row * 16};
							vector = decors;
							break;
						case 49:
							// Type 49 becomes decor with index 5, which drawDecor skips; type 50
							// becomes an item with index 5, which drawItems skips.
							entry = new int[]{5, col * 16, row * 16};
							vector = decors;
							break;
						case 50:
							entry = new int[]{5, col * 16, row * 16};
							vector = items;
							break;
						case 53:
							entry = new int[]{0, col * 16, row * 16};
							vector = decors;
							break;
						case 54:
							entry = new int[]{1, col * 16, row * 16};
							vector = decors;
							break;
						case 55:
							entry = new int[]{2, col * 16, row * 16};
							vector = decors;
							break;
						case 56:
							entry = new int[]{3, col * 16, row * 16};
							vector = decors;
							break;
						case 57:
							entry = new int[]{4, col * 16, row * 16};
							vector = decors;
							break;
						case 58:
							entry = new int[]{0, col * 16, row * 16};
							vector = items;
							break;
						case 59:
							entry = new int[]{1, col * 16, row * 16};
							vector = items;
							break;
						case 60:
							entry = new int[]{2, col * 16, row * 16};
							vector = items;
							break;
						case 61:
							entry = new int[]{3, col * 16, row * 16};
							vector = items;
							break;
						case 62:
							entry = new int[]{4, col * 16, row * 16};
							vector = items;
							break;
						default:
							continue;
					}
					vector.addElement(entry);
				}
			}
			if (isEnemies) {
				initEnemies(enemies.size());
				for (int index = 0; index < enemies.size(); ++index) {
					int[] enemy = (int[]) enemies.elementAt(index);
					// The fields start as zeroed ints and are set one by one.
					setEnemyField(index, 1, enemy[0]);
					setEnemyField(index, 2, enemy[1]);
					setEnemyField(index, 5, enemy[2]);
					setEnemyField(index, 6, enemy[3]);
					setEnemyField(index, 3, 0);
					setEnemyField(index, 0, 0);
					// Every enemy starts idle and facing left.
					setEnemyField(index, 4, -1);
				}
			} else {
				//no exit: boss level
				startBossFight(bossStartX, bossStartY);
			}
			enemies.removeAllElements();
			// Decor loading also builds the trigger list for pickups 36 and 37.
			loadDecor(decors);
			loadItems(items);
			loadSpikes(spikes);
			System.gc();
			return;
		} else if (stage == 12) {
			// The index order matches getFrameData's weapon order: 0 sword, 1 bow, 2 shield.
			weaponSprites = new Sprite[3];
			weaponSprites[0] = new Sprite(loadImage("/Sword.png"), 15, 13);
			weaponSprites[1] = new Sprite(loadImage("/Bow.png"), 17, 17);
			weaponSprites[2] = new Sprite(loadImage("/Shield.png"), 12, 12);
			return;
		} else if (stage == 13) {
			// One background colour for levels 0 to 3, one for 4 to 7 and one for the rest.
			switch (level) {
				case 0:
				case 1:
				case 2:
				case 3:
					backgroundColor = 7168849;
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					backgroundColor = 4752605;
					break;
				default:
					backgroundColor = 2242644;
					break;
			}
			arrowImage = loadImage("/ok.png");
			facing = startFacing;
			// The scroll limit depends on whether stage 11 placed a helper.
			updateScrollLimits();
			// The camera snaps to the start position without easing.
			updateCamera();
			return;
		} else if (stage == 14) {
			// Level 9 starts with 5 - 9/4 = 3 arrows.
			arrowCount = 5 - level / 4;
			clearKeyState();
			fallStartY = -1000;
			playerState = 0;
			animFrame = 0;
			bonusLevel = false;
			// Enemy sprites load last; after this stage the level can run.
			loadEnemySprites();
		}
	}

	/**
	 * Called for each helper marker during the map scan.
	 */
	private static final void startHelper(int startX, int startY) {
		if (imageSet == 0) {
		}
		helperPrefix = "/helen";
		// The helper takes the facing held when its marker is read, which is the level's start
		// facing if the player's start cell came first.
		helperFacing = facing;
		helperLives = 3;
		helperX = startX;
		helperY = startY;
		helperSpriteIndex = -1;
		helperPendingHit = 0;
		helperActive = true;
		// 3 lives give a full 19-pixel bar.
		helperHealthBar = helperLives * 19 / 3;
		helperState = 0;
	}

	/**
	 * Like getPlayerTile on the 24-wide helper: head row y+2, foot row y+47, front edge x+18
	 * facing right and x+6 facing left.
	 */
	private static final int getHelperTile(boolean top, boolean middle, int offsetX, int offsetY) {
		int centerOffsetY = 2;
		if (middle) {
			centerOffsetY = 47;
		}
		if (top) {
			if (helperFacing == 1) {
				return getTileGrid((((helperY + centerOffsetY) + offsetY) / 16),
						(((helperX + 18) + offsetX) / 16)) & 63;
			} else {
				return getTileGrid((((helperY + centerOffsetY) + offsetY) / 16),
						(((helperX + 6) + offsetX) / 16)) & 63;
			}
		} else {
			if (helperFacing == 1) {
				return getTileGrid((((helperY + centerOffsetY) + offsetY) / 16),
						(((helperX + 6) + offsetX) / 16)) & 63;
			} else {
				return getTileGrid((((helperY + centerOffsetY) + offsetY) / 16),
						(((helperX + 18) + offsetX) / 16)) & 63;
			}
		}
	}

	//the helper follows the player
	private static final void updateHelper() {
		// Helper states: 0 idle, 100 walk, 200 climb up, 300 climb down, 400 wait on the ladder,
		// 500 hit, 600 dying, 700 body falling. A pending hit takes over any living state.
		int helperTimer = helperState % 100;
		int stateGroup = helperState - helperTimer;
		if (helperPendingHit != 0 && stateGroup != 500 && stateGroup != 600 && stateGroup != 700) {
			helperFrame = 0;
			helperState = 500;
			helperTimer = helperState % 100;
			stateGroup = helperState - helperTimer;
		}
		switch (stateGroup) {
			case 0:
				helperFrame = 0;
				// Feet are compared directly: the player is 52 tall and the helper 48, so equal
				// feet mean the same floor. The helper starts walking when more than 30 units
				// away.
				if (playerY + 52 == helperY + 48) {
					if (playerX + 4 > helperX && playerX + 4 - helperX > 30) {
						helperFacing = 1;
						helperState = 100;
						return;
					}
					if (playerX + 4 < helperX && helperX - playerX - 4 > 30) {
						helperFacing = -1;
						helperState = 100;
						return;
					}
					break;
				}
				// A climbing player pulls the helper toward the player's side.
				if (isClimbing()) {
					if (playerX + 4 > helperX) {
						helperFacing = 1;
						helperState = 100;
						return;
					}
					if (playerX + 4 < helperX) {
						helperFacing = -1;
						helperState = 100;
						return;
					}
				}
				break;
			case 100:
				// The helper and the player stand on the same floor.
				if (helperY + 48 == playerY + 52) {
					// Walks only while the player is well ahead and under 100 units away, and
					// while tryHelperMove finds floor under the next step.
					if (playerX - 24 > helperX + 24 && helperFacing == 1 && playerX - helperX < 100) {
						if (tryHelperMove(2, helperFacing * helperWalkTable[1][helperTimer], 1)) {
							helperFrame = helperWalkTable[0][helperTimer];
							helperX += helperFacing * helperWalkTable[1][helperTimer];
							if (helperState % 100 == helperWalkTable[0].length - 1) {
								helperState = 100;
								return;
							}
							helperState++;
							return;
						}
						helperState = 0;
						helperState = 0;
						return;
					}
					if (playerX + 32 + 20 < helperX && helperFacing == -1 && helperX - playerX < 100) {
						if (tryHelperMove(2, helperFacing * helperWalkTable[1][helperTimer], 1)) {
							helperFrame = helperWalkTable[0][helperTimer];
							helperX += helperFacing * helperWalkTable[1][helperTimer];
							if (helperState % 100 == helperWalkTable[0].length - 1) {
								helperState = 100;
								return;
							}
							helperState++;
							return;
						}
						helperState = 0;
						helperState = 0;
						return;
					}
					helperState = 0;
					helperState = 0;
					return;
				}
				if (helperY + 48 <= playerY + 52 && helperY + 48 >= playerY + 52) {
					helperFrame = 0;
					helperState = 0;
					return;
				}
				// On another floor the helper walks toward the player; blocked by a wall with
				// ladder cells at its feet it waits on the ladder (400), snapped to the column.
				if (helperFacing == 1) {
					if (playerX > helperX - 4) {
						if (!tryHelperMove(1, helperWalkTable[1][helperTimer], 0)) {
							helperX += helperWalkTable[1][helperTimer];
							helperFrame = helperWalkTable[0][helperTimer];
							if (helperState % 100 != helperWalkTable[0].length - 1) {
								helperState++;
								return;
							}
							helperState = 100;
							return;
						}
						if (isHelperTileClimbable(getHelperTile(true, true, 0, 0))
								&& isHelperTileClimbable(getHelperTile(false, true, 0, 0))) {
							helperState = 400;
							helperFrame = 0;
							initHelperPosition();
							return;
						}
						if (isHelperTileClimbable(getHelperTile(true, true, helperWalkTable[1][helperTimer], 0))
								&& isHelperTileClimbable(getHelperTile(false, true, helperWalkTable[1][helperTimer], 0))) {
							helperX += helperWalkTable[1][helperTimer];
							helperFrame = helperWalkTable[0][helperTimer];
							if (helperState % 100 != helperWalkTable[0].length - 1) {
								helperState++;
								return;
							}
							helperState = 100;
							return;
						}
						helperFrame = 0;
						helperState = 0;
						return;
					}
					if (isHelperTileClimbable(getHelperTile(true, true, 0, 0))
							&& isHelperTileClimbable(getHelperTile(false, true, 0, 0))) {
						helperState = 400;
						helperFrame = 0;
						initHelperPosition();
						return;
					}
					helperFacing = -1;
					helperFrame = 0;
					helperState = 0;
					return;
				}
				// The same walk to the left, checking only the front foot for a ladder.
				if (playerX + 4 < helperX) {
					if (!tryHelperMove(1, -helperWalkTable[1][helperState % 100], 0)) {
						helperX -= helperWalkTable[1][helperTimer];
						helperFrame = helperWalkTable[0][helperTimer];
						if (helperState % 100 != helperWalkTable[0].length - 1) {
							helperState++;
							return;
						}
						helperState = 100;
						return;
					}
					if (isHelperTileClimbable(getHelperTile(true, true, 0, 0))) {
						helperState = 400;
						helperFrame = 0;
						initHelperPosition();
						return;
					}
					if (isHelperTileClimbable(getHelperTile(true, true, -helperWalkTable[1][helperState % 100], 0))) {
						helperX -= helperWalkTable[1][helperTimer];
						helperFrame = helperWalkTable[0][helperTimer];
						if (helperState % 100 != helperWalkTable[0].length - 1) {
							helperState++;
							return;
						}
						helperState = 100;
						return;
					}
					helperFrame = 0;
					helperState = 0;
					return;
				}
				if (!isHelperTileClimbable(getHelperTile(true, true, 0, 0))
						&& !isHelperTileClimbable(getHelperTile(false, true, 0, 0))) {
					helperFacing = 1;
					helperFrame = 0;
					helperState = 0;
					return;
				}
				helperState = 400;
				helperFrame = 0;
				initHelperPosition();
				return;
			case 200:
				//climb up
				if (isClimbing()) {
					// A 34 cell 8 units below the helper's top marks the ladder top: the helper
					// steps off 8 units toward the player and snaps to the row.
					if (getHelperTile(true, false, 0, 8) == 34) {
						if (playerX > helperX) {
							helperFacing = 1;
							helperX += 8;
						} else {
							helperFacing = -1;
							helperX -= 8;
						}
						helperY = (helperY + 10 - helperDashTable[2][helperTimer]) / 16 * 16;
						helperState = 0;
						helperFrame = 0;
						return;
					}
					// It climbs while the player's feet are more than 2 units above the helper's
					// top.
					if (playerY + 52 + 2 < helperY) {
						helperFrame = helperDashTable[0][helperTimer];
						helperY -= helperDashTable[2][helperTimer];
						if (helperTimer != helperDashTable[0].length - 1) {
							helperState++;
							return;
						}
						helperState = 200;
						return;
					}
					// Otherwise it waits on the ladder, keeping its phase.
					helperState = 400 + helperTimer;
					return;
				}
				// While the player jumps, falls or is hurt, the helper keeps its state without
				// moving.
				if (!isAttacking() && !isWalking()) {
					break;
				}
				if (helperY + 48 > playerY + 52) {
					if (getHelperTile(true, false, 0, 8) == 34) {
						if (playerX > helperX) {
							helperFacing = 1;
							helperX += 8;
						} else {
							helperFacing = -1;
							helperX -= 8;
						}
						helperY = (helperY + 10 - helperDashTable[2][helperTimer]) / 16 * 16;
						helperState = 0;
						helperFrame = 0;
						return;
					}
					helperFrame = helperDashTable[0][helperTimer];
					helperY -= helperDashTable[2][helperTimer];
					if (helperTimer != helperDashTable[0].length - 1) {
						helperState++;
						return;
					}
					helperState = 200;
					return;
				}
				helperState = 400 + helperTimer;
				if (getHelperTile(true, false, 0, 8) == 34) {
					if (playerX > helperX) {
						helperFacing = 1;
						helperX += 8;
					} else {
						helperFacing = -1;
						helperX -= 8;
					}
					helperY = (helperY + 10 - helperDashTable[2][helperTimer]) / 16 * 16;
					helperState = 0;
					helperFrame = 0;
					return;
				}
				break;
			case 300:
				//climb down
				if (isClimbing()) {
					// Reaching a floor ends the descent.
					if (tryHelperMove(2, 0, helperDashTable[2][helperTimer])) {
						helperState = 0;
						helperFrame = 0;
						return;
					}
					if (playerY > helperY + 48 + 2) {
						helperFrame = helperDashTable[0][helperTimer];
						helperY += helperDashTable[2][helperTimer];
						if (helperState % 100 != helperDashTable[0].length - 1) {
							helperState++;
							return;
						}
						helperState = 300;
						return;
					}
					helperState = 400 + helperTimer;
					return;
				}
				if (!isWalking() && !isAttacking()) {
					helperState = 400 + helperTimer;
					return;
				}
				if (tryHelperMove(2, 0, helperDashTable[2][helperTimer])) {
					helperState = 0;
					helperFrame = 0;
					return;
				}
				helperFrame = helperDashTable[0][helperTimer];
				helperY += helperDashTable[2][helperTimer];
				if (helperState % 100 != helperDashTable[0].length - 1) {
					helperState++;
					return;
				}
				helperState = 300;
				return;
			case 400:
				//wait on the ladder
				if (isClimbing()) {
					// It climbs up when the player is higher and down when the player is below its
					// feet.
					if (playerY + 4 < helperY + 2) {
						helperState = 200 + helperTimer;
						return;
					}
					if (playerY + 2 > helperY + 48) {
						helperState = 300 + helperTimer;
						return;
					}
					break;
				}
				if (!isWalking() && !isAttacking()) {
					break;
				}
				// A player standing above sends the helper up, unless the next step reaches a 34
				// cell, where it steps off at once.
				if (playerY + 4 <= helperY) {
					helperState = 200 + helperTimer;
					if (getHelperTile(true, false, 0, -helperDashTable[2][helperTimer]) == 34) {
						if (playerX > helperX) {
							helperFacing = 1;
							helperX += 8;
						} else {
							helperFacing = -1;
							helperX -= 8;
						}
						helperY = (helperY + 2 - helperDashTable[2][helperTimer]) / 16 * 16;
						helperState = 0;
						helperFrame = 0;
						return;
					}
					break;
				}
				if (playerY + 52 > helperY + 48) {
					helperState = 300 + helperTimer;
					return;
				}
				break;
			case 500:
				//hit
				if (helperLives > 0) {
					helperFrame = helperIdleTable[0][helperTimer];
					if (helperTimer == helperIdleTable[0].length - 1) {
						// Goes back to the state saved in helperPendingHit and loses a life;
						// the bar drops, e.g. 2 lives left gives 3*19/4 = 14.
						helperState = helperPendingHit % 1000;
						helperPendingHit = 0;
						helperLives--;
						helperHealthBar = (helperLives + 1) * 19 / 4;
						return;
					}
					helperState++;
					return;
				}
				helperState = 600;
				helperFrame = 0;
				return;
			case 600:
				//dying
				helperHealthBar = 0;
				helperFrame = helperDieTable[0][helperTimer];
				if (helperTimer == helperDieTable[0].length - 1) {
					helperState = 700;
					return;
				}
				helperState++;
				return;
			case 700:
				//dead body falls, then game over
				if (tryHelperMove(2, 0, 8)) {
					// The helper's death ends the game as well.
					setNextScreen(500);
					return;
				}
				helperY += 8;
				break;
			default:
				break;
		}
	}

	/**
	 * False while dying or falling as a body.
	 */
	private static final boolean isHelperActive() {
		int currentAction;
		if (((currentAction = helperState - helperState % 100) != 600) && (currentAction != 700)) {
			return true;
		}
		return false;
	}

	private static final void hitHelper() {
		if (helperActive && helperPendingHit == 0) {
			// Stores the state to resume plus 1000, so even state 0 is nonzero; hits while one is
			// pending are ignored.
			helperPendingHit = 1000 + helperState;
		}
	}

	/**
	 * Switches to the MenuScreen runner: paint calls menu.runScreen in state 1000.
	 */
	private static void setNextScreen(int screen) {
		instance.menu.state = screen;
		state = 1000;
	}

	//one step of MenuScreen's loading screens; the last stage ends them with the story
	public final void loadLevelPart(int part) {
		//the in-game loading screen loads the second part of the level
		if (loadingStarted) {
			loadingStarted = false;
			// setPhase(1) makes the next stage 10 read the second map resource.
			setPhase(1);
		}
		loadResources(part);
		// Stage 14 is the last, so the menu moves on to screen 600.
		if (part == 14) {
			menu.state = 600;
		}
	}

	//phase 0 is the first map of the level, 1 its second part read from /dat1
	public static void setPhase(int phase) {
		// Any nonzero phase reads /dat1; loadResources stage 14 clears bonusLevel again.
		bonusLevel = phase != 0;
	}

	//the loaded level starts with its boss not beaten
	public static void loadLevel() {
		levelFinished = false;
	}

	//the player starts standing, with no key held
	public static void startLevel() {
		playerState = 0;
		animFrame = 0;
		clearKeyState();
	}

	//a short tone per sound id while the sound is on
	public final void handleSound(int id) {
		if (sound != 1) {
			return;
		}
		try {
			// Note 60 plus the id, 150 ms, volume 80; errors are ignored.
			Manager.playTone(60 + id, 150, 80);
		} catch (Exception ex) {
		}
	}

	//font 0 titles in bold; 1 body lines and 2 the contact line in plain, all small
	private static Font getMenuFont(int font) {
		return Font.getFont(Font.FACE_PROPORTIONAL, font == 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	//white text in a menu font, -1 keeps the current font
	public static void drawText(Graphics graphics, String text, int x, int y, int font, int anchor) {
		if (font != -1) {
			graphics.setFont(getMenuFont(font));
		}
		graphics.setColor(0xffffff);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Measures with the same fonts drawText uses, so layout matches what is drawn.
	 */
	public static int textWidth(String text, int font) {
		return getMenuFont(font).stringWidth(text);
	}

	//show the text for duration ms, cut to width around its anchor when width is positive
	public static void startTextEffect(String text, int x, int y, int width, int font, int duration, int anchor) {
		effectText = text;
		effectX = x;
		effectY = y;
		effectWidth = width;
		effectFont = font;
		effectAnchor = anchor;
		effectEnd = System.currentTimeMillis() + duration;
		textEffectOn = true;
	}

	public static void drawTextEffect(Graphics graphics) {
		// An expired effect switches itself off on its next draw.
		if (System.currentTimeMillis() > effectEnd) {
			textEffectOn = false;
		}
		if (!textEffectOn) {
			return;
		}
		// The clip starts at the anchor's left edge: centred text at x 65 with width 40 clips 45
		// to 84.
		if (effectWidth > 0) {
			int left = effectX;
			if ((effectAnchor & Graphics.HCENTER) != 0) {
				left -= effectWidth / 2;
			} else if ((effectAnchor & Graphics.RIGHT) != 0) {
				left -= effectWidth;
			}
			graphics.setClip(left, 0, effectWidth, 260);
		}
		drawText(graphics, effectText, effectX, effectY, effectFont, effectAnchor);
		graphics.setClip(0, 0, 260, 260);
	}

	/**
	 * The same three ladder types as tileIsLadder.
	 */
	private static final boolean isHelperTileClimbable(int tile) {
		if ((tile == 32) || (tile == 33) || (tile == 34)) {
			return true;
		}
		return false;
	}

	//snap the helper to the ladder with the player logic
	private static final void initHelperPosition() {
		// Reuses alignPlayerToTile by putting the helper in the player's variables. y - 4 lines up
		// the feet (52 against 48 tall), the helper lands 4 units right of the player box, and all
		// three player values are put back.
		int savedPlayerX = playerX;
		int savedPlayerY = playerY;
		int savedFacing = facing;
		playerX = helperX;
		playerY = helperY - 4;
		facing = helperFacing;
		alignPlayerToTile();
		helperX = playerX + 4;
		helperY = playerY + 4;
		helperFacing = facing;
		playerX = savedPlayerX;
		playerY = savedPlayerY;
		facing = savedFacing;
	}

	private static final void drawHelper(Graphics graphics) {
		// A new Sprite is loaded whenever the state group changes; groups 0-1 use image 0, 2-4
		// image 2 and 5-7 image 1.
		if (helperSpriteIndex != helperState / 100) {
			// All helper sheets use 15 by 30 frames.
			helperSprite = new Sprite(
					loadImage(helperPrefix + helperImageNames[helperAnimMap[helperState / 100]]),
					15, 30);
			helperSpriteIndex = helperState / 100;
		}
		helperSprite.setFrame(helperFrame);
		if (helperFacing == 1) {
			helperSprite.setTransform(Sprite.TRANS_NONE);
		} else {
			helperSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
		}
		helperSprite.setPosition((cameraX + helperX) / 2, (cameraY + helperY) / 2 - 128 / 16);
		helperSprite.paint(graphics);
	}

	private static final boolean tryHelperMove(int moveType, int moveX, int moveY) {
		switch (moveType) {
			default:
				break;
			case 1:
				// Moving right tests the column after the one the new x falls in; moving left
				// tests that column itself.
				if (moveX > 0) {
					// Same contract as tryMove, on the 24 by 48 helper box, with isTileBlocked
					// treating floor and wall bits alike.
					if (!(isTileBlocked(((helperY + moveY) + 48 - 1) / 16, ((helperX + moveX) / 16 + 1)) != 1)
							|| !(isTileBlocked((helperY + moveY + 48 - 16 - 1) / 16, ((helperX + moveX) / 16 + 1)) != 1)
							|| !(isTileBlocked((helperY + moveY + 48 - 32 - 1) / 16, ((helperX + moveX) / 16 + 1)) != 1)) {
						return true;
					}
				} else if (!(isTileBlocked((helperY + moveY + 48 - 1) / 16, ((helperX + moveX) / 16)) != 1)
						|| !(isTileBlocked((helperY + moveY + 48 - 16 - 1) / 16, ((helperX + moveX) / 16)) != 1)
						|| !(isTileBlocked((helperY + moveY + 48 - 32 - 1) / 16, ((helperX + moveX) / 16)) != 1)) {
					return true;
				}
				break;
			case 2:
				// Moving down tests three points across the foot; a hit puts the feet on the tile
				// top, as in tryMove.
				if (moveY > 0) {
					if (!(isTileBlocked((helperY + moveY + 48) / 16, (helperX + moveX + 4) / 16) != 1)
							|| !(isTileBlocked((helperY + moveY + 48) / 16, (helperX + moveX + 20 - 8) / 16) != 1)
							|| !(isTileBlocked(((helperY + moveY) + 48) / 16, ((helperX + moveX + 20) / 16)) != 1)) {
						helperY = (helperY + moveY + 48) / 16 * 16 - 48;
						return true;
					}
				} else if (moveY < 0) {
					// Moving up tests two points near the head; a hit moves the top to the start
					// of the next row.
					if (isTileBlocked((helperY + moveY + 2) / 16, (helperX + moveX + 10) / 16) == 1 || isTileBlocked((helperY + moveY + 2) / 16, (helperX + moveX + 10 + 4) / 16) == 1) {
						helperY = (helperY + moveY + 1) / 16 * 16 + 16;
						return true;
					}
				} else if (!(isTileBlocked((helperY + moveY + 48) / 16, (helperX + moveX + 4) / 16) != 1)
						|| !(isTileBlocked((helperY + moveY + 48) / 16, (helperX + moveX + 12) / 16) != 1)
						|| !(isTileBlocked((helperY + moveY + 48) / 16, (helperX + moveX + 20) / 16) != 1)) {
					helperY = (helperY + moveY + 48) / 16 * 16 - 48;
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * triggerObjects stays; loadDecor replaces it for the next level.
	 */
	private static void releaseDecorResources() {
		decorImage = null;
		itemObjects = null;
		decorObjects = null;
		System.gc();
	}

	//collect a pickup at x, y once
	private static final boolean isHitTrigger(int x, int y) {
		int currentTrigger = 0;
		// Example: a pickup at x 160, y 96 is hit by a front foot at x 170, y 110 (160 < 170 < 176
		// and 96 < 110 < 122).
		while (currentTrigger < triggerObjects.length) {
			// Hit when x, y lies in the 16-wide cell or up to 10 below it. Type 99 makes it count
			// once, and since the arrays are shared with decorObjects, drawDecor then draws it
			// through its default branch.
			if ((triggerObjects[currentTrigger][1] < x) && (triggerObjects[currentTrigger][1] + 16 > x) && (triggerObjects[currentTrigger][2] < y) && (triggerObjects[currentTrigger][2] + 16 + 10 > y)) {
				if (triggerObjects[currentTrigger][0] != 99) {
					triggerObjects[currentTrigger][0] = 99;
					return true;
				}
				return false;
			}
			currentTrigger++;
		}
		return false;
	}

	/**
	 * The decor entries are the same arrays the map scan built; pickups 36 and 37 are also listed
	 * in triggerObjects.
	 */
	private static void loadDecor(Vector event) {
		// One image holds all decor and item pictures; the picture index times 16 world units (8
		// pixels) picks its column.
		decorImage = loadImage("/dekoratif.png");
		decorObjects = new int[event.size()][];
		Vector triggers = new Vector();
		for (int index = 0; index < event.size(); index++) {
			decorObjects[index] = (int[]) event.elementAt(index);
			if ((decorObjects[index][0] == 36) || (decorObjects[index][0] == 37)) {
				triggers.addElement((decorObjects[index]));
			}
		}
		triggerObjects = new int[triggers.size()][];
		for (int index = 0; index < triggers.size(); index++) {
			triggerObjects[index] = (int[]) triggers.elementAt(index);
		}
	}

	/**
	 * Items keep the map's order; drawItems only draws them.
	 */
	private static void loadItems(Vector item) {
		itemObjects = new int[item.size()][];
		for (int index = 0; index < item.size(); index++) {
			itemObjects[index] = (int[]) item.elementAt(index);
		}
	}

	private static final void drawDecor(Graphics graphics) {
		for (int index = 0; index < decorObjects.length; index++) {
			if
			(

					(decorObjects[index][1] + 32 > -cameraX)
							&& (decorObjects[index][1] < -cameraX + 260 + 5)
							&& (decorObjects[index][2] < -cameraY + 260)
							&& (decorObjects[index][2] + 16 > -cameraY)
			) {
				// Types 36 and 37 take 6 by 6 pictures 56 pixels into the image (112 world units);
				// 37 comes from 8 pixels lower in the image.
				switch (decorObjects[index][0]) {
					case 5:
						break;
					case 36:
						graphics.setClip(
								(cameraX + decorObjects[index][1]) / 2,
								(cameraY + decorObjects[index][2]) / 2,
								6, 6);

						graphics.drawImage(decorImage,
								(cameraX + decorObjects[index][1] - 112) / 2,
								(cameraY + decorObjects[index][2]) / 2, Graphics.TOP | Graphics.LEFT);

						// (tick+1)%5-2 runs -2, -1, 0, 1, 2 and sums to zero over five frames, so
						// the pickup bobs; its stored y moves too, and isHitTrigger tests that y.
						decorObjects[index][2] += (tick + 1) % 5 - 2;
						break;
					case 37:
						graphics.setClip(
								(cameraX + decorObjects[index][1]) / 2,
								(cameraY + decorObjects[index][2]) / 2,
								6, 6);
						graphics.drawImage(decorImage,
								(cameraX + decorObjects[index][1] - 112) / 2,
								(cameraY + decorObjects[index][2] - 16) / 2, Graphics.TOP | Graphics.LEFT);
						// 2 - tick%5 runs 2, 1, 0, -1, -2, the reverse bob.
						decorObjects[index][2] += 2 - tick % 5;
						break;
					// Types 40 and 41 take a 16 by 8 picture 40 pixels in; 40 shows the lower
					// half, because its image is drawn 8 pixels higher.
					case 40:
						graphics.setClip(
								(cameraX + decorObjects[index][1]) / 2,
								(cameraY + decorObjects[index][2]) / 2,
								16, 8);
						graphics.drawImage(decorImage,
								(cameraX + decorObjects[index][1] - 80) / 2,
								(cameraY + decorObjects[index][2] - 16) / 2, Graphics.TOP | Graphics.LEFT);
						break;
					case 41:
						graphics.setClip(
								(cameraX + decorObjects[index][1]) / 2,
								(cameraY + decorObjects[index][2]) / 2,
								16, 8);
						graphics.drawImage(decorImage,
								(cameraX + decorObjects[index][1] - 80) / 2,
								(cameraY + decorObjects[index][2]) / 2, Graphics.TOP | Graphics.LEFT);
						break;
					// Other indexes show an 8 by 16 column at index times 8 pixels.
					default:
						graphics.setClip(
								(cameraX + decorObjects[index][1]) / 2,
								(cameraY + decorObjects[index][2]) / 2,
								8, 16);
						graphics.drawImage(decorImage,
								(cameraX + decorObjects[index][1]
										- decorObjects[index][0] * 16)
										/ 2,
								(cameraY + decorObjects[index][2]) / 2, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		graphics.setClip(0, 0, 260, 260);
	}

	/**
	 * Items are drawn under enemies and player, 2 pixels lower than decor; index 5 is not drawn.
	 */
	private static final void drawItems(Graphics graphics) {
		for (int index = 0; index < itemObjects.length; index++) {
			if
			(

					(itemObjects[index][1] + 32 > -cameraX)
							&& (itemObjects[index][1] < -cameraX + 260 + 5)
							&& (itemObjects[index][2] < -cameraY + 260)
							&& (itemObjects[index][2] + 16 > -cameraY)
			) {
				if (itemObjects[index][0] != 5) {
					graphics.setClip((cameraX + itemObjects[index][1]) / 2,
							(cameraY + itemObjects[index][2] + 4) / 2, 8, 16);
					graphics.drawImage(decorImage,
							(cameraX + itemObjects[index][1] - itemObjects[index][0] * 16) / 2,
							(cameraY + itemObjects[index][2] + 4) / 2, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		graphics.setClip(0, 0, 260, 260);
	}

	private static void loadSpikes(Vector spikes) {
		String decorImgPath;
		int offsetY;
		// No spikes gives an empty array, so drawSpikes loops zero times and no trap image is
		// loaded.
		if (spikes.size() == 0) {
			spikeObjects = new int[0][];
			return;
		}
		spikeObjects = new int[spikes.size()][];
		// Levels 4 to 6 use the large 32-unit trap, other levels the 16-unit one.
		switch (level) {
			case 4:
			case 5:
			case 6:
				decorImgPath = "/tuzak_shore.png";
				spikeWidth = 32;
				spikeHeight = 32;
				spikeDepth = 7;
				offsetY = 12;
				break;
			default:
				decorImgPath = "/tuzak_sparta.png";
				spikeWidth = 16;
				spikeHeight = 16;
				spikeDepth = 1;
				offsetY = 0;
				break;
		}
		spikeOffset = offsetY;
		spikeImage = loadImage(decorImgPath);
		for (int index = 0; index < spikeObjects.length; index++) {
			spikeObjects[index] = (int[]) spikes.elementAt(index);
			// Tall traps are raised so their bottom stays on the marker's row: a 32-high trap
			// moves 16 up.
			spikeObjects[index][1] -= spikeHeight - 16;
		}
		spikeCursor = 0;
	}

	private static void releaseSpikeResources() {
		spikeImage = null;
		spikeObjects = null;
		System.gc();
	}

	/**
	 * Draws and tests each visible trap in turn, advancing the shared frame cursor per drawn trap.
	 */
	private static final void drawSpikes(Graphics graphics) {
		for (int i = 0; i < spikeObjects.length; i++) {
			int spikeX = spikeObjects[i][0];
			int spikeY = spikeObjects[i][1];
			if (spikeX + 32 > -cameraX && spikeX < -cameraX + 260 + 5 && spikeY < -cameraY + 260 && spikeY + 16 > -cameraY) {
				// The clip is one trap picture; the image is shifted left by frame times width to
				// show that frame.
				graphics.setClip((spikeX + cameraX) / 2, (spikeY + cameraY) / 2, spikeWidth / 2, spikeHeight / 2);
				// spikeCursor steps once per drawn spike, not per frame, so several visible spikes
				// run through spikeFrames faster and out of step.
				int currentSpike = spikeFrames[spikeCursor++ % spikeFrames.length];
				graphics.drawImage(spikeImage, (cameraX + spikeX - currentSpike * spikeWidth) / 2, (cameraY + spikeY) / 2, Graphics.TOP | Graphics.LEFT);
				int actionCode;
				// Only frames 4 and 5 hurt. The spike top is (6 - frame)*depth - 3 below y: with
				// depth 7, frame 5 gives 4 and frame 4 gives 11. Players already hurt, dying or
				// dead are skipped, and the player is put beside the trap on the nearer side.
				if (currentSpike > 3 && playerX + 32 > spikeX && playerX < spikeX + spikeWidth - spikeOffset && playerY + 52 > spikeY + (6 - currentSpike) * spikeDepth - 3 && playerY < spikeY + spikeHeight
						&& (actionCode = playerState - playerState % 100) != 1000 && actionCode != 1400 && actionCode != 2000 && actionCode != 1900 && actionCode != 1500) {
					playerState = 1000;
					// Right of the trap's middle minus 6, the player goes to the trap's right
					// edge; otherwise 32 units left of the trap.
					if (playerX > spikeX + spikeWidth / 2 - 6) {
						playerX = spikeX + spikeWidth - spikeOffset;
					} else {
						playerX = spikeX - 32;
					}
				}
			}
		}
		graphics.setClip(0, 0, 260, 260);
	}

	/**
	 * One byte per cell, four cells per int, in row order with tileGridWidth columns. The +1
	 * covers a remainder: 30 rows by 41 columns is 1230 cells, 307 ints plus one.
	 */
	private static final void initTileGrid(int rows, int cols) {
		tileGrid = new int[rows * cols / 4 + 1];
		tileGridWidth = cols;
	}

	/**
	 * Writes one cell's byte into the packed tileGrid; the loader calls it once per map cell.
	 */
	private static final void setTileGrid(int row, int col, int value) {
		// Cell 85 (width 40, row 2, column 5) lives in int 21 at shift 8. Rows and columns are not
		// checked, so callers must keep them inside the map.
		int cell = tileGridWidth * row + col;
		// Setting the byte to all ones and then subtracting the same mask zeroes just that byte
		// and leaves the other three cells alone; value must be 0..255 or it overwrites a
		// neighbour.
		tileGrid[cell / 4] |= 255 << (cell % 4) * 8;
		tileGrid[cell / 4] -= 255 << (cell % 4) * 8;
		tileGrid[cell / 4] |= value << (cell % 4) * 8;
	}

	/**
	 * Shifting the int right and masking 255 returns the byte unsigned; cell 3 of an int reads
	 * bits 24 to 31.
	 */
	private static final int getTileGrid(int row, int col) {
		int cell = tileGridWidth * row + col;
		// The low six bits are the tile type, read with & 63; bit 64 is tested by the floor and
		// ceiling checks and bit 128 by the wall checks.
		return tileGrid[cell / 4] >> (cell % 4) * 8 & 255;
	}

	private void updateMainMenu(Graphics graphics) {
		// keys & 4 is LEFT and keys & 32 RIGHT, matching the < item > layout; FIRE (256) or 512
		// selects.
		int keys = consumeKeysPressed();
		clearKeyState();
		if (keys != 0) {
			if ((keys & 4) != 0) {
				// Java's % keeps the sign, so 0 - 1 gives -1, which is wrapped to the last item
				// below. With licenseStatus 1 the main menu skips the item second from the end.
				menuIndex = (menuIndex - 1) % currentMenu.length;
				if (licenseStatus == 1 && menuType == 0) {
					if (menuIndex == currentMenu.length - 2) {
						menuIndex = currentMenu.length - 3;
					}
				}
				if (menuIndex < 0) {
					menuIndex = currentMenu.length - 1;
				}

			} else if ((keys & 32) != 0) {
				menuIndex = (menuIndex + 1) % currentMenu.length;
				if (licenseStatus == 1 && menuType == 0) {
					if (menuIndex == currentMenu.length - 2) {
						menuIndex = currentMenu.length - 1;
					}
				}
			} else if ((keys & 256) != 0 || (keys & 512) != 0) {
				// Main menu indexes follow mainMenuItems.
				if (menuType == 0) {

					switch (menuIndex) {
						case 0: {
							// New Game goes to the screen runner with nextScreen 100, the level
							// list.
							state = 1000;
							nextScreen = 100;
							return;
						}
						case 1: {
							// The store value is flipped; an empty store counts as on and becomes
							// "0".
							if (readRecord("SOUND").compareTo("0") == 0) {
								saveRecord("SOUND", "1");
							} else {
								saveRecord("SOUND", "0");
							}

						}
						break;
						case 2: {
							// An empty vibration store counts as off and becomes "1".
							if (readRecord("titresim").compareTo("1") != 0) {
								saveRecord("titresim", "1");
							} else {
								saveRecord("titresim", "0");
							}

						}
						break;
						case 3: {
							backgroundImage = null;
							System.gc();
							openScreen(202);
						}
						return;

						case 4: {
							backgroundImage = null;
							System.gc();
							openScreen(203);
							return;
						}

						case 5: {
							backgroundImage = null;
							System.gc();
							openScreen(204);
							return;
						}
						case 6: {

							midlet.exitApp();
							return;
						}
					}
				} else if (menuType == 1) {

					switch (menuIndex) {

						case 0: {
							backgroundImage = null;
							System.gc();
							// Continue resumes play through state 1200.
							state = 1200;
							return;
						}
						case 1: {

							if (readRecord("SOUND").compareTo("0") == 0) {
								saveRecord("SOUND", "1");
							} else {
								saveRecord("SOUND", "0");
							}

						}
						break;

						case 2: {

							if (readRecord("titresim").compareTo("1") != 0) {

								saveRecord("titresim", "1");
							} else {
								saveRecord("titresim", "0");
							}
						}
						break;
						case 3: {
							// Main Menu goes through state 1600, which resets the game.
							state = 1600;
							return;
						}
						case 4: {

							midlet.exitApp();
							return;
						}

					}

				}
			}

		}
		graphics.setColor(0x000000);
		// The main menu draws its background picture; the pause menu a black strip at the bottom.
		if (menuType == 0) {
			graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.fillRect(0, 130 - 15, 130, 15);
			graphics.setColor(0xffffff);
			graphics.drawRect(-1, 130 - 15, 130 + 2, 15 + 1);
		}

		graphics.setColor(0xffffff);
		String cmd = currentMenu[menuIndex];

		// Sound and Vibration show their stored setting instead of the item text.
		if (currentMenu[menuIndex].equals("Sound")) {

			cmd = readRecord("SOUND").compareTo("0") == 0 ? "Sound Off" : "Sound On";

		} else if (currentMenu[menuIndex].equals("Vibration")) {
			cmd = readRecord("titresim").compareTo("1") == 0 ? "Vibration On" : "Vibration Off";

		}
		String s = "< " + cmd + " >";

		graphics.setColor(0xffffff);
		graphics.drawString(s, 130 / 2, 130 - 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	private void drawSubMenu(Graphics graphics) {

		// n is the last page index: 11 lines at 5 per page give 2, 10 lines give 1.
		int n = textLines.length / linesPerPage;
		if (textLines.length % linesPerPage == 0) {
			n--;
		}
		int keys = consumeKeysPressed();
		clearKeyState();
		if (keys != 0) {
			if ((keys & 4) != 0) {
				pageIndex--;
				if (pageIndex < 0) {
					pageIndex = 0;
				}
			} else if ((keys & 32) != 0) {
				pageIndex++;
				if (pageIndex > n) {
					pageIndex = n;
				}

			} else if ((keys & 256) != 0 || (keys & 512) != 0) {

				// Select leaves any of the three text screens for the main menu through state
				// 1300.
				switch (subScreenId) {
					case 204:
					case 203:
					case 202: {
						state = 1300;
						return;
					}
				}

			}

		}

		int displayLines;
		// The last page shows the remainder; a lone page shows at most linesPerPage lines.
		if (pageIndex == n) {
			displayLines = textLines.length - pageIndex * linesPerPage;
			if (pageIndex == 0) {
				displayLines = textLines.length < linesPerPage ? textLines.length : linesPerPage;
			}
		} else {
			displayLines = linesPerPage;
		}

		String title = "";
		switch (subScreenId) {

			case 202: {
				title = "Controls";
				break;
			}
			case 203: {
				title = "About";
				break;
			}
			case 204: {
				title = "Get New Games";
				break;
			}
			default:
		}
		fillMenuBackground(graphics);
		graphics.setColor(0xffffff);
		graphics.drawString(title, 130 / 2, 20, Graphics.TOP | Graphics.HCENTER);
		for (int i = pageIndex * linesPerPage; i < pageIndex * linesPerPage
				+ displayLines; i++) {
			// Lines start 33 pixels down, 13 apart.
			graphics.drawString(textLines[i], 130 / 2, 33 + 13
					* (i - pageIndex * linesPerPage), Graphics.TOP | Graphics.HCENTER);
		}

		String s = "";
		s += pageIndex > 0 ? "<" : " ";
		s += pageIndex < n ? ">" : " ";
		graphics.drawString(s, 130 / 2, 130 - 6, Graphics.BOTTOM | Graphics.HCENTER);

		graphics.drawString("Main Menu", 4, 130 - 6, Graphics.BOTTOM
				| Graphics.LEFT);

	}

	private void openScreen(int screenType) {
		backgroundImage = null;
		System.gc();
		lineHeight = 13;
		state = 200;

		subScreenId = screenType;
		pageIndex = 0;
		linesPerPage = (130 - topOffset - 20) / lineHeight;
		linesPerPage = 5;

		switch (subScreenId) {
			// Case 201 shows the stored score record under a fixed heading.
			case 201: {
				textLines = new String[]{
						"\u015eU ANAK\u0130 SKOR:", "", readRecord("score")
				};
				topOffset = 25;
				break;
			}
			case 202: {

				textLines = getTextLines(0);
				topOffset = 25;
				break;
			}

			case 203: {
				String[] txt = getTextLines(100);

				Vector v = new Vector();
				for (int i = 0; i < txt.length; i++) {
					v.addElement(txt[i]);

				}
				// The about text is padded with empty lines to full pages: 9 lines at 5 per page
				// become 10.
				int n = txt.length / linesPerPage;

				//fill the last page with empty lines
				while (v.size() < (n + 1) * linesPerPage) {
					v.addElement("");
				}
				textLines = new String[v.size()];

				v.copyInto(textLines);

				break;
			}
			case 204: {
				topOffset = 50;
				// Only licenseStatus 2 may open this screen; any other value destroys the
				// application.
				if (licenseStatus != 2) {
					midlet.destroyApp(true);
					return;
				}
				String games = "";

				Vector properties = new Vector();
				String appProp;
				int number = 1;
				// Properties numbered from 1 are read until the first missing number.
				while ((appProp = midlet
						.getAppProperty("OYUN-" + number)) != null) {
					games += appProp;
					properties.addElement(appProp);
					number++;
				}

				String publisherNo = midlet.getAppProperty("PUBLISHERNO");

				Vector buffer = new Vector();

				String name;
				String code;
				int indBas;

				//each property is name/code
				for (int i = 0; i < properties.size(); i++) {
					String property = (String) properties.elementAt(i);
					// Each property is split at its first slash: the name before it, the code
					// after it.
					indBas = property.indexOf("/");
					name = property.substring(0, indBas);
					code = property.substring(indBas + 1);
					// Six lines per game, ending with a blank separator.
					buffer.addElement(name);
					buffer.addElement("TYPE " + code);
					buffer.addElement("AS SMS AND SEND");
					buffer.addElement("TO " + publisherNo + " TO");
					buffer.addElement("DOWNLOAD THE GAME");
					buffer.addElement("");

				}

				// Drops the last blank separator; with no games one empty line stays.
				if (buffer.size() > 0) {
					buffer.removeElementAt(buffer.size() - 1);
				} else {
					buffer.addElement("");
				}
				properties.removeAllElements();
				String[] lines = new String[buffer.size()];
				for (int i = 0; i < buffer.size(); i++) {
					lines[i] = buffer.elementAt(i).toString();
				}
				buffer.removeAllElements();
				System.gc();
				textLines = lines;
				// Six lines per page is one game per page, since each game takes six lines.
				linesPerPage = 6;
				break;
			}
			case 206: {
				textLines = new String[]{""};
				topOffset = 25;
				break;
			}
		}
		System.gc();

	}

	/**
	 * Type 0 loads the splash picture and shows the main items; type 1 shows the pause items over
	 * the game.
	 */
	private void openMenu(int type) {
		textLines = null;
		System.gc();
		state = 100;
		if (type == 0) {
			backgroundImage = loadImage("/Splash.png");
			currentMenu = mainMenuItems;
		} else if (type == 1) {
			backgroundImage = null;
			currentMenu = pauseMenuItems;
		}
		menuType = type;
		menuIndex = 0;
	}

	/**
	 * splashStartTime -1 makes the next drawSplash draw the logo.
	 */
	private void initSplash() {
		state = 800;
		splashStartTime = -1;
		clearKeyState();
	}

	private void drawSplash(Graphics graphics) {
		// -1 marks the first frame: the logo is drawn once and the license read once while
		// licenseStatus is still -1.
		if (splashStartTime == -1) {
			graphics.setColor(0xF46F16);
			graphics.fillRect(0, 0, 130, 130);
			graphics.setColor(0xffffff);
			Image image = loadImage(
					"/akiza.png");
			// The logo is centred on the 130-pixel screen.
			graphics.drawImage(image, 130 / 2, 130 / 2 - image.getHeight()
					/ 2, Graphics.TOP | Graphics.HCENTER);
			System.gc();
			splashStartTime = System.currentTimeMillis();
			if (licenseStatus == -1) {

				String appProp;
				String games = "";
				int number = 1;
				while ((appProp = midlet
						.getAppProperty("OYUN-" + number)) != null) {
					games += appProp;
					number++;
				}

				String publisherNo = midlet.getAppProperty("PUBLISHERNO");
				String publisherKey = midlet.getAppProperty("PUBLISHERKEY");

				String appType = midlet.getAppProperty("APPTYPE");
				if (appType == null) {
					licenseStatus = 0;
				}
				// licenseStatus ends as 0 when a property is missing or nothing matches.
				checkLicense(games + publisherNo, publisherKey, appType);

				if (licenseStatus == -1) {

					licenseStatus = 0;
				}

			}

		} else {
			// The menu opens 1.5 s after the logo.
			if (System.currentTimeMillis() - splashStartTime > 1500) {
				openMenu(0);
				return;
			}
			if (!creditsShown) {
				int keys = consumeKeysPressed();
				// Only GAME_D alone (bit 4096) shows the credit line.
				if (keys == 4096) {
					creditsShown = true;
					graphics.drawString("developer@bronzegate.example", 130 / 2, 127,
							Graphics.HCENTER | Graphics.BOTTOM);
					clearKeyState();
				}
			}
		}
	}

	private static void saveRecord(String store, String val) {
		RecordStore recordStore = null;
		ByteArrayOutputStream byteOutStream = null;
		DataOutputStream dataOutStream = null;
		// One store per key holding a single record, id 1, overwritten on later saves; errors are
		// ignored.
		try {
			recordStore = RecordStore.openRecordStore(store, true);
			byteOutStream = new ByteArrayOutputStream();
			dataOutStream = new DataOutputStream(byteOutStream);
			// writeUTF stores a length-prefixed string that readRecord reads back with readUTF.
			dataOutStream.writeUTF(val);

			byte[] byteData = byteOutStream.toByteArray();
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(byteData, 0, byteData.length);
			} else {
				recordStore.setRecord(1, byteData, 0, byteData.length);
			}
		} catch (IOException ioe1) {
		} catch (RecordStoreException ee1) {
		} finally {
			if (dataOutStream != null) {
				try {
					dataOutStream.close();
				} catch (IOException ioe2) {
				}
			}
			if (byteOutStream != null) {
				try {
					byteOutStream.close();
				} catch (IOException ioe2) {
				}
			}
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException ee2) {
				}
			}
		}
	}

	private static String readRecord(String store) {
		// A missing store or unreadable data gives the empty string, which callers treat as unset.
		String strData = "";
		RecordStore recordstore = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			recordstore = RecordStore.openRecordStore(store, false);
			// Record 1 is the only record saveRecord writes.
			byte[] data = recordstore.getRecord(1);
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			strData = dis.readUTF();
		} catch (IOException ioe1) {
		} catch (RecordStoreException ee1) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ioe2) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException ioe2) {
				}
			}
			if (recordstore != null) {
				try {
					recordstore.closeRecordStore();
				} catch (RecordStoreException ee2) {
				}
			}
		}

		return strData;
	}

	private void drawScreen(Graphics graphics) {

		// Keys are read once per frame and shared by every branch below.
		int keys = consumeKeysPressed();

		// nextScreen keeps a screen in its hundreds and a step or selection in the rest, like
		// state.
		switch (nextScreen - nextScreen % 100) {
			case 100: {
				//level selection
				if (nextScreen % 100 == 0) {
					// maxLevel falls back to 0 when no level is saved or it is not a number.
					if (MainScreen.readRecord("level").compareTo("") == 0) {
						maxLevel = 0;
					} else {
						try {
							maxLevel = Integer.parseInt(MainScreen.readRecord("level"));
						} catch (Exception ex1) {
							maxLevel = 0;
						}
					}

					String[] titles = getTextLines(500);
					Vector listLines = new Vector();

					// Only titles up to maxLevel are listed; each wrapped title is followed by an
					// empty line, which marks title boundaries below.
					for (int i = 0; i < titles.length && i < maxLevel + 1; i++) {
						String[] txt = wrapText(graphics,
								titles[i], 72);
						for (int j = 0; j < txt.length; j++) {
							if (txt[j] != "") {
								listLines.addElement(txt[j]);
							}
						}
						listLines.addElement("");
					}
					textLines = new String[listLines.size()];

					listLines.copyInto(textLines);
					// From here nextScreen % 100 - 1 is the highlighted line.
					nextScreen++;
					return;
				}
				// Up (2) or left (4) move to the previous title; down (64) or right (32) to the
				// next.
				if ((keys & 2) == 0 && (keys & 4) == 0) {
					if ((keys & 64) != 0 || (keys & 32) != 0) {
						//next level title
						int previousScreen = nextScreen;
						for (int i = nextScreen % 100; i < textLines.length;
							 i++) {
							if (!textLines[i].equals("")) {
								continue;
							}

							// Selects the line after the next empty separator: 102 + i highlights
							// index i + 1.
							if (i - 1 != textLines.length - 1) {
								nextScreen = 102 + i;
							}
							break;

						}
						if (nextScreen % 100 > textLines.length - 1) {
							nextScreen = previousScreen;
						}

					} else if ((keys & 512) != 0 || (keys & 256) != 0) {
						//the level is the number of titles before the selection
						int separators = 0;
						// With one-line titles the lines are title, "", title, ""; a selection on
						// index 2 has one empty line before it, so level 1.
						for (int i = 0; i < textLines.length && i < nextScreen
								% 100 - 1; i++) {
							if (textLines[i].equals("")) {
								separators++;
							}

						}
						level = separators;
						state = 1500;
						return;
					} else if ((keys & 1024) != 0) {
						state = 1300;
						return;
					}
				} else if (nextScreen % 100 > 1) {
					//previous level title
					boolean finded = false;
					boolean moved = false;
					for (int i = nextScreen % 100 - 1; i > 0; i--) {
						if (textLines[i].equals("")) {
							if (finded) {
								nextScreen = 102 + i;
								moved = true;
								break;
							}
							finded = true;
						}
					}
					if (!moved) {
						nextScreen = 101;
					}
				}

				fillMenuBackground(graphics);
				// Five lines per page; the arrows show on which side more pages exist.
				int i = (nextScreen % 100 - 1) / 5;
				graphics.setColor(0xffffff);
				for (int line = i * 5; line < (i + 1) * 5; line++) {
					if (line < textLines.length) {
						// The selected line gets a marker just left of its text.
						if (nextScreen % 100 - 1 == line) {
							char lineChars[] = textLines[line].toCharArray();

							graphics.drawString(
									"<>",
									130 / 2
											- graphics.getFont()
											.charsWidth(lineChars, 0, lineChars.length)
											/ 2 - 5,
									20 + 13 * (line - i * 5), Graphics.TOP | Graphics.RIGHT);

						}
						graphics.drawString(textLines[line], 130 / 2,
								20 + 13 * (line - i * 5), Graphics.TOP | Graphics.HCENTER);

					}

				}

				if (i == 0 && textLines.length > 5) {
					graphics.drawString(" >", 130 / 2, 130 - 6, Graphics.BOTTOM | Graphics.HCENTER);
				} else if ((i + 1) * 5 >= textLines.length
						&& textLines.length > 5) {
					graphics.drawString("< ", 130 / 2, 130 - 6, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (textLines.length > 5) {
					graphics.drawString("<>", 130 / 2, 130 - 6, Graphics.BOTTOM | Graphics.HCENTER);
				}

				graphics.drawString("Select", 4, 130 - 6, Graphics.BOTTOM
						| Graphics.LEFT);
				graphics.drawString("Back", 130 - 4, 130 - 6,
						Graphics.BOTTOM | Graphics.RIGHT);
				return;

			}
			case 200: {
				fillMenuBackground(graphics);
				// Codes 200..299 carry the level in the low digits.
				level = nextScreen % 100;
				nextScreen = 300;

				if (level > maxLevel) {
					MainScreen.saveRecord("level", "" + level);
				}

				// The level text is wrapped to 78 pixels, and the first five lines are shown.
				textLines = wrapTextArray(graphics, getTextLines(200 + level), 78, 0);
				int row = 0;
				for (int i = 0; i < 5; i++) {
					if (i < textLines.length) {
						graphics.drawString(textLines[i], 130 / 2, 20 + row * 13, Graphics.TOP | Graphics.HCENTER);
					}
					row++;
				}
				if (textLines.length > 5) {
					graphics.drawString(" >", 130 / 2, 130 - 6, Graphics.BOTTOM | Graphics.HCENTER);
				}
				backgroundImage = null;
				System.gc();
				return;
			}
			case 300: {
				System.gc();
				graphics.setColor(0xffffff);
				graphics.drawLine(0, 127, 130, 127);
				// The bar grows over 14 loading steps.
				graphics.fillRect(0, 127, (nextScreen % 100 * 130)
						/ (15 - 1), 3);

				nextScreen++;

				// Runs stage nextScreen % 100 - 1, so 301 runs stage 0.
				instance.loadResources(nextScreen % 100 - 1);
				break;
			}
			case 400: {
				// Next level: the level goes up and loads again through state 1500.
				level++;
				state = 1500;
				return;
			}
			case 500: {
				//game over box over the game
				if (bossActive && !isBossAlive()) {
					// A beaten boss turns game over into the next level.
					nextScreen = 400;
					return;
				}
				paintGame(graphics);
				graphics.setColor(0x000000);
				graphics.fillRect(0, 130 - 18, 130, 18);
				graphics.fillRect((130 - 60) / 2, 65
						- graphics.getFont().getHeight() - 4, 60, 2
						* graphics.getFont().getHeight() + 8);
				graphics.setColor(0xffffff);
				graphics.drawRect((130 - 60) / 2, 65
						- graphics.getFont().getHeight() - 4, 60, 2
						* graphics.getFont().getHeight() + 8);
				graphics.drawLine(0, 130 - 18, 130, 130 - 18);
				graphics.drawString("Again", 3, 130 - 3, Graphics.BOTTOM
						| Graphics.LEFT);
				graphics.drawString("Main Menu", 130 - 3, 130 - 3,
						Graphics.BOTTOM | Graphics.RIGHT);
				graphics.drawString("Game", 130 / 2, 130 / 2 - 1, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawString("Over", 130 / 2, 130 / 2 + 1, Graphics.TOP | Graphics.HCENTER);
				// 512 reloads the level; 1024 goes to the main menu.
				if ((keys & 512) != 0) {
					state = 1500;
					return;

				} else if ((keys & 1024) != 0) {
					state = 1300;
					return;
				}
				break;
			}
			case 600:
			case 700:
				break;
			case 800:
			case 900: {
				//scrolling end story
				int i = 0;
				// nextScreen - 800 counts the lines scrolled plus one; each line moves up 15
				// pixels, one pixel per frame.
				if ((i = nextScreen - 800) == 0) {
					graphics.setColor(0x000000);
					graphics.fillRect(0, 0, 130, 130);
					textLines = wrapTextArray(graphics, getTextLines(400), 120, 1);
					scrollOffset = 0;
					nextScreen++;
					clearKeyState();
					return;
				}

				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 130, 130);
				i--;

				// Eleven slots 15 pixels apart; slot index draws line i + index - 11, so text
				// enters at the bottom slot and moves up.
				for (int index = 0; index < 11; index++) {
					int k = i + index - 11;
					if (k >= 0 && k < textLines.length) {
						graphics.drawString(textLines[k], 130 / 2, -10 + index
								* 15 - scrollOffset, Graphics.TOP | Graphics.HCENTER);
						continue;
					}
					// Once the top slot is past the last line the story ends.
					if (textLines.length < k && index == 0) {
						nextScreen = 1200;
						return;
					}

				}
				scrollOffset++;
				// After 15 pixels the text has moved one line, so the count goes up and the offset
				// starts again.
				if (scrollOffset > 14) {
					scrollOffset = 0;
					nextScreen++;
					return;
				}
				break;
			}
			case 1200: {

				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 130, 130);
				int i = nextScreen % 100;
				nextScreen++;
				// 1200 to 1208 show nine black frames, then the main menu.
				if (i > 8) {
					state = 1300;
					return;
				}
				break;
			}

			default: {
				// Any other code reloads maxLevel and starts the level selection.
				if (MainScreen.readRecord("level").compareTo("") == 0) {
					maxLevel = 0;
				} else {
					try {

						maxLevel = Integer.parseInt(MainScreen.readRecord("level"));
					} catch (Exception ex1) {
						maxLevel = 0;
					}
				}

				nextScreen = 100;
				return;
			}
		}

	}

	/**
	 * Fills the 130 by 130 screen with the menu colour.
	 */
	private static void fillMenuBackground(Graphics graphics) {
		graphics.setColor(0x2E4463);
		graphics.fillRect(0, 0, 130, 130);
	}

	private static String[] getTextLines(int screen) {
		String[] txt;
		// Screen codes by hundreds: 0 controls, 100 about, 200 and 300 per-level text, 400 end
		// story, 500 level titles, 600 credits; the low two digits select within a group.
		switch (screen - screen % 100) {
			case 0: {
				txt = new String[]{
						"", "4 to move left,", "6 to move right", "2 to jump",
						"or climbing,", "8 to climb down", "5 fire",
						"# to defence", "GAME B to change", "arm.",
						"GAME A menu"
				};
				return txt;
			}
			case 100: {
				txt = new String[]{
						"", "Troy", "", "BRONZEGATE", "", "All RIGHTS", "RESERVED",
						"", "BRONZEGATE.EXAMPLE"
				};
				return txt;
			}
			// Per-level codes fall through to the second switch, which gives every level 0 to 11
			// the same one-line prompt.
			case 200:
			case 300:
				break;
			case 400: {
				txt = new String[]{
						"Homeros is a Grecian minstrel who is",
						"assumed to have lived at the time of",
						"The Trojan War. However, by looking",
						"through his language and description",
						"manner it is seen that he had lived at",
						"the 8th or the 9nth century BC, probably",
						"in Smyrna (Izmir). According to an other",
						"rumour, he was blind. But the liveliness",
						"in his epic poems points that he was",
						"capable of seeing someday.."
				};
				return txt;
			}
			case 500: {
				txt = new String[]{
						"I-Paris\u2019s Love", "II-Stranger in Sparta",
						"III-Lovers escape from Sparta", "IV-Last scene of escaping",
						"V-Trojan's shore", "VI-Duel in Trojan's gate",
						"VII-Attack of Trojan", "VIII-Hero falls down",
						"IX-The Trojan Horse", "X-Signal to army for attacking",
						"XI-Look for Briseis", "XII-End of The Legend"
				};
				return txt;
			}

			// Credit pages 0 to 2; other pages fall through to the second switch.
			case 600: {
				txt = new String[3];
				switch (screen % 100) {

					case 0: {
						txt[0] = "";
						txt[1] = "Graphics";
						txt[2] = "Kerem Yalin";
						return txt;
					}
					case 1: {
						txt[0] = "";
						txt[1] = "Musics";
						txt[2] = "Deniz Oktar";
						return txt;
					}
					case 2: {
						txt[0] = "";
						txt[1] = "Programming";
						txt[2] = "Tolga Uren";
						return txt;
					}
				}
				break;
			}
			// Unknown groups give a one-line level label numbered from 1.
			default: {
				txt = new String[]{
						"level " + (screen % 100 + 1)
				};
				return txt;
			}
		}
		switch (screen % 100) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11: {
				txt = new String[]{
						"Press any key to continue"
				};
				return txt;
			}

		}
		txt = new String[]{
				"level " + (screen % 100 + 1)
		};
		return txt;
	}

	//compares every second character of the keys with the hash
	private static void checkLicense(String publisherno, String key, String type) {
		// Every argument must be present and the key exactly 16 characters, else status 0.
		if (publisherno == null || key == null || type == null) {
			licenseStatus = 0;
			return;

		}
		if (key.length() != 16) {
			licenseStatus = 0;
			return;
		}

		String sonuc = computeHash(publisherno);
		String itemKey = "";
		String itemSonuc = "";

		// Even positions 0..14 of computeHash output hold hash characters and odd ones random
		// filler, so only even positions are compared.
		for (int i = 0; i < 16 - 1; i++, i++) {
			itemKey += key.charAt(i);
			itemSonuc += sonuc.charAt(i);
		}
		// A key that does not match leaves status 0 and skips the type checks.
		if (!itemSonuc.equals(itemKey)) {
			licenseStatus = 0;
			return;

		}
		itemSonuc = "";
		itemKey = "";
		// publisherno + 1 appends the character '1'; a type matching that hash gives status 1, one
		// matching publisherno + "2" gives status 2.
		sonuc = computeHash(publisherno + 1);
		for (int i = 0; i < 16 - 1; i++, i++) {
			itemKey += type.charAt(i);
			itemSonuc += sonuc.charAt(i);
		}
		if (itemKey.equals(itemSonuc)) {
			licenseStatus = 1;
			return;
		}
		itemSonuc = "";
		itemKey = "";
		sonuc = computeHash(publisherno + 2);

		for (int i = 0; i < 16 - 1; i++, i++) {
			itemKey += type.charAt(i);
			itemSonuc += sonuc.charAt(i);
		}
		if (itemKey.equals(itemSonuc)) {
			licenseStatus = 2;
			return;
		}

		// A type matching neither hash gives 0.
		licenseStatus = 0;
	}

	//CRC32 based hash, every second character is random filler
	private static String computeHash(String key) {

		int crc = 0;
		int index = 0;
		String s2 = "";
		int crcTable[] = new int[256];
		// Builds the reflected CRC-32 table for polynomial 0xEDB88320.
		for (int n = 0; n < 256; n++) {
			int c = n;
			int k = 8;
			while (--k >= 0) {
				if ((c & 1) != 0) {
					c = 0xedb88320 ^ (c >>> 1);
				} else {
					c = c >>> 1;
				}
			}
			crcTable[n] = c;
		}
		// getBytes uses the platform's default encoding, so that encoding decides the hashed
		// bytes.
		byte[] bytes = key.getBytes();
		int length = bytes.length;
		// crc starts at 0 and is not inverted at the end, so results differ from a CRC-32 computed
		// with the usual all-ones start and final inversion.
		while (--length >= 0) {
			// Each byte xors into the low byte of crc to pick a table entry, which is combined
			// with crc shifted right by 8.
			crc = crcTable[(crc ^ bytes[index++]) & 0xff] ^ (crc >>> 8);
		}
		int result = crc & ~0;
		if (result < 0) {
			result *= -1;
		}

		Random rm = new Random();
		// The absolute value in upper-case hex is padded with '1' to 8 characters: 0x1A2B3 becomes
		// "1A2B3111".
		String s = Integer.toString(result, 16).toUpperCase();
		while (s.length() < 8) {
			s += "1";
		}
		// Output is 16 characters, each hash character followed by one random lower-case hex
		// digit, so two calls with the same key differ only at odd positions.
		for (int i = 0; i < 8; i++) {
			// Java's % keeps the sign, so the value is folded into 0..15 below.
			int t = rm.nextInt() % 16;
			if (t < 0) {
				t *= -1;
			}
			String ss = Integer.toString(t, 16);
			// A char plus a String concatenates, giving the hash character followed by the filler
			// digit.
			s2 += s.charAt(i) + ss;
		}
		return s2;
	}

	private String[] wrapTextArray(Graphics graphics, String[] lines,
										  int maxWidth, int tagHeader) {
		// Joins the trimmed lines with spaces and wraps them as one text; null gives one blank
		// line.
		if (lines == null) {
			return wrapText(graphics, " ", maxWidth);
		}
		String s = "";
		for (int i = 0; i < lines.length; i++) {
			s += lines[i].trim() + " ";
		}
		return wrapText(graphics, s, maxWidth);
	}

	//split the text into lines not wider than maxWidth
	private static String[] wrapText(Graphics graphics, String s, int maxWidth) {
		// Greedy wrap by font width: words are added while the line stays within maxWidth, and a
		// word wider than maxWidth gets a line of its own. Null or an empty result gives one blank
		// line.
		if (s == null) {
			return new String[]{
					" "
			};
		}
		s = s.trim();

		Vector lines = new Vector();
		int startPos = 0;
		int endPos;
		String word;
		boolean moreText = true;
		boolean lineOpen;

		while (moreText) {
			// Words keep their leading space; trim removes it when a line is stored.
			endPos = s.indexOf(" ", startPos + 1);

			// indexOf returns -1 when no space follows, and the rest of the text is then the last
			// line.
			if (endPos > 0) {
				word = s.substring(startPos, endPos);
				startPos = endPos;

				lineOpen = true;
				char[] charArr = word.toCharArray();
				int charArrLength = graphics.getFont().charsWidth(charArr, 0,
						charArr.length);

				if (charArrLength > maxWidth) {
					lines.addElement(word.trim());
					continue;
				}
				// Following words are added while the widened line still fits maxWidth.
				while (lineOpen) {
					endPos = s.indexOf(" ", startPos + 1);
					if (endPos > 0) {
						charArr = (word + s.substring(startPos, endPos))
								.toCharArray();
						if (graphics.getFont().charsWidth(charArr, 0,
								charArr.length) > maxWidth) {
							lines.addElement(word.trim());
							lineOpen = false;
							continue;
						}
						word += s.substring(startPos, endPos);
						startPos = endPos;
						continue;
					}
					// At the last word the remainder joins the line if narrower than maxWidth;
					// otherwise it gets a line of its own.
					charArr = (word + s.substring(startPos, s.length()))
							.trim().toCharArray();
					charArrLength = graphics.getFont().charsWidth(charArr, 0,
							charArr.length);
					if (charArrLength < maxWidth) {
						lines.addElement((word + s.substring(startPos,
								s.length())).trim());
					} else {
						lines.addElement(word.trim());
						lines.addElement(s.substring(startPos,
								s.length()).trim());
					}

					lineOpen = false;
					moreText = false;
				}
			} else {
				lines.addElement(s.substring(startPos, s.length()).trim());
				moreText = false;
			}
		}
		if (lines.size() == 0) {
			return new String[]{
					" "
			};
		}

		String[] wrapped = new String[lines.size()];
		for (int i = 0; i < wrapped.length; i++) {
			wrapped[i] = (String) lines.elementAt(i);
		}

		return wrapped;
	}
}
