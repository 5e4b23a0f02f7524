/*
 * Plays inside the levels through the game's private state. Every level is loaded part by part and
 * checked for exactly one start tile with floor under it. Level 0 is then played with keys to
 * check walking, jumping, climbing, both weapons, an item's drawing and spikes. Positions are map
 * pixels, 16 per tile; tile values and enemy fields come from MainScreen's private getTileGrid and
 * getEnemyField.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play: every level loads through the program's own loading stages, and
 * level 0 is played with the phone's keys, frame by frame.
 */
public class PlayTest extends GameHarness {

	@BeforeClass
	public static void start() throws Exception {
		startGame();
	}

	static int x() throws Exception {
		return getInt("playerX");
	}

	static int y() throws Exception {
		return getInt("playerY");
	}

	static int playerState() throws Exception {
		return getInt("playerState");
	}

	static int tile(int row, int col) throws Exception {
		return ((Integer) call("getTileGrid", new Class[] {int.class, int.class},
				new Object[] {new Integer(row), new Integer(col)})).intValue();
	}

	static int enemy(int index, int field) throws Exception {
		return ((Integer) call("getEnemyField", new Class[] {int.class, int.class},
				new Object[] {new Integer(index), new Integer(field)})).intValue();
	}

	@Test
	public void everyLevelLoadsWithThePlayerStandingOnItsStart() throws Exception {
		for (int level = 0; level < 12; level++) {
			MainScreen.level = level;
			// Parts 0 to 14 are loaded in order, with no frames between them, so the whole level
			// is in place before the checks.
			for (int part = 0; part <= 14; part++) {
				screen.loadLevelPart(part);
			}
			assertNotNull(get("mapLayer"));
			int start = -1;
			for (int row = 0; row < getInt("mapRows"); row++) {
				for (int col = 0; col < getInt("mapCols"); col++) {
					// A tile whose low 6 bits equal 16 is the start. start packs row * 1000 + col,
					// e.g. row 15, column 2 gives 15002.
					if ((tile(row, col) & 63) == 16) {
						assertEquals("one start in level " + level, -1, start);
						start = row * 1000 + col;
					}
				}
			}
			// x is the start column times 16, and y is 52 above the top of the row below, e.g. row
			// 15, column 2 gives x 32 and y 16 * 16 - 52 = 204. Bit 64 of that lower tile marks
			// floor.
			assertEquals(start % 1000 * 16, x());
			assertEquals((start / 1000 + 1) * 16 - 52, y());
			assertTrue("floor under level " + level, (tile(start / 1000 + 1, start % 1000) & 64) != 0);
			assertEquals(level == 2 || level == 3, ((Boolean) get("helperActive")).booleanValue());
			assertEquals(level == 5, MainScreen.bossActive);
		}
	}

	@Test
	public void walkTurnJumpAndPickUpArrows() throws Exception {
		playLevel(0);
		assertEquals(32, x());
		assertEquals(5, getInt("arrowCount"));
		// Walking moves 6 pixels a frame, so 8 frames take x from 32 to 80.
		hold(RIGHT, 8);
		assertEquals(32 + 8 * 6, x());
		// the arrows lying on the way are picked up once: 3 more
		assertEquals(8, getInt("arrowCount"));
		frame();
		assertEquals(0, playerState());

		hold(LEFT, 1);
		assertEquals(-1, getInt("facing"));

		// The jump must rise more than 20 pixels above the floor y of 204 and be standing again
		// within 15 frames.
		press(UP);
		int top = y();
		for (int i = 0; i < 15; i++) {
			frame();
			top = Math.min(top, y());
		}
		assertTrue(top < 204 - 20);
		assertEquals(204, y());
		assertEquals(0, playerState());
	}

	@Test
	public void climbTheLadderToThePlatform() throws Exception {
		playLevel(0);
		place(170, 1);
		// UP at x 170 snaps the player onto the ladder at x 192 and into state 700 at once, before
		// any frame.
		screen.keyPressed(UP);
		assertEquals(700, playerState());
		assertEquals(192, x());
		frames(20);
		screen.keyReleased(UP);
		// the head reached the ladder's top: the climb stopped and the player holds on
		assertEquals(137, y());
		// Subtracting the remainder mod 100 keeps the hundreds, so any state from 1300 to 1399
		// passes.
		assertEquals(1300, playerState() - playerState() % 100);
		hold(RIGHT, 1);
		frames(12);
		// jumped off onto the platform, whose floor is row 11
		assertEquals(11 * 16 - 52, y());
		assertTrue(x() > 224);
		assertEquals(0, playerState());
	}

	@Test
	public void theSwordAndTheBowHitAnEnemy() throws Exception {
		playLevel(0);
		// The tick is fixed before each attack, so the frames after it run from the same point of
		// the 120-frame cycle.
		MainScreen.tick = 40;
		// Enemy 0's field 1 is its x; standing 46 pixels to its left puts it within sword reach.
		// Field 3 divided by 100 keeps its hundreds, which must reach 4 within 4 frames.
		place(enemy(0, 1) - 46, 1);
		press(FIRE);
		int hit = 0;
		for (int i = 0; i < 4; i++) {
			frame();
			hit = Math.max(hit, enemy(0, 3) / 100);
		}
		assertEquals(4, hit);

		// BACK switches weaponMode to 1. From 120 pixels away, one arrow must be spent and must
		// hit within 15 frames.
		press(BACK);
		assertEquals(1, MainScreen.weaponMode);
		frames(10);
		MainScreen.tick = 80;
		place(enemy(0, 1) - 120, 1);
		int arrows = getInt("arrowCount");
		press(FIRE);
		hit = 0;
		for (int i = 0; i < 15; i++) {
			frame();
			hit = Math.max(hit, enemy(0, 3) / 100);
		}
		assertEquals(arrows - 1, getInt("arrowCount"));
		assertTrue(hit >= 4);
		press(BACK);
		assertEquals(0, MainScreen.weaponMode);
	}

	@Test
	public void anItemIsDrawnInsideItsClip() throws Exception {
		playLevel(0);
		place(600, 1);
		// level 0's item lies on the feet row at column 40; the placeholder decor sheet is one green
		int itemX = (getInt("cameraX") + 40 * 16) / 2;
		int itemY = (getInt("cameraY") + 15 * 16 + 4) / 2;
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, itemX + 4, itemY + 8, 1, 1);
		// The pixel 4 right and 8 down inside the item must be that green.
		assertEquals(0x3c8c3c, rgb[0] & 0xffffff);
	}

	@Test
	public void spikesHurtAndHealthHeals() throws Exception {
		playLevel(0);
		place(520, 1);
		// hurt records the first frame on which the player state is 1000.
		int hurt = -1;
		for (int i = 0; i < 30 && hurt < 0; i++) {
			if (playerState() == 1000) {
				hurt = i;
			}
			frame();
		}
		assertTrue(hurt >= 0);
		// put beside the trap
		assertFalse(x() + 32 > 528 && x() < 544);
		frames(4);
		// The spikes leave health at 4; from x 548, walking right for 3 frames restores it to 5.
		assertEquals(4, getInt("health"));
		place(548, 1);
		hold(RIGHT, 3);
		assertEquals(5, getInt("health"));
	}
}
