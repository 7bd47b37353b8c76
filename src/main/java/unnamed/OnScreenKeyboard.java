/*
 * Draws a touch keyboard into an off-screen image and turns pointer presses into characters or
 * commands for the attached TextInputItem. The constructor builds a table of key rows from a fixed
 * QWERTY-style layout plus the font's extra characters. setSize derives all key metrics from the
 * widget size and recreates the buffer, and redraw repaints the whole buffer from those metrics,
 * the current row offset, the shift state and the highlighted key. pointerPressed maps a point
 * through keyAt to a key code using the same geometry as redraw, acts on it and redraws, and
 * pointerReleased clears the highlight. A listener input mode of 1 switches both drawing and
 * hit-testing to a numeric pad.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OnScreenKeyboard extends FormWidget implements PointListener {
    /**
     * Fixed-point ratios built in the static block; fitSize scales the requested height by
     * heightRatio (4/10).
     */
    private static final int heightRatio;
    private static final int maxKeyWidth;
    private static final int maxKeyHeight;
    /**
     * Key metrics in pixels, recomputed by setSize from the widget size and the ratio constants.
     */
    private short keyWidth;
    private short keyHeight;
    /**
     * Width ratios for the OK and page-switch buttons, the space bar and the shift and clear side
     * keys, each relative to a 240-pixel width.
     */
    private static final int okMaxWidth;
    private static final int actionMaxWidth;
    private static final int sideMaxWidth;
    private short okWidth;
    private short actionWidth;
    private short sideWidth;
    /**
     * Gap ratios: gapX is relative to 240 pixels of width, and gapY to 100 pixels of height.
     */
    private static final int gapXMax;
    private static final int gapYMax;
    private short gapX;
    private short gapY;
    /**
     * Distance from one key's origin to the next, which is key size plus gap; setSize sets it
     * together with them.
     */
    private byte stepX;
    private byte stepY;
    private final int backgroundColor;
    private final int accentColor;
    private final int borderColor;
    /**
     * Built-in rows: three letter rows of 10, 10 and 7 keys and a digit row; keyPages starts with
     * these four rows.
     */
    private final char[][] keyLayout = {{'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'},
            {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', '\u00e7'}, {'z', 'x', 'c', 'v', 'b', 'n', 'm'},
            {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'}};
    /**
     * Every key row, shown three at a time; after the built-in rows the font's extra characters
     * follow in rows of 10, 10 and 7, so each group of three matches the letter layout.
     */
    private final char[][] keyPages;
    protected final BitmapFont font;
    protected Image buffer;
    private ImagePanel bufferSprite;
    private final ImagePanel clearLabel;
    private final ImagePanel shiftLabel;
    /**
     * Holds the total number of rows in keyPages, not the number of three-row groups; setPage
     * wraps once the row offset reaches it.
     */
    private final byte pageCount;
    /**
     * Index of the first row shown; it starts at 0 and only moves in steps of 3 or back to 0, so
     * page % 3 in keyAt gives the row's position on screen.
     */
    private byte pageIndex;
    /**
     * Left edge of the centred space bar; the page-switch and OK buttons are placed relative to
     * it.
     */
    private short actionX;
    private boolean uppercase;
    private final TextLabel textRenderer;
    /**
     * One shared widget painted once per key: each key resizes and moves it, and setLayer picks
     * the look, with layer 2 for the pressed key and layer 1 for shift while uppercase is on.
     */
    private final BoundedWidget painter;
    /**
     * Highlighted key: a lowercase character, 32 for space, or -1 shift, -2 OK, -3 page switch, -4
     * clear, -5 none.
     */
    private short selectedKey;
    private TextInputItem listener;
    /**
     * Accent-coloured fills on either side of the buffer image, sized in setSize.
     */
    private final Background leftFill;
    private final Background rightFill;

    public OnScreenKeyboard(final BitmapFont font, final ImagePanel clearLabel, final ImagePanel shiftLabel) {
        // Uses a plain option widget as the key painter, plus fixed background, accent and border
        // colours.
        this(font, clearLabel, shiftLabel, ScreenManager.createPlainOption(), 8241095, 12837605, 230290);
    }

    public OnScreenKeyboard(final BitmapFont font, final ImagePanel clearLabel, final ImagePanel shiftLabel, final BoundedWidget painter, final int backgroundColor, final int accentColor, final int borderColor) {
        super(3);
        this.selectedKey = -5;
        this.font = font;
        this.textRenderer = new TextLabel(font, null);
        this.painter = painter;
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.clearLabel = clearLabel;
        this.shiftLabel = shiftLabel;
        final int threeRowLength = 7;
        // Scratch table for rows; slots below keyLayout.length stay empty, and the total number of
        // rows must fit in its 50 slots.
        final char[][] rows = new char[50][];
        byte rowCount = (byte)this.keyLayout.length;
        final char[] symbols = font.getChars((byte)3);
        // uppercase is still false here, so the set for 1 is taken; case is applied later when
        // drawing and hit-testing.
        final char[] letters = font.getChars((byte)(this.isUppercase() ? 2 : 1));
        final char[] all = new char[symbols.length + letters.length];
        System.arraycopy(symbols, 0, all, 0, symbols.length);
        System.arraycopy(letters, 0, all, symbols.length, letters.length);
        short offset = 0;
        // Split the font's extra characters into rows; every third row is shorter
        while (offset < all.length) {
            // rowCount starts at 4, so row 4 gets 10 keys, row 5 gets 7, then 10, 10, 7 again;
            // e.g. 25 extra characters give rows of 10, 7 and 8 and a count of 7.
            final byte rowLength = (byte)Math.min(all.length - offset, (rowCount % 3 == 2) ? threeRowLength : 10);
            rows[rowCount] = new char[rowLength];
            System.arraycopy(all, offset, rows[rowCount++], 0, rowLength);
            offset += rowLength;
        }
        this.pageCount = rowCount;
        this.keyPages = new char[this.pageCount][];
        System.arraycopy(this.keyLayout, 0, this.keyPages, 0, this.keyLayout.length);
        // Copies only the rows built from the font; the first four slots come from keyLayout.
        System.arraycopy(rows, this.keyLayout.length, this.keyPages, this.keyLayout.length, rowCount - this.keyLayout.length);
        // fitSize calls setSize, which sizes leftFill and rightFill, so both must exist before the
        // fitSize call below.
        this.addComponent(this.leftFill = new Background(accentColor));
        this.addComponent(this.rightFill = new Background(accentColor));
        this.fitSize(240, 100);
    }

    /**
     * Keeps the width at least 240 and uses 4/10 of the given height, at least 100; e.g. (240,
     * 100) gives 240 x 100 because 40 is raised to 100.
     */
    protected final void fitSize(int width, int height) {
        this.setSize(Math.max(width, 240), Math.max(MathUtil.toInt(MathUtil.mul(MathUtil.toFixed(height), OnScreenKeyboard.heightRatio)), 100));
    }

    /**
     * Repaints the whole buffer; call it after any change to size, listener, shift, row offset or
     * highlight, since the buffer image is what bufferSprite shows.
     */
    private final void redraw() {
        final Graphics g = this.buffer.getGraphics();
        this.textRenderer.pushClip(g);
        g.setColor(this.borderColor);
        // A zero-height rectangle draws a one-pixel border line at the top; rows 1-3 then get the
        // accent band and the rest gets the background.
        g.drawRect(0, 0, this.buffer.getWidth(), 0);
        g.setColor(this.accentColor);
        g.fillRect(0, 1, this.buffer.getWidth(), 3);
        g.setColor(this.backgroundColor);
        g.fillRect(0, 4, this.buffer.getWidth(), this.buffer.getHeight() - 4);
        // Mode 1 draws a numeric pad; every other mode, including having no listener, draws the
        // character rows.
        final byte mode = (this.listener == null) ? 0 : this.listener.getInputMode();
        // Keys start 9 pixels down, below the band; keyAt subtracts the same 9.
        int leftBottomY = 9;
        switch (mode) {
            case 1: {
                // Three keys and two gaps wide, equal to keyAt's 3 * stepX - gapX, so both centre
                // the pad at the same x; calculatorHeight is two keys plus one gap and serves as
                // the width of the clear key spanning columns 1 and 2.
                final short calculatorWidth = (short)((this.stepX << 1) + this.keyWidth);
                final short calculatorHeight = (short)(this.stepX + this.keyWidth);
                final short calculatorX = (short)(this.getWidth() - calculatorWidth >> 1);
                for (byte i = 0; i < 10; ++i) {
                    // i runs 0..9 and yields '1'..'9' then '0', placed at column i % 3 and row i /
                    // 3, so '0' lands at column 0 of the fourth row.
                    final char c = (char)(48 + (i + 1) % 10);
                    this.painter.setLayer((this.selectedKey == c) ? 2 : 0);
                    this.paintChar(g, (short) c, calculatorX + this.stepX * (i % 3), 9 + this.stepY * (i / 3), this.keyWidth, this.keyHeight);
                }
                this.painter.setLayer((this.selectedKey == -4) ? 2 : 0);
                this.paintSprite(g, this.clearLabel, calculatorX + this.stepX, 9 + this.stepY * 3, calculatorHeight, this.keyHeight);
                break;
            }
            default: {
                // Width of a 7-key row; shift and clear sit just outside it on the third row.
                final short keyboardWidth = (short)(7 * (this.keyWidth + this.gapX) - this.gapX);
                // Draws at most three rows from pageIndex, fewer when the last group is short.
                for (int page = this.pageIndex, rowCountOnPage = 0; page < this.keyPages.length && rowCountOnPage < 3; ++page, ++rowCountOnPage, leftBottomY += this.stepY) {
                    final char[] rowChars = this.keyPages[page];
                    final short rowWidth = (short)(rowChars.length * (this.keyWidth + this.gapX) - this.gapX);
                    int x = 0;
                    // Each row is centred on its own width.
                    for (int rowX = this.getWidth() - rowWidth >> 1; x < rowChars.length; ++x) {
                        // selectedKey is stored in lowercase, so this comparison matches in either
                        // shift state.
                        this.painter.setLayer((rowChars[x] == this.selectedKey) ? 2 : 0);
                        this.paintChar(g, (short)(this.isUppercase() ? Character.toUpperCase(rowChars[x]) : rowChars[x]), rowX, leftBottomY, this.keyWidth, this.keyHeight);
                        rowX += this.stepX;
                    }
                }
                final int leftX = (this.getWidth() - keyboardWidth >> 1) - this.gapX - this.sideWidth;
                final int rightX = (this.getWidth() - keyboardWidth >> 1) + keyboardWidth + this.gapX;
                final int leftY = 9 + 2 * this.stepY;
                // Shift shows layer 1 while uppercase is on, so its state stays visible.
                this.painter.setLayer((this.selectedKey == -1) ? 2 : (this.isUppercase() ? 1 : 0));
                this.paintSprite(g, this.shiftLabel, leftX, leftY, this.sideWidth, this.keyHeight);
                this.painter.setLayer((this.selectedKey == -4) ? 2 : 0);
                this.paintSprite(g, this.clearLabel, rightX, leftY, this.sideWidth, this.keyHeight);
                final int bottomY = leftY + this.stepY;
                this.painter.setLayer((this.selectedKey == 32) ? 2 : 0);
                this.paintPanel(g, this.actionX, bottomY, this.actionWidth, this.keyHeight);
                this.painter.setLayer((this.selectedKey == -3) ? 2 : 0);
                // The page-switch key reuses the OK width and sits left of the space bar.
                this.paintLabel(g, ".,!123", this.actionX - this.gapX - this.okWidth, bottomY, this.okWidth, this.keyHeight);
                break;
            }
        }
        // OK is drawn in both modes on the fourth row, right of the space bar position.
        this.painter.setLayer((this.selectedKey == -2) ? 2 : 0);
        this.paintLabel(g, "OK", this.actionX + this.actionWidth + this.gapX, 9 + this.stepY * 3, this.okWidth, this.keyHeight);
        this.textRenderer.popClip(g);
    }

    /**
     * Resizes and moves the shared painter before painting, so every key reuses one widget.
     */
    private final void paintPanel(final Graphics g, final int x, final int y, final int width, final int height) {
        this.painter.setSize(width, height);
        this.painter.setLocation(x, y);
        this.painter.paint(g);
    }

    private final void paintLabel(final Graphics g, final String label, final int x, final int y, final int width, final int height) {
        this.paintPanel(g, x, y, width, height);
        // Centres the label in the key using the font's string width and line height.
        this.textRenderer.drawText(g, label, this.painter.getX() + (width - this.font.stringWidth(label) >> 1), y + (height - this.font.getHeight() >> 1));
    }

    private final void paintChar(final Graphics g, final short s, final int x, final int y, final int width, final int height) {
        this.paintPanel(g, x, y, width, height);
        this.textRenderer.drawChar(g, (char)s, this.painter.getX() + (width - this.font.charWidth((char)s) >> 1), y + (height - this.font.getHeight() >> 1));
    }

    private final void paintSprite(final Graphics g, final ImagePanel sprite, final int x, final int y, final int width, final int height) {
        this.paintPanel(g, x, y, width, height);
        // Centres the sprite inside the key area after the key background is painted.
        sprite.setLocation(x + (width - sprite.getSizeX() >> 1), y + (height - sprite.getSizeY() >> 1));
        sprite.paint(g);
    }

    public boolean isUppercase() {
        return this.uppercase;
    }

    /**
     * Redraws at once so letters and the shift highlight follow the new state.
     */
    public void setUppercase(final boolean uppercase) {
        this.uppercase = uppercase;
        this.redraw();
    }

    public void pointerDragged(final int x, final int y) {
    }

    public void pointerPressed(final int x, final int y) {
        // Points are made relative to this widget before hit-testing.
        final short key = this.keyAt(x - this.getX(), y - this.getY());
        switch (this.selectedKey = key) {
            case -1: {
                // setUppercase already redraws, so returning here skips the second redraw below.
                this.setUppercase(!this.isUppercase());
                return;
            }
            case -2: {
                this.getScreen().confirm();
                break;
            }
            case -3: {
                // Moves to the next group of three rows; setPage wraps to 0 past the last row.
                this.setPage(this.pageIndex + 3);
                break;
            }
            case -4: {
                if (this.listener != null) {
                    this.listener.clear();
                    break;
                }
                break;
            }
            case -5: {
                break;
            }
            default: {
                // key already has the shift case from charAt; the highlight keeps the lowercase
                // form to match redraw's comparison against keyPages.
                this.selectedKey = (short)Character.toLowerCase((char)key);
                if (this.listener != null) {
                    this.listener.appendChar((char)key);
                    break;
                }
                break;
            }
        }
        // Redraws so the pressed key stays highlighted until pointerReleased.
        this.redraw();
    }

    public void pointerReleased(final int x, final int y) {
        // Redraws only when a key was highlighted.
        if (this.selectedKey != -5) {
            this.selectedKey = -5;
            this.redraw();
        }
    }

    // Returns the character under the point, or a negative key code (-5 when nothing is hit)
    private final short keyAt(final int x, final int y) {
        // Integer division truncates toward zero, so a point in the 9-pixel top margin still
        // counts as row 0; e.g. with stepY 24, y = 60 gives row 2.
        final byte dy = (byte)((y - 9) / this.stepY);
        final byte page = (byte)(this.pageIndex + dy);
        // Because pageIndex is a multiple of 3, page % 3 equals the on-screen row for rows 0-2.
        final byte rowOnPage = (byte)(page % 3);
        final byte mode = (this.listener == null) ? 0 : this.listener.getInputMode();
        switch (mode) {
            case 1: {
                final short calculatorWidth = (short)(3 * this.stepX - this.gapX);
                final short lx = (short)(this.getWidth() - calculatorWidth >> 1);
                final short dx = (short)((x - lx) / this.stepX);
                if (page - this.pageIndex < 3) {
                    if (x >= lx && dx < 3) {
                        // 49 is '1'; e.g. row 1, column 2 gives 49 + 3 + 2 = 54, the '6' key,
                        // matching redraw's layout.
                        return (short)(49 + 3 * rowOnPage + dx);
                    }
                    break;
                }
                // On the fourth row, column 0 is '0', columns 1 and 2 are the wide clear key, and
                // points right of the space bar position hit OK.
                if (x >= lx) {
                    switch (dx) {
                        case 0: {
                            return 48;
                        }
                        case 1:
                        case 2: {
                            return -4;
                        }
                        default: {
                            if (x >= this.actionX + this.actionWidth) {
                                return -2;
                            }
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 0:
            case 2:
            case 3:
            case 4: {
                if (page - this.pageIndex < 3) {
                    // A row past the last one counts as 7 keys wide, so the shift and clear areas
                    // on the third row still get a width.
                    final short rowLength = (short)((rowOnPage >= this.pageCount - this.pageIndex) ? 7 : this.keyPages[page].length);
                    final short rowWidth = (short)(rowLength * (this.keyWidth + this.gapX) - this.gapX);
                    final short rowX = (short)(this.getWidth() - rowWidth >> 1);
                    // On the third row, points left of the row hit shift and points right of it
                    // hit clear, matching where redraw puts them.
                    if (rowOnPage == 2) {
                        if (x < rowX) {
                            return -1;
                        }
                        if (x >= rowX + rowWidth) {
                            return -4;
                        }
                        // The row itself only answers when it exists.
                        if (rowOnPage < this.pageCount - this.pageIndex) {
                            // The column is (x - rowX) / stepX; e.g. rowX 0, stepX 24, x = 50
                            // gives key 2.
                            return (short)this.charAt(page, (short)((x - rowX) / this.stepX));
                        }
                        break;
                    }
                    else if (rowOnPage >= this.pageCount - this.pageIndex || x < rowX || x > rowX + rowWidth) {
                        break;
                    }
                    return (short)this.charAt(page, (short)((x - rowX) / this.stepX));
                }
                else {
                    // On the fourth row, left of the space bar is page switch, right of it is OK,
                    // and the bar itself is space (32).
                    if (x < this.actionX) {
                        return -3;
                    }
                    if (x >= this.actionX + this.actionWidth) {
                        return -2;
                    }
                    return 32;
                }
            }
        }
        // Reached for misses and for input modes other than 0-4.
        return -5;
    }

    private final char charAt(final int page, final int offset) {
        // Applies the current shift state, so the returned char is the one that gets appended.
        return this.isUppercase() ? Character.toUpperCase(this.keyPages[page][offset]) : this.keyPages[page][offset];
    }

    private final void setPage(int p) {
        // E.g. with 7 rows the offset goes 0, 3, 6, then 9 wraps to 0.
        if (p >= this.pageCount) {
            p = 0;
        }
        this.pageIndex = (byte)p;
        this.redraw();
    }

    public final TextInputItem getListener() {
        return this.listener;
    }

    public void setListener(final TextInputItem listener) {
        // Redraws because the listener's input mode selects the numeric or character layout.
        this.listener = listener;
        this.redraw();
    }

    public void setSize(final int width, final int height) {
        // Only a real size change rebuilds the buffer and metrics.
        final Point oldSize = new Point(this.size);
        super.setSize(width, height);
        if (!this.size.isAt(oldSize)) {
            // The buffer matches the widget size, so the old sprite is replaced by one showing the
            // new image.
            this.buffer = Image.createImage(this.getWidth(), this.getHeight());
            if (this.bufferSprite != null) {
                this.removeComponent(this.bufferSprite);
                this.bufferSprite = null;
            }
            this.bufferSprite = new ImagePanel(this.buffer);
            this.addComponent(this.bufferSprite);
            // Centres the buffer sprite; leftFill and rightFill cover any space on either side.
            this.bufferSprite.setLocation(width - this.bufferSprite.getSizeX() >> 1, 0);
            this.leftFill.setSize(this.bufferSprite.getX(), height);
            final int widthUnits = MathUtil.toFixed(width);
            final int heightUnits = MathUtil.toFixed(height);
            // Each metric is the width or height times its ratio; at 240 x 100 this gives about
            // 20-pixel keys, 4-pixel gaps, a 116-pixel space bar and an actionX of 62.
            this.okWidth = (short)MathUtil.toInt(MathUtil.mul(widthUnits, OnScreenKeyboard.okMaxWidth));
            this.keyWidth = (short)MathUtil.toInt(MathUtil.mul(widthUnits, OnScreenKeyboard.maxKeyWidth));
            this.keyHeight = (short)MathUtil.toInt(MathUtil.mul(heightUnits, OnScreenKeyboard.maxKeyHeight));
            this.gapX = (short)MathUtil.toInt(MathUtil.mul(widthUnits, OnScreenKeyboard.gapXMax));
            this.gapY = (short)MathUtil.toInt(MathUtil.mul(heightUnits, OnScreenKeyboard.gapYMax));
            this.sideWidth = (short)MathUtil.toInt(MathUtil.mul(widthUnits, OnScreenKeyboard.sideMaxWidth));
            this.actionWidth = (short)MathUtil.toInt(MathUtil.mul(widthUnits, OnScreenKeyboard.actionMaxWidth));
            this.actionX = (short)(this.getWidth() - this.actionWidth >> 1);
            // redraw and keyAt both depend on stepX and stepY, so they are set before the redraw
            // below.
            this.stepX = (byte)(this.keyWidth + this.gapX);
            this.stepY = (byte)(this.keyHeight + this.gapY);
            this.rightFill.setLocation(this.bufferSprite.getX() + this.bufferSprite.getSizeX(), 0);
            this.rightFill.setSize(width - this.rightFill.getX(), height);
            this.redraw();
        }
    }

    static {
        // Ratios are built with MathUtil.div against a 240 x 100 reference size: widths over 240,
        // heights over 100, and 4/10 for fitSize's height scaling.
        heightRatio = MathUtil.div(4, 10);
        maxKeyWidth = MathUtil.div(20, 240);
        maxKeyHeight = MathUtil.div(20, 100);
        okMaxWidth = MathUtil.div(56, 240);
        actionMaxWidth = MathUtil.div(116, 240);
        sideMaxWidth = MathUtil.div(32, 240);
        gapXMax = MathUtil.div(4, 240);
        gapYMax = MathUtil.div(4, 100);
    }
}
