package unnamed;

class OptionItem extends ChoiceItem {
    private final int slotIndex;

    private final ScreenManager owner;

    OptionItem(ScreenManager owner, int[] values, int index, int slotIndex) {
        super(values, index);
        this.owner = owner;
        this.slotIndex = slotIndex;
    }

    protected final void onChoiceChanged(int index) {
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                ScreenManager.navigateToWithData(107 + index, 106);
                break;
            case 5:
                ScreenManager.navigateTo(this.slotIndex >= 0 ? this.slotIndex : 100);
                break;
        }
    }

}
