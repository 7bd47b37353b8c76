/*
 * A menu screen for saving a score: the top label shows string 65 when there is no profile array,
 * or string 68 with the current profile's name otherwise, and each case adds its own list items
 * before a shared final item. onSelect turns event code 2 with any of three data values into
 * action code 8, and routes code 7 by the source's priority to navigation targets.
 */
package unnamed;

public class NewRecordMenu extends BaseScreen {

    public NewRecordMenu() {
        super(10);
        
        final BitmapFont smallerFont = ScreenManager.getFont(2);
        final AccountSettings[] profiles = ScreenManager.getProfiles();

        final FlickPane profileLabel = new FlickPane(smallerFont);

        // Only a null array picks this layout; a zero-length array takes the other branch.
        if (profiles == null) {
            profileLabel.setContentText(ScreenManager.getString(65));
            this.addChild(profileLabel);

            this.addChild(ScreenManager.createListItem(67, 3, this));
            this.addChild(ScreenManager.createListItem(59, 4, this));
        } else {
            profileLabel.setContentText(ScreenManager.getString(68) + ": " + ScreenManager.getCurrentProfile().getName());
            this.addChild(profileLabel);

            this.addChild(ScreenManager.createListItem(63, 0, this));
            this.addChild(ScreenManager.createListItem(64, 1, this));
            this.addChild(ScreenManager.createListItem(59, 4, this));
        }

        profileLabel.setActive(false);

        this.addChild(ScreenManager.createListItem(83, 2, this));
    }

    public void onSelect(final GameEvent event) {
        // Priority of the item that raised the event selects the branch for code 7.
        final int index = event.source.getPriority();
        switch (event.code) {
            case 2:
                switch(((Integer) event.data).intValue()) {
                    case 16711682:
                    case 16711683:
                    case 16711685:
                        this.setActionCode(8);
                    break;
                }
                break;
            case 7:
                switch (index) {
                    case 0:
                    {
                        try {
                            // Records the score under the current profile's id, then opens screen
                            // 114 carrying the action code; any exception falls back to navigating
                            // straight to the action code.
                            RankingScreen.recordScoreAnonymous(RankingScreen.getRankingType(), ScreenManager.getCurrentProfile().getId(), RankingScreen.getScore(), RankingScreen.isAscending());
                            ScreenManager.navigateToWithData(114, this.actionCode);
                        } catch (Exception e) {
                            ScreenManager.navigateTo(this.actionCode);
                        }
                        break;
                    }
                    case 1:
                        // These branches pass this screen's priority as data.
                        ScreenManager.navigateToWithData(102, this.getPriority());
                        break;
                    case 2:
                        ScreenManager.navigateToWithData(116, this.getPriority());
                        break;
                    case 3:
                        ScreenManager.navigateToWithData(101, this.getPriority());
                        break;
                    case 4:
                        ScreenManager.navigateToWithData(105, this.getPriority());
                        break;
                }
                break;
        }
    }
}
