/*
 * A border style whose setLayer gives border and background one fixed colour on layer 1, and the
 * colour value passed at construction on every other layer.
 */
package unnamed;

final class ColorSwatch extends BorderStyle {
    private final int colorValue;

    ColorSwatch(int color, int style, int colorValue) {
        super(color, style);
        this.colorValue = colorValue;
    }

    /**
     * Updates the border and background colors for the given state.
     */
    public final void setLayer(int layer) {
        switch (layer) {
            case 1:
                this.setColor(0x90d5dc);
                this.setBackground(0x90d5dc);
                break;
            default:
                this.setColor(this.colorValue);
                this.setBackground(this.colorValue);
                break;
        }
    }

}
