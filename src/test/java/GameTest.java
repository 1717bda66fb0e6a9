/*
 * Plays Rng through AfterDark in MicroEmulator's headless host. Most tests take a game from
 * Host.game, whose loop has stopped, and call step, keyPressed, keyReleased, fight and paint
 * themselves, so each frame is repeatable. quietGame removes the monsters and the rival so that
 * only what a test adds acts. Results are read from creature state, ItemTable, TileMap and pixel
 * colours of a painted image. Every new game runs ItemTable.load in Rng's constructor, so items
 * taken in one test are back for the next.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The game's jobs, played through AfterDark and Rng in MicroEmulator's headless host. */
public class GameTest {
	/**
	 * These are the ARGB colours expected at test points of the painted screen.
	 */
	static final int FLOOR = 0xff6b5a45;
	static final int WALL = 0xff303848;
	static final int HERO = 0xff30c030;
	static final int MONSTER = 0xffc03030;
	static final int HUD = 0xff404080;

	/** A started game with no monsters and no rival. */
	static Rng quietGame() throws InterruptedException {
		Rng game = Host.game();
		game.monsters = new CharacterSprite[0];
		game.rival = null;
		return game;
	}

	static void steps(Rng game, int n) {
		for (int i = 0; i < n; i++)
			game.step();
	}

	static void press(Rng game, int action) {
		// getKeyCode turns the action into a key code that keyPressed's getGameAction maps back to
		// the same action.
		game.keyPressed(game.getKeyCode(action));
	}

	/** Walks the hero up from the cell below (x, y) into it, and lets him finish what he does there. */
	static void walkUpInto(Rng game, int x, int y) {
		// The hero stands just right of the cell's left edge, with his top on the next row's top
		// edge. Ten frames of walking take him up into the cell, then twenty more frames let
		// pickups, gates and messages finish.
		game.hero.setPosition(x * 30 + 5, (y + 1) * 30);
		press(game, Canvas.UP);
		steps(game, 10);
		game.keyReleased(game.getKeyCode(Canvas.UP));
		steps(game, 20);
	}

	static int[] screen(Rng game) {
		Image image = Image.createImage(Rng.CANVAS_WIDTH, Rng.CANVAS_HEIGHT);
		game.paint(image.getGraphics());
		return Host.pixels(image);
	}

	static int at(int[] screen, int x, int y) {
		return screen[y * Rng.CANVAS_WIDTH + x];
	}

	@Test
	public void startShowsTheDungeonHeroMonstersAndHudWhileTheLoopRuns() throws Exception {
		AfterDark midlet = Host.midlet();
		midlet.startApp();
		Rng game = Host.shown(midlet);
		// 300 ms gives the running loop about six frames.
		Thread.sleep(300);
		assertTrue(midlet.gameThread.isAlive());
		// At y 300 the hero is near the bottom of the 360-pixel map, so the view clamps to
		// PLAY_AREA_HEIGHT - 360.
		assertEquals(Rng.PLAY_AREA_HEIGHT - 360, game.viewY); // the loop has scrolled to the hero at the bottom
		midlet.destroyApp(true);
		midlet.gameThread.join(1000);
		assertFalse(midlet.gameThread.isAlive());

		// The loop has stopped, so moving monster 0 and painting directly is not disturbed by it.
		game.monsters[0].setPosition(100, 250);
		int[] screen = screen(game);
		assertEquals(WALL, at(screen, 10, 100));
		assertEquals(FLOOR, at(screen, 150, 20));
		assertEquals(HERO, at(screen, 45, 130));
		assertEquals(MONSTER, at(screen, 110, 78));
		assertEquals(HUD, at(screen, 100, 200));
		assertEquals(HERO, at(screen, 10, 190)); // the hero's portrait in the HUD
	}

	@Test
	public void directionKeysWalkTheHeroUntilAWallStopsHimAndTheViewFollows() throws Exception {
		Rng game = quietGame();
		DungeonScreen hero = game.hero;
		steps(game, 1);
		int viewY = game.viewY;
		press(game, Canvas.UP);
		steps(game, 20);
		assertEquals(DungeonScreen.STATE_WALK, hero.getState());
		// Twenty frames at 4 pixels a frame take him from y 300 to 220.
		assertEquals(300 - 20 * 4, hero.getY());
		// The view offset is half the play area minus the hero's centre, so it grows as he goes
		// up.
		assertTrue(game.viewY > viewY);
		game.keyReleased(game.getKeyCode(Canvas.UP));
		assertEquals(DungeonScreen.STATE_IDLE, hero.getState());

		press(game, Canvas.LEFT);
		steps(game, 10);
		// The wall column ends at x 30, and the hero's centre minus 8 is his left side.
		assertEquals(30, hero.getCenterX() - 8); // his side stands at the wall
		press(game, Canvas.RIGHT);
		steps(game, 5);
		assertEquals(3, hero.getDirection());
		// Five frames at 4 pixels a frame take him right from x 28.
		assertEquals(28 + 5 * 4, hero.getX());
	}

