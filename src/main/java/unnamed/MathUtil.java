package unnamed;

import java.util.Random;

/**
 * Integer helpers: random numbers, clamping, 16.16 fixed point (1.0 = 65536)
 * and big-endian byte conversions.
 */
public final class MathUtil {

	private static final Random generator = new Random();

	private MathUtil() {
	}

	/**
	 * @return a random integer in [0, n); 0 if n <= 0
	 */
	public static int random(int n) {
		if (n <= 0) {
			return 0;
		}
		return generator.nextInt(n);
	}

	public static int clamp(int v, int lo, int hi) {
		if (v < lo) {
			return lo;
		}
		if (v > hi) {
			return hi;
		}
		return v;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	/**
	 * Integer to fixed point.
	 */
	public static int toFixed(int i) {
		return i << 16;
	}

	/**
	 * Fixed point to integer, rounded towards minus infinity.
	 */
	public static int toInt(int fixed) {
		return fixed >> 16;
	}

	/**
	 * Fixed point to integer, rounded up.
	 */
	public static int roundUp(int fixed) {
		return (fixed + 0xFFFF) >> 16;
	}

	/**
	 * Product of two fixed point values.
	 */
	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	/**
	 * Quotient a / b as a fixed point value; a and b are both plain integers
	 * or both fixed point values.
	 */
	public static int div(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	/**
	 * Fixed point value as a decimal string with two decimal places.
	 */
	public static String toDecimalString(int fixed) {
		return toDecimalString(fixed, 2);
	}

	/**
	 * Fixed point value as a decimal string with the given number of decimal
	 * places (truncated).
	 */
	public static String toDecimalString(int fixed, int digits) {
		final StringBuffer buf = new StringBuffer();
		long value = fixed;
		if (value < 0) {
			buf.append('-');
			value = -value;
		}
		buf.append(value >> 16);
		if (digits > 0) {
			long scale = 1;
			for (int i = 0; i < digits; i++) {
				scale *= 10;
			}
			final String fraction = String.valueOf(((value & 0xFFFF) * scale) >> 16);
			buf.append('.');
			for (int i = fraction.length(); i < digits; i++) {
				buf.append('0');
			}
			buf.append(fraction);
		}
		return buf.toString();
	}

	/**
	 * Mixes two colour components: t = 255 gives a, t = 0 gives b.
	 */
	public static int blend(int a, int b, int t) {
		return (a * t + b * (255 - t)) / 255;
	}

	/**
	 * @return the 8 bytes of v, most significant first
	 */
	public static byte[] longToBytes(long v) {
		final byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) v;
			v >>= 8;
		}
		return bytes;
	}

	/**
	 * @return the 4 bytes of v, most significant first
	 */
	public static byte[] toBytes(int v) {
		final byte[] bytes = new byte[4];
		for (int i = 3; i >= 0; i--) {
			bytes[i] = (byte) v;
			v >>= 8;
		}
		return bytes;
	}

	/**
	 * Reads len bytes from off as big-endian 4-byte integers.
	 * 
	 * @return len / 4 integers
	 */
	public static int[] bytesToInts(byte[] bytes, int off, int len) {
		final int[] ints = new int[len >> 2];
		for (int i = 0; i < ints.length; i++) {
			final int p = off + (i << 2);
			ints[i] = ((bytes[p] & 0xFF) << 24) | ((bytes[p + 1] & 0xFF) << 16) | ((bytes[p + 2] & 0xFF) << 8)
					| (bytes[p + 3] & 0xFF);
		}
		return ints;
	}
}
