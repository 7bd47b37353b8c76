/*
 * Shows a string, or the string for an id, as a screen-wide scrolling text block that leaves by
 * running the task exitCode. A block created as shown scrolls by itself, and any tap leaves it.
 * Otherwise it gets two 8-pixel scroll handles, and pointer input goes to the scroll controller.
 */
package unnamed;

/**
 * Full-screen scrolling text block; the select and soft keys run the task
 * given as its exit code.
 */
public class TextButton extends ScrollController implements Lifecycle {
   protected final int exitCode;

   public TextButton(int id, BitmapFont font, int stringId, boolean shown) {
      this(id, font, stringId, shown, null);
   }

   public TextButton(int id, BitmapFont font, int stringId, boolean shown, Widget[] widgets) {
      this(id, font, MidletBase.getString(stringId), shown, widgets);
   }

   public TextButton(int id, BitmapFont font, String text, boolean shown, Widget[] widgets) {
      super(new TextBlock(font, text, GameScreen.screenWidth, widgets));
      this.exitCode = id;
      if (shown) {
         this.setAutoScroll(true);
         this.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
      } else {
         this.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
         Background handle = new Background(15527148);
         handle.setSize(8, 0);
         this.setTopHandle(handle);
         handle = new Background(11776947);
         handle.setSize(8, 0);
         this.setBottomHandle(handle);
      }

      // Both paths end with startFling(0), and it is called again before leaving.
      this.startFling(0);
   }

   /**
    * The listed key codes, among them 8 and 53, stop the scroll and run the exit task; all other
    * keys go to the scroll controller.
    */
   public void onKeyPressed(int key) {
      switch (key) {
         case 8:
         case 53:
         case 16711681:
         case 16711682:
         case 16711683:
         case 16711685:
            this.startFling(0);
            MidletBase.runTask(this.exitCode);
            return;
         default:
            super.onKeyPressed(key);
      }
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public void onResize(int w, int h) {
      if (w != this.getSizeX() || h != this.getSizeY()) {
         this.setSize(w, h);
      }

   }

   public void pointerPressed(int x, int y) {
      // In auto-scroll mode a tap is handled as key 8, so it exits.
      if (this.autoScroll) {
         this.onKeyPressed(8);
      } else {
         super.pointerPressed(x, y);
      }

   }
}