	@Test
	public void theSwingHurtsKnocksBackAndKillsAMonster() throws Exception {
		Rng game = Host.game();
		// Row 3 of MONSTERS is type 1 with stamina 15.
		CharacterSprite monster = game.monsters[3]; // type 1 never attacks
		game.monsters = new CharacterSprite[]{monster};
		game.rival = null;
		press(game, Canvas.UP);
		// Pressing UP once turns the hero to face up, so the swing's attack box reaches the
		// monster placed just above him.
		game.keyReleased(game.getKeyCode(Canvas.UP));
		monster.setPosition(33, 282);
		press(game, Canvas.FIRE);
		steps(game, 2);
		// The swing takes 5 from 15. State 6 is the state that hurt put the monster in.
		assertEquals(15 - 5, monster.getStamina());
		assertEquals(-5, monster.staminaDelta);
		assertEquals(6, monster.getState());
		steps(game, 3);
		// The hero is not a CharacterSprite, so toTarget is his own facing, up. The monster keeps
		// that direction and its hurt state steps forward, taking it up by more than 10 pixels.
		assertTrue(monster.getY() < 282 - 10);

		// Twenty frames let the hurt state end so the next swing can land.
		steps(game, 20);
		monster.setPosition(33, 282);
		monster.setStamina(5);
		press(game, Canvas.FIRE);
		steps(game, 2);
		assertEquals(0, monster.getStamina());
		steps(game, 30);
		// Once stamina is 0 and the monster is finished, fight nulls its slot.
		assertNull(game.monsters[0]);
	}

	@Test
	public void aMonstersAttackHurtsTheHeroOnceWhilePenalizedAndKillsHimAtZero() throws Exception {
		Rng game = quietGame();
		DungeonScreen hero = game.hero;
		// The monster stands 6 pixels below the hero, so their bodies overlap.
		CharacterSprite monster = new CharacterSprite(hero.getX(), hero.getY() + 6, 24, 24, 4);
		monster.initAt("怪物", 4, "怪物", 20, 0);
		game.monsters = new CharacterSprite[]{monster};
		steps(game, 1);
		assertEquals(3, monster.getState()); // type 4 attacks when close
		// The hit takes 8 stamina from the hero's 100.
		assertEquals(100 - 8, hero.getStamina());
		assertEquals(DungeonScreen.STATE_FALL, hero.getState());
		steps(game, 8);
		assertTrue(hero.isPenalized());
		// While penalized, the hero takes no further damage because hurt returns early.
		assertEquals(100 - 8, hero.getStamina());
		assertTrue(hero.getX() != 35 || hero.getY() != 300); // knocked back

		hero.setStamina(8);
		monster.setPosition(hero.getX(), hero.getY() + 6);
		// The loop is capped at 200 frames so a failing case cannot spin forever.
		for (int i = 0; i < 200 && !game.over; i++)
			game.step();
		assertTrue(hero.isFinished());
		assertTrue(game.over);
		assertEquals("你倒下了,游戏结束", hero.messages[0]);

		// A type 2 monster with no way open faces -1: the hero is knocked away from where it stands
		game = quietGame();
		hero = game.hero;
		hero.setPosition(150, 200);
		monster = new CharacterSprite(164, 203, 24, 24, 2);
		monster.initAt("怪物", 2, "怪物", 15, 0);
		monster.enterState(3);
		monster.setDirection(-1);
		game.monsters = new CharacterSprite[]{monster};
		int distance = hero.distanceTo(monster.getCenterX(), monster.getCenterY());
		// A single fight call applies the one hit without moving the monster.
		game.fight();
		assertEquals(DungeonScreen.STATE_FALL, hero.getState());
		// With the monster removed, only the knockback moves the hero in the next frames.
		game.monsters = new CharacterSprite[0];
		steps(game, 8);
		assertTrue(hero.getDirection() >= 0 && hero.getDirection() <= 3);
		assertTrue(hero.distanceTo(monster.getCenterX(), monster.getCenterY()) > distance);
	}

