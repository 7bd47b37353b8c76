/*
 * Loads the remaining game resources in a fixed order and reports progress 23 to 26, then
 * dismisses the screen and runs task 4.
 */
package unnamed;

import screens.GameMIDlet;

public class CleanupTask implements ClickListener 
{
    private final GameMIDlet midlet;

    public CleanupTask(GameMIDlet midlet) 
    {
        this.midlet = midlet;
    }

    public final void onSelected(ActionScreen screen)
    {
        Thread.yield();
        FruitSprite.loadResources();
        
        GameMIDlet.reportProgress(23);
        // Fills the static drop pool that every RainLayer draws from, so it runs before any rain
        // is spawned.
        RainLayer.loadAssets();
        
        GameMIDlet.reportProgress(24);
        ScrollIndicator.loadImages();
        
        GameMIDlet.reportProgress(25);
        Thread.yield();
        GameBoard.loadResources();
        
        GameMIDlet.reportProgress(26);
        ActionScreen.dismiss(screen, false);

        MidletBase.runTask(4);
    }
}
