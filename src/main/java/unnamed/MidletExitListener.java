package unnamed;

import screens.GameMIDlet;

/**
 * Click handler that resets the midlet's game screen, dismisses the given
 * action screen and then runs task 6.
 */
public class MidletExitListener implements ClickListener {
   private final GameMIDlet midlet;

   public MidletExitListener(GameMIDlet midlet) {
      this.midlet = midlet;
   }

   /**
    * The new game board is installed before the action screen is dismissed, and task 6 runs last.
    */
   public final void onSelected(ActionScreen screen) {
      GameMIDlet.initCharMap(true);
      Thread.yield();
      GameMIDlet.setGameScreen(new GameBoard());
      ActionScreen.dismiss(screen, false);
      MidletBase.runTask(6);
   }
}
