package unnamed;

/** NavMenu that centers itself on screen when it is shorter than the screen. */
public final class CenteredBox extends NavMenu {
   public CenteredBox(KeyListener listener, int id, BitmapFont font, int[] textIds) {
      super(listener, id, font, textIds);
   }

   /**
    * Centers only when shorter than the screen; taller menus keep their location. Since >> binds
    * looser than -, the whole gap is halved: screen 240, menu 200 gives x 20.
    */
   public final void setSize(int w, int h) {
      super.setSize(w, h);
      if (this.getSizeY() < GameScreen.screenHeight) {
         this.setLocation(GameScreen.screenWidth - this.getSizeX() >> 1, GameScreen.screenHeight - this.getSizeY() >> 1);
      }

   }
}
