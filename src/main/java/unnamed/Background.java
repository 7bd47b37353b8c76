/*
 * Paints a widget's area with a tiled pattern widget, a solid color or nothing, using a mode that
 * updateMode recomputes whenever the pattern or color changes. Painting reads Widget's shared clip
 * stack and origin so only the visible area is tiled, and ticks passed to accept go on to the
 * pattern when it listens for them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Background extends Widget implements IntListener
{
   /**
    * A negative value means no color; only a non-negative value turns on the solid fill.
    */
   protected int color = -1;
   protected Widget pattern;
   protected IntListener child;
   /**
    * 0 paints nothing, 3 tiles the pattern and 4 fills with the color; only updateMode sets it.
    */
   protected byte mode;

   public Background(Widget bgImage)
   {
      setPattern(bgImage);
      if (bgImage != null)
      {
         setSize(bgImage.getSize());
      }
   }

   public Background(int pColor)
   {
      setColor(pColor);
   }

   protected void paintContent(Graphics g)
   {
      Point repeatSize;
      Rect clipRect;
      int startX;
      int startY;
      int endX;
      int endY;

      switch (mode)
      {
      default:
      case 0:
         break;

      // Tiling starts at the multiple of the tile size at or before the clip's left and top edges,
      // measured from this widget's origin. The end is extended by one tile less a pixel so a
      // partial last tile is drawn. Example: clip x 50 and width 100, origin 0, tile width 32
      // gives start 32 and end 163, so tiles go at 32, 64, 96, 128 and 160.
      case 3:
         repeatSize = pattern.getSize();
         clipRect = clipStack[clipDepth];
         startX = ((clipRect.x - scratchPoint.x)) / repeatSize.x * repeatSize.x;
         startY = ((clipRect.y - scratchPoint.y)) / repeatSize.y * repeatSize.y;
         endX = startX + clipRect.width + repeatSize.x - 1;
         endY = startY + clipRect.height + repeatSize.y - 1;
         for (int dy = startY; dy < endY; dy += repeatSize.y)
         {
            for (int dx = startX; dx < endX; dx += repeatSize.x)
            {
               // Tile positions are relative to this widget, because pattern.paint adds them to
               // the shared origin that this widget's paint has already moved.
               pattern.setRelativePosition(dx, dy);
               pattern.paint(g);
            }
         }

         break;

      case 4:
         g.setColor(color);
         g.fillRect(scratchPoint.x, scratchPoint.y, size.x, size.y);
         break;
      }
   }

   public void setPattern(Widget newImage)
   {
      pattern = newImage;
      if (newImage instanceof IntListener)
      {
         child = (IntListener)newImage;
      }
      else
      {
         child = null;
      }
      updateMode();
   }

   public Widget getPattern()
   {
      return pattern;
   }

   public void setColor(int newColor)
   {
      color = newColor;
      updateMode();
   }

   public int getColor()
   {
      return color;
   }

   protected final void updateMode()
   {
      // A pattern takes precedence over a color, so when both are set the color is not painted.
      if (color >= 0)
      {
         if (pattern == null)
         {
            mode = 4;
         }
         else
         {
            mode = 3;
         }
      }
      else
      {
         if (pattern == null)
         {
            mode = 0;
         }
         else
         {
            mode = 3;
         }
      }
   }

   public void accept(int delta)
   {
      if (child != null)
      {
         child.accept(delta);
      }
   }
}
