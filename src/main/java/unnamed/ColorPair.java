/*
 * Stores two RGB colors as six byte channels, built either from separate components or from two
 * packed ints.
 */
package unnamed;

public final class ColorPair {
   
   public byte red1;
   public byte green1;
   public byte blue1;
   
   public byte red2;
   public byte green2;
   public byte blue2;
   
   public ColorPair(int r1, int g1, int b1, int r2, int g2, int b2) {
      red1 = (byte) r1;
      green1 = (byte) g1;
      blue1 = (byte) b1;
      red2 = (byte) r2;
      green2 = (byte) g2;
      blue2 = (byte) b2;
   }
   
   /**
    * Unpacks 0xRRGGBB ints, so 0x336699 gives 0x33, 0x66 and 0x99. Channels above 127 are stored
    * as negative bytes.
    */
   public ColorPair(int rgb1, int rgb2) {
      this(((rgb1 & 0xFF0000) >> 16), ((rgb1 & 0xFF00) >> 8), (rgb1 & 0xFF), ((rgb2 & 0xFF0000) >> 16), ((rgb2 & 0xFF00) >> 8), (rgb2 & 0xFF));
   }
   
}
