/*
 * Reads one text line from a stream into a shared character buffer. readState skips a set number
 * of lines, then copies characters up to a line end, advancing cursor.x as it goes. writeState
 * writes nothing, so the class is used only for reading.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import screens.GameMIDlet;

public class TextLineReader implements Persistable
{
    private final byte skipLines;
    private final char[] buffer;
    private final Point cursor;
    private final GameMIDlet midlet;

    public TextLineReader(GameMIDlet parent, byte skip, char[] charBuffer, Point pointBuffer)
    {
        midlet = parent;
        skipLines = skip;
        buffer = charBuffer;
        cursor = pointBuffer;
    }

    public final void writeState(DataOutputStream outputStream)
    {
    }

    public final void readState(DataInputStream dataInputStream)
    {
        try
        {
            short linesSkipped = 0;
            char currentChar;
            // Only byte 10 counts as a line end here, and running out of input throws an exception
            // instead of ending the loop.
            while (linesSkipped < skipLines)
            {
                if (dataInputStream.readUnsignedByte() == 10)
                {
                    linesSkipped = (short)(linesSkipped + 1);
                }
            }

            currentChar = (char)dataInputStream.readByte();
            do
            {
                // Each character is stored before the next one is read, so the ending 10 or 13 is
                // never written. The buffer must have room from cursor.x for the whole line.
                buffer[cursor.x++] = currentChar;

                int rawByte = dataInputStream.readByte();
                if (rawByte < 0)
                {
                    rawByte += 256;
                }

                currentChar = (char)rawByte;
                if (currentChar >= 192)
                {
                    // A byte of 192 or more is combined with the next byte: 195 followed by 169
                    // gives 50089 - 49856 = 233.
                    currentChar = (char)(((currentChar << 8) | dataInputStream.readUnsignedByte()) - 49856);
                }
                else if (currentChar >= 128)
                {
                    currentChar = (char)(currentChar - 49664);
                }
            }
            while (currentChar != 10 && currentChar != 13);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
