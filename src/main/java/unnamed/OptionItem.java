/*
 * A choice item where indices 0 to 4 navigate to screen 107 plus index with 106 as data, and index
 * 5 returns to the stored action, or 100 when that is negative.
 */
package unnamed;

class OptionItem extends ChoiceItem {
    private final int backAction;

    private final ScreenManager owner;

    OptionItem(ScreenManager owner, int[] values, int index, int backAction) {
        super(values, index);
        this.owner = owner;
        this.backAction = backAction;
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
                ScreenManager.navigateTo(this.backAction >= 0 ? this.backAction : 100);
                break;
        }
    }

}
