/*
 * Places up to five FormWidget children into the named border regions of a WidgetGroup. addChild
 * stores a child under "CENTER", "NORTH", "SOUTH", "EAST" or "WEST" and detaches any widget it
 * displaces, and removeChild clears whichever slot holds a widget. arrange carves the parent's
 * content area from the edges inward: north and south take the full width, east and west take the
 * remaining height, and center gets what is left. layoutComponent sums preferred sizes the same
 * way and caps them by an optional hint.
 */
package unnamed;

public class BorderLayout extends AbstractLayout {
   
   protected FormWidget north;
   protected FormWidget south;
   protected FormWidget center;
   protected FormWidget west;
   protected FormWidget east;
   
   public void addChild(WidgetGroup parent, FormWidget child, Object constraints) {
      FormWidget previous = null;
      
      // The constant-first equals handles null constraints, which fall through to the
      // IllegalArgumentException along with any unknown string.
      if ("CENTER".equals(constraints)) {
         previous = center; // Swap out existing component in this location.
         center = child;
      } else if ("NORTH".equals(constraints)) {
         previous = north;
         north = child;
      } else if ("SOUTH".equals(constraints)) {
         previous = south;
         south = child;
      } else if ("EAST".equals(constraints)) {
         previous = east;
         east = child;
      } else if ("WEST".equals(constraints)) {
         previous = west;
         west = child;
      } else {
         throw new IllegalArgumentException();
      }
      
      // Re-adding the same widget to its own slot returns before removeChild, so the widget stays
      // attached to the parent.
      if (previous != null) {
         
         if (previous == child) {
            return;
         }
         
         // Detach the component that was replaced.
         parent.removeChild(previous, false);
      }
   }
   
   /**
    * Slots are compared by identity, and only the first matching slot is cleared. A widget held in
    * no slot leaves every slot unchanged.
    */
   public void removeChild(FormWidget child) {
      
      if (child == center) {
         center = null;
      } else if (child == north) {
         north = null;
      } else if (child == south) {
         south = null;
      } else if (child == east) {
         east = null;
      } else if (child == west) {
         west = null;
      }
   }
   
   /**
    * left, right, top and bottom shrink as each edge region is placed. With a 100x80 content area,
    * a north widget of preferred height 10, a south widget of preferred height 20 and a west
    * widget of preferred width 30, north lands at (0,0) as 100x10, south at (0,60) as 100x20, west
    * at (0,10) as 30x50, and center at (30,10) as 70x50.
    */
   public void arrange(WidgetGroup parent) {
      int left = 0;
      int right = parent.getContentWidth();
      int top = 0;
      int bottom = parent.getContentHeight();
      int availWidth = parent.getWidth();
      int availHeight = parent.getHeight();
      FormWidget child = null;
      
      if ((child = north) != null) {
         // The height cap uses the parent's full height, not the space left after other regions.
         child.setSize(right - left, Math.min(availHeight, child.getPreferredHeight()));
         child.setLocation(left, top);
         top += child.getHeight();
      }
      
      if ((child = south) != null) {
         child.setSize(right - left, Math.min(availHeight, child.getPreferredHeight()));
         child.setLocation(left, bottom - child.getHeight());
         bottom -= child.getHeight();
      }
      
      if ((child = east) != null) {
         child.setSize(Math.min(availWidth, child.getPreferredWidth()), bottom - top);
         child.setLocation(right - child.getWidth(), top);
         right -= child.getWidth();
      }
      
      if ((child = west) != null) {
         child.setSize(Math.min(availWidth, child.getPreferredWidth()), bottom - top);
         child.setLocation(left, top);
         left += child.getWidth();
      }
      
      if ((child = center) != null) {
         child.setSize(right - left, bottom - top);
         child.setLocation(left, top);
      }
   }
   
   /**
    * Width is the sum of the east, west and center preferred widths, and height is their largest
    * preferred height. North and south then widen the result to their own width and add their
    * heights. For example, east 10x40, west 20x30, center 50x60 and north 70x5 give 80x65.
    */
   public Point layoutComponent(WidgetGroup parent, Point hint) {
      Point size = new Point();
      FormWidget child = null;
      
      if (  (child = east) != null) {
         // Start from the size of the widget in East position.
         size.copyFrom(child.getPreferredSize());
      }
      
      if ((child = west) != null) {
         // Adjust width by size of widget (in West position).
         size.setLocation(size.x + child.getPreferredWidth(), Math.max(child.getPreferredHeight(), size.y));         
      }
      
      if ((child = center) != null) {
         // Adjust width by size of widget (in Center position)
         size.setLocation(size.x + child.getPreferredWidth(), Math.max(child.getPreferredHeight(), size.y));
      }
      
      if ((child = north) != null) {         
         // Adjust height by size of widget (in North position).
         size.setLocation(Math.max(child.getPreferredWidth(),size.x), size.y + child.getPreferredHeight());
      }
      
      if ((child = south) != null) {         
         // Adjust height by size of widget (in South position)
         size.setLocation(Math.max(child.getPreferredWidth(),size.x), size.y + child.getPreferredHeight());
      }
      
      // Each dimension is capped independently; a null hint leaves the summed size uncapped.
      if (hint != null) {
         if (size.x > hint.x) {
            size.x = hint.x;
         }
         if (size.y > hint.y) {
            size.y = hint.y;
         }
      }
      
      return size;
   }

}
