package unnamed;

public class IconMenu extends FrameSprite {

   private IconMenu(KeyListener gameScreen, int command, Widget[] entries, int hGap, int selectedIndex, int lockedButton, int frameStyle) {
      super(gameScreen, command, entries, hGap, selectedIndex, lockedButton, 20, 19, frameStyle, 22, 21, 1, 1);
   }

   public static final IconMenu create(KeyListener gameScreen, int command, BitmapFont menuFont, int[] buttonLabels, int selectedIndex, int lockedButton, int frameStyle) {

      Widget[] buttons = new Widget[buttonLabels.length];
      for (byte i = 0; i < buttons.length; i++) {
         buttons[i] = new MenuEntry(buttonLabels[i]);
      }

      return new IconMenu(gameScreen, command, buttons, 5, selectedIndex < 0 ? buttonLabels.length - 1 : selectedIndex, lockedButton, frameStyle);
   }

   protected void updateToggle(byte index) {
      final MenuEntry entry = (MenuEntry) getComponent(index);
      if (index == soundIndex) {
         entry.setFontId((SoundManager.getStopRequested() ? 19 : 20));
      } else if (index == vibrationIndex) {
         entry.setFontId((SoundManager.getVibrationEnabled() ? 22 : 21));
      }
      entry.setOffset(entry.getWidth() >> 1, 0);
      entry.setRelativePosition(size.x >> 1, entry.getAbsoluteY());
   }

   public void setSize(int width, int height) {
      super.setSize(width, height);
      if (getHeight() < GameScreen.screenHeight) {
         setLocation(GameScreen.screenWidth - getWidth() >> 1, GameScreen.screenHeight - getHeight() >> 1);
      }
   }

}
