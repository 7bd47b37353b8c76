/*
 * A vertical scroll indicator made of a top image, a stretched bar, a bottom image and an optional
 * centered thumb, all taken from five shared images. loadImages must run before any instance is
 * built, because the field initializer and the constructor index the static array. An anchor of 1
 * picks the bar pattern with a thumb; any other value gives a plain bar. setSize pins the bottom
 * image, stretches the bar between the two ends, and shows the thumb only when the gap is taller
 * than it.
 */
package unnamed;

public final class ScrollIndicator extends ComponentContainer {

   /**
    * Field initializers run before the constructor body, so images must already be loaded here.
    */
   private final ImagePanel topImage = new ImagePanel(images[2]);
   private final ImagePanel bodyImage;
   private final Background scrollBar;
   private final ImagePanel thumb;
   
   private static ImagePanel[] images;

   public ScrollIndicator(byte anchor) {
      super(5);
      
      this.addComponent(topImage);
      
      bodyImage = new ImagePanel(images[4]);
      this.addComponent(bodyImage);
      
      if (anchor == 1) {
         
         scrollBar = new Background(new ImagePanel(images[1]));
         this.addComponent(scrollBar);
         
         thumb = new ImagePanel(images[3]);
         this.addComponent(thumb);
         
      } else {
         
         scrollBar = new Background(new ImagePanel(images[0]));
         this.addComponent(scrollBar);
         thumb = null;
      }
      
      scrollBar.setLocation(0, topImage.getHeight());
      scrollBar.setSize(scrollBar.getPattern().getWidth(), 0);
      
      this.size.x = topImage.getWidth();
   }
   
   public static final void loadImages() {
      images = new ImagePanel[5];
      for (byte x=0;x<images.length;x++) {
         // Loads "/scroll/0.png" through "/scroll/4.png" into indices 0 to 4.
         images[x] = new ImagePanel(new StringBuffer().append("/scroll/").append(x).append(".png").toString());
      }
   }
   
   
   public final void setSize(int w, int h) {
      super.setSize(w, h);
      bodyImage.setLocation(0, size.y - bodyImage.getHeight());
      // Bar height is the bottom image's y minus the top height. With h = 100 and both end images
      // 10 tall, the bottom image sits at y 90 and the bar is 80 tall.
      scrollBar.setSize(scrollBar.getWidth(), bodyImage.getY() - topImage.getHeight());
      
      if (thumb != null) {
         if (size.y - topImage.getHeight() - bodyImage.getHeight() > thumb.getHeight()) {
            // (size.y - thumb height) >> 1 centers the thumb vertically; in the 100-high case, a
            // 20-high thumb fits (80 > 20) and sits at y 40.
            thumb.setLocation(0, size.y - thumb.getHeight() >> 1);
            thumb.setVisible(true);
         } else {
            thumb.setVisible(false);
         }

      }
      
   }
}
