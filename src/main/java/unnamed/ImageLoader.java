package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads PNG resources.
 */
public final class ImageLoader {

	private ImageLoader() {
	}

	/**
	 * Loads an image resource; a missing or unreadable resource is reported as
	 * a RuntimeException naming the path.
	 */
	public static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException(path + ": " + e.getMessage());
		}
	}
}
