/*
 * Picks a widget's foreground and background colours from two-column palettes: the theme index
 * chooses the column and the layer chooses which palettes apply. The constructor hands the
 * superclass the first back colour and 5, then setTheme stores the index and re-runs setLayer with
 * the current layer, so changing the theme repaints the colours of whatever layer is active.
 */
package unnamed;

final class ColorTheme extends BorderStyle {

    private static final int[] textColors = {0x3F46, 0xEE7B00};
    private static final int[] highlightColors = {0x38392, 0xFF9B00};
    private static final int[] borderColors = {0x38392, 0xFF9B00};
    private static final int[] frameColors = {0x7DBFC7, 0xFFC300};
    private static final int[] alertColors = {0xFF0000, 0x0000FF};
    private static final int[] dimColors = {0xAAAA00, 0xAAAA};
    private static final int[] backColors = {0x818181, 0xFFC300};
    private static final int[] accentColors = {0xBEBEBE, 0xFFDA4B};
    /**
     * Column read from every palette array; each array has two entries, so only 0 and 1 stay in
     * bounds.
     */
    private byte themeIndex;

    public ColorTheme() {
        this(0);
    }

    public ColorTheme(int theme) {
        super(backColors[0], 5);
        setTheme(theme);
    }

    public final void setTheme(int theme) {
        themeIndex = (byte) theme;
        setLayer(getLayer());
    }

    public final void setLayer(int layer) {
        super.setLayer(layer);
        // Layers 3 and 4 set only the foreground, so this switch leaves the background as it was.
        switch (layer) {
            case 1:
                setColor(borderColors[themeIndex]);
                setBackground(frameColors[themeIndex]);
                break;

            case 2:
                setColor(textColors[themeIndex]);
                setBackground(highlightColors[themeIndex]);
                break;

            case 3:
                setColor(dimColors[themeIndex]);
                break;

            case 4:
                setColor(alertColors[themeIndex]);
                break;

            default:
                setColor(backColors[themeIndex]);
                setBackground(accentColors[themeIndex]);
                break;
        }
    }

    /**
     * Only the theme index is carried over; the copy's layer is whatever the constructor's
     * setLayer(getLayer()) call settles on.
     */
    public final BoundedWidget copy() {
        return new ColorTheme(themeIndex);
    }
}
