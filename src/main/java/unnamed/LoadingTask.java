/*
 * Performs a loading step: it registers six sound files, loads images and then, depending on
 * memory, either fruit resources or menu resources and the game scene. Next it installs the
 * backdrop and three timed handlers, binds two of them to the game screen's soft keys, and reports
 * progress from 11 to 22. It ends by dismissing its screen and running task 25.
 */
package unnamed;

import screens.GameMIDlet;

public class LoadingTask implements ClickListener 
{
    private final GameMIDlet midlet;

    public LoadingTask(GameMIDlet midlet) 
    {
        this.midlet = midlet;
    }

    public final void onSelected(ActionScreen screen)
    {
        String[] soundFiles = new String[6];
        byte i = 0;
        while (i < soundFiles.length)
        {
            // Builds the paths /0.mid through /5.mid; progress 11 is reported once per file.
            soundFiles[i] = "/" + i + ".mid";
            ++i;
            GameMIDlet.reportProgress(11);
        }
        SoundManager.initialize("N", 1, soundFiles);
        Thread.yield();
        GameMIDlet.reportProgress(12);
        ProgressRow.loadImages();
        GameMIDlet.reportProgress(13);
        if (GameMIDlet.isLowMemory())
        {
            FruitSprite.loadResources();
            Thread.yield();
        }
        else
        {
            MenuEntry.loadResources();
            GameMIDlet.reportProgress(19);
            Thread.yield();
            GameMIDlet.setTransitionHandler(new GameScene());
            GameMIDlet.reportProgress(20);
            Thread.yield();
        }

        GameMIDlet.setBackdrop(new Backdrop());
        Thread.yield();
        GameMIDlet.setPrimaryHandler(new TimedMover((byte)0));
        GameMIDlet.setSecondaryHandler(new TimedMover((byte)1));
        GameMIDlet.setTertiaryHandler(new TimedMover((byte)2));
        GameMIDlet.reportProgress(21);

        GameScreen gameScreen = GameScreen.getInstance();
        GameMIDlet.reportProgress(22);
        // This binding reads the handlers installed just above, so the setter calls must come
        // first; only soft keys 0 and 2 are bound here.
        gameScreen.setSoftKey(0, GameMIDlet.getPrimaryHandler());
        gameScreen.setSoftKey(2, GameMIDlet.getTertiaryHandler());

        ActionScreen.dismiss(screen, false);

        MidletBase.runTask(25);
    }
}
