package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Focusable multi-line text (a {@link TextBlock}). Text taller than the pane
 * scrolls: while the pane has focus, UP/'2' and DOWN/'8' move the text by a
 * line, and the footer (a scroll bar, if set) shows the position. When the
 * text cannot move further, the key is left to the MenuScreen, which moves
 * the focus (the pane is highlighted only while it scrolls).
 */
public class FlickPane extends WidgetGroup {

	protected final TextBlock text;

	/** the text shown */
	protected String content = "";

	/** preferred width; 0 takes the width the layout offers */
	protected int preferredWidth;

	/** at most this many lines are shown when laid out; 0 for no limit */
	protected int pageLimit;

	public FlickPane(BitmapFont font) {
		this(font, 0, 0);
	}

	/**
	 * @param width preferred width, or 0 to take the width the layout offers
	 * @param lines at most this many lines are shown, or 0 for no limit
	 */
	public FlickPane(BitmapFont font, int width, int lines) {
		super(1);
		preferredWidth = width;
		pageLimit = lines;
		// Until the pane is laid out, the block wraps at the preferred width or at the screen
		// width.
		text = new TextBlock(font, null, width > 0 ? width : GameScreen.screenWidth);
		addComponent(text);
		active = true;
		setFillHeight(true);
	}

	public void setContentText(String content) {
		// A null content is stored as "", so measure never wraps a null text.
		this.content = content == null ? "" : content;
		text.setText(this.content);
		layoutText();
		invalidateSize(true);
		requestRedraw();
	}

	/**
	 * @param lines at most this many lines are shown, or 0 for no limit
	 */
	public void setPageLimit(int lines) {
		pageLimit = lines;
		invalidateSize(true);
	}

	/**
	 * @param scrollable false to keep the text at its top
	 */
	public void setScrollable(boolean scrollable) {
		setFillHeight(scrollable);
	}

	/**
	 * Without a size limit, the pane asks for the height of its whole text;
	 * within a limit, for at most pageLimit lines.
	 */
	public Point measure(Point available) {
		// The width comes from preferredWidth, else the offered width, else the current width,
		// else the screen width, and never exceeds the offered width. A temporary TextBlock is
		// wrapped only when the content width differs from the current wrap. With a limit, the
		// height is at most pageLimit lines: 3 lines of a 10 px font cap it at 30 plus padding.
		final Point inset = viewport == null ? new Point() : viewport.getPaddingSize();
		int width = preferredWidth;
		if (width <= 0) {
			width = available != null ? available.x : (size.x > 0 ? size.x : GameScreen.screenWidth);
		}
		if (available != null && width > available.x) {
			width = available.x;
		}

		final int textWidth = width - inset.x;
		int height = textWidth == text.getWidth() ? text.getTextHeight()
				: new TextBlock(text.getFont(), content, textWidth).getTextHeight();

		if (available != null && pageLimit > 0) {
			height = Math.min(height, pageLimit * text.getFont().getHeight());
		}
		height += inset.y;
		if (available != null && height > available.y) {
			height = available.y;
		}

		return new Point(width, height);
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		layoutText();
	}

	/**
	 * Wraps the text at the content width, leaving room for the footer when
	 * the text has to scroll, and sets the scroll range.
	 */
	protected void layoutText() {
		final int insetX = viewport == null ? 0 : viewport.getTotalWidth();
		final int insetY = viewport == null ? 0 : viewport.getTotalHeight();
		final int width = size.x - insetX;

		// The text is wrapped at the full width first to learn whether it overflows. Only then is
		// it rewrapped narrower by the footer's width, and finally the block takes its full text
		// height.
		text.setSize(width, text.getHeight());
		if (footer != null && isFillHeight() && text.getTextHeight() > size.y - insetY) {
			text.setSize(width - footer.getWidth(), text.getHeight());
		}
		text.setSize(text.getWidth(), text.getTextHeight());

		// This is at least 1 because setMaxHeight reads 0 or less as no limit, which would leave
		// the scroll range unbounded.
		setMaxHeight(Math.max(1, text.getTextHeight() + insetY));
		setContentY(getContentY());
	}

	public void onKeyPressed(int key) {
		final int line = text.getFont().getHeight();
		switch (key) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			// The key is consumed only when the text moved. Otherwise super.onKeyPressed passes it
			// on, so the focus can leave the pane.
			if (scroll(line)) {
				return;
			}
			break;

		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			if (scroll(-line)) {
				return;
			}
			break;
		}

		super.onKeyPressed(key);
	}

	/**
	 * @return true if the text moved
	 */
	private boolean scroll(int dy) {
		final int before = getContentY();
		if (isFillHeight()) {
			// The offset runs from 0 (top) down to height - maxHeight. When the text fits, the
			// lower bound is 0 and the text cannot move. For example, a pane of 100 with a content
			// height of 250 allows -150..0. UP adds one line, which moves the offset toward 0.
			setContentY(MathUtil.clamp(before + dy, Math.min(0, getHeight() - getMaxHeight()), 0));
		}
		final boolean moved = getContentY() != before;
		// The pane is highlighted only by a key that actually moved it. A key that cannot move
		// clears the highlight and goes on to super.
		setHighlighted(moved);
		return moved;
	}
}
