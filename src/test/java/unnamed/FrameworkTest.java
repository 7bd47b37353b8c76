package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import screens.GameMIDlet;
import support.TestSupport;

/** The readers and drawing rules every screen rests on. */
class FrameworkTest {

	@BeforeAll
	static void registerGame() {
		TestSupport.register(new GameMIDlet());
	}

	static DataInputStream stream(String text) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	@Test
	void stringTableDecodesAccentsAndLineBreaksAndNeedsEveryLine() throws Exception {
		String[] table = new String[2];
		new StringTableLoader(2, table).readState(stream("Op\u00e7\u00f5es\r\nVers\u00e3o\\1.0\n"));
		assertArrayEquals(new String[] { "Op\u00e7\u00f5es", "Vers\u00e3o\n1.0" }, table);

		assertThrows(EOFException.class, () -> new StringTableLoader(3, new String[3]).readState(stream("a\nb\n")));
	}

	@Test
	void spriteSheetReadsBoxFramesAndBothKindsOfSequence() {
		SpriteSheet sheet = new SpriteSheet("/sheet.bin", "/heart", null);
		Point[] offsets = SpriteSheet.getPoints(sheet);
		assertEquals(2, offsets.length);
		assertEquals(1, offsets[1].x);
		assertEquals(2, offsets[1].y);
		assertEquals(2, SpriteSheet.getImages(sheet).length);
		assertArrayEquals(new byte[][] { { 1, 0 }, { 0, 1 } }, SpriteSheet.getByteRowsOf(sheet));
		assertArrayEquals(new short[][] { { 50, 70 }, { 100, 100 } }, SpriteSheet.getShortRowsOf(sheet));
	}

	@Test
	void textBlockWrapsAtItsWidthAndBreaksLines() {
		BitmapFont font = BitmapFont.load("/font_2.png", "/font_2.dat");
		int word = font.stringWidth("fruta");
		TextBlock block = new TextBlock(font, "fruta fruta fruta", word * 2 + font.charWidth(' '));
		assertEquals(2 * font.getHeight(), block.getTextHeight());

		block.setText("fruta\nfruta");
		assertEquals(2 * font.getHeight(), block.getTextHeight());

		block.setSize(word * 4, block.getHeight());
		block.setText("fruta fruta fruta");
		assertEquals(font.getHeight(), block.getTextHeight());
	}

	@Test
	void pngPaletteColoursAreSwapped() {
		Image font = new PngImage("/online/font_0.png").applyColors(new ColorPair[] {
				new ColorPair(0x003F46, 0xFFFFFF), new ColorPair(0xFFFFFF, 0x003F46) });
		int[] pixels = new int[font.getWidth() * font.getHeight()];
		font.getRGB(pixels, 0, font.getWidth(), 0, 0, font.getWidth(), font.getHeight());
		int glyphPixels = 0;
		for (int pixel : pixels) {
			if (pixel >>> 24 != 0) {
				assertEquals(0x003F46, pixel & 0xFFFFFF);
				glyphPixels++;
			}
		}
		assertTrue(glyphPixels > 0);
	}
}
