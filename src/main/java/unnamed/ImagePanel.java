package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single image as a widget. The orientation set with
 * {@link #setOrientation(int)} (bit 1 mirrors horizontally, bit 0
 * vertically) is applied when drawing.
 */
public class ImagePanel extends Widget {

	protected final Image image;

	public ImagePanel(String path) {
		this(ImageLoader.load(path));
	}

	/**
	 * Shares the other panel's image, in its original orientation.
	 */
	public ImagePanel(ImagePanel other) {
		this(other.image);
	}

	public ImagePanel(Image image) {
		this.image = image;
		setSize(image.getWidth(), image.getHeight());
	}

	protected void paintContent(Graphics g) {
		if (orientationFlags == 0) {
			g.drawImage(image, scratchPoint.x, scratchPoint.y, 0);
		} else {
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), orientationIndex, scratchPoint.x,
					scratchPoint.y, 0);
		}
	}
}