	@Test
	public void eachMonsterTypeAndTheRivalChooseTheirMoveByTheHerosPlace() throws Exception {
		Rng game = quietGame();
		CharacterSprite far = new CharacterSprite(300, 30, 24, 24, 4);
		far.initAt("怪物", 4, "怪物", 20, 0);
		far.enterState(1);
		// The hero at (30, 330) is far from (300, 30).
		far.decideMove(30, 330);
		assertEquals(0, far.getState()); // type 4 waits while the hero is far
		CharacterSprite runner = new CharacterSprite(100, 100, 24, 24, 1);
		runner.initAt("怪物", 1, "怪物", 20, 0);
		runner.decideMove(150, 112);
		assertEquals(2, runner.getState()); // type 1 runs when close
		CharacterSprite bat = new CharacterSprite(100, 100, 24, 24, 25);
		bat.initAt("怪物", 25, "怪物", 20, 0);
		bat.decideMove(bat.getCenterX(), bat.getCenterY() + 5);
		assertEquals(3, bat.getState()); // type 25 bites at once

		DungeonScreen rival = new DungeonScreen(150, 60, 20, 30, 22);
		rival.initFromFile("对手", 22, "/hero.png", 60, 20);
		// The hero is 80 pixels straight below the rival.
		rival.tick(rival.getCenterX() + 2, rival.getCenterY() + 80);
		assertEquals(1, rival.getDirection()); // the hero straight below: he turns down and swings
		assertEquals(DungeonScreen.STATE_ATTACK2, rival.getState());
	}

	@Test
	public void walkingUpIntoAnItemsCellTakesItOnce() throws Exception {
		Rng game = quietGame();
		DungeonScreen hero = game.hero;
		// Row 0 of ITEMS puts item 20 at (10, 8), and it lands in the first inventory slot.
		walkUpInto(game, 10, 8);
		assertArrayEquals(new String[]{"得到物品", "钥匙"}, hero.messages);
		assertEquals(20, hero.getSlot(3));
		assertEquals(-1, ItemTable.floorItemAt(10, 8));
		walkUpInto(game, 10, 8);
		// The floor is empty on the second visit, so no second slot fills.
		assertEquals(-1, hero.getSlot(4));

		// The chest at (2, 9) is row 2 of ITEMS, item 1. Its overlay goes from 97 to 98, and item
		// 1 is below 3, so the title is the weapon one.
		walkUpInto(game, 2, 9); // the chest opens on the second weapon
		assertEquals(98, TileMap.getOverlay(2, 9));
		assertArrayEquals(new String[]{"得到武器", "长剑"}, hero.messages);
		assertEquals(1, hero.getSlot(1));
		assertEquals(2, hero.getSlotNext());
	}

	@Test
	public void anItemThatCannotBeTakenStaysOnTheFloor() throws Exception {
		Rng game = quietGame();
		// Filling every inventory slot leaves no room for a pickup.
		for (int i = DungeonScreen.SLOT_COUNT; i < game.hero.slots.length; i++)
			game.hero.setSlot(i, 19);
		// Row 1 of ITEMS puts item 4 at (6, 8).
		walkUpInto(game, 6, 8);
		assertEquals(4, ItemTable.floorItemAt(6, 8));
		assertFalse(game.hero.hasSlot(4));
	}

	@Test
	public void taking7_8And9Reveals11_12And14AtTheirCells() throws Exception {
		Rng game = quietGame();
		// These three walks take items 7, 8 and 9 from rows 3, 4 and 5 of ITEMS.
		walkUpInto(game, 9, 5);
		walkUpInto(game, 1, 5);
		walkUpInto(game, 10, 9);
		assertEquals(11, ItemTable.floorItemAt(4, 7));
		assertEquals(12, ItemTable.floorItemAt(8, 2));
		assertEquals(14, ItemTable.floorItemAt(5, 6));
		walkUpInto(game, 5, 6);
		assertTrue(game.hero.hasSlot(14));
	}

	@Test
	public void aLockedGateSaysWhatItNeedsAndOpensForGoodWithIt() throws Exception {
		Rng game = quietGame();
		DungeonScreen hero = game.hero;
		// LOCKS row 0 puts a lock needing item 20 at (5, 4). Without that item the hero's limit
		// stays in row 5, just below the gate.
		walkUpInto(game, 5, 4);
		assertArrayEquals(new String[]{"门已上锁", "需要钥匙打开"}, hero.messages);
		assertEquals(5, hero.getLimitY() / 30);
		assertEquals(50, TileMap.getOverlay(5, 4));

		hero.addSlot(20);
		walkUpInto(game, 5, 4);
		assertArrayEquals(new String[]{"已使用钥匙将门打开"}, hero.messages);
		assertEquals(51, TileMap.getOverlay(5, 4));
		// Opening the gate clears its lock row, so itemIdAt finds no lock there.
		assertEquals(-1, ItemTable.itemIdAt(5, 4));
		assertTrue(hero.getLimitY() / 30 < 5);

		// LOCKS row 3 puts a lock needing item 3 at (7, 0).
		walkUpInto(game, 7, 0); // the last door needs the three pieces
		assertArrayEquals(new String[]{"门已上锁", "需要三块碎片"}, hero.messages);
		assertEquals(1, hero.getLimitY() / 30);
	}

