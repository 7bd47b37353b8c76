/*
 * Reacts only to events whose source is the check box's mark. Codes 0 and 1 change the caption
 * label's scroll condition, and code 7 toggles the box.
 */
package unnamed;

class MenuKeyListener implements GameEventListener
{
   private final Component caption;
   private final CheckBox checkBox;

   MenuKeyListener(CheckBox checkBox, Component caption)
   {
      this.checkBox = checkBox;
      this.caption = caption;
   }

   public final void onSelect(GameEvent event)
   {
      if (event.source == CheckBox.getMark(checkBox))
      {
         switch (event.code)
         {
            case 0:
               caption.label.setScrollCondition((byte)2);
               return;

            case 1:
               caption.label.setScrollCondition((byte)1);
               caption.label.setOffsetX(0);
               return;

            case 7:
               // Only a usable box is toggled, and only then is the event consumed; all other
               // events are left as they are.
               if (checkBox.isUsable())
               {
                  checkBox.setChecked(!checkBox.isChecked());
                  event.consume();
               }

               break;
         }
      }
   }
}
