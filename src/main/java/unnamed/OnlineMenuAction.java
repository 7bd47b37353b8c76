/*
 * On selection, releases sound, resets the character map, opens a screen and stores it as the
 * game's menu screen, dismisses the sending screen, then runs task 26 through the shared task
 * lock.
 */
package unnamed;

import screens.GameMIDlet;

public class OnlineMenuAction implements ClickListener {
    private final GameMIDlet midlet;

    public OnlineMenuAction(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void onSelected(ActionScreen sender) {
        SoundManager.release();
        GameMIDlet.initCharMap(false);
        GameMIDlet.setMenuScreen(this.midlet, ScreenManager.openScreen(GameMIDlet.getLanguage(), "LUXG", 4));
        ActionScreen.dismiss(sender, false);
        MidletBase.runTask(26);
    }
}
