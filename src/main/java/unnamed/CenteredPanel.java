package unnamed;

/** NavMenu panel that centers itself on screen when it is shorter than the screen. */
public final class CenteredPanel extends NavMenu {
   public CenteredPanel(KeyListener svc, int button, Widget[] widgets, int x, int y, int w, Widget h) {
      super(svc, button, widgets, x, y, w, h);
   }

   public final void setSize(int w, int h) {
      super.setSize(w, h);
      if (this.getSizeY() < GameScreen.screenHeight) {
         this.setLocation(GameScreen.screenWidth - this.getSizeX() >> 1, GameScreen.screenHeight - this.getSizeY() >> 1);
      }

   }
}
