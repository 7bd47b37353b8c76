/*
 * A form widget whose measured size always has zero width and its fixed height, whatever the hint.
 */
package unnamed;

class FixedHeightCell extends FormWidget {
   
   private final OptionsForm model;
   private final int height;
   
   FixedHeightCell(OptionsForm model, int id, int height) {
      super(id);
      this.model = model;
      this.height = height;
   }

   public final Point measure(Point hint) {
      return new Point(0, height);
   }

}
