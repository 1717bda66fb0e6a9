/*
 * Checks BitmapFont by drawing onto white images and reading back their pixels. Because the test
 * sheet is solid black, any pixel inside a glyph's cell is ink. The tests compare drawText with
 * measureText and check wrapping, a Thai glyph, drawUtf8 against drawText on the same string, and
 * drawGlyphs placing glyphs one after another.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Text drawn from a font sheet: the test sheet is a black placeholder, the page white. */
public class BitmapFontTest {
	/**
	 * INK and PAPER are opaque ARGB values as returned by getRGB.
	 */
	static final int INK = 0xff000000;
	static final int PAPER = 0xffffffff;

	static int at(Image page, int x, int y) {
		// The pixel array is row-major, so (x, y) is at y times the width plus x.
		return Host.pixels(page)[y * page.getWidth() + x];
	}

	@Test
	public void drawsAndMeasuresTextWhereItGoesAndWrapsIt() {
		Host.midlet();
		BitmapFont font = new BitmapFont("/font.png", 0, 0);
		Image page = Image.createImage(100, 60);
		Graphics g = page.getGraphics();
		Point end = font.drawText(g, "AB", new Point(10, 5), new Point(100, 60), new Point(10, 5), 0, true, false, false);
		// Each character moves the pen forward by its own width plus a one-pixel gap, starting
		// from x 10.
		assertEquals(10 + font.charWidth(0) + 1 + font.charWidth(1) + 1, end.getX());
		assertEquals(INK, at(page, 11, 8));
		// (11, 8) lies inside the first glyph drawn at (10, 5); (5, 8) lies left of where the text
		// starts.
		assertEquals(PAPER, at(page, 5, 8));

		Point wrapped = font.measureText(g, "ABCD", new Point(10, 5), new Point(30, 60), new Point(10, 5), 0, true, false, false);
		// With the right limit at 30, D no longer fits on the first line and moves down a line,
		// which is 17 pixels here.
		assertEquals(5 + 17, wrapped.getY()); // D goes on the next line
		assertEquals(10 + font.charWidth(3) + 1, wrapped.getX());
		assertEquals(PAPER, at(page, 11, 25)); // measuring draws nothing
		Point thai = font.measureText(g, "\u0e01", new Point(10, 5), new Point(100, 60), new Point(10, 5), 0, true, false, false);
		// This Thai character is measured with glyph 90's width.
		assertEquals(10 + font.charWidth(90) + 1, thai.getX());
		assertTrue(font.isAscii("After Dark"));
		assertFalse(font.isAscii("\u0e01"));
	}

	@Test
	public void drawsUtf8BytesAndGlyphsAtTheirPlace() throws Exception {
		Host.midlet();
		BitmapFont font = new BitmapFont("/font.png", 0, 0);
		Image page = Image.createImage(100, 60);
		Graphics g = page.getGraphics();
		font.drawUtf8(g, new byte[]{'h', 'i'}, 40, 30, 100, 60, 0);
		assertEquals(INK, at(page, 41, 33));
		assertEquals(PAPER, at(page, 41, 20));
		// Thai from U+0E40 up (lead byte 0xB9) draws as drawText draws the same string
		Image bytes = Image.createImage(40, 30);
		Image text = Image.createImage(40, 30);
		font.drawUtf8(bytes.getGraphics(), "\u0e40\u0e43".getBytes("UTF-8"), 5, 10, 40, 30, 0);
		font.drawText(text.getGraphics(), "\u0e40\u0e43", new Point(5, 10), new Point(40, 30), new Point(5, 10), 0, true, false, false);
		// The whole pixel arrays must match, so both calls draw every pixel in the same place.
		assertArrayEquals(Host.pixels(text), Host.pixels(bytes));

		font.drawGlyphs(g, new int[]{0, 1}, 60, 40);
		assertEquals(INK, at(page, 60, 40));
		// Glyphs drawn by index are also spaced by their width plus one pixel.
		assertEquals(INK, at(page, 60 + font.charWidth(0) + 1, 40));
		assertEquals(PAPER, at(page, 0, 0));
	}
}
