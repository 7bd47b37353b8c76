/*
 * A FrameSprite menu built from MenuEntry items, with entries for sound and vibration toggles.
 * create wraps each label id in a MenuEntry and, when backIndex is negative, makes the last entry
 * the back entry. updateToggle swaps a toggle's text id according to SoundManager state and
 * recenters it. setSize centers the menu on screen when it is shorter than the screen.
 */
package unnamed;

public class IconMenu extends FrameSprite {

   private IconMenu(KeyListener listener, int id, Widget[] entries, int spacing, int backIndex, int soundEntry, int vibrationEntry) {
      super(listener, id, entries, spacing, backIndex, soundEntry, 20, 19, vibrationEntry, 22, 21, 1, 1);
   }

   public static final IconMenu create(KeyListener listener, int id, BitmapFont menuFont, int[] buttonLabels, int backIndex, int soundEntry, int vibrationEntry) {

      Widget[] buttons = new Widget[buttonLabels.length];
      for (byte i = 0; i < buttons.length; i++) {
         buttons[i] = new MenuEntry(buttonLabels[i]);
      }

      return new IconMenu(listener, id, buttons, 5, backIndex < 0 ? buttonLabels.length - 1 : backIndex, soundEntry, vibrationEntry);
   }

   protected void updateToggle(byte index) {
      final MenuEntry entry = (MenuEntry) getComponent(index);
      if (index == soundIndex) {
         entry.setTextId((SoundManager.getStopRequested() ? 19 : 20));
      } else if (index == vibrationIndex) {
         entry.setTextId((SoundManager.getVibrationEnabled() ? 22 : 21));
      }
      // The entry is anchored at half its width and placed at the menu's horizontal midpoint, so
      // its text stays centered after the label changes.
      entry.setOffset(entry.getWidth() >> 1, 0);
      entry.setRelativePosition(size.x >> 1, entry.getAbsoluteY());
   }

   public void setSize(int width, int height) {
      super.setSize(width, height);
      if (getHeight() < GameScreen.screenHeight) {
         // Subtraction binds tighter than the shift, so this is (screen - menu) / 2; a 240-wide
         // screen with a 200-wide menu gives x = 20.
         setLocation(GameScreen.screenWidth - getWidth() >> 1, GameScreen.screenHeight - getHeight() >> 1);
      }
   }

}
