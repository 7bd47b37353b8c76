package unnamed;

class MenuKeyListener implements GameEventListener
{
   private final Component owner;
   private final CheckBox screen;

   MenuKeyListener(CheckBox menuScreen, Component component)
   {
      screen = menuScreen;
      owner = component;
   }

   public final void onSelect(GameEvent event)
   {
      if (event.source == CheckBox.getLabel(screen))
      {
         switch (event.code)
         {
            case 0:
               owner.label.setDirection((byte)2);
               return;

            case 1:
               owner.label.setDirection((byte)1);
               owner.label.setOffsetX(0);
               return;

            case 7:
               if (screen.isUsable())
               {
                  screen.setChecked(!screen.isChecked());
                  event.consume();
               }

               break;
         }
      }
   }
}
