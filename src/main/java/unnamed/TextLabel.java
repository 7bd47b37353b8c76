/*
 * Draws one line of text from a bitmap font whose glyphs share one sheet image; the text is kept
 * as a char array and, by default, the widget is sized to the text's width and the font height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget {
	protected BitmapFont font;
	protected char[] text;

	public TextLabel(int fontIndex, int textId) {
		this(fontIndex, MidletBase.getString(textId));
	}

	public TextLabel(int fontIndex, String text) {
		this(MidletBase.getFont(fontIndex), text);
	}

	public TextLabel(BitmapFont font, String text) {
		this(font, text, true);
	}

	protected TextLabel(BitmapFont font, String text, boolean calcSize) {
		// A null font is rejected with a plain checked Exception passed through sneakyThrow, so
		// callers see no declared throws.
		if (font == null)
			throw TextLabel.<RuntimeException>sneakyThrow(new Exception());
		setFont(font);
		setTextWithLayout(text, calcSize);
	}

	public final void setTextId(int textId) {
		setText(MidletBase.getString(textId));
	}

	public final void setText(String text) {
		setTextWithLayout(text, true);
	}

	public void setTextWithLayout(String text, boolean calcSize) {
		// Null text is stored as empty rather than failing.
		if (text == null) {
			text = "";
		}
		this.text = text.toCharArray();
		if (calcSize) {
			setSize(font.stringWidth(text), font.getHeight());
		}
	}

	public String getText() {
		return new String(text);
	}

	public BitmapFont getFont() {
		return font;
	}

	public void setFont(BitmapFont font) {
		if (font == null)
			throw new NullPointerException();
		this.font = font;
	}

	protected void paintContent(Graphics g) {
		drawChars(g, text, scratchPoint.x, scratchPoint.y);
	}

	public final void drawText(Graphics g, String chars, int x, int y) {
		drawChars(g, chars.toCharArray(), x, y);
	}

	public void drawChars(Graphics g, char[] chars, int x, int y) {
		int clipLeft = getTopClip().x;
		int clipRight = clipLeft + getTopClip().width;
		int n = chars.length;
		char c;
		byte w;
		// Drawing stops once x reaches the right edge of the top clip; glyphs of zero width or
		// ending left of the clip are skipped.
		for (int i = 0; i < n && x < clipRight; i++, x += font.charWidth(c)) {
			c = chars[i];
			w = font.charWidths[c];
			if (w > 0 && x + w >= clipLeft) {
				pushClip(g);
				// Clipping to the glyph's box and drawing the whole sheet shifted left by the
				// glyph's offset shows just that glyph; pushClip and popClip restore the previous
				// clip.
				g.clipRect(x, y, w, font.getHeight());
				g.drawImage(font.sheet, x - font.charOffset(c), y, 0);
				popClip(g);
			}
		}
	}

	public void drawChar(Graphics g, char chr, int x, int y) {
		int clipLeft = getTopClip().x;
		int clipRight = clipLeft + getTopClip().width;
		int width = font.charWidth(chr);
		if (width > 0 && x < clipRight && x + width >= clipLeft) {
			pushClip(g);
			g.clipRect(x, y, font.charWidths[chr], font.getHeight());
			g.drawImage(font.sheet, x - font.charOffset(chr), y, 0);
			popClip(g);
		}
	}

	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
