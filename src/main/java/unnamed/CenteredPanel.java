package unnamed;

/** NavMenu panel that centers itself on screen when it is shorter than the screen. */
public final class CenteredPanel extends NavMenu {
   /**
    * Same centering rule as CenteredBox, applied whenever setSize runs, so a resized panel
    * re-centers.
    */
   public CenteredPanel(KeyListener listener, int id, Widget[] entries, int spacing, int index, int backIndex, Widget cursor) {
      super(listener, id, entries, spacing, index, backIndex, cursor);
   }

   public final void setSize(int w, int h) {
      super.setSize(w, h);
      // Taller panels keep their location. Since >> binds looser than -, the whole gap is halved:
      // screen height 320, panel 280 gives y 20.
      if (this.getSizeY() < GameScreen.screenHeight) {
         this.setLocation(GameScreen.screenWidth - this.getSizeX() >> 1, GameScreen.screenHeight - this.getSizeY() >> 1);
      }

   }
}
