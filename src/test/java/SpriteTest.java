/*
 * Builds a walled 2 by 2 room in the static current map, runs Sprite.update until the sprite
 * stops, and checks its direction and resting place against the walls. A second test checks that
 * drawing cycles through frames until isWrapped turns true and paints only inside the sprite's
 * bounds.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A sprite that moves by itself in a walled room of the current TileMap. */
public class SpriteTest {
	/** A room of 2 x 2 floor cells, walls all round. */
	static void room() {
		// base[x][y] puts wall 40 all round, so the floor covers pixels 30 to 89 on both axes.
		int[][] base = {{40, 40, 40, 40}, {40, 0, 0, 40}, {40, 0, 0, 40}, {40, 40, 40, 40}};
		int[][] overlay = new int[4][4];
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 4; y++)
				overlay[x][y] = -1;
		// Sprite reads the map set here, through TileMap's shared state.
		new TileMap().setMap(1, overlay, base);
	}

	static Sprite moved(int velX, int velY) {
		Sprite sprite = new Sprite(0, 0, 0, 10, 10);
		sprite.setup(50, 1, velX, velY, 55, 55, 10, 10);
		// Up to 40 updates are allowed, then the sprite must have stopped.
		for (int i = 0; i < 40 && !sprite.isStopped(); i++)
			sprite.update();
		assertTrue(sprite.isStopped());
		return sprite;
	}

	@Test
	public void movesInItsDirectionUntilAWallStopsIt() {
		Host.midlet();
		room();
		Sprite up = moved(0, -3);
		assertEquals(0, up.getDirection());
		assertEquals(30, up.getCenterY());
		// The larger velocity component picks the direction: (1, 3) moves down.
		Sprite down = moved(1, 3);
		assertEquals(1, down.getDirection());
		assertEquals(89, down.getCenterY());
		Sprite left = moved(-3, 1);
		assertEquals(2, left.getDirection());
		assertEquals(30, left.getX());
		Sprite right = moved(3, 0);
		assertEquals(3, right.getDirection());
		// The right edge stops at 89, the last floor pixel, while the centre's y stays at 60.
		assertEquals(89, right.getX() + 10);
		assertEquals(60, right.getCenterY());
	}

	@Test
	public void drawsItsFramesInItsBounds() throws Exception {
		Host.midlet();
		Sprite.image = Image.createImage("/menu.png");
		Sprite sprite = new Sprite(30, 20, 20, 25, 25);
		Image page = Image.createImage(80, 80);
		// Three draws pass before the frames wrap round.
		for (int i = 0; i < 3; i++) {
			assertFalse(sprite.isWrapped());
			sprite.draw(page.getGraphics(), 10, 10);
		}
		assertTrue(sprite.isWrapped());
		int[] pixels = Host.pixels(page);
		assertEquals(GameTest.HUD, pixels[40 * 80 + 40]);
		// (40, 40) lies inside the drawn frame and shows the HUD colour from menu.png, while (20,
		// 20) lies outside the bounds and stays white.
		assertEquals(0xffffffff, pixels[20 * 80 + 20]);
	}
}
