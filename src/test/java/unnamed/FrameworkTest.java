/*
 * Checks the widgets and readers the screens are built from. GameMIDlet is registered but never
 * started, so fonts, images and sprite sheets load by resource name. Each test builds its widgets
 * directly, sets their sizes by hand and asserts on wrapped height, layout coordinates, text or
 * pixels read back from an offscreen Image.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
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

	/**
	 * Runs once for the class, before any resource below is loaded.
	 */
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
		// Both CRLF and LF end a line. The backslash inside the second line comes out as a line
		// break in the table entry.
		new StringTableLoader(2, table).readState(stream("Op\u00e7\u00f5es\r\nVers\u00e3o\\1.0\n"));
		assertArrayEquals(new String[] { "Op\u00e7\u00f5es", "Vers\u00e3o\n1.0" }, table);

		// Asking for three lines when the stream holds two gives EOFException rather than a table
		// with a missing entry.
		assertThrows(EOFException.class, () -> new StringTableLoader(3, new String[3]).readState(stream("a\nb\n")));
	}

	@Test
	void spriteSheetReadsBoxFramesAndBothKindsOfSequence() {
		SpriteSheet sheet = new SpriteSheet("/sheet.bin", "/heart", null);
		// The sheet holds two frames; the second is offset by (1, 2). The sheet also has two byte
		// rows and two short rows, checked below.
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
		// The width holds exactly two words and a space, so three words wrap onto two lines.
		TextBlock block = new TextBlock(font, "fruta fruta fruta", word * 2 + font.charWidth(' '));
		assertEquals(2 * font.getHeight(), block.getTextHeight());

		// The explicit newline forces a second line even though both words fit on one.
		block.setText("fruta\nfruta");
		assertEquals(2 * font.getHeight(), block.getTextHeight());

		// Resizing and then setting the text again re-wraps it. Four words of width fit all three
		// words on one line.
		block.setSize(word * 4, block.getHeight());
		block.setText("fruta fruta fruta");
		assertEquals(font.getHeight(), block.getTextHeight());
	}

	@Test
	void copiedBordersKeepTheirFillAndMenuItemsCopyWithoutABorder() {
		BorderStyle border = new BorderStyle(0x000000, 0);
		border.setBackground(0xFF0000);
		// The copy must keep the red fill. Its centre pixel (5,5) is read, and the alpha byte is
		// masked off.
		BoundedWidget copy = border.copy();
		copy.setSize(10, 10);
		Image image = Image.createImage(10, 10);
		copy.paint(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);

		BitmapFont font = BitmapFont.load("/font_2.png", "/font_2.dat");
		// Copying a MenuItem keeps its text.
		assertEquals("ok", new MenuItem(new MenuItem(font, "ok")).getText());
	}

	@Test
	void scrollHandlesAreShownAndCleared() {
		BitmapFont font = BitmapFont.load("/font_2.png", "/font_2.dat");
		// Four lines in a view one line high, so there is something to scroll.
		ScrollController view = new ScrollController(new TextBlock(font, "fruta\nfruta\nfruta\nfruta", 50));
		view.setSize(50, font.getHeight());
		Background bar = new Background(0xFF0000);
		bar.setSize(8, 0);
		view.setBottomHandle(bar);
		assertEquals(2, view.size());
		assertSame(bar, view.getComponent(1));

		Background track = new Background(0x00FF00);
		track.setSize(8, 0);
		// Setting the top handle and clearing the bottom one leaves two components, with the track
		// at index 1. Clearing the bottom handle removes the old bar instead of leaving it in
		// place. The paint afterwards must still succeed.
		view.setTopHandle(track);
		view.setBottomHandle(null);
		assertEquals(2, view.size());
		assertSame(track, view.getComponent(1));
		view.paint(Image.createImage(50, 20).getGraphics());
	}

	@Test
	void textFieldsKeepToTheirLengthAndATapMovesTheCursorToTheCharacterUnderIt() {
		BitmapFont font = BitmapFont.load("/font_2.png", "/font_2.dat");
		// The maximum length is 4. setText cuts "abcdef" to "abcd", clear removes one character,
		// and the constructor's text is cut the same way.
		TextInputItem field = new TextInputItem(font, null, 4, (byte) 0, false);
		field.setText("abcdef", false);
		assertEquals("abcd", field.getText());
		field.clear();
		assertEquals("abc", field.getText());
		assertEquals("abcd", new TextInputItem(font, "abcdef", 4, (byte) 0, false).getText());

		// ten characters in a field four wide: the last four show, so a tap on the first shown lands before "g"
		int width = font.charWidth('a');
		// The length limit of 11 leaves room for exactly one appended character after the ten.
		field = new TextInputItem(font, null, 11, (byte) 0, false);
		field.setSize(4 * width, font.getHeight());
		field.setText("abcdefghij", false);
		// The tap lands half a character into the first visible cell.
		field.pointerPressed(width / 2, 1);
		field.appendChar('z');
		assertEquals("abcdefzghij", field.getText());
	}

	@Test
	void flowLayoutStartsWrappedRowsAtTheMarginAndBelowThePreviousRow() {
		FlowLayout layout = new FlowLayout((byte) 0);
		layout.margin.setLocation(5, 0);
		layout.spacing.setLocation(2, 0);
		WidgetGroup row = new WidgetGroup(4, layout);
		for (int i = 0; i < 4; i++) {
			WidgetGroup cell = new WidgetGroup(0);
			cell.setSize(20, 10);
			row.addChild(cell);
		}
		// Margin 5, spacing 2, width 60: the first row ends at 5+20+2+20=47. The third child would
		// end at 49+20=69, past 60, so it wraps to x 5. The fourth child then sits at 5+20+2=27.
		row.setSize(60, 100);
		row.relayoutChildren();
		assertEquals(5, row.getChild(2).getX());
		assertEquals(27, row.getChild(3).getX());

		// a check box whose text does not fit beside the box: the text goes below it
		BitmapFont font = BitmapFont.load("/font_2.png", "/font_2.dat");
		MenuItem mark = new MenuItem(font, " ");
		mark.setViewport(new BorderStyle(0, 7));
		CheckBox box = new CheckBox(mark, font, "remember my password on this phone", true);
		WidgetGroup form = new WidgetGroup(1, new FlowLayout((byte) 1));
		form.addChild(box);
		form.setSize(100, 200);
		form.relayoutChildren();
		FormWidget text = box.getChild(1);
		// The message shows the numbers if the text overlaps the box.
		assertTrue(mark.getY() + mark.getHeight() <= text.getY(), mark.getY() + "+" + mark.getHeight() + " > " + text.getY());
		// The text must also stay inside the check box, so the box has grown to hold it.
		assertTrue(text.getY() + text.getHeight() <= box.getHeight());
	}

	@Test
	void pngPaletteColoursAreSwapped() {
		// Swaps the two colours. Afterwards every visible pixel must carry the first one.
		Image font = new PngImage("/online/font_0.png").applyColors(new ColorPair[] {
				new ColorPair(0x003F46, 0xFFFFFF), new ColorPair(0xFFFFFF, 0x003F46) });
		int[] pixels = new int[font.getWidth() * font.getHeight()];
		font.getRGB(pixels, 0, font.getWidth(), 0, 0, font.getWidth(), font.getHeight());
		int glyphPixels = 0;
		for (int pixel : pixels) {
			// The unsigned shift leaves the alpha byte, 0..255; zero alpha means a transparent
			// pixel, which is skipped.
			if (pixel >>> 24 != 0) {
				assertEquals(0x003F46, pixel & 0xFFFFFF);
				glyphPixels++;
			}
		}
		// Makes sure the loop asserted at least one pixel.
		assertTrue(glyphPixels > 0);
	}
}
