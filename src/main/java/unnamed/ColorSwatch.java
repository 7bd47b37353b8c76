package unnamed;

final class ColorSwatch extends BorderStyle {
    private final int colorValue;

    ColorSwatch(int index, int borderSize, int colorValue) {
        super(index, borderSize);
        this.colorValue = colorValue;
    }

    /**
     * Updates the border and background colors for the given state.
     */
    public final void setLayer(int index) {
        switch (index) {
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
