/*
 * Centred item list made of a wrapped label above a key field, a value field and an optional
 * action field. The constructors chain from string-resource ids to strings to widgets. The last
 * constructor adds the children in a fixed order: label at 0, key at 1, value at 2 and the action
 * field at 3 when present. Selection indices rely on that order. onKeyPressed remaps some action
 * codes before ItemList sees them. layoutChildren places everything and sizes the row, and it runs
 * again on every style, padding or resize change.
 */
package unnamed;

public final class PropertyRow extends ItemList implements Lifecycle {
   private final Widget label;
   private final Widget keyField;
   private final Widget valueField;
   private final Widget actionField;
   private boolean selectable;
   private byte layout;
   private short padding;
   private short gap;
   private int cursorY;

   public PropertyRow(KeyListener theme, int id, BitmapFont font, Widget attachment, int labelId, int keyId, int valueId, boolean selectable) {
      this(theme, id, font, attachment, labelId, keyId, valueId, -1, selectable);
   }

   public PropertyRow(KeyListener theme, int id, BitmapFont font, Widget attachment, int labelId, int keyId, int valueId, int actionId, boolean selectable) {
      // A negative labelId or actionId yields a null string; a null action text then produces no
      // action field at all.
      this(theme, id, font, attachment, labelId >= 0 ? MidletBase.getString(labelId) : null, MidletBase.getString(keyId), MidletBase.getString(valueId), actionId >= 0 ? MidletBase.getString(actionId) : null, selectable);
   }

   public PropertyRow(KeyListener theme, int id, BitmapFont font, Widget attachment, String labelText, String keyText, String valueText, String actionText, boolean selectable) {
      this(theme, id, font, attachment, new TextBlock(font, labelText, GameScreen.screenWidth * 9 / 10, null), new TextLabel(font, keyText), new TextLabel(font, valueText), actionText == null ? null : new TextLabel(font, actionText), selectable);
   }

   public PropertyRow(KeyListener theme, int id, BitmapFont font, Widget attachment, Widget label, Widget keyField, Widget valueField, Widget actionField, boolean selectable) {
      super(theme, id, 5);
      this.label = label;
      if(label instanceof TextBlock) {
         ((TextBlock)label).setSize(label.getSizeX(), ((TextBlock)label).getTextHeight());
      }

      this.addComponent(label);
      // The gap between label and fields defaults to the font height until setPadding changes it.
      this.padding = (short)font.getHeight();
      this.keyField = keyField;
      this.addComponent(this.keyField);
      this.valueField = valueField;
      this.addComponent(this.valueField);
      this.actionField = actionField;
      if(actionField != null) {
         this.addComponent(this.actionField);
      }

      if(attachment != null) {
         this.setCursor(attachment, (byte)1, 6);
      }

      this.selectable = selectable;
      this.layoutChildren();
      // Selection starts on the value field.
      this.setCurrentIndex(2);
   }

   public final void setCurrentIndex(int index) {
      // Index 0 is the label, which cannot be selected, so it is redirected to the key field;
      // layoutChildren also passes through here.
      if(index == 0) {
         index = 1;
      }

      super.setCurrentIndex(index);
   }

   public final void onKeyPressed(int action) {
      int mapped;
      // Codes 2 and 52 become 50, and 5 and 54 become 56. The 16711682, 16711683 and 16711685
      // group first jumps the selection to the action field, or to the value field if there is
      // none, then falls through to be sent as 53 like 16711681. Any other code passes through
      // unchanged.
      switch(action) {
      case 2:
      case 52:
         mapped = 50;
         break;
      case 5:
      case 54:
         mapped = 56;
         break;
      case 16711682:
      case 16711683:
      case 16711685:
         if(this.actionField == null) {
            this.setCurrentIndex(2);
         } else {
            this.setCurrentIndex(3);
         }
         // falls through
      case 16711681:
         mapped = 53;
         break;
      default:
         mapped = action;
      }

      super.onKeyPressed(mapped);
   }

   public final void setSize(int width, int height) {
      super.setSize(width, height);
      // The offset is half the size and the position is the screen centre, so the row stays
      // centred whatever height layoutChildren gives it.
      this.setOffset(this.size.x >> 1, this.size.y >> 1);
      this.setRelativePosition(GameScreen.halfWidth, GameScreen.halfHeight);
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public void onResize(int width, int height) {
      this.layoutChildren();
   }

   private final void layoutChildren() {
      // On a 240-wide screen the label is 216 wide, with offset 108, and is placed at half the
      // row's width, so it is centred.
      this.label.setSize(GameScreen.screenWidth * 9 / 10, this.label.getSizeY());
      this.label.setOffset(this.label.getSizeX() >> 1, 0);
      this.label.setRelativePosition(this.getWidth() >> 1, 0);
      // cursorY is the running y for the next child. For example, with a label 30 high and padding
      // 12 it starts at 42; in layout 1 with 14-high fields and gap 4 it becomes 60, then 78; an
      // action field adds 14, for a row height of 92.
      this.cursorY = this.label.getSizeY() + this.padding;
      // Only layout 1 positions the key and value fields; layout 0 leaves them where they are, and
      // their heights do not count toward the row height.
      switch(this.layout) {
      case 0:
      default:
         break;
      case 1:
         this.keyField.align(17);
         this.keyField.setRelativePosition(GameScreen.halfWidth, this.cursorY);
         this.cursorY += this.keyField.getSizeY() + this.gap;
         this.valueField.align(17);
         this.valueField.setRelativePosition(GameScreen.halfWidth, this.cursorY);
         this.cursorY += this.valueField.getSizeY() + this.gap;
      }

      if(this.actionField != null) {
         this.actionField.align(17);
         this.actionField.setRelativePosition(GameScreen.halfWidth, this.cursorY);
         this.cursorY += this.actionField.getSizeY();
      }

      // Goes through the overridden setSize, so the row is recentred at its new height.
      this.setSize(GameScreen.screenWidth, this.cursorY);
      // Reapplies the current selection through the override after the children have moved.
      this.setCurrentIndex(this.selectedIndex);
   }

   public final void setStyle(byte style) {
      this.layout = style;
      this.layoutChildren();
   }

   public final void setPadding(int padding, int gap) {
      this.padding = (short)padding;
      this.gap = (short)gap;
      this.layoutChildren();
   }
}
