/*
 * Base class for drawable elements; each one has a position, a size, an offset marking its anchor
 * point, orientation flags and an optional clip. paint moves the shared static origin scratchPoint
 * by the position, pushes a clip onto the static clipStack, runs the subclass's paintContent
 * inside that clip, then undoes both. As a result, nested widgets paint relative to their parent,
 * and painting relies on these shared statics. The orientation methods mirror and turn the offset
 * and size, and keep orientationIndex in step with orientationFlags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
   protected final Point position = new Point();
   protected boolean visible = true;
   protected final Point size = new Point();
   /**
    * The anchor point inside the widget: position is the top-left corner, and position plus offset
    * is the point that setRelativePosition places.
    */
   protected Point offset = new Point();
   /**
    * Bits 0 and 1 are mirror flags, and bits 2 to 4 (mask 0x1c) hold the turn, which is 0, 4, 8 or
    * 16.
    */
   protected int orientationFlags;
   protected int orientationIndex;
   protected Rect clip;
   protected boolean clipEnabled = true;
   /**
    * Shared by all widgets: each push saves the current Graphics clip at clipDepth and builds the
    * new top clip one slot above, so at most 31 pushes can be nested.
    */
   protected static final Rect[] clipStack = new Rect[32];
   protected static byte clipDepth;
   /**
    * The absolute origin of the widget being painted, built up as paint calls nest.
    */
   public static final Point scratchPoint = new Point();

   static
   {
      for (int i = 0; i < clipStack.length; i++)
      {
         clipStack[i] = new Rect();
      }
   }

   public void setVisible(boolean isVisible)
   {
      visible = isVisible;
   }

   public boolean isVisible()
   {
      return visible;
   }

   public void setLocation(int posX, int posY)
   {
      position.setLocation(posX, posY);
   }

   public final void setLocation(Point loc)
   {
      setLocation(loc.x, loc.y);
   }

   public final Point getPosition()
   {
      return position;
   }

   public final int getX()
   {
      return position.x;
   }

   public final int getY()
   {
      return position.y;
   }

   public void paint(Graphics g)
   {
      if (visible)
      {
         if (clipEnabled)
         {
            pushClip(g);

            // The origin is moved before clipping so that clipTo works in absolute coordinates. It
            // is moved back afterwards even when nothing was painted, which keeps the shared
            // origin balanced for sibling widgets.
            scratchPoint.translate(position);
            Rect topClip = clipStack[clipDepth];

            topClip.clipTo(scratchPoint.x, scratchPoint.y, size.x, size.y);
            if (topClip.width > 0 && topClip.height > 0)
            {
               g.setClip(topClip.x, topClip.y, topClip.width, topClip.height);
               paintContent(g);
            }
            scratchPoint.subtract(position);

            popClip(g);
         }
         else
         {
            scratchPoint.translate(position);
            paintContent(g);
            scratchPoint.subtract(position);
         }
      }
   }

   public void move(int dx, int dy)
   {
      setLocation(position.x + dx, position.y + dy);
   }

   public final Point getSize()
   {
      return size;
   }

   public final int getSizeX()
   {
      return size.x;
   }

   public final int getSizeY()
   {
      return size.y;
   }

   public int getWidth() { return size.x; }
   public int getHeight() { return size.y; }

   public final void setSize(Point newSize)
   {
      setSize(newSize.x, newSize.y);
   }

   public void setSize(int w, int h)
   {
      size.setLocation(w, h);
   }

   public final void setClip(Rect clipRect)
   {
      clip = clipRect;
   }

   protected abstract void paintContent(Graphics g);

   public final void pushClip(Graphics g)
   {
      // The current Graphics clip is saved in the current slot before the depth goes up; popClip
      // restores it from that slot.
      clipStack[clipDepth++].setBounds(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      if (clip == null)
      {
         clipStack[clipDepth].copyFrom(clipStack[clipDepth - 1]);
      }
      else
      {
         clipStack[clipDepth].intersect(clipStack[clipDepth - 1], clip);
      }
   }

   public final void popClip(Graphics g)
   {
      Rect topClip = clipStack[--clipDepth];
      g.setClip(topClip.x, topClip.y, topClip.width, topClip.height);
   }

   public void setOffset(int newOffsetX, int newOffsetY)
   {
      offset.setLocation(newOffsetX, newOffsetY);
   }

   public final void setOffset(Point newOffset)
   {
      setOffset(newOffset.x, newOffset.y);
   }

   public final void align(int anchor)
   {
      Point newOffset = new Point();

      // The bits follow the Graphics anchor constants: 2 centers and 32 bottom-aligns vertically,
      // and 1 centers and 8 right-aligns horizontally. Top, left or a mixed value leaves 0.
      // Example: BOTTOM|HCENTER on a 40 by 20 widget gives an offset of (20, 20).
      switch (anchor & (2 | 16 | 32))
      {
      case 0:
         break;
      case 2:
         newOffset.y = size.y >> 1;
         break;
      case 32:
         newOffset.y = size.y;
         break;
      }

      switch (anchor & (1 | 4 | 8))
      {
      case 0:
         break;
      case 1:
         newOffset.x = size.x >> 1;
         break;
      case 8:
         newOffset.x = size.x;
         break;
      }

      setOffset(newOffset);
   }

   public final void setRelativePosition(Point newPos)
   {
      setRelativePosition(newPos.x, newPos.y);
   }

   public void setRelativePosition(int newX, int newY)
   {
      // Places the widget so that its anchor point, not its corner, lands on the given
      // coordinates.
      position.setLocation(newX - offset.x, newY - offset.y);
   }

   public Point getAbsolutePosition()
   {
      return new Point(position.x + offset.x, position.y + offset.y);
   }

   public int getAbsoluteX()
   {
      return position.x + offset.x;
   }

   public int getAbsoluteY()
   {
      return position.y + offset.y;
   }

   public boolean contains(int pX, int pY)
   {
      // Edges are inclusive: a widget at x 0 with width 10 contains x 0 through 10.
      return (pX >= position.x && pY >= position.y && pX <= position.x + size.x && pY <= position.y + size.y);
   }

   public boolean setAnchor(int newAnchor)
   {
      int existingAnchor = getOrientation();

      // Each mirror bit that differs is toggled, because setOrientation flips the bits it is
      // given.
      if ((existingAnchor & 2) != (newAnchor & 2))
      {
         setOrientation(2);
      }
      if ((existingAnchor & 1) != (newAnchor & 1))
      {
         setOrientation(1);
      }

      newAnchor &= 0x1c;
      // The step needed is the difference from the current turn: going from 4 to 0 takes a step of
      // 16, and so does going from 8 to 4.
      if (getAnchor() != newAnchor)
      {
         switch (getAnchor())
         {
         case 0:
            rotate(newAnchor);
            break;
         case 4:
            switch (newAnchor)
            {
            case 0:
               rotate(16);
               break;
            case 8:
               rotate(4);
               break;
            case 16:
               rotate(8);
               break;
            }
            break;
         case 8:
            switch (newAnchor)
            {
            case 0:
               rotate(8);
               break;
            case 4:
               rotate(16);
               break;
            case 16:
               rotate(4);
               break;
            }
            break;
         case 16:
            switch (newAnchor)
            {
            case 0:
               rotate(4);
               break;
            case 4:
               rotate(8);
               break;
            case 8:
               rotate(16);
               break;
            }
            break;
         }
      }
      return false;
   }

   public int getFlags()
   {
      return orientationFlags;
   }

   public boolean setOrientation(int newOrientation)
   {
      newOrientation &= 3;
      // By precedence this is (orientationFlags & 3) ^ newOrientation, so each bit set in the
      // argument flips. Example: with flags 0, an argument of 2 mirrors the offset horizontally
      // and leaves flags at 2; a second call with 2 mirrors it back to 0.
      int changedFlags = orientationFlags & 3 ^ newOrientation;

      if ((changedFlags & 2) != (orientationFlags & 2))
      {
         setOffset(size.x - offset.x, offset.y);
      }
      if ((changedFlags & 1) != (orientationFlags & 1))
      {
         setOffset(offset.x, size.y - offset.y);
      }
      orientationFlags = (orientationFlags & 0x1c) | changedFlags;
      updateIndex();

      return false;
   }

   public int getOrientation()
   {
      return orientationFlags & 3;
   }

   public int getAnchor()
   {
      return orientationFlags & 0x1c;
   }

   public boolean rotate(int rotation)
   {
      // 4 and 16 are opposite quarter turns and 8 is a half turn. Quarter turns swap width and
      // height and carry the offset along with them.
      rotation &= 0x1c;
      int newAnchor = 0;

      // The absolute anchor point is captured before the offset changes, so the widget can be
      // repositioned around it afterwards.
      Point pos = new Point(getAbsolutePosition());

      switch (rotation)
      {
      case 4:
         setOffset(size.y - offset.y, offset.x);
         setSize(size.y, size.x);
         break;
      case 8:
         setOffset(size.x - offset.x, size.y - offset.y);
         break;
      case 16:
         setOffset(offset.y, size.x - offset.x);
         setSize(size.y, size.x);
         break;
      // Any other value, including 0, changes nothing and returns true; this is the only path that
      // returns true.
      default:
         return true;
      }

      // Adds the step to the current turn, wrapping after a full turn: a current turn of 8 plus a
      // step of 16 gives 4.
      switch (orientationFlags & 0x1c)
      {
      case 0:
         newAnchor = rotation;
         break;
      case 4:
         switch (rotation)
         {
         case 4:
            newAnchor = 8;
            break;
         case 8:
            newAnchor = 16;
            break;
         case 16:
            newAnchor = 0;
            break;
         }
         break;
      case 8:
         switch (rotation)
         {
         case 4:
            newAnchor = 16;
            break;
         case 8:
            newAnchor = 0;
            break;
         case 16:
            newAnchor = 4;
            break;
         }
         break;
      case 16:
         switch (rotation)
         {
         case 4:
            newAnchor = 0;
            break;
         case 8:
            newAnchor = 4;
            break;
         case 16:
            newAnchor = 8;
            break;
         }
         break;
      default:
         return false;
      }

      // Moves the widget so its anchor point stays at the same screen spot after the offset
      // changed.
      setLocation(pos.x - offset.x, pos.y - offset.y);
      orientationFlags = (orientationFlags & 3) | newAnchor;
      updateIndex();
      return false;
   }

   protected final void updateIndex()
   {
      orientationIndex = indexFor(orientationFlags);
   }

   protected static final int indexFor(int v)
   {
      // Maps the five flag bits to an index from 0 to 7, with each index shared by two
      // combinations. For example, 3 (both mirror bits) and 8 (half turn) both give 3, and
      // unlisted values give 0.
      switch (v)
      {
      case 0:
      case 11:
         return 0;

      case 1:
      case 10:
         return 1;

      case 2:
      case 9:
         return 2;

      case 3:
      case 8:
         return 3;

      case 4:
      case 19:
         return 5;

      case 5:
      case 18:
         return 7;

      case 6:
      case 17:
         return 4;

      case 7:
      case 16:
         return 6;

      default:
         return 0;
      }
   }

   public static final Rect getTopClip()
   {
      // Returns the clip saved by the innermost pushClip, which is the Graphics clip in force
      // before that push; returns null when nothing is pushed.
      if (clipDepth > 0)
      {
         return clipStack[clipDepth - 1];
      }

      return null;
   }

   public static final int adjustBrightness(int value, int increase)
   {
      // Alpha is dropped, and each channel moves by increase, clamped to 0..255: 0x80FF10 with an
      // increase of 32 gives 0xA0FF30.
      int red = (value >> 16) & 0x00FF;
      int grn = (value >> 8) & 0x00FF;
      int blu = value & 0x00FF;

      int destRed, destGrn, destBlu;

      if (increase > 0)
      {
         destRed = Math.min(255, red + increase);
         destGrn = Math.min(255, grn + increase);
         destBlu = Math.min(255, blu + increase);
      }
      else
      {
         destRed = Math.max(0, red + increase);
         destGrn = Math.max(0, grn + increase);
         destBlu = Math.max(0, blu + increase);
      }

      return ((destRed << 16) & 0xFF0000) | ((destGrn << 8) & 0x00FF00) | (destBlu & 0x0000FF);
   }
}
