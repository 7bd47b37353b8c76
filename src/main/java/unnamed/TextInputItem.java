/*
 * A form item that wraps a TextInput editor, routing key and pointer input to it and forwarding
 * text, mode, mask and cursor calls. Each mode change is dispatched as a GameEvent, type 9 for
 * input mode and 10 for caps mode, carrying the value read back from the editor. Selection sets
 * the viewport layer and turns editing on only when the item is also usable.
 */
package unnamed;

public class TextInputItem extends FormWidget {
	
	protected final TextInput editor;

	public TextInputItem(BitmapFont font, String initialText, int maxLength, byte mode, boolean withBackground) {
		super(3);
		this.editor = new TextInput(this, font, initialText, maxLength, mode, withBackground);
		addComponent(this.editor);
		setKeyListener(this.editor);
		setPointerListener(this.editor);
		setMeasuredSize(this.editor.getSize());
		// Passing false keeps the editor at its own size instead of resizing it to the content
		// area during construction.
		setSize(this.editor.getSizeX(), this.editor.getSizeY(), false);
		setInputMode(mode);
	}

	/**
	 * Character width falls back from 'm' to '0' to 'A' when a glyph reports width 0. Example:
	 * width 6, max length 10 and padding (4,4) give (64, 4 + font height) without constraints, or
	 * 44 wide under a constraint of 40, since padding is added after the min.
	 */
	public Point measure(Point constraints) {
		Point borderSize = this.viewport == null ? new Point() : this.viewport.getPaddingSize();
		int charWidth = this.editor.getFont().charWidth('m');
		if (charWidth == 0) {
			charWidth = this.editor.getFont().charWidth('0');
		}

		if (charWidth == 0) {
			charWidth = this.editor.getFont().charWidth('A');
		}

		if (constraints == null) {
			return new Point(borderSize.x + charWidth * getMaxLength(), borderSize.y + this.editor.getFont().getHeight());
		} 
		return new Point(borderSize.x + Math.min(charWidth * getMaxLength(), constraints.x), borderSize.y + Math.min(this.editor
				.getFont().getHeight(), constraints.y));
	}
	
	public final int getMaxLength() {
		return this.editor.getMaxLength();
	}

	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (this.viewport != null) {
			// Layer 1 marks the viewport as selected and layer 0 as unselected.
			this.viewport.setLayer(selected ? 1: 0);
		}

		if (selected) {
			// Re-applying the current modes re-dispatches events 9 and 10, so listeners receive
			// the modes each time the item is selected.
			setInputMode(getInputMode());
			setCapsMode(getCapsMode());
		}

		boolean editing = selected & this.usable;
		this.editor.setEditing(editing);
		setHighlighted(editing);
	}

	public void setMaskChar(char maskChar) {
		this.editor.setMaskChar(maskChar);
	}

	public void setInputMode(byte mode) {
		this.editor.setInputMode(mode);
		dispatchEvent(new GameEvent(this, 9, new Byte(this.editor.getInputMode())));
	}

	public final void setCapsMode(int capsMode) {
		this.editor.setCapsMode(capsMode);
		dispatchEvent(new GameEvent(this, 10, new Byte(this.editor.getCapsMode())));
	}

	public void setCursor(Widget cursor) {
		this.editor.setCursor(cursor);
	}

	public final void appendChar(char c) {
		this.editor.insertChar(c);
	}

	protected void setSize(int width, int height, boolean update) {
		super.setSize(width, height);
		if (update) {
			this.editor.setSize(getContentWidth(), getContentHeight());
		}
	}
	
	public void setSize(int width, int height) {
		setSize(width, height, true);
	}
	
	public final byte getCapsMode() {
		return this.editor.getCapsMode();
	}

	public final byte getInputMode() {
		return this.editor.getInputMode();
	}

	public void clear() {
		this.editor.deleteChar();
	}

	public void setText(String text, boolean resize) {
		this.editor.setTextWithLayout(text, resize);
	}

	public String getText() {
		return this.editor.getText();
	}

	/**
	 * Input mode 1 maps to "123"; every other input mode reaches the default branch and is
	 * labelled by caps mode, with "abc" for unknown caps values.
	 */
	public String getModeLabel() {
		switch (this.editor.getInputMode()) {
		default:
			switch (this.editor.getCapsMode()) {
			case 0:
				return "abc";
			case 1:
				return "ABC";
			case 2:
				return "Abc Abc";
			case 3:
				return "Abc abc";
			}
			return "abc";
		case 1:
			return "123";
		}
	}
}
