/*
 * A widget that draws a one-pixel rectangle outline in its color along its bounds; the no-argument
 * constructor leaves the color at 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class OutlineBox extends Widget {
   
   private int color;

   public OutlineBox() {
      
   }
   
   public OutlineBox(int color) {
      setColor(color);
   }
   
   public final void setColor(int color) {
      this.color = color;
   }

   protected void paintContent(Graphics graphics) {
      graphics.setColor(color);
      // drawRect covers width + 1 by height + 1 pixels, so subtracting 1 keeps the right and
      // bottom edges inside the widget.
      graphics.drawRect(this.scratchPoint.x, this.scratchPoint.y, this.size.x - 1, this.size.y - 1);
   }

}
