package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text wrapped at the widget's width.
 * <p>
 * Markup in the text:
 * <ul>
 * <li>'\n' breaks the line;</li>
 * <li>&lt;ALN_H&gt; centres the following lines (the default), &lt;ALN_L&gt;
 * aligns them to the left; a tag at the start of a line applies to that
 * line;</li>
 * <li>&lt;IMG_n&gt; places widget n of the specialChars array in the text,
 * like a word.</li>
 * </ul>
 * Any other '&lt;' is drawn as a character. The text is drawn
 * {@link #getTextOffset()} pixels below the widget's top.
 */
public class TextBlock extends Widget implements IntListener {

	protected static final byte ALIGN_LEFT = 0;
	protected static final byte ALIGN_CENTER = 1;

	protected final BitmapFont font;

	/** draws the characters with {@link #font} */
	protected final TextLabel renderer;

	/** widgets referenced by &lt;IMG_n&gt;; may be null */
	protected final Widget[] specialChars;

	protected String text;

	/** re-wraps the text when the width changes */
	protected boolean autoSize = true;

	/** vertical position of the text relative to the widget's top */
	protected int textOffset;

	/** height of the wrapped text */
	protected int textHeight;

	/** laid out pieces: char[] runs or Widgets */
	protected Object[] items = new Object[0];
	protected int[] itemX = new int[0];
	protected int[] itemY = new int[0];

	// layout state, used by update()
	private final Vector lineItems = new Vector();
	private final Vector lineX = new Vector();
	private final Vector allItems = new Vector();
	private final Vector allX = new Vector();
	private final Vector allY = new Vector();
	private int lineWidth;
	private int lineHeight;
	private byte lineAlign;

	public TextBlock(BitmapFont font, String text, int width) {
		this(font, text, width, null);
	}

	public TextBlock(BitmapFont font, String text, int width, Widget[] specialChars) {
		this.font = font;
		this.specialChars = specialChars;
		renderer = new TextLabel(font, null);
		// super.setSize is used because the override would call update while text is still null.
		super.setSize(width, 0);
		this.text = text == null ? "" : text;
		update(true);
	}

	public TextBlock(int fontIndex, String text, int width) {
		this(MidletBase.getFont(fontIndex), text, width, null);
	}

	public TextBlock(int fontIndex, int textId, int width) {
		this(MidletBase.getFont(fontIndex), MidletBase.getString(textId), width, null);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		update(false);
	}

	public BitmapFont getFont() {
		return font;
	}

	public int getTextOffset() {
		return textOffset;
	}

	public void setTextOffset(int offset) {
		textOffset = offset;
	}

	/**
	 * @return the height of the wrapped text
	 */
	public int getTextHeight() {
		return textHeight;
	}

	/**
	 * @param autoSize true to re-wrap the text whenever the width changes
	 */
	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	public void setSize(int width, int height) {
		final int oldWidth = size.x;
		super.setSize(width, height);
		if (autoSize && width != oldWidth) {
			update(false);
		}
	}

	/**
	 * Wraps the text again at the current width.
	 * 
	 * @param fitHeight true to set the height to the text height
	 */
	public void update(boolean fitHeight) {
		allItems.removeAllElements();
		allX.removeAllElements();
		allY.removeAllElements();
		textHeight = 0;
		// Every update starts centred; an alignment tag affects only this pass.
		byte align = ALIGN_CENTER;
		startLine(align);

		final int length = text.length();
		final int maxWidth = size.x;
		final int spaceWidth = font.charWidth(' ');
		int pendingSpace = 0;
		boolean wrapped = false;
		int i = 0;
		while (i < length) {
			final char c = text.charAt(i);
			if (c == '\n') {
				endLine();
				startLine(align);
				pendingSpace = 0;
				wrapped = false;
				i++;
			} else if (c == ' ') {
				// Spaces at the start of a line made by wrapping are dropped. After '\n' they are
				// kept as indentation.
				if (!(wrapped && lineItems.size() == 0)) {
					pendingSpace += spaceWidth;
				}
				i++;
			} else if (text.startsWith("<ALN_L>", i) || text.startsWith("<ALN_H>", i)) {
				// The tag's sixth character is 'L' or 'H'.
				align = text.charAt(i + 5) == 'L' ? ALIGN_LEFT : ALIGN_CENTER;
				// A tag before anything on the line realigns this line. Otherwise it applies from
				// the next line.
				if (lineItems.size() == 0) {
					lineAlign = align;
				}
				i += 7;
			} else if (text.startsWith("<IMG_", i) && widgetTagEnd(i) > 0) {
				final int end = widgetTagEnd(i);
				final int index = Integer.parseInt(text.substring(i + 5, end));
				i = end + 1;
				// An index with no widget consumes the tag, draws nothing and keeps the pending
				// space.
				if (specialChars != null && index < specialChars.length && specialChars[index] != null) {
					final Widget w = specialChars[index];
					// A widget wider than the line is still placed when the line is empty.
					if (lineItems.size() > 0 && lineWidth + pendingSpace + w.getSizeX() > maxWidth) {
						endLine();
						startLine(align);
						pendingSpace = 0;
						wrapped = true;
					}
					addItem(w, lineWidth + pendingSpace, w.getSizeX(), w.getSizeY());
					pendingSpace = 0;
				}
			} else {
				// a word: up to the next space, line break or tag
				int end = i + 1;
				while (end < length && !isWordEnd(end)) {
					end++;
				}
				// A word moves to the next line only if it fits a whole line. A longer word starts
				// on the current line and is split.
				if (lineItems.size() > 0 && lineWidth + pendingSpace + measure(i, end) > maxWidth
						&& measure(i, end) <= maxWidth) {
					endLine();
					startLine(align);
					pendingSpace = 0;
					wrapped = true;
				}
				// a word wider than the line is split between lines
				int start = i;
				while (start < end) {
					final int x = lineWidth + pendingSpace;
					int width = 0;
					int fit = start;
					// The loop takes as many characters as fit after x.
					while (fit < end && x + width + font.charWidth(text.charAt(fit)) <= maxWidth) {
						width += font.charWidth(text.charAt(fit));
						fit++;
					}
					if (fit == start) {
						// When nothing fits after existing content, a new line starts and the same
						// piece is tried again.
						if (lineItems.size() > 0 || pendingSpace > 0) {
							endLine();
							startLine(align);
							pendingSpace = 0;
							wrapped = true;
							continue;
						}
						// not even one character fits an empty line: place it anyway
						width = font.charWidth(text.charAt(fit));
						fit++;
					}
					final char[] run = new char[fit - start];
					text.getChars(start, fit, run, 0);
					addItem(run, x, width, font.getHeight());
					pendingSpace = 0;
					start = fit;
					// The rest of a split word continues at the start of a fresh line.
					if (start < end) {
						endLine();
						startLine(align);
						wrapped = true;
					}
				}
				i = end;
			}
		}
		// A trailing '\n' adds no height, and empty text gives textHeight 0. A blank line between
		// two '\n' still counts as one line high.
		if (lineItems.size() > 0) {
			endLine();
		}

		final int count = allItems.size();
		items = new Object[count];
		itemX = new int[count];
		itemY = new int[count];
		allItems.copyInto(items);
		for (int k = 0; k < count; k++) {
			itemX[k] = ((Integer) allX.elementAt(k)).intValue();
			itemY[k] = ((Integer) allY.elementAt(k)).intValue();
		}
		// Cleared so the vectors hold no references between updates.
		allItems.removeAllElements();
		allX.removeAllElements();
		allY.removeAllElements();

		if (fitHeight) {
			super.setSize(size.x, textHeight);
		}
	}

	private boolean isWordEnd(int index) {
		final char c = text.charAt(index);
		return c == ' ' || c == '\n' || text.startsWith("<ALN_L>", index) || text.startsWith("<ALN_H>", index)
				|| (text.startsWith("<IMG_", index) && widgetTagEnd(index) > 0);
	}

	/**
	 * @return the index of the '&gt;' closing the &lt;IMG_n&gt; tag at start, or -1
	 */
	private int widgetTagEnd(int start) {
		int i = start + 5;
		while (i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9') {
			i++;
		}
		// A tag needs at least one digit and a closing '>'. "<IMG_>" or an unclosed tag is drawn
		// as text.
		return (i > start + 5 && i < text.length() && text.charAt(i) == '>') ? i : -1;
	}

	private int measure(int start, int end) {
		int width = 0;
		for (int k = start; k < end; k++) {
			width += font.charWidth(text.charAt(k));
		}
		return width;
	}

	private void startLine(byte align) {
		lineItems.removeAllElements();
		lineX.removeAllElements();
		lineWidth = 0;
		lineHeight = font.getHeight();
		lineAlign = align;
	}

	private void addItem(Object item, int x, int width, int height) {
		lineItems.addElement(item);
		lineX.addElement(new Integer(x));
		lineWidth = x + width;
		if (height > lineHeight) {
			lineHeight = height;
		}
	}

	/**
	 * Positions the current line's items and moves below it.
	 */
	private void endLine() {
		final int shift = lineAlign == ALIGN_LEFT ? 0 : (size.x - lineWidth) >> 1;
		for (int k = 0; k < lineItems.size(); k++) {
			final Object item = lineItems.elementAt(k);
			final int height = item instanceof Widget ? ((Widget) item).getSizeY() : font.getHeight();
			allItems.addElement(item);
			allX.addElement(new Integer(shift + ((Integer) lineX.elementAt(k)).intValue()));
			allY.addElement(new Integer(textHeight + ((lineHeight - height) >> 1)));
		}
		textHeight += lineHeight;
	}

	protected void paintContent(Graphics g) {
		final int clipTop = g.getClipY();
		final int clipBottom = clipTop + g.getClipHeight();
		for (int k = 0; k < items.length; k++) {
			// Clipping uses absolute y, but widgets are located relative to this widget.
			final int y = scratchPoint.y + textOffset + itemY[k];
			if (items[k] instanceof Widget) {
				final Widget w = (Widget) items[k];
				if (y < clipBottom && y + w.getSizeY() > clipTop) {
					// The widget is moved before each paint, so one widget used by several tags is
					// drawn at each place in turn.
					w.setLocation(itemX[k], textOffset + itemY[k]);
					w.paint(g);
				}
			} else if (y < clipBottom && y + font.getHeight() > clipTop) {
				renderer.drawChars(g, (char[]) items[k], scratchPoint.x + itemX[k], y);
			}
		}
	}

	/**
	 * Forwards the time step to the embedded widgets.
	 */
	public void accept(int delta) {
		// A widget referenced by several tags still gets each delta only once.
		if (specialChars != null) {
			for (int k = 0; k < specialChars.length; k++) {
				if (specialChars[k] instanceof IntListener) {
					((IntListener) specialChars[k]).accept(delta);
				}
			}
		}
	}
}
