package unnamed;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

/**
 * Font drawn from a single image holding all glyphs side by side.
 * <p>
 * DESCRIPTOR FORMAT: the descriptor resource holds the font's characters in
 * order, as UTF-8 text, with no newline. Glyph i occupies the cell
 * [i*w, (i+1)*w) of the image, where w = image width / number of characters;
 * the glyph height is the image height. {@link #create(String, String)} uses
 * the same rule with the character list given inline.
 * <p>
 * Characters missing from the font are not drawn and have width 0, except the
 * space, which is one cell wide. Text is drawn by {@link TextLabel} through
 * {@link #charWidths}, {@link #sheet} and {@link #charOffset(char)}.
 */
public final class BitmapFont {

	/** width in pixels of each glyph, indexed by the character; 0 if absent */
	public final byte[] charWidths = new byte[0x10000];

	/** the image holding the glyphs */
	public final Image sheet;

	/** the font's characters, in image order */
	private final String chars;

	private final int cellWidth;

	private int spacing;

	private BitmapFont(Image sheet, String chars) {
		this.sheet = sheet;
		this.chars = chars;
		cellWidth = sheet.getWidth() / chars.length();
		for (int i = 0; i < chars.length(); i++) {
			charWidths[chars.charAt(i)] = (byte) cellWidth;
		}
	}

	/**
	 * Loads prefix + ".png" with the descriptor prefix + ".bin".
	 */
	public static BitmapFont load(String prefix) {
		return load(prefix + ".png", prefix + ".bin");
	}

	public static BitmapFont load(String image, String descriptor) {
		return fromImage(ImageLoader.load(image), descriptor);
	}

	public static BitmapFont fromImage(Image image, String descriptor) {
		final ByteBuilder reader = new ByteBuilder();
		final InputStream in = descriptor.getClass().getResourceAsStream(descriptor);
		if (in == null) {
			throw new RuntimeException(descriptor);
		}
		try {
			reader.readFrom(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		try {
			return new BitmapFont(image, new String(reader.getData(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Font from an image and its characters in image order.
	 */
	public static BitmapFont create(String image, String charList) {
		return new BitmapFont(ImageLoader.load(image), charList);
	}

	/**
	 * Character classes: 0 space and control characters, 1 accented lower
	 * case letter, 2 accented upper case letter, 3 symbol, 4 plain letter
	 * (a-z, A-Z, and the keyboard's c-cedilla), 5 digit.
	 */
	public static byte getCharType(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\u00e7' || c == '\u00c7') {
			return 4;
		}
		if (c >= '0' && c <= '9') {
			return 5;
		}
		if (c >= '\u00c0' && c <= '\u00ff' && c != '\u00d7' && c != '\u00f7') {
			return (byte) (c >= '\u00df' ? 1 : 2);
		}
		if (c <= ' ' || (c >= '\u007f' && c <= '\u00a0')) {
			return 0;
		}
		return 3;
	}

	/**
	 * @return the font's characters of the given class, in image order
	 */
	public char[] getChars(byte type) {
		final StringBuffer found = new StringBuffer();
		for (int i = 0; i < chars.length(); i++) {
			final char c = chars.charAt(i);
			if (getCharType(c) == type) {
				found.append(c);
			}
		}
		final char[] result = new char[found.length()];
		found.getChars(0, result.length, result, 0);
		return result;
	}

	public int getHeight() {
		return sheet.getHeight();
	}

	/**
	 * @return the horizontal advance of c, spacing included
	 */
	public int charWidth(char c) {
		if (charWidths[c] > 0) {
			return charWidths[c] + spacing;
		}
		return c == ' ' ? cellWidth + spacing : 0;
	}

	/**
	 * @return the x position of c's glyph in {@link #sheet}
	 */
	public int charOffset(char c) {
		final int index = chars.indexOf(c);
		return index < 0 ? 0 : index * cellWidth;
	}

	public int stringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += charWidth(text.charAt(i));
		}
		return width;
	}

	public int measureWidth(char[] text) {
		int width = 0;
		for (int i = 0; i < text.length; i++) {
			width += charWidth(text[i]);
		}
		return width;
	}

	/**
	 * Sets the extra pixels added after each character.
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
}
