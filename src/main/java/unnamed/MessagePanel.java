/*
 * Shows a text message across the whole screen: a FlickPane fills the center of a border layout,
 * and a NavigateListener built from this panel and backAction is attached to it.
 */
package unnamed;

public final class MessagePanel extends BaseScreen
{
   public MessagePanel(String text, int backAction)
   {
      super(1, new BorderLayout());

      FlickPane textArea = new FlickPane(ScreenManager.getFont(2));
      textArea.addListener(new NavigateListener(this, backAction));

      textArea.setSize(32767, 32767);
      textArea.setFooter(ScreenManager.createBlankBackground());

      textArea.setContentText(text);
      textArea.setPageLimit(0);

      addChildWithData(textArea, "CENTER");
   }
}
