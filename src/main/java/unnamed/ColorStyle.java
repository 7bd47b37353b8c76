/*
 * Border style whose colours follow the layer. Layers 1 and 2 set both border and background, 3
 * and 4 change only the border colour, and any other layer restores grey with a white or
 * lighter-grey background chosen by insideEnabled.
 */
package unnamed;

final class ColorStyle extends BorderStyle {
    private final boolean insideEnabled;

    public ColorStyle() {
        this(false);
    }

    public ColorStyle(boolean insideEnabled) {
        super(insideEnabled ? 0xFFFFFF : (0xBEBEBE), 7);
        this.insideEnabled = insideEnabled;
    }

    public final void setLayer(int layer) {
        super.setLayer(layer);
        switch (layer) {
            case 1:
                setColor(0x034362);
                setBackground(0x7DBFC7);
                break;
            case 2:
                setColor(0x003F46);
                setBackground(0x038392);
                break;
            case 3:
                // Only the border colour changes here, so the background set by the previous layer
                // stays.
                setColor(0xAAAA00);
                break;
            case 4:
                setColor(0xFF0000);
                break;
            default:
                setColor(0x818181);
                setBackground(insideEnabled ? 0xFFFFFF : (0xBEBEBE));
                break;
        }
    }

    public final BoundedWidget copy() {
        // The copy keeps insideEnabled but not the current layer.
        return new ColorStyle(this.insideEnabled);
    }
}
