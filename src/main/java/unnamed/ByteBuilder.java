/*
 * Collects bytes in a single array that is reallocated to the exact new size on every append, and
 * can fill itself from an InputStream. readFrom and readFromLimited both feed append, so growth
 * and the first allocation are handled in one place. getData hands back the internal array itself,
 * which is null until something has been appended.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ByteBuilder {
   private byte[] data;

   public final void append(byte[] source, int offset, int length) {
      // Negative offset or length is rejected. A zero length returns before any allocation, so an
      // empty append leaves the data null if it was null.
      if(offset >= 0 && length >= 0) {
         if(length == 0) {
            return;
         }

         int existing = 0;
         if(this.data != null) {
            existing = this.data.length;
            // Growth is exact, not doubled, so each append copies everything held so far.
            byte[] grown = new byte[existing + length];
            System.arraycopy(this.data, 0, grown, 0, existing);
            this.data = grown;
            MidletBase.gcIfNeeded();
         } else {
            this.data = new byte[length];
         }

         System.arraycopy(source, offset, this.data, existing, length);
         return;
      }

      throw new IllegalArgumentException();
   }

   public final byte[] getData() {
      return this.data;
   }

   public final void readFrom(InputStream in) {
      this.readFromLimited(in, -1);
   }

   public final void readFromLimited(InputStream in, int maxBytes) {
      try {
         // A zero or negative maxBytes means no limit. The limit counts bytes already held. With
         // limit 3000 and nothing held, the reads ask for 1024, 1024 and then min(1024, 952) =
         // 952, and the loop stops when remaining reaches 0.
         int limit = maxBytes <= 0?Integer.MAX_VALUE:maxBytes;
         byte[] buffer = new byte[Math.min(1024, limit)];
         int existing = 0;
         if(this.data != null) {
            existing = this.data.length;
         }

         int remaining = limit - existing;
         int read = in.read(buffer, 0, Math.min(buffer.length, remaining));

         while(read != -1 && remaining > 0) {
            this.append(buffer, 0, read);
            // Remaining is recomputed from the actual array length, so a short read still leaves
            // the next request sized correctly.
            remaining = limit - this.data.length;
            read = in.read(buffer, 0, Math.min(buffer.length, remaining));
         }
      } catch (IOException e) {
         throw ByteBuilder.<RuntimeException>rethrowUnchecked(e);
      }

   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
