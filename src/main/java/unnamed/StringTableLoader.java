package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

final class StringTableLoader implements Persistable {
// <editor-fold defaultstate="collapsed" desc="Members"> 
	/**
	 * The number of strings in the table
	 */
	private final int count;
	
	/**
	 * The strings loaded
	 */
	private final String table[];
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constructors"> 
	StringTableLoader(int count, String table[]) {
		// The array is filled in place, so it must hold at least count entries.
		this.count = count;
		this.table = table;
	}
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc="Persistable Operations"> 
	public final void writeState(DataOutputStream out) {}

	public final void readState(DataInputStream in) throws IOException {
		// One decoded string may hold at most 2048 characters, or it overruns chars.
		char chars[] = new char[2048];
		short index = 0;
		char c;
		byte b;
		int bufTop = 0;

		// Reading stops once count strings are stored, and any bytes after that are left unread.
		try {
			// Keep reading until all strings are filled
			while (index < count) {
				if ((b = in.readByte()) < 0) {
					b = (byte)(256 + b);
				}

				c = (char)b;

				// Two-byte character
				if (c >= '\u00c0') {
					c = (char)(((c << 8) | in.readUnsignedByte()) - 49856);

				// Single byte in the 0x80 range
				} else if (c >= '\u0080') {
					c -= 49664;
				}

				// A newline ends a string, a backslash stands for a line
				// break inside one, and carriage returns are skipped
				switch (c) {
					case '\r':
						break;

					case '\\':
						chars[bufTop++] = '\n';
						break;

					case '\n':
						// An empty line stores "", so every newline fills exactly one slot, in
						// order.
						table[index++] = (bufTop > 0) ? new String(chars, 0, bufTop) : "";
						bufTop = 0;
						break;

					default:
						chars[bufTop++] = c;
						break;
				}
			}
		} catch (EOFException eofex) {
			// The stream ended before all strings were read
			if (index < count) {
				throw eofex;
			}
		}
	}
// </editor-fold>
}
