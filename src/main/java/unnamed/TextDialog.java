/*
 * Inactive wrapper around a single TextLabel. The update flag goes to the label, and the wrapper's
 * own updateLayout runs only when that flag is true.
 */
package unnamed;

public class TextDialog extends WrapperWidget {
   /**
    * The field initialiser runs after the super constructor has stored the wrapped label, so the
    * cast sees it.
    */
   protected final TextLabel textItem = (TextLabel)this.wrapped;

   public TextDialog(BitmapFont font, String text) {
      super(new TextLabel(font, text));
      this.setActive(false);
   }

   public final void setText(String text) {
      this.setTextWithUpdate(text, true);
   }

   public final void setTextWithUpdate(String text, boolean update) {
      this.textItem.setTextWithLayout(text, update);
      if(update) {
         this.updateLayout();
      }

   }
}
