/*
 * Container widget that keeps a parallel array of its FormWidget children beside the base
 * component list. It scrolls its content through contentOffset and can show a header slider along
 * the bottom edge and a footer slider along the right edge. The add, remove and move methods keep
 * formChildren in the same order as the base components. findChildAt walks formChildren from last
 * to first to route each pointer event to the deepest hit, adding up offsets so the target gets
 * its own local coordinates. Sizes come from an optional AbstractLayout or from the FormWidget
 * defaults. setContentX and setContentY clamp the scroll and re-lay out the header or footer,
 * which paintContent draws after the scrolled content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WidgetGroup extends FormWidget {
   /**
    * fillWidth enables horizontal scrolling and the header; fillHeight enables vertical scrolling
    * and the footer.
    */
   protected boolean fillWidth;
   protected boolean fillHeight;
   protected Slider header;
   protected Slider footer;
   /**
    * Scroll position of the content. x is kept within [width - contentWidth, 0], and y is never
    * positive.
    */
   protected final Point contentOffset;
   /**
    * Same capacity as the base list; the first formChildCount slots are in component order and the
    * slots after them are null.
    */
   protected final FormWidget[] formChildren;
   protected short formChildCount;
   protected AbstractLayout layoutManager;

   public WidgetGroup(int capacity) {
      this(capacity, null);
   }

   public WidgetGroup(int capacity, AbstractLayout layout) {
      super(capacity);
      this.contentOffset = new Point();
      this.active = false;
      this.formChildren = new FormWidget[capacity];
      this.setLayoutManager(layout);
   }

   public void release() {
      // Disposes every child before the base release; the header and footer are released
      // separately because they are not in the child list.
      this.removeAllChildren(true);
      super.release();
      if(this.header != null) {
         this.header.release();
         this.header = null;
      }

      if(this.footer != null) {
         this.footer.release();
         this.footer = null;
      }

      // Clears whatever the base list still counts after the children have been removed.
      while(this.count > 0) {
         this.removeChildAtAndDispose(0, true);
      }

   }

   public short addChild(FormWidget child) {
      short index = super.addComponent(child);
      // A negative index means the base list did not take the child, and nothing else is touched.
      if(index >= 0) {
         child.setParent(this);
         MenuScreen screen = this.getScreen();
         if(screen != null) {
            screen.invalidate();
         }

         // Fits because formChildren has the same capacity as the base list that just accepted the
         // child.
         this.formChildren[this.formChildCount++] = child;
         this.invalidateSize(true);
      }

      return index;
   }

   public short addChildWithData(FormWidget child, Object data) {
      short index = this.addChild(child);
      // The layout manager receives the child's constraint data only after a successful add.
      if(index >= 0 && this.layoutManager != null) {
         this.layoutManager.addChild(this, child, data);
      }

      return index;
   }

   public Widget removeChild(Widget widget, boolean dispose) {
      Widget removed = this.removeComponent(widget);
      if(removed != null) {
         ((FormWidget)removed).setParent(null);
         if(dispose && removed instanceof FormWidget) {
            ((FormWidget)removed).release();
         }
      }

      return removed;
   }

   /**
    * Base-class callers of removeComponentAt also go through the override, so formChildren stays
    * in sync; children are not disposed on this path.
    */
   public Widget removeComponentAt(int index) {
      return this.removeChildAtAndDispose(index, false);
   }

   public final void removeAllChildren(boolean dispose) {
      // Always removes index 0 until the list is empty, so later children never shift out of
      // reach.
      while(this.size() > 0) {
         this.removeChildAtAndDispose(0, dispose);
      }

   }

   public Widget removeChildAtAndDispose(int index, boolean dispose) {
      Widget removed = super.removeComponentAt(index);
      if(removed instanceof FormWidget) {
         ((FormWidget)removed).invalidateSize(true);
         int i = 0;

         while(i < this.formChildCount) {
            if(this.formChildren[i] != removed) {
               ++i;
            } else {
               // Shifts the rest of the array left and nulls the last slot. With slots A, B, C,
               // null, removing B gives A, C, null, null and the count drops from 3 to 2.
               int last = this.formChildren.length - 1;

               for(int j = i; j < last; ++j) {
                  this.formChildren[j] = this.formChildren[j + 1];
               }

               --this.formChildCount;
               this.formChildren[last] = null;
               break;
            }
         }

         if(removed != null) {
            ((FormWidget)removed).setParent(null);
            if(dispose) {
               ((FormWidget)removed).release();
            }
         }

         MenuScreen screen = this.getScreen();
         if(screen != null) {
            screen.invalidate();
         }
      }

      // Runs even when nothing was removed.
      this.invalidateSize(true);
      return removed;
   }

   public boolean moveComponent(int from, int to) {
      // The widgets are read before the base move reorders components, so their positions in
      // formChildren can still be found afterwards.
      Widget fromWidget = this.components[from];
      Widget toWidget = this.components[to];
      boolean moved = super.moveComponent(from, to);
      if(moved && fromWidget instanceof FormWidget && toWidget instanceof FormWidget) {
         short fromIndex = -1;
         short toIndex = -1;

         short i;
         // The search stops as soon as both indices are known.
         for(i = 0; i < this.formChildCount; ++i) {
            if(this.formChildren[i] == fromWidget) {
               fromIndex = i;
               if(toIndex >= 0) {
                  break;
               }
            } else if(this.formChildren[i] == toWidget) {
               toIndex = i;
               if(fromIndex >= 0) {
                  break;
               }
            }
         }

         FormWidget moving = this.formChildren[fromIndex];
         int j;
         // Rotates the moving child into its new slot. Moving index 0 to 2 in A, B, C shifts B and
         // C left and puts A last, giving B, C, A.
         if(fromIndex < toIndex) {
            for(j = fromIndex; j < toIndex; ++j) {
               this.formChildren[j] = this.formChildren[j + 1];
            }
         } else {
            for(j = fromIndex; j > toIndex; --j) {
               this.formChildren[j] = this.formChildren[j - 1];
            }
         }

         this.formChildren[toIndex] = moving;
         return moved;
      } else {
         return moved;
      }
   }

   public boolean containsChild(FormWidget widget) {
      // Scans every slot, including empty ones, and recurses into nested groups, so it finds
      // descendants at any depth.
      for(int i = 0; i < this.formChildren.length; ++i) {
         FormWidget child = this.formChildren[i];
         if(child == widget) {
            return true;
         }

         if(child instanceof WidgetGroup && ((WidgetGroup)child).containsChild(widget)) {
            return true;
         }
      }

      return false;
   }

   public FormWidget getChild(int index) {
      return this.formChildren[index];
   }

   public final short getChildCount() {
      return this.formChildCount;
   }

   // Finds the deepest widget under the point and adds the offsets crossed on the way to it.
   protected FormWidget findChildAt(int x, int y, Point offset) {
      // Input is in the parent's coordinates. It is made local by subtracting the position and the
      // viewport padding.
      if(this.contains(x, y)) {
         int localX = x - this.position.x;
         int localY = y - this.position.y;
         if(this.viewport != null) {
            localX -= this.viewport.getLeftPadding();
            localY -= this.viewport.getTopPadding();
         }

         // The footer and header are tested without the content offset because they do not scroll.
         // The footer is checked first, so it wins where they overlap.
         if(this.footer != null && this.footer.isVisible() && this.footer.contains(localX, localY)) {
            this.addChildOffset(offset, false);
            return this.footer;
         }

         if(this.header != null && this.header.isVisible() && this.header.contains(localX, localY)) {
            this.addChildOffset(offset, false);
            return this.header;
         }

         int contentX = localX - this.getContentX();
         int contentY = localY - this.getContentY();

         // Children are tested from last to first, so the one added latest wins. Nested groups
         // recurse and return their own deepest hit. A miss on every child returns this group, and
         // a point outside the group returns null.
         for(int i = this.formChildCount - 1; i >= 0; --i) {
            FormWidget child = this.formChildren[i];
            if(child instanceof WidgetGroup) {
               FormWidget hit = ((WidgetGroup)child).findChildAt(contentX, contentY, offset);
               if(hit != null) {
                  this.addChildOffset(offset, true);
                  return hit;
               }
            } else if(child.contains(contentX, contentY)) {
               this.addChildOffset(offset, true);
               return child;
            }
         }

         return this;
      } else {
         return null;
      }
   }

   /**
    * Adds the position and viewport padding, plus the content offset only for scrolled children.
    * With position (10, 20), content (0, -30) and padding (2, 2), a child hit adds (12, -8).
    */
   private final void addChildOffset(Point offset, boolean includeContent) {
      if(offset != null) {
         byte padX = this.viewport == null ? 0 : this.viewport.getLeftPadding();
         byte padY = this.viewport == null ? 0 : this.viewport.getTopPadding();
         if(includeContent) {
            offset.x += this.position.x + this.getContentX() + padX;
            offset.y += this.position.y + this.getContentY() + padY;
         } else {
            offset.x += this.position.x + padX;
            offset.y += this.position.y + padY;
         }
      }

   }

   public Point measure(Point available) {
      // The layout manager, when set, replaces the default measurement.
      return this.layoutManager == null?super.measure(available):this.layoutManager.layoutComponent(this, available);
   }

   /**
    * Scrolls just far enough to bring the child into view on each filled axis.
    */
   public void fitChild(FormWidget child) {
      if(child != null) {
         WidgetGroup ancestor;
         int pos;
         int childPos;
         if(this.isFillWidth()) {
            pos = this.getContentX();

            // Sums the x of the ancestors between the child and this group, plus their viewport
            // widths, to get the child's x in this group's content.
            for(ancestor = child.getParent(); ancestor != this && ancestor != null; ancestor = ancestor.getParent()) {
               pos += ancestor.getX();
               if(ancestor.getViewport() != null) {
                  pos += ancestor.getViewport().getTotalWidth();
               }
            }

            childPos = pos + child.getX();
            // Example: width 100, contentX 0, child at x 90 and 30 wide. The right edge is 120, so
            // contentX becomes 0 + 100 - 90 - 30 = -20. A child left of the view instead aligns
            // its left edge with the view.
            if(childPos + child.getWidth() > this.getWidth()) {
               this.setContentX(this.getContentX() + this.getWidth() - childPos - child.getWidth());
            } else if(childPos < 0) {
               this.setContentX(-child.getX());
            }
         }

         if(this.isFillHeight()) {
            pos = child.getY();
            childPos = 0;
            int bottomPadding = 0;

            for(ancestor = child.getParent(); ancestor != this && ancestor != null; ancestor = ancestor.getParent()) {
               // Stops at the first ancestor that fills height, since that ancestor scrolls its
               // own content.
               if(ancestor.isFillHeight()) {
                  break;
               }

               pos += ancestor.getY();
               if(ancestor.getViewport() != null) {
                  childPos += ancestor.getViewport().getTopPadding();
                  bottomPadding += ancestor.getViewport().getBottomPadding();
               }
            }

            byte childBottom;
            byte childTop;
            if(child.getViewport() == null) {
               childBottom = 0;
               childTop = 0;
            } else {
               childBottom = child.getViewport().getBottomPadding();
               childTop = child.getViewport().getTopPadding();
            }

            // Example: height 100, contentY 0, child at y 120 and 20 high, no viewports. 140
            // exceeds 100, so contentY becomes 100 - 120 - 0 - 20 - 0 = -40.
            if(pos + child.getHeight() + childBottom > this.getHeight() - this.getContentY()) {
               this.setContentY(this.getHeight() - pos - childBottom - child.getHeight() - childPos);
            } else if(this.getContentY() + pos < childTop) {
               this.setContentY(-pos + childTop + bottomPadding);
            }
         }
      }

   }

   public int getContentWidth() {
      int width = super.getContentWidth();
      if(this.isFillWidth()) {
         int headerHeight = this.header == null?0:this.header.getHeight();
         // When filling width, the width is the larger of the base and measured widths plus the
         // header's height.
         return Math.max(width + headerHeight, this.getMeasuredWidth() + headerHeight);
      } else {
         // A nearest ancestor that fills width lets this group take its full measured width. A
         // base width of 0 or less means unset, so the measured width is used, capped by what fits
         // inside the parent's content area.
         WidgetGroup ancestor = this.findAncestor();
         if(ancestor != null && ancestor.isFillWidth()) {
            return Math.max(width, this.getMeasuredWidth());
         } else if(width <= 0) {
            return this.parent != null?Math.min(this.getMeasuredWidth(), this.getSizeWithin(new Point(this.parent.getContentWidth(), this.parent.getContentHeight())).x):this.getMeasuredWidth();
         } else {
            return width;
         }
      }
   }

   public int getContentHeight() {
      int height = super.getContentHeight();
      if(this.isFillWidth()) {
         int headerHeight = this.header == null?0:this.header.getHeight();
         // The header sits below the content, so its height is added when filling width. Without
         // either fill, a base height of 1 or less counts as unset and the measured height is
         // used.
         return Math.max(height, this.getMeasuredHeight()) + headerHeight;
      } else if(!this.isFillHeight()) {
         return height <= 1?this.getMeasuredHeight():height;
      } else {
         return Math.max(height, this.getMeasuredHeight());
      }
   }

   public void setViewport(BoundedWidget viewport, boolean invalidateSize) {
      super.setViewport(viewport, invalidateSize);
      // The header and footer sizes depend on the viewport, so they are laid out again.
      this.layoutHeader();
      this.layoutFooter();
   }

   public void setSize(int width, int height) {
      super.setSize(width, height);
      // Shrinking below the measured size leaves content that no longer fits, so the children are
      // re-laid out and the screen is asked to scroll its focused widget back into view.
      if(width < this.getMeasuredWidth() || height < this.getMeasuredHeight()) {
         this.relayoutChildren();
         MenuScreen screen = this.getScreen();
         if(screen != null) {
            screen.fitChild(screen.getFocus());
         }
      }

   }

   public final Slider getHeader() {
      return this.header;
   }

   public final Slider getFooter() {
      return this.footer;
   }

   public void setFooter(Slider footer) {
      // The old footer is only detached from this group here, not released.
      if(this.footer != null) {
         this.footer.setParent(null);
      }

      this.footer = footer;
      if(footer != null) {
         footer.setParent(this);
      }

   }

   public void relayoutChildren() {
      if(this.layoutManager != null) {
         this.layoutManager.arrange(this);
      }

      // Reapplying the current offset through the setters re-clamps it to the new sizes.
      this.setContentPositionFrom(this.getContentOffset());

      // Nested groups re-lay out after this one has arranged them, so their sizes are already set.
      for(short i = 0; i < this.formChildCount; ++i) {
         if(this.formChildren[i] instanceof WidgetGroup) {
            ((WidgetGroup)this.formChildren[i]).relayoutChildren();
         }
      }

   }

   public final void refreshLayout() {
      this.layoutHeader();
      this.layoutFooter();
   }

   protected void layoutHeader() {
      if(this.header != null) {
         // The header shows only when filling width. Its width is reduced by the footer's width
         // when the footer can show too, so the two do not overlap in the corner. It sits at the
         // bottom of the content height.
         if(this.isFillWidth()) {
            boolean besideFooter = true;
            if(!this.isFillHeight() || this.footer == null) {
               besideFooter = false;
            }

            this.header.setSize(this.getWidth() - (besideFooter?this.footer.getWidth():0), this.header.getHeight());
            this.header.setLocation(0, this.getContentHeight() - this.header.getHeight());
            this.header.applyTo(this);
            this.header.setVisible(true);
         } else {
            this.header.setVisible(false);
         }
      }

   }

   protected void layoutFooter() {
      if(this.footer != null) {
         // The footer shows only when filling height and the content is taller than the view.
         if(this.isFillHeight() && this.getMaxHeight() > this.getHeight()) {
            boolean besideHeader = true;
            if(!this.isFillWidth() || this.header == null) {
               besideHeader = false;
            }

            this.footer.setSize(this.footer.getWidth(), this.getHeight() - (besideHeader?this.header.getHeight():0));
            this.footer.setLocation(this.getContentWidth() - this.footer.getWidth(), 0);
            this.footer.applyTo(this);
            this.footer.setVisible(true);
         } else {
            // With nothing to scroll, the offset resets to 0. Passing false avoids calling
            // layoutFooter again from inside itself.
            this.setContentYClamped(0, false);
            this.footer.setVisible(false);
         }
      }

   }

   protected void paintContent(Graphics g) {
      // Children are painted shifted by the scroll offset, which is then removed, so the header
      // and footer are painted unscrolled on top.
      this.scratchPoint.translate(this.getContentOffset());
      super.paintContent(g);
      this.scratchPoint.subtract(this.getContentOffset());
      if(this.header != null) {
         this.header.paint(g);
      }

      if(this.footer != null) {
         this.footer.paint(g);
      }

   }

   public void pointerPressed(int x, int y) {
      // A pointer listener takes every event in this group's local coordinates. Without one, the
      // deepest hit gets the event in its own coordinates, and a hit on the group itself goes to
      // the base handling.
      if(this.pointerListener == null) {
         int localX = x - this.position.x;
         int localY = y - this.position.y;
         Point offset = new Point();
         FormWidget target = this.findChildAt(localX, localY, offset);
         int targetX = localX - offset.x;
         int targetY = localY - offset.y;
         if(target == this) {
            super.pointerPressed(targetX, targetY);
         } else if(target != null) {
            target.pointerPressed(targetX, targetY);
         }
      } else {
         this.pointerListener.pointerPressed(x - this.position.x, y - this.position.y);
      }

   }

   public void pointerDragged(int x, int y) {
      // Routed the same way as pointerPressed.
      if(this.pointerListener == null) {
         int localX = x - this.position.x;
         int localY = y - this.position.y;
         Point offset = new Point();
         FormWidget target = this.findChildAt(localX, localY, offset);
         int targetX = localX - offset.x;
         int targetY = localY - offset.y;
         if(target == this) {
            super.pointerDragged(targetX, targetY);
         } else if(target != null) {
            target.pointerDragged(targetX, targetY);
         }
      } else {
         this.pointerListener.pointerDragged(x - this.position.x, y - this.position.y);
      }

   }

   public void pointerReleased(int x, int y) {
      // Routed the same way as pointerPressed.
      if(this.pointerListener == null) {
         int localX = x - this.position.x;
         int localY = y - this.position.y;
         Point offset = new Point();
         FormWidget target = this.findChildAt(localX, localY, offset);
         int targetX = localX - offset.x;
         int targetY = localY - offset.y;
         if(target == this) {
            super.pointerReleased(targetX, targetY);
         } else if(target != null) {
            target.pointerReleased(targetX, targetY);
         }
      } else {
         this.pointerListener.pointerReleased(x - this.position.x, y - this.position.y);
      }

   }

   public final AbstractLayout getLayoutManager() {
      return this.layoutManager;
   }

   public void setLayoutManager(AbstractLayout layout) {
      this.layoutManager = layout;
   }

   public int getContentX() {
      return this.contentOffset.x;
   }

   public int getContentY() {
      return this.contentOffset.y;
   }

   public Point getContentOffset() {
      return this.contentOffset;
   }

   public final void setContentX(int x) {
      // Example: width 100 and content width 250 allow x from -150 to 0. The header is re-laid out
      // afterwards, because its placement depends on the content size.
      this.contentOffset.x = MathUtil.clamp(x, this.getWidth() - this.getContentWidth(), 0);
      this.layoutHeader();
   }

   public void setContentY(int y) {
      this.setContentYClamped(y, true);
   }

   protected final void setContentYClamped(int y, boolean relayout) {
      // Example: height 100 and max height 300 give minY -200, so -250 is clamped to -200. If the
      // content fits, minY is 0 or more and any y up to 0 is kept.
      int minY = this.getHeight() - this.getMaxHeight();
      if(y > 0) {
         this.contentOffset.y = 0;
      } else if(minY < 0 && y < minY) {
         this.contentOffset.y = minY;
      } else {
         this.contentOffset.y = y;
      }

      if(relayout) {
         this.layoutFooter();
      }

   }

   public final void setContentPosition(int x, int y) {
      this.setContentX(x);
      this.setContentY(y);
   }

   public final void setContentPositionFrom(Point point) {
      this.setContentPosition(point.x, point.y);
   }

   public void addOffset(Point point) {
      // Adds the scroll offset and the viewport origin before the base class adds the position.
      point.translate(this.getContentOffset());
      if(this.viewport != null) {
         point.translate(this.viewport.getContentOrigin());
      }

      super.addOffset(point);
   }

   public void setFillWidth(boolean fillWidth) {
      this.fillWidth = fillWidth;
   }

   public void setFillHeight(boolean fillHeight) {
      this.fillHeight = fillHeight;
   }

   public final void setFill(boolean fill) {
      this.setFillWidth(fill);
      this.setFillHeight(fill);
   }

   public boolean isFillWidth() {
      return this.fillWidth;
   }

   public boolean isFillHeight() {
      return this.fillHeight;
   }

   protected boolean isFilled() {
      // True if either axis scrolls.
      return this.isFillWidth() || this.isFillHeight();
   }
}
