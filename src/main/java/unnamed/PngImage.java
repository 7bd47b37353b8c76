/*
 * Holds the raw bytes of a loaded PNG image and builds recoloured Images from them. readState
 * stores the bytes and reads a 4-byte data length at lengthOffset; applyColors and tint edit the
 * RGB triples starting at dataOffset, rewrite that chunk's CRC-32, decode the bytes with
 * Image.createImage, then put the original triples back, so every call starts from the loaded
 * colours.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class PngImage implements Persistable {
	private final byte lengthOffset;
	private final byte dataOffset;

	private byte[] pixels;
	private int pixelLength;
	private int pixelCount;
	private long[] crcTable;

	public PngImage(String name) {
		dataOffset = 41;
		lengthOffset = 33;
		MidletBase.loadResource(name, this);
	}

	/**
	 * Builds the standard table-driven CRC-32 lookup table once, on the first recolour.
	 */
	private final void initCrcTable() {
		crcTable = new long[256];
		for (int i = 0; i < crcTable.length; i++) {
			long c = i;
			for (int j = 0; j < 8; j++) {
				if ((c & 1) == 1) {
					c = 0xEDB88320L ^ (c >> 1);
				} else {
					c >>= 1;
				}
			}
			crcTable[i] = c;
		}
	}

	public final Image applyColors(ColorPair[] colors) {
		if (crcTable == null)
			initCrcTable();

		int i, j;

		byte[] origPixels = new byte[pixelLength];
		System.arraycopy(pixels, dataOffset, origPixels, 0, origPixels.length);

		// Only the first triple matching each pair's first colour is replaced; a pair with no
		// match is skipped.
		for (i = 0; i < colors.length; i++) {
			if ((j = findPixel(colors[i])) != -1) {
				pixels[j] = colors[i].red2;
				pixels[j + 1] = colors[i].green2;
				pixels[j + 2] = colors[i].blue2;
			}
		}

		// The CRC covers the 4 bytes before dataOffset plus the data, and bytes 4 to 7 of the
		// converted value are written right after the data.
		byte[] newCrc = MathUtil.longToBytes(crc32(pixels, dataOffset - 4, pixelLength + 4));

		for (i = 0; i < 4; i++) {
			pixels[dataOffset + pixelLength + i] = newCrc[4 + i];
		}

		Image result = Image.createImage(pixels, 0, pixels.length);
		System.arraycopy(origPixels, 0, pixels, dataOffset, origPixels.length);
		return result;
	}

	public final Image tint(int smallColor, int largeColor) {
		if (crcTable == null)
			initCrcTable();

		int pos = dataOffset;
		int rng1, gng1, bng1;
		int rng2, gng2, bng2;
		int lum;

		byte[] origPixels = new byte[pixelLength];
		System.arraycopy(pixels, dataOffset, origPixels, 0, origPixels.length);

		rng1 = (smallColor & 0xff0000) >> 16;
		gng1 = (smallColor & 0xff00) >> 8;
		bng1 = smallColor & 0xff;
		rng2 = (largeColor & 0xff0000) >> 16;
		gng2 = (largeColor & 0xff00) >> 8;
		bng2 = (largeColor & 0xff);

		for (int i = 0; i < pixelCount; i++) {
			// Weighted grey level scaled by >>8, so pure white gives (255*30+255*59+255*11)>>8 =
			// 25500>>8 = 99; it goes to MathUtil.blend with largeColor's channel first.
			lum = ((0xFF & pixels[pos]) * 30 + (0xFF & pixels[pos + 1]) * 59 + (0xFF & pixels[pos + 2]) * 11) >> 8;
			pixels[pos] = (byte) MathUtil.blend(rng2, rng1, lum); //r
			pixels[pos + 1] = (byte) MathUtil.blend(gng2, gng1, lum); //g
			pixels[pos + 2] = (byte) MathUtil.blend(bng2, bng1, lum); //b
			pos += 3;
		}

		byte[] newCrc = MathUtil.longToBytes(crc32(pixels, dataOffset - 4, pixelLength + 4));
		for (int i = 0; i < 4; i++) {
			pixels[dataOffset + pixelLength + i] = newCrc[4 + i];
		}

		Image output = Image.createImage(pixels, 0, pixels.length);
		System.arraycopy(origPixels, 0, pixels, dataOffset, origPixels.length);
		return output;
	}

	private final int findPixel(ColorPair find) {
		for (int i = 0; i < pixelCount; i++) {
			int p = dataOffset + i * 3;
			if (pixels[p] == find.red1 && pixels[p + 1] == find.green1 && pixels[p + 2] == find.blue1) {
				return p;
			}
		}
		return -1;
	}

	public final void writeState(DataOutputStream out) {
	}

	public final void readState(DataInputStream in) {
		ByteBuilder reader = new ByteBuilder();
		reader.readFrom(in);
		pixels = reader.getData();
		pixelLength = MathUtil.bytesToInts(pixels, lengthOffset, 4)[0];
		// Data is read as 3-byte triples; a trailing remainder of 1 or 2 bytes is not counted.
		pixelCount = pixelLength / 3;
	}

	private final long crc32(byte[] bytes, int offset, int length) {
		long crc = 0xFFFFFFFFL;
		for (int n = 0; n < length; n++) {
			crc = crcTable[0xff & (int) (crc ^ bytes[offset + n])] ^ (crc >> 8);
		}
		return crc ^ 0xFFFFFFFFL;
	}
}
