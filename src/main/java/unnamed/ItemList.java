package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Menu base: entries (the components) of which one is selected, and an
 * optional cursor drawn beside the selected entry.
 * <p>
 * UP/'2' and DOWN/'8' move the selection, wrapping around; FIRE, '5' and the
 * left soft key choose the selected entry. The listener gets
 * onKeyDown(list, id, index) when an entry is chosen and
 * onKeyUp(list, id, index) whenever an entry is selected.
 */
public class ItemList extends Container implements SelectionListener, PointListener {

	/**
	 * May be null. Every call to it is guarded, so a list without a listener still moves its
	 * selection.
	 */
	protected final KeyListener listener;

	/** menu id handed to the listener */
	protected final int id;

	/**
	 * Only setCurrentIndex changes this, and only to an index below count. With no entries it
	 * stays 0.
	 */
	protected int selectedIndex;

	/** drawn beside the selected entry; may be null */
	protected Widget cursor;

	/** 0: the cursor is drawn before the entries, otherwise after them */
	protected byte cursorMode;

	/** where the cursor sits on the selected entry (Graphics anchor bits) */
	protected int cursorAnchor;

	/** entry under the pointer when it was pressed, or -1 */
	private int pressedIndex = -1;

	public ItemList(KeyListener listener, int id, int capacity) {
		super(capacity);
		this.listener = listener;
		this.id = id;
	}

	/**
	 * Selects an entry, places the cursor beside it and tells the listener.
	 */
	public void setCurrentIndex(int index) {
		// Out-of-range indices are ignored, including -1 from wrapping an empty list. Selecting
		// the index already selected still tells the listener.
		if (index >= 0 && index < count) {
			selectedIndex = index;
			placeCursor();
			if (listener != null) {
				listener.onKeyUp(this, id, index);
			}
		}
	}

	/**
	 * @param cursor widget drawn beside the selected entry, or null
	 * @param mode 0 to draw it before the entries, otherwise after them
	 * @param anchor side of the entry it sits on: LEFT, RIGHT or HCENTER,
	 * with TOP, BOTTOM or VCENTER
	 */
	public void setCursor(Widget cursor, byte mode, int anchor) {
		this.cursor = cursor;
		cursorMode = mode;
		cursorAnchor = anchor;
		placeCursor();
	}

	protected void placeCursor() {
		if (cursor != null && selectedIndex >= 0 && selectedIndex < count) {
			final Widget entry = components[selectedIndex];
			int x;
			int y;

			// Example: entry x 10, width 40, cursor width 8. LEFT gives x 2, RIGHT gives 50, and
			// anything else centres it at 26.
			switch (cursorAnchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) {
			case Graphics.LEFT:
				x = entry.getX() - cursor.getWidth();
				break;
			case Graphics.RIGHT:
				x = entry.getX() + entry.getWidth();
				break;
			default:
				x = entry.getX() + ((entry.getWidth() - cursor.getWidth()) >> 1);
				break;
			}

			switch (cursorAnchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) {
			case Graphics.TOP:
				y = entry.getY();
				break;
			case Graphics.BOTTOM:
				y = entry.getY() + entry.getHeight() - cursor.getHeight();
				break;
			default:
				y = entry.getY() + ((entry.getHeight() - cursor.getHeight()) >> 1);
				break;
			}

			cursor.setLocation(x, y);
		}
	}

	public void onKeyPressed(int key) {
		switch (key) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			// Wraps around. UP from entry 0 selects count - 1, and DOWN from the last entry
			// selects 0.
			setCurrentIndex(selectedIndex > 0 ? selectedIndex - 1 : count - 1);
			break;

		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			setCurrentIndex(selectedIndex < count - 1 ? selectedIndex + 1 : 0);
			break;

		case Canvas.FIRE:
		case Canvas.KEY_NUM5:
		case 16711681:
			if (listener != null) {
				listener.onKeyDown(this, id, selectedIndex);
			}
			break;
		}
	}

	public void onKeyReleased(int key) {
	}

	public void accept(int delta) {
		super.accept(delta);
		// The cursor gets the same time ticks as the entries, so it can animate.
		if (cursor instanceof IntListener) {
			((IntListener) cursor).accept(delta);
		}
	}

	protected void paintContent(Graphics g) {
		// Mode 0 paints the cursor under the entries; any other mode paints it on top of them.
		if (cursor != null && cursorMode == 0) {
			cursor.paint(g);
		}
		super.paintContent(g);
		if (cursor != null && cursorMode != 0) {
			cursor.paint(g);
		}
	}

	/**
	 * @return index of the entry at the point (relative to this list), or -1
	 */
	private int entryAt(int x, int y) {
		for (int i = 0; i < count; ++i) {
			if (components[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public void pointerPressed(int x, int y) {
		// Pointer coordinates are in the parent's space. Entry bounds are relative to this list,
		// so its position is subtracted first.
		pressedIndex = entryAt(x - position.x, y - position.y);
		if (pressedIndex >= 0) {
			setCurrentIndex(pressedIndex);
		}
	}

	public void pointerDragged(int x, int y) {
		final int index = entryAt(x - position.x, y - position.y);
		// Re-selects only when the drag reaches a different entry, so the listener is not told
		// again for the same one.
		if (index >= 0 && index != pressedIndex) {
			pressedIndex = index;
			setCurrentIndex(index);
		}
	}

	/**
	 * Releasing the pointer on the entry it selected chooses that entry.
	 */
	public void pointerReleased(int x, int y) {
		final int index = entryAt(x - position.x, y - position.y);
		// The press, the release and the selection must all be on one entry. After a drag, this is
		// the entry the drag ended on.
		if (index >= 0 && index == pressedIndex && index == selectedIndex) {
			onKeyPressed(Canvas.FIRE);
		}
		// Reset so that a later release without a press on an entry chooses nothing.
		pressedIndex = -1;
	}
}