	@Test
	public void theUseKeyHealsUpToTheMaximumAndStartsTheTimers() throws Exception {
		Rng game = quietGame();
		DungeonScreen hero = game.hero;
		hero.addSlot(20);
		hero.addSlot(4);
		hero.addSlot(4);
		hero.addSlot(5);
		hero.addSlot(6);
		hero.setStamina(30);
		press(game, Canvas.GAME_B);
		// Item 20 stays in its slot and is passed over. The first 4 heals from 30 to 80, and the
		// second 4 stops at the maximum of 100 instead of 130.
		assertEquals(80, hero.getStamina());
		press(game, Canvas.GAME_B);
		assertEquals(100, hero.getStamina());
		press(game, Canvas.GAME_B);
		// Item 5 sets the flash timer to 114.
		assertEquals(38 * 3, hero.flashTimer);
		assertFalse(hero.isPenalized());
		assertEquals(0xff0000ff, at(screen(game), 97, Rng.PLAY_AREA_HEIGHT + 17)); // the HUD's timer bar
		press(game, Canvas.GAME_B);
		assertTrue(hero.isPenalized());
		// The key stays in the first inventory slot through all four presses.
		assertEquals(20, hero.getSlot(3));
	}

	@Test
	public void theWeaponKeyChangesTheWeaponInHandAmongThoseHeld() throws Exception {
		Rng game = quietGame();
		DungeonScreen hero = game.hero;
		press(game, Canvas.GAME_A);
		// With one weapon, (0 + 1) % 1 keeps the index at 0.
		assertEquals(0, hero.getLevel());
		hero.addWeapon(2);
		press(game, Canvas.GAME_A);
		assertEquals(2, hero.getLevel());
		// Index 1 now holds weapon 2, which gives level 2 and strength 15.
		assertEquals(15, hero.getStrength());
		press(game, Canvas.GAME_A);
		assertEquals(0, hero.getLevel());
	}

	@Test
	public void eventsShowTheirLineAndTheThreePiecesWinTheGame() throws Exception {
		Rng game = quietGame();
		DungeonScreen hero = game.hero;
		walkUpInto(game, 1, 7);
		assertArrayEquals(new String[]{"旧剑虽钝,仍可防身"}, hero.messages);
		walkUpInto(game, 3, 8);
		assertArrayEquals(new String[]{"日记:碎片藏在石板下"}, hero.messages);
		walkUpInto(game, 7, 9);
		assertArrayEquals(new String[]{"信:守卫就在北边"}, hero.messages);

		hero.addSlot(14);
		hero.addSlot(15);
		// The chest at (3, 2) is row 9 of ITEMS, item 16. With 14 and 15 already held, the last
		// door's lock clears and event 98 wins the game.
		walkUpInto(game, 3, 2); // the chest holds the third piece
		assertEquals(-1, ItemTable.itemIdAt(7, 0));
		assertTrue(game.won);
		assertTrue(game.over);
		assertEquals("三块碎片已集齐,你逃出了地牢", hero.messages[0]);
	}

	@Test
	public void pauseResumeAndExitAfterTheEndKeepOneLoopAndStopIt() throws Exception {
		AfterDark midlet = Host.midlet();
		midlet.startApp();
		Rng game = Host.shown(midlet);
		Thread first = midlet.gameThread;
		midlet.pauseApp();
		// pauseApp ends the first loop.
		first.join(1000);
		assertFalse(first.isAlive());
		// startApp starts a new loop thread.
		midlet.startApp();
		assertTrue(midlet.gameThread.isAlive());

		Rng.setPendingEvent(98);
		for (int i = 0; i < 100 && !game.over; i++)
			Thread.sleep(10);
		// Once the game is over, any key exits, and the exit ends the loop thread.
		press(game, Canvas.FIRE);
		midlet.gameThread.join(1000);
		assertFalse(midlet.gameThread.isAlive());
	}
}
