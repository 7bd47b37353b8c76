/*
 * Parses a digit-and-separator manifest one byte at a time into a reference point, a list of areas
 * and rows of numbers, then loads one image per area. A mode byte drives the parse: the first
 * three numbers give the point's x, y and the area count, following pairs fill the areas, and 'f'
 * or 'v' markers begin rows kept as parallel byte and short arrays. The constructor reads areas
 * right after loading the manifest, so the manifest must declare the area count. Static accessors
 * hand out the results.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class SpriteSheet implements Persistable {

    private final Image[] images;

    private Point[] areas;
    private byte mode = 0;

    /**
     * Current row under construction: values become the byte row, extras the matching short row.
     */
    private final Vector values = new Vector();
    private final Vector extras = new Vector();
    private final Vector byteRows = new Vector();
    private final Vector shortRows = new Vector();
    private final StringBuffer digits = new StringBuffer();
    private final Point tempPoint = new Point();

    SpriteSheet(String manifest, String imagePath, ColorPair[] swaps) {
        MidletBase.loadResource(manifest, this);

        final int count = this.areas.length;
        this.images = new Image[this.areas.length];
        // Image names are the path, an underscore, the index and .png, e.g. /x gives /x_0.png,
        // /x_1.png.
        String imagesPrefix = imagePath + '_';

        if (swaps == null) {
            for (int i = 0; i < count; ++i) {
                this.images[i] = ImageLoader.load(imagesPrefix + i + ".png");
            }
        } else {
            for (int i = 0; i < count; ++i) {
                PngImage canvas = new PngImage(imagesPrefix + i + ".png");

                this.images[i] = canvas.applyColors(swaps);

                // Dropping the decoded source before gcIfNeeded lets it be reclaimed before the
                // next image is decoded.
                canvas = null;
                MidletBase.gcIfNeeded();
            }
        }
    }

    public final void writeState(final DataOutputStream out) {
    }

    public final void readState(final DataInputStream in) {
        try {
            // MIN_VALUE marks that no first coordinate of a pair is pending.
            int value = Integer.MIN_VALUE;
            short index = 0;

            while (true) {
                // Only ASCII digits build numbers; every other byte apart from 'f' and 'v', a
                // minus sign included, acts as a separator.
                char ch = (char) in.readUnsignedByte();
                switch (ch) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        digits.append(ch);
                        break;
                    case 'f':
                        finishRecord();
                        // Commits any open row; mode 4 clears both lists, then the next number is
                        // a single extra and every number after it a value.
                        setMode(4);
                        break;
                    case 'v':
                        // Commits any open row and starts a row of extra-value pairs, alternating
                        // modes 6 and 7.
                        finishRecord();
                        extras.removeAllElements();
                        values.removeAllElements();
                        setMode(6);
                        break;
                    default:
                        // a separator ends the current number
                        if (digits.length() > 0) {
                            switch (this.mode) {
                                case 0:
                                    this.tempPoint.x = Integer.valueOf(digits.toString()).intValue();
                                    clearDigits();
                                    setMode(1);
                                    break;
                                case 1:
                                    this.tempPoint.y = Integer.valueOf(digits.toString()).intValue();
                                    clearDigits();
                                    setMode(2);
                                    break;
                                case 2:
                                    // The third number sizes areas, and the pairs after it fill it
                                    // in order.
                                    this.areas = new Point[Integer.valueOf(digits.toString()).intValue()];
                                    clearDigits();
                                    setMode(3);
                                    break;
                                case 3:
                                    // coordinates come in pairs
                                    if (value == Integer.MIN_VALUE) {
                                        value = Integer.valueOf(digits.toString()).intValue();
                                    } else {
                                        this.areas[index++] = new Point(value, Integer.valueOf(digits.toString()).intValue());
                                        value = Integer.MIN_VALUE;
                                    }
                                    clearDigits();
                                    break;
                                case 4:
                                    addNumber(this.extras);
                                    setMode(5);
                                    break;
                                case 5:
                                    addNumber(this.values);
                                    break;
                                case 6:
                                    addNumber(this.extras);
                                    setMode(7);
                                    break;
                                case 7:
                                    addNumber(this.values);
                                    setMode(6);
                                    break;
                            }
                        }
                        break;
                }
            }
        } catch (EOFException e) {
            finishRecord();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private final void setMode(int mode) {
        switch (mode) {
            // Mode 4 falls through and clears both lists, mode 5 clears only the values, and modes
            // 6 and 7 clear nothing, which is why 'v' clears them itself.
            case 4:
                this.extras.removeAllElements();
            case 5:
                this.values.removeAllElements();
                break;
            default:
                break;
        }
        this.mode = (byte) mode;
    }

    private final void finishRecord() {
        switch (this.mode) {
            // Only modes 5 and 6 add a row; in modes 4 and 7 nothing is added and the pending
            // numbers are left as they are.
            case 5:
            case 6: {
                final byte[] row = new byte[this.values.size()];
                for (int i = 0; i < row.length; ++i) {
                    // Values are narrowed to byte, so 200 becomes -56; extras are narrowed to
                    // short.
                    row[i] = ((Integer) this.values.elementAt(i)).byteValue();
                }
                this.byteRows.addElement(row);

                final short[] extraRow = new short[row.length];
                // Example: v 1 2 3 4 gives extras 1, 3 and values 2, 4, so shorts 1, 3; f 7 1 2 3
                // gives one extra, so shorts 7, 7, 7.
                if (this.extras.size() == extraRow.length) {
                    for (int i = 0; i < row.length; ++i) {
                        extraRow[i] = ((Integer) this.extras.elementAt(i)).shortValue();
                    }
                } else {
                    // a single value shared by the whole row
                    short shared = ((Integer) this.extras.elementAt(0)).shortValue();
                    for (int i = 0; i < row.length; ++i) {
                        extraRow[i] = shared;
                    }
                }
                this.shortRows.addElement(extraRow);
                break;
            }
            default:
                break;
        }

        clearDigits();
    }

    private final void clearDigits() {
        this.digits.delete(0, this.digits.length());
    }

    private final void addNumber(final Vector collection) {
        collection.addElement(Integer.valueOf(this.digits.toString()));

        clearDigits();
    }

    private byte[][] getByteRows() {
        final byte[][] array = new byte[this.byteRows.size()][];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (byte[]) this.byteRows.elementAt(i);
        }
        return array;
    }

    private short[][] getShortRows() {
        // Sized from byteRows; finishRecord adds to both vectors together, so their sizes match.
        final short[][] array = new short[this.byteRows.size()][];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (short[]) this.shortRows.elementAt(i);
        }
        return array;
    }

    static Image[] getImages(SpriteSheet s) { return s.images; }
    static Point[] getPoints(SpriteSheet s) { return s.areas; }
    static byte[][] getByteRowsOf(SpriteSheet s) { return s.getByteRows(); }
    static short[][] getShortRowsOf(SpriteSheet s) { return s.getShortRows(); }
    /**
     * Holds the first two manifest numbers.
     */
    static Point getPosition(SpriteSheet s) { return s.tempPoint; }

    /**
     * Rethrows any caught throwable, checked ones included, without wrapping; the unchecked cast
     * lets readState skip a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
