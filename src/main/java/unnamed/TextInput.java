/*
 * Implements a single-line text field driven by a phone keypad. Number keys cycle through per-key
 * character sets (multi-tap), left and right move the cursor, a delete code removes characters,
 * and keys that have a drawable glyph are appended through the owning item. Text lives in a
 * fixed-size char array whose capacity is the maximum length, with length and cursorPos marking
 * the used part and the insertion point. accept is called with elapsed time; it commits pending
 * taps, repeats held keys and blinks the cursor. paintContent draws the text before the cursor,
 * then the cursor, then the rest, all shifted by scrollOffset so the cursor stays in view, and
 * full, empty-delete and edge-reached events are sent to the item.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextInput extends TextLabel implements SelectionListener, IntListener, PointListener {
    /**
     * Maps each key code, boxed as an Integer, to the characters of that key that the font can
     * draw.
     */
    protected final Hashtable keyChars;
    /**
     * Character set of the key now being tapped; cycleChar steps through it.
     */
    protected char[] currentChars;
    protected int lastKey;
    /**
     * Key currently held, 0 when none; accept uses it to trigger held-key actions by time.
     */
    protected int keyState;
    /**
     * True while the character just before the cursor is still a candidate that another tap of the
     * same key can replace.
     */
    protected boolean multiTapActive;
    /**
     * Time since the last key press; each press resets it to 0 and accept adds to it.
     */
    protected short keyTimer;
    protected byte cycleIndex;
    /**
     * 1 types the key's digit directly, 3 masks the text when drawing, and every other value uses
     * multi-tap shown as typed.
     */
    protected byte inputMode;
    /**
     * 0 keeps case, 1 upper-cases everything, 2 upper-cases at the start and after separators or
     * sentence ends, and 3 only at the start and after sentence ends.
     */
    protected byte capsMode;
    protected short cursorPos;
    /**
     * When set, moveCursor wraps past either end instead of clamping.
     */
    protected boolean wrapCursor;
    protected Widget cursor;
    /**
     * Cursor blink on and off times, in the same units as the delta passed to accept.
     */
    protected short blinkOnTime;
    protected short blinkOffTime;
    protected short blinkElapsed;
    /**
     * Number of used characters in text, kept no larger than text.length and no smaller than
     * cursorPos.
     */
    protected short length;
    /**
     * In mode 3: 0 draws maskChar for each character, 1 paints glyphSprite in each character's
     * width.
     */
    protected byte drawMode;
    protected char maskChar;
    protected Widget glyphSprite;
    protected boolean editing;
    /**
     * Horizontal shift applied when drawing, 0 or negative, so the text can slide left to keep the
     * cursor visible.
     */
    protected short scrollOffset;
    protected final Background background;
    protected int focusColor;
    protected int unfocusColor;
    protected final TextInputItem item;

    public TextInput(TextInputItem item, BitmapFont font, String initialText, int maxLength, byte mode, boolean withBackground) {
        super(font, initialText);
        this.keyChars = new Hashtable();
        this.inputMode = 0;
        this.blinkOnTime = 500;
        this.blinkOffTime = 250;
        this.drawMode = 0;
        this.maskChar = '*';
        this.focusColor = 0xFFFFFF;
        this.unfocusColor = 0xD0DFEE;
        this.item = item;
        setMaxLength(maxLength);

        // Rows 0 to 9 go to KEY_NUM0 to KEY_NUM9 in order, and the last row goes to KEY_STAR.
        char[][] keySets = {

            {' ', '0', '\n', '+', '-', '=', '%', ':', ';', '$', '*', '#'},
            {'.', ',', '?', '!', '1', '@', '_', '/', '\'', '"'},
            {'a', 'b', 'c', '2', 'á', 'ã', 'à', 'ç'},
            {'d', 'e', 'f', '3', 'é', 'ê'},
            {'g', 'h', 'i', '4', 'í'},
            {'j', 'k', 'l', '5'},
            {'m', 'n', 'o', '6', 'ñ'},
            {'p', 'q', 'r', 's', '7'},
            {'t', 'u', 'v', '8', 'ú'},
            {'w', 'x', 'y', 'z', '9'},
            {' ', '(', ')', '[', ']', '{', '}', '<', '>', '\\'}
        };
        Vector group = new Vector();
        for (int key = 0; key < keySets.length; ++key) {
            char[] keySet = keySets[key];
            for (int i = 0; i < keySet.length; ++i) {
                char chr = keySet[i];
                // skip invisible characters
                if (font.charWidth(chr) > 0) {
                    group.addElement(new Character(chr));
                }
            }
            char[] chars = new char[group.size()];
            for (int i = 0; i < chars.length; ++i) {
                chars[i] = ((Character) group.elementAt(i)).charValue();
            }
            // KEY_NUM0 plus the row works because MIDP digit key codes are the consecutive
            // character codes '0' to '9'.
            int keyCode = (key < (keySets.length - 1)) ? (Canvas.KEY_NUM0 + key) : Canvas.KEY_STAR;
            keyChars.put(new Integer(keyCode), chars);
            // The vector is reused for each key, so it is cleared before the next row.
            group.removeAllElements();
        }

        if (withBackground) {
            background = new Background(unfocusColor);
            // Two pixels are added to the height; the overridden setSize also gives the background
            // the new size.
            setSize(size.x, size.y + 2);
        } else {
            background = null;
        }

        if ((initialText != null) && (initialText.length() > 0)) {
            // Copies without resizing the widget and leaves the cursor at the end of the copied
            // text.
            setTextWithLayout(initialText, false);
        }
    }

    /**
     * Only the used prefix is returned, not the whole capacity.
     */
    public String getText() {
        return new String(text, 0, length);
    }

    public void setCursor(Widget cursor) {
        this.cursor = cursor;
        updateScroll();
    }

    public void accept(int delta) {
        if (editing) {
            keyTimer = (short) (keyTimer + delta);

            switch (keyState) {
                case 0:
                    // A pending tap left alone for 800 since the last press is committed.
                    if (multiTapActive && (keyTimer >= 800)) {
                        flushPending(true);
                    }
                    break;

                case Canvas.LEFT: // fall through
                case Canvas.RIGHT:
                    if (keyTimer >= 180) {
                        // onKeyPressed resets keyTimer to 0, so a held arrow repeats every 180.
                        onKeyPressed(keyState);
                    }
                    break;

                case Canvas.KEY_NUM0: // fall through
                case Canvas.KEY_NUM1: // fall through
                case Canvas.KEY_NUM2: // fall through
                case Canvas.KEY_NUM3: // fall through
                case Canvas.KEY_NUM4: // fall through
                case Canvas.KEY_NUM5: // fall through
                case Canvas.KEY_NUM6: // fall through
                case Canvas.KEY_NUM7: // fall through
                case Canvas.KEY_NUM8: // fall through
                case Canvas.KEY_NUM9:
                    if (multiTapActive && (keyTimer >= 400)) {
                        // The expression equals lastKey, the digit's own character, so holding a
                        // number key for 400 overwrites the pending candidate with the digit; for
                        // example holding 2 turns 'a' into '2'. Setting keyState to 0 makes it
                        // happen once, and the tap stays pending until the idle flush.
                        putChar((char) (Canvas.KEY_NUM0 + (lastKey - Canvas.KEY_NUM0)));
                        keyState = 0;
                        keyTimer = 0;
                    }
                    break;

                // delete key held down clears everything before the cursor
                case 16711683:
                    if (keyTimer >= 1000) {
                        // This loop ends because cursorPos never exceeds length, so each
                        // deleteChar call while cursorPos is above 0 lowers it by one.
                        while (cursorPos > 0) {
                            deleteChar();
                        }
                    }
                    break;
            }

            if ((cursor != null) && (blinkOffTime > 0)) {
                // Subtracting the period rather than zeroing keeps leftover time, so blinking
                // keeps steady timing under uneven deltas.
                blinkElapsed += delta;
                if (cursor.isVisible()) {
                    if (blinkElapsed >= blinkOnTime) {
                        blinkElapsed -= blinkOnTime;
                        cursor.setVisible(false);
                    }
                } else {
                    if (blinkElapsed >= blinkOffTime) {
                        blinkElapsed -= blinkOffTime;
                        cursor.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Commits any pending tap, sending the full notice only while editing.
     */
    private final void flushPending(boolean resetLastKey) {
        resetKeyState(resetLastKey, isEditing());
    }

    private final void resetKeyState(boolean resetLastKey, boolean notifyFull) {
        multiTapActive = false;
        cycleIndex = 0;
        if (resetLastKey) {
            lastKey = 0;
        }
        // Event 14 tells the item that the cursor has reached capacity.
        if (notifyFull && (text != null) && (cursorPos >= text.length)) {
            item.dispatchEvent(new GameEvent(item, 14));
        }
    }

    protected void insertChar(char chr) {
        if (length < text.length) {
            // Shifts the characters from the cursor one place right to open a gap; once the field
            // is full the input is silently dropped.
            for (short i = length; i > cursorPos; --i) {
                text[i] = text[i - 1];
            }
            // putChar writes at cursorPos only when multiTapActive is false, so callers clear it
            // before inserting a new character.
            putChar(chr);
            ++length;
            ++cursorPos;
            updateScroll();
            // While a tap is pending the full notice waits until the tap is flushed.
            if (isEditing() && !multiTapActive && (text != null) && (cursorPos >= text.length)) {
                item.dispatchEvent(new GameEvent(item, 14));
            }
        }
    }

    public void setTextWithLayout(String str, boolean relayout) {
        if (str == null) {
            str = "";
            length = 0;
        } else {
            length = (short) str.length();
        }
        if (text != null) {
            // Text longer than the capacity is cut; with capacity 5, "abcdefg" keeps "abcde" and
            // length 5.
            length = (short) Math.min(length, text.length);
            str.getChars(0, length, text, 0);
        }
        if (relayout) {
            setSize(font.stringWidth(str), font.getHeight());
        }
        // Puts the cursor after the last character.
        moveCursor(length);
    }

    public final int getMaxLength() {
        return text.length;
    }

    /**
     * Removes the character before the cursor; with the cursor at 0 in a non-empty field nothing
     * changes, and an empty field sends event 8 instead.
     */
    public void deleteChar() {
        if (length > 0) {
            if (cursorPos > 0) {
                // Drops any pending tap without clearing lastKey or sending the full notice.
                resetKeyState(false, false);
                for (int i = cursorPos - 1; i < (length - 1); ++i) {
                    text[i] = text[i + 1];
                }
                --length;
                --cursorPos;
                updateScroll();
            }
        } else {
            item.dispatchEvent(new GameEvent(item, 8));
        }
    }

    public void onKeyReleased(int key) {
        if (editing) {
            // cleared first: the flush may tell a full field to move on, which sends this field a key
            keyState = 0;
            if (key != lastKey) {
                switch (key) {
                    case Canvas.KEY_STAR:
                    case Canvas.KEY_NUM0:
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM3:
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM5:
                    case Canvas.KEY_NUM6:
                    case Canvas.KEY_NUM7:
                    case Canvas.KEY_NUM8:
                    case Canvas.KEY_NUM9:
                        flushPending(true);
                        break;
                }
            }
        }
    }

    public void onKeyPressed(int key) {
        if (editing) {
            // A new press first releases the key still held, so only one key is tracked at a time.
            if (keyState != 0) {
                onKeyReleased(keyState);
            }

            // Saved before lastKey is overwritten, because multi-tap compares the new key with the
            // one before it.
            int previousKey = lastKey;
            lastKey = keyState = key;
            keyTimer = 0;

            switch (key) {
                case Canvas.KEY_POUND:
                    // The pound key steps caps mode through 0, 1, 2, 3 and back to 0 via the item.
                    item.setCapsMode((capsMode + 1) % 4);
                    break;

                case 16711683:
                    deleteChar();
                    break;

                case Canvas.LEFT:
                    // moveCursor returns false at an edge; events 12 and 13 then tell the item the
                    // cursor could not go left or right.
                    if (!moveCursor(cursorPos - 1) && isEditing()) {
                        item.dispatchEvent(new GameEvent(item, 12));
                    }
                    break;

                case Canvas.RIGHT:
                    if (!moveCursor(cursorPos + 1) && isEditing()) {
                        item.dispatchEvent(new GameEvent(item, 13));
                    }
                    break;

                case Canvas.UP: // fall through
                case Canvas.DOWN:
                    item.setHighlighted(false);
                    break;

                case 16711682:
                case 16711685:
                    // Re-entering with the delete code also sets keyState to it, so holding these
                    // keys clears text like the delete key.
                    onKeyPressed(16711683);
                    break;

                case Canvas.KEY_STAR:
                case Canvas.KEY_NUM0:
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9:
                    switch (inputMode) {
                        case 1:
                            // Digit mode inserts the key's own character and commits it at once.
                            insertChar((char) (Canvas.KEY_NUM0 + (lastKey - Canvas.KEY_NUM0)));
                            flushPending(true);
                            break;

                        default:
                            currentChars = (char[]) keyChars.get(new Integer(key));

                            switch (previousKey) {
                                case Canvas.KEY_STAR:
                                case Canvas.KEY_NUM0:
                                case Canvas.KEY_NUM1:
                                case Canvas.KEY_NUM2:
                                case Canvas.KEY_NUM3:
                                case Canvas.KEY_NUM4:
                                case Canvas.KEY_NUM5:
                                case Canvas.KEY_NUM6:
                                case Canvas.KEY_NUM7:
                                case Canvas.KEY_NUM8:
                                case Canvas.KEY_NUM9:
                                    // Example: pressing 2 twice shows 'a' then 'b', with each tap
                                    // replacing the candidate in place.
                                    if (key == previousKey) {
                                        cycleChar();
                                        multiTapActive = true;
                                    } else if (multiTapActive) {
                                        // A different keypad key while a tap is pending commits it
                                        // and starts a new candidate at the new key's first
                                        // character.
                                        flushPending(false);
                                        insertChar(currentChars[0]);
                                        cycleIndex = 0;
                                        multiTapActive = true;
                                    }
                                    break;

                                default:
                                    // The previous key was not a keypad key, or was reset to 0, so
                                    // a new candidate starts at the key's first character.
                                    insertChar(currentChars[0]);
                                    cycleIndex = 0;
                                    multiTapActive = true;
                                    break;
                            }
                            break;
                    }
                    break;

                default:
                    // A key code with a drawable glyph, such as a letter from a full keyboard, is
                    // appended; any other key goes to the item as event 2 with the code.
                    if (font.charWidth((char) key) > 0) {
                        item.appendChar((char) key);
                        flushPending(true);
                    } else {
                        item.dispatchEvent(new GameEvent(item, 2, new Integer(key)));
                    }
                    break;
            }
        } else {
            // Outside editing every key is forwarded as event 2.
            item.dispatchEvent(new GameEvent(item, 2, new Integer(key)));
        }
    }

    public void setMaxLength(int maxLength) {
        // Values of 0 or less are ignored; otherwise the array is reallocated and the old prefix
        // is copied over.
        if (maxLength > 0) {
            try {
                char[] oldText = text;
                text = new char[maxLength];
                length = (short) Math.min(length, maxLength);
                // moveCursor clamps the cursor to the shortened length.
                if (cursorPos > length) {
                    moveCursor(cursorPos);
                }
                if (oldText != null) {
                    System.arraycopy(oldText, 0, text, 0, Math.min(oldText.length, maxLength));
                }
            } catch (Exception ex) {
            }
        }
    }

    protected boolean moveCursor(int index) {
        short oldCursorPos = cursorPos;
        // Example with length 4: index -1 becomes (-1 + 5) % 5 = 4, the end, and index 5 becomes
        // 10 % 5 = 0, the start.
        if (wrapCursor) {
            index = (index + length + 1) % (length + 1);
        }
        // A pending tap is committed before the cursor moves.
        if (multiTapActive) {
            flushPending(true);
        }
        cursorPos = (short) MathUtil.clamp(index, 0, length);
        updateScroll();
        // Returns whether the position changed, which the arrow keys use to detect an edge.
        return cursorPos != oldCursorPos;
    }

    public void setInputMode(byte newInputMode) {
        // Values outside 0 to 4 leave the mode unchanged.
        switch (newInputMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                inputMode = newInputMode;
                break;
        }
    }

    public final byte getInputMode() {
        return inputMode;
    }

    public void setMaskChar(char maskChar) {
        // Setting a mask character also switches masked drawing back to maskChar.
        drawMode = 0;
        this.maskChar = maskChar;
    }

    public final void setEditing(boolean editing) {
        this.editing = editing;
        if (background != null) {
            if (editing) {
                background.setColor(focusColor);
            } else {
                background.setColor(unfocusColor);
            }
        }
        // Leaving edit mode commits any pending tap; since editing is already false, no full
        // notice is sent.
        if (!editing) {
            flushPending(true);
        }
    }

    public final boolean isEditing() {
        return editing;
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        if (background != null) {
            background.setSize(size);
        }
        // The visible width changes, so the scroll offset is recomputed.
        updateScroll();
    }

    protected void paintContent(Graphics g) {
        int ofsX = scratchPoint.x + scrollOffset;
        int ofsY = 0;
        int i = 0;
        if (background != null) {
            background.paint(g);
        }
        // Drawing stops once the x position passes the clip's right edge.
        int clipRight = scratchPoint.x + g.getClipWidth();
        switch (inputMode) {
            case 3:
                // In mode 3 a pending tap is left out of the masked run and drawn plainly by the
                // default loop; with the cursor at 3 and a tap pending, two masks are drawn and
                // then the third character as typed.
                for (int j = Math.min(cursorPos, text.length) - ((multiTapActive) ? 1 : 0); (i < j) && (ofsX < clipRight); ++i) {
                    switch (drawMode) {
                        case 0:
                            drawChar(g, maskChar, ofsX, scratchPoint.y + ofsY);
                            ofsX += font.charWidth(maskChar);
                            break;

                        case 1:
                            glyphSprite.setLocation(ofsX, ofsY);
                            glyphSprite.paint(g);
                            ofsX += font.charWidth(text[i]);
                            break;
                    }
                }
                // the character still being typed is shown unmasked
                if (!multiTapActive) {
                    break;
                }
            default:
                for (int j = cursorPos; (i < j) && (i < text.length) && (ofsX < clipRight); ++i) {
                    drawChar(g, text[i], ofsX, scratchPoint.y + ofsY);
                    ofsX += font.charWidth(text[i]);
                }
                break;
        }
        if (editing && (cursor != null)) {
            // The cursor is centred vertically, and its x position is converted back relative to
            // scratchPoint.
            cursor.setLocation(ofsX - scratchPoint.x, (getHeight() - cursor.getHeight()) >> 1);
            cursor.paint(g);
            ofsX += cursor.getWidth();
        }
        switch (inputMode) {
            case 3:
                // Continues from i, so only the characters after the cursor are drawn here.
                for (int j = Math.min(length, text.length); (i < j) && (ofsX < clipRight); ++i) {
                    switch (drawMode) {
                        case 0:
                            drawChar(g, maskChar, ofsX, scratchPoint.y + ofsY);
                            ofsX += font.charWidth(maskChar);
                            break;

                        case 1:
                            glyphSprite.setLocation(ofsX, ofsY);
                            glyphSprite.paint(g);
                            ofsX += font.charWidth(text[i]);
                            break;
                    }
                }
                break;
            default:
                for (int j = length; (i < j) && (i < text.length) && (ofsX < clipRight); ++i) {
                    drawChar(g, text[i], ofsX, scratchPoint.y + ofsY);
                    ofsX += font.charWidth(text[i]);
                }
                break;
        }
    }

    public final void setCapsMode(int newCapsMode) {
        capsMode = (byte) newCapsMode;
    }

    public final byte getCapsMode() {
        return capsMode;
    }

    /**
     * Advances to the next character the font can draw, wrapping around; after a full circle with
     * none it stops at the start index. putChar then overwrites the candidate at cursorPos - 1.
     */
    protected void cycleChar() {
        byte i = cycleIndex;
        do {
            cycleIndex = (byte) ((cycleIndex + 1) % currentChars.length);
        } while ((font.charWidth(currentChars[cycleIndex]) == 0) && (cycleIndex != i));
        putChar(currentChars[cycleIndex]);
    }

    protected final void updateScroll() {
        if (text != null) {
            // Sums the cursor width and the widths before the cursor to find the cursor's right
            // edge.
            int cursorOfs = (cursor == null) ? 0 : cursor.getWidth();
            for (int i = 0; (i < cursorPos) && (i < text.length); ++i) {
                cursorOfs += font.charWidth(text[i]);
            }
            // Example: width 50 and an edge at 64 give an offset of -14; if the edge fits, the
            // offset is 0.
            scrollOffset = (short) Math.min(0, size.x - cursorOfs);
        }
    }

    private final void putChar(char chr) {
        // A pending tap overwrites the character just before the cursor; otherwise the write goes
        // at the cursor.
        int idx = (multiTapActive) ? Math.max(cursorPos - 1, 0) : cursorPos;
        boolean upperCase;
        switch (capsMode) {
            case 0:
                text[idx] = chr;
                break;

            case 1:
                text[idx] = Character.toUpperCase(chr);
                break;

            case 2:
            case 3:
                // Example in mode 2: after "hi," the letter 'a' becomes 'A'; in mode 3 it stays
                // 'a', but after "hi." it becomes 'A'.
                upperCase = (idx == 0);
                if (!upperCase) {
                    switch (text[idx - 1]) {
                        case '\t':
                        case ' ':
                        case '(':
                        case ')':
                        case '*':
                        case '+':
                        case ',':
                        case '-':
                        case '/':
                        case ':':
                        case ';':
                        case '=':
                        case '[':
                        case '\\':
                        case ']':
                        case '_':
                        case '{':
                        case '}':
                            // mode 3 capitalizes only after a sentence end
                            if (capsMode != 3) {
                                upperCase = true;
                            }
                            break;

                        case '.':
                        case '\n':
                        case '\r':
                        case '?':
                        case '!':
                            upperCase = true;
                            break;
                    }
                }
                text[idx] = (upperCase) ? Character.toUpperCase(chr) : chr;
                break;
        }
        updateScroll();
    }
    public void pointerPressed(int x, int y) {
        handlePointer(x, y);
    }

    /**
     * Converts the tap to local coordinates by removing the position and any viewport padding,
     * then walks glyph widths from scrollOffset, using mask widths in mode 3 with drawMode 0, and
     * puts the cursor at the first character whose right edge reaches the tap.
     */
    public void handlePointer(int x, int y) {
        y -= (position.y + ((item.getViewport() == null) ? 0 : item.getViewport().getTopPadding()));
        if ((y >= 0) && (y <= size.y)) {
            x -= (position.x + ((item.getViewport() == null) ? 0 : item.getViewport().getLeftPadding()));
            if ((x >= 0) && (x <= size.x)) {
                int ofsX = scrollOffset;
                for (int idx = 0; idx < cursorPos; ++idx) {
                    switch (inputMode) {
                        case 3:
                            switch (drawMode) {
                                case 0:
                                    ofsX += font.charWidth(maskChar);
                                    break;

                                case 1:
                                    ofsX += font.charWidth(text[idx]);
                                    break;
                            }
                            break;

                        default:
                            ofsX += font.charWidth(text[idx]);
                            break;
                    }
                    if (ofsX >= x) {
                        moveCursor(idx);
                        return;
                    }
                }
                if (cursor != null) {
                    // The cursor is drawn between the two runs, so its width counts before the
                    // characters after it.
                    ofsX += cursor.getWidth();
                }
                for (int idx = cursorPos; idx < text.length; ++idx) {
                    switch (inputMode) {
                        case 3:
                            switch (drawMode) {
                                case 0:
                                    ofsX += font.charWidth(maskChar);
                                    break;

                                case 1:
                                    ofsX += font.charWidth(text[idx]);
                                    break;
                            }
                            break;

                        default:
                            ofsX += font.charWidth(text[idx]);
                            break;
                    }
                    if (ofsX >= x) {
                        moveCursor(idx);
                        return;
                    }
                }
                // A tap past all the characters puts the cursor at the end; moveCursor also clamps
                // indexes from the second loop to length.
                moveCursor(length);
            }
        }
    }
    public void pointerReleased(int x, int y) {
    }
    public void pointerDragged(int x, int y) {
    }
}
