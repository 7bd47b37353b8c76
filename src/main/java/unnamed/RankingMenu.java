/*
 * Builds a ranking menu in one of three modes. Mode 0 offers two ranking views plus a back entry;
 * modes 1 and 2 list one entry per score type plus back. In mode 0, picking a view opens a mode 1
 * or 2 submenu when more than one ranking entry exists, otherwise it opens the ranking screen
 * directly. In modes 1 and 2, picking a type opens the ranking screen for that type position,
 * passing true only in mode 2, and back navigates to 100.
 */
package unnamed;

public class RankingMenu extends ChoiceItem {

    /**
     * Fixed at construction; it selects both the option list and how onChoiceChanged reacts.
     */
    private final byte mode;

    public RankingMenu() {
        this((byte) 0);
    }

    public RankingMenu(byte mode) {
        // The superclass receives the entry count, but never less than 3.
        super(Math.max(RankingScreen.getEntryCount(), 3));
        this.mode = mode;
        setPriority(114);

        String[] options = null;

        switch (mode) {
            default:
                break;

            case 0:
                // A negative action code means none has been set yet, so only then is the mode's
                // default filled in.
                if (actionCode < 0) {
                    actionCode = 100;
                }
                options = new String[]{
                            ScreenManager.getString(84),
                            ScreenManager.getString(85),
                            ScreenManager.getString(2),};
                // index marks the last option, the back entry; in modes 1 and 2 onChoiceChanged
                // compares the choice against it.
                index = (byte) (options.length - 1);
                break;

            case 1:
            case 2:
                if (actionCode < 0) {
                    actionCode = 114;
                }
                int[] types = RankingScreen.getScoreTypes();
                options = new String[types.length + 1];
                for (byte i = 0; i < types.length; ++i) {
                    // Type labels are looked up through MidletBase by score type id, while the
                    // fixed labels come from ScreenManager.
                    options[i] = MidletBase.getString(types[i]);
                }
                // last entry goes back
                options[index = (byte) (options.length - 1)] = ScreenManager.getString(2);
                break;
        }

        // A mode outside 0 to 2 leaves options null, and it is passed on unchanged.
        addOptions(options);
    }

    protected void onChoiceChanged(int choice) {
        // Any exception while building the next screen is swallowed, so the menu just stays where
        // it is.
        try {
            switch (mode) {
                default:
                    break;

                case 0:
                    switch (choice) {

                        case 0:
                            // several entries: let the user pick one first
                            if (RankingScreen.getEntryCount() > 1) {
                                // Example: with 3 entries, choice 0 opens a mode 1 menu listing
                                // the score types; with 1 entry it opens RankingScreen(false, 0,
                                // ...) at once.
                                ScreenManager.getMainScreen().setScreen(new RankingMenu((byte) 1));
                            } // only one entry, show directly
                            else {
                                ScreenManager.getMainScreen().setScreen(new RankingScreen(false, 0, getPriority()));
                            }
                            break;

                        case 1:
                            if (RankingScreen.getEntryCount() > 1) {
                                ScreenManager.getMainScreen().setScreen(new RankingMenu((byte) 2));
                            } else {
                                // Same as choice 0 but with the flag true, matching what mode 2
                                // passes below.
                                ScreenManager.getMainScreen().setScreen(new RankingScreen(true, 0, getPriority()));
                            }
                            break;

                        // back
                        case 2:
                            fireAction();
                            break;
                    }
                    break;

                case 1:
                case 2:
                    // Back here navigates to 100 directly rather than firing the action.
                    if (choice == index) {
                        ScreenManager.navigateTo(100);
                    } else {
                        // The choice position is passed on as the score type position, and the
                        // flag is true only in mode 2.
                        ScreenManager.getMainScreen().setScreen(new RankingScreen(mode == 2, choice, getPriority()));
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }
}
