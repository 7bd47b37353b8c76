package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical menu: the entries are centred one below the other, with the given
 * spacing, and the menu is as wide as the widest entry plus room for the
 * cursor on both sides.
 * <p>
 * The right soft key, clear and back choose the back entry (when there is
 * one), so the listener handles them as that entry.
 */
public class NavMenu extends ItemList {

	/** vertical gap between entries */
	protected final int spacing;

	/** entry chosen by the back keys, or -1 */
	protected final int backIndex;

	/**
	 * @param entries the menu entries
	 * @param spacing vertical gap between entries
	 * @param index entry selected at first
	 * @param backIndex entry chosen by the back keys, or -1 for none
	 * @param cursor widget drawn left of the selected entry, or null
	 */
	public NavMenu(KeyListener listener, int id, Widget[] entries, int spacing, int index, int backIndex, Widget cursor) {
		super(listener, id, entries.length);
		this.spacing = spacing;
		this.backIndex = backIndex;

		for (int i = 0; i < entries.length; ++i) {
			addComponent(entries[i]);
		}

		// With a cursor, the overridden setCursor does the layout; without one it is done here.
		if (cursor == null) {
			layoutEntries();
		} else {
			// Mode 1 draws the cursor on top of the entries, left of the selected one and
			// vertically centred.
			setCursor(cursor, (byte) 1, Graphics.LEFT | Graphics.VCENTER);
		}
		// An out-of-range index is ignored, leaving entry 0 selected.
		setCurrentIndex(index);
	}

	/**
	 * Menu of text labels: entry i shows string textIds[i].
	 */
	public NavMenu(KeyListener listener, int id, BitmapFont font, int[] textIds, int spacing, int index, int backIndex) {
		this(listener, id, createLabels(font, textIds), spacing, index, backIndex, null);
	}

	/**
	 * Menu of text labels without spacing; the last entry is the back entry.
	 */
	public NavMenu(KeyListener listener, int id, BitmapFont font, int[] textIds) {
		// An empty textIds gives backIndex -1, so the menu has no back entry.
		this(listener, id, font, textIds, 0, 0, textIds.length - 1);
	}

	private static Widget[] createLabels(BitmapFont font, int[] textIds) {
		final Widget[] labels = new Widget[textIds.length];
		for (int i = 0; i < labels.length; ++i) {
			labels[i] = new TextLabel(font, MidletBase.getString(textIds[i]));
		}
		return labels;
	}

	/**
	 * Sets the cursor and lays the entries out again to make room for it.
	 */
	public void setCursor(Widget cursor, byte mode, int anchor) {
		super.setCursor(cursor, mode, anchor);
		layoutEntries();
	}

	protected void layoutEntries() {
		int width = 0;
		int margin = 0;
		int pad = 0;

		for (int i = 0; i < count; ++i) {
			width = Math.max(width, components[i].getWidth());
		}

		if (cursor != null) {
			// The margin goes on both sides, so the entries stay centred. Example: widest entry
			// 60, cursor 8 gives width 76, centre 38. A cursor anchored HCENTER adds no width.
			if ((cursorAnchor & (Graphics.LEFT | Graphics.RIGHT)) != 0) {
				margin = cursor.getWidth();
			}
			for (int i = 0; i < count; ++i) {
				// Half the amount the cursor is taller than an entry, rounded up; it stays 0 when
				// the cursor is shorter. Example: cursor 15, entry 10 gives 3.
				pad = Math.max(pad, (cursor.getHeight() - components[i].getHeight() + 1) >> 1);
			}
		}
		width += margin << 1;

		int y = pad;
		for (int i = 0; i < count; ++i) {
			final Widget entry = components[i];
			// The offset of half the width makes the relative position the entry's centre.
			entry.setOffset(entry.getWidth() >> 1, 0);
			entry.setRelativePosition(width >> 1, y);
			y += entry.getHeight() + spacing;
		}
		if (count > 0) {
			// Takes off the spacing added after the last entry.
			y -= spacing;
		}

		setSize(width, y + pad);
		placeCursor();
	}

	public void onKeyPressed(int key) {
		switch (key) {
		case 16711682:
		case 16711683:
		case 16711685:
			// Ignored when there is no back entry. Otherwise the back entry is selected first, so
			// the listener gets onKeyUp and then onKeyDown with backIndex.
			if (backIndex >= 0 && backIndex < count) {
				setCurrentIndex(backIndex);
				super.onKeyPressed(Canvas.FIRE);
			}
			break;

		default:
			super.onKeyPressed(key);
			break;
		}
	}
}
