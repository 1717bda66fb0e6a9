/*
 * Builds a 12 by 12 dungeon from LEVEL into a base grid of walls and floor and an overlay grid of
 * gates and chests, resets ItemTable, and creates the hero, the rival and one monster per four
 * ints of MONSTERS, with the last one kept as the boss. run calls step and then repaint every
 * FRAME_DELAY milliseconds. step moves every creature toward the hero, resolves hits through fight
 * and hurt, consumes the one pending event, scrolls the view and ends the game. keyPressed and
 * keyReleased steer the hero, and paint reads the same fields to draw the frame. The static
 * pendingEvent is written by setPendingEvent and cleared by the next step.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas: builds the level, runs the game loop on its thread,
 * reads the keys and paints the dungeon, its creatures and the HUD.
 */
public class Rng extends Canvas implements Runnable, GameConstants {
	/**
	 * The loop sleeps this many milliseconds after each frame, so it runs at most about 20 frames
	 * a second.
	 */
	static final int FRAME_DELAY = 50;
	// The dungeon, a string a row: # wall, . floor, G gate, C chest
	static final String[] LEVEL = {
		"#######G####",
		"#..........#",
		"#..C.......#",
		"#..........#",
		"#####G######",
		"#..........#",
		"#..........#",
		"#..........#",
		"#..........#",
		"#.C........#",
		"#..........#",
		"############"
	};
	// Monsters: type, x, y, stamina; the boss comes last
	static final int[] MONSTERS = {
		0, 213, 153, 10,
		2, 243, 273, 15,
		4, 270, 153, 20,
		1, 60, 33, 15,
		23, 240, 33, 45
	};

	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static boolean showTileInfo = false;
	private static Random random = new Random();
	/**
	 * Holds one event code, or -1 for none; because it is static it outlives a game, which is why
	 * the constructor resets it.
	 */
	private static int pendingEvent = -1;

	private AfterDark midlet;
	/**
	 * Volatile because stopTimers is called from a thread other than the one running run.
	 */
	private volatile boolean stopped = false;
	TileMap map;
	DungeonScreen hero;
	DungeonScreen rival;
	CharacterSprite[] monsters;
	CharacterSprite boss;
	/**
	 * Index into the hero's weapon slots, cycled by GAME_A.
	 */
	int weapon = 0;
	/**
	 * viewX and viewY are the map's pixel offset on screen, kept at or below 0 by step and read by
	 * paint.
	 */
	int viewX = 0;
	int viewY = 0;
	boolean won = false;
	/**
	 * Once set, step no longer runs and any key exits.
	 */
	boolean over = false;

	public Rng(AfterDark midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		int w = LEVEL[0].length();
		int h = LEVEL.length;
		// The grids are indexed [x][y], column first; w comes from the first row, and every LEVEL
		// row here is 12 characters long.
		int[][] base = new int[w][h];
		int[][] overlay = new int[w][h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				char c = LEVEL[y].charAt(x);
				base[x][y] = (c == '#') ? 40 : 0;
				// '#' becomes base tile 40 and anything else becomes 0; the overlay gets 50 for G,
				// 97 for C and -1 for an empty cell.
				overlay[x][y] = (c == 'G') ? 50 : (c == 'C') ? 97 : -1;
			}
		}
		map = new TileMap();
		map.setMap(1, overlay, base);
		// The buffer is built from the map set on the line above, so setMap must come first.
		map.buildBuffer();
		// Restores ITEMS and LOCKS, so a new game starts with every item and lock in place.
		ItemTable.load();
		pendingEvent = -1;

