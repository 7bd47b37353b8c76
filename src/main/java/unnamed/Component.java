package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Focusable widget showing one line of text. The text is a
 * {@link ScrollingLabel}, placed inside the content area by the horizontal
 * and vertical alignment; text wider than the area is cut, or scrolls as set
 * with {@code label.setScrollCondition} (the label starts with condition 1: never
 * scroll).
 */
public class Component extends WrapperWidget {

	public final ScrollingLabel label;

	/** horizontal alignment: Graphics.LEFT, HCENTER or RIGHT */
	protected byte alignment = Graphics.LEFT;

	/** vertical alignment: 0 top, 1 centre, 2 bottom */
	protected byte verticalAlign;

	/** size the text asks for; set when the text is changed with resizing */
	protected final Point textSize;

	/**
	 * The label starts with scroll condition 1 (never scroll) and the component starts inactive.
	 * textSize is read from the label only here and in setText with resize, so other changes to
	 * the label do not reach measure.
	 */
	public Component(BitmapFont font, String text) {
		super(new ScrollingLabel(font, text));
		label = (ScrollingLabel) wrapped;
		label.setScrollCondition((byte) 1);
		textSize = new Point(label.getSize());
		setActive(false);
	}

	public String getText() {
		return label.getText();
	}

	/**
	 * @param text new text
	 * @param resize true to size the component to the new text
	 */
	public void setText(String text, boolean resize) {
		// textSize has to be refreshed before getPreferredSize runs, because measure reads
		// textSize and not the label.
		label.setTextWithLayout(text, resize);
		if (resize) {
			textSize.copyFrom(label.getSize());
			updateLayout();
			setSize(getPreferredSize());
		}
		// This runs even without resizing, so the label's width and position follow the new text
		// inside the current size.
		layoutLabel();
	}

	public void setFont(BitmapFont font) {
		label.setFont(font);
		// Setting the same text again with resizing makes the size follow the new font's metrics.
		setText(getText(), true);
	}

	public void setAlignment(byte alignment) {
		this.alignment = alignment;
		layoutLabel();
	}

	public void setVerticalAlign(byte verticalAlign) {
		this.verticalAlign = verticalAlign;
		layoutLabel();
	}

	/**
	 * @param style the label's scroll mode (see ScrollingLabel.setScrollMode)
	 */
	public void setStyle(byte style) {
		label.setScrollMode(style);
	}

	/**
	 * The size is the text plus the viewport padding, capped on each axis by the boundary. For
	 * example, text 40x12 with padding 8x4 and boundary 44x30 gives 44x16.
	 */
	public Point measure(Point boundary) {
		final Point block = viewport == null ? new Point() : viewport.getPaddingSize();
		if (boundary == null) {
			return new Point(textSize.x + block.x, textSize.y + block.y);
		}
		return new Point(Math.min(textSize.x + block.x, boundary.x), Math.min(textSize.y + block.y, boundary.y));
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		layoutLabel();
	}

	/**
	 * Gives the label the text's width (at most the content area's) and aligns
	 * it inside the content area.
	 */
	protected void layoutLabel() {
		final int areaWidth = size.x - (viewport == null ? 0 : viewport.getTotalWidth());
		final int areaHeight = size.y - (viewport == null ? 0 : viewport.getTotalHeight());
		// The width is kept at 0 or more, so a viewport wider than the component never gives a
		// negative label width. The label is resized only when its width or height changes.
		final int width = Math.max(0, Math.min(label.getFont().stringWidth(label.getText()), areaWidth));
		final int height = label.getFont().getHeight();
		if (width != label.getSizeX() || height != label.getSizeY()) {
			label.setSize(width, height);
		}

		int x = 0;
		switch (alignment) {
		case Graphics.HCENTER:
			// The odd leftover pixel goes to the right. For example, an area of 51 and text of 40
			// give x = 5. A text taller than the area gives a negative y.
			x = (areaWidth - width) >> 1;
			break;
		case Graphics.RIGHT:
			x = areaWidth - width;
			break;
		}

		int y = 0;
		switch (verticalAlign) {
		case 1:
			y = (areaHeight - height) >> 1;
			break;
		case 2:
			y = areaHeight - height;
			break;
		}

		label.setLocation(x, y);
	}
}