		hero = new DungeonScreen(35, 300, 20, 30, CHAR_TYPE_20);
		hero.initFromFile("英雄", CHAR_TYPE_20, "/hero.png", 100, 20);
		rival = new DungeonScreen(275, 210, 20, 30, CHAR_TYPE_22);
		rival.initFromFile("对手", CHAR_TYPE_22, "/hero.png", 60, 20);
		try {
			// The sheet is static and loaded only once for every game; if the load throws, the
			// exception is swallowed and the sheet stays null.
			if (CharacterSprite.sheet == null)
				CharacterSprite.sheet = Image.createImage("/monsters.png");
		} catch (Exception e) {
		}
		// Four ints make one monster, so the five rows give five monsters.
		monsters = new CharacterSprite[MONSTERS.length / 4];
		for (int i = 0; i < monsters.length; i++) {
			int type = MONSTERS[i * 4];
			monsters[i] = new CharacterSprite(MONSTERS[i * 4 + 1], MONSTERS[i * 4 + 2], 24, 24, type);
			monsters[i].initAt("怪物", type, "怪物", MONSTERS[i * 4 + 3], 0);
			// Starts each monster with full stamina.
			monsters[i].setStamina(monsters[i].getMaxStamina());
		}
		// The boss stays referenced here after fight nulls its array slot, so step can still read
		// boss.messages after it dies.
		boss = monsters[monsters.length - 1];
	}

	/** A random number from 0 to n-1. */
	static int randomInt(int n) {
		// Random.nextInt throws IllegalArgumentException when n is 0 or less.
		return random.nextInt(n);
	}

	static void setPendingEvent(int event) {
		// Overwrites any event not yet consumed, so only the last one set before a step acts.
		pendingEvent = event;
	}

	// The loop runs on the MIDlet's gameThread: pauseApp ends it, startApp starts a new one
	public void run() {
		// The thread check ends an old loop once startApp has made a new gameThread, even while
		// stopped is still false.
		while (!stopped && midlet.gameThread == Thread.currentThread()) {
			// After the game ends, painting goes on so the final message stays on screen.
			if (!over)
				step();
			repaint();
			try {
				Thread.sleep(FRAME_DELAY);
			} catch (InterruptedException e) {
			}
		}
	}

	public void stopTimers() {
		// Nothing shown here sets stopped back to false, so once stopped, run always exits on its
		// next check.
		stopped = true;
	}

	/** One frame of the game. */
	void step() {
		// The hero's centre is read before anyone moves, so monsters and the rival aim at where he
		// stood at the start of the frame.
		int px = hero.getCenterX();
		int py = hero.getCenterY();
		hero.tick(px, py);
		for (int i = 0; i < monsters.length; i++) {
			if (monsters[i] != null)
				monsters[i].update(px, py);
		}
		if (rival != null)
			rival.tick(px, py);
		// Hits are checked only after every creature has moved in this frame.
		fight();
		// The boss speaks when the hero is within 100 pixels and it has no message set.
		if (boss.messages == null && boss.distanceTo(px, py) < 100)
			boss.showMessage(new String[]{"谁敢闯进我的地牢?"}, 40);

		int event = pendingEvent;
		// Reading and then clearing the event makes it act in exactly one frame.
		pendingEvent = -1;
		switch (event) {
		case 3:
			hero.showMessage(new String[]{"旧剑虽钝,仍可防身"}, 40);
			break;
		case 30:
			hero.showMessage(new String[]{"日记:碎片藏在石板下"}, 40);
			break;
		case 31:
			hero.showMessage(new String[]{"信:守卫就在北边"}, 40);
			break;
		case 98:
			won = true;
			break;
		}

		// The offset centres the hero, then clamps between 0 and the screen size minus 360, the
		// width of 12 columns of 30 pixels. A hero at the bottom of the map gives a value below
		// PLAY_AREA_HEIGHT - 360, so viewY is clamped to that, which is what GameTest expects.
		viewX = Math.min(0, Math.max(CANVAS_WIDTH - map.getColumnCount() * 30, CANVAS_WIDTH / 2 - hero.getCenterX()));
		viewY = Math.min(0, Math.max(PLAY_AREA_HEIGHT - map.getRowCount() * 30, PLAY_AREA_HEIGHT / 2 - hero.getCenterY()));

		if (won || hero.isFinished()) {
			over = true;
			// Integer.MAX_VALUE as the duration keeps the closing message up until the player
			// presses a key and the game exits.
			hero.showMessage(new String[]{won ? "三块碎片已集齐,你逃出了地牢" : "你倒下了,游戏结束", "按任意键退出"}, Integer.MAX_VALUE);
		}
	}

	/** The hits of the hero's swing, of the monsters' attacks and of the rival's swing. */
	void fight() {
		// The hero's swing deals damage only on the frame when it reaches its key point, so one
		// swing hits a monster at most once.
		boolean swing = hero.isAtKeyPoint();
		for (int i = 0; i < monsters.length; i++) {
			CharacterSprite m = monsters[i];
			if (m == null)
				continue;
			if (swing && hero.getAttackBox().intersects(m.getBodyBox()))
				hurt(m, hero);
			if (m.getState() == CHAR_STATE_ATTACK && m.getBodyBox().intersects(hero.getBodyBox()))
				hurt(hero, m);
			// A dead monster's slot is nulled instead of removed, so the array length stays fixed
			// and the loops skip the empty slot.
			if (m.isFinished())
				monsters[i] = null;
		}
		if (rival != null) {
			if (swing && hero.getAttackBox().intersects(rival.getBodyBox()))
				hurt(rival, hero);
			if (rival.isAtKeyPoint() && rival.getAttackBox().intersects(hero.getBodyBox()))
				hurt(hero, rival);
			if (rival.isFinished())
				rival = null;
		}
	}

	/** Lowers the target's stamina by the attacker's strength and knocks it back. */
	void hurt(DungeonScreen target, DungeonScreen attacker) {
		// A target that is dead, already in its hurt state or penalized takes no damage, so each
		// hurt state lets through one hit.
		if (target.getStamina() <= 0 || target.getState() == CHAR_STATE_HURT || target.isPenalized())
			return;
		target.setStamina(target.getStamina() - attacker.getStrength());
		// A monster's hurt state steps forward, the hero's and the rival's step back
		int toTarget = (attacker instanceof CharacterSprite) ? ((CharacterSprite) attacker).directionTo(target.getCenterX(), target.getCenterY()) : attacker.getDirection();
		// XOR with 1 swaps 0 and 1, and 2 and 3. For example, a hero struck from above gets
		// toTarget 1, so his direction becomes 0, and his backward step then takes him down, away
		// from the attacker.
		target.setDirection((target instanceof CharacterSprite) ? toTarget : toTarget ^ 1);
		target.enterState(CHAR_STATE_HURT);
	}

	protected void keyPressed(int keyCode) {
		if (over) {
			// Once the game is over, any key exits.
			midlet.exit();
			return;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			hero.moveUp();
			hero.setState(DungeonScreen.STATE_WALK);
			break;
		case DOWN:
			hero.moveDown();
			hero.setState(DungeonScreen.STATE_WALK);
			break;
		case LEFT:
			hero.moveLeft();
			hero.setState(DungeonScreen.STATE_WALK);
			break;
		case RIGHT:
			hero.moveRight();
			hero.setState(DungeonScreen.STATE_WALK);
			break;
		case FIRE:
			hero.swing();
			break;
		case GAME_A:
			// Cycles through the weapons held. With one weapon, 1 % 1 keeps the index at 0; with
			// two, it goes 0, 1, 0.
			weapon = (weapon + 1) % hero.getSlotNext();
			hero.setLevel(hero.getSlot(weapon));
			break;
		case GAME_B:
			// Use the first inventory item that can be used
			for (int i = DungeonScreen.SLOT_COUNT; i < hero.slots.length; i++) {
				// Inventory slots start at SLOT_COUNT. A slot that was filled and is empty after
				// useSlot was used up, so the loop stops there, while items that useSlot leaves in
				// place are passed over.
				int item = hero.getSlot(i);
				hero.useSlot(i);
				if (item != -1 && hero.getSlot(i) == -1)
					break;
			}
			break;
		}
	}

	protected void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		// Only the direction keys end the held movement; releasing FIRE or GAME keys does nothing
		// here.
		if (action == UP || action == DOWN || action == LEFT || action == RIGHT)
			hero.setKeyHeld(false);
	}

	protected void paint(Graphics g) {
		g.setFont(font);
		// The prebuilt buffer is used once it is ready; until then the map is drawn tile by tile.
		if (map.isReady())
			map.paintBuffer(g, viewX, viewY);
		else
			map.drawMap(g, viewX, viewY);
		// The buffer leaves out gates, open or not, switches and chests: they change
		for (int x = 0; x < map.getColumnCount(); x++) {
			for (int y = 0; y < map.getRowCount(); y++) {
				int tile = TileMap.getOverlay(x, y);
				// These overlay tiles are drawn on top of the buffer every frame, at the same
				// 30-pixel cell spacing.
				if (TileMap.isGate(tile) || TileMap.isOpenGate(tile) || TileMap.isSwitch(tile) || TileMap.isChest(tile) || TileMap.isOpenChest(tile))
					TileMap.drawTile(g, tile, viewX + x * 30, viewY + y * 30);
			}
		}
		// Monsters are drawn first, then the rival, then the hero on top, so the hero is never
		// hidden by them.
		for (int i = 0; i < monsters.length; i++) {
			if (monsters[i] != null)
				monsters[i].draw(g, viewX, viewY);
		}
		if (rival != null)
			rival.draw(g, viewX, viewY);
		hero.draw(g, viewX, viewY);
		// The HUD is drawn below the play area, and the speech bubbles are drawn last so they
		// cover everything else.
		hero.drawHud(g, 0, PLAY_AREA_HEIGHT);
		hero.drawBubble(g);
		// The boss's bubble is drawn only while its message timer runs.
		if (boss.getMessageTimer() > 0)
			boss.drawBubble(g);
	}
}
