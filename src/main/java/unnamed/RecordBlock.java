/*
 * Holds one persisted list of ranking entries, identified by a slot and a kind, and saves and
 * loads it through MidletBase's record store under the name "ro". The kind sets the header: kinds
 * 0 and 1 store a count, kind 2 stores a fixed 20 entries with no header, and kind 3 stores a
 * timestamp and a count. A failed load replaces the list with defaults and saves them. Other
 * classes reach the private state through the static accessors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class RecordBlock implements Persistable
{
   private RankingEntry[] records;
   private final byte slotId;
   private long timestamp;
   private final byte kind;

   RecordBlock(int pSlotId, int pType)
   {
      records = new RankingEntry[0];
      kind = (byte)pType;
      slotId = (byte)pSlotId;
   }

   private final void save()
   {
      MidletBase.saveRecord("ro", getStoreId(), this);
   }

   private final void load()
   {
      try
      {
         MidletBase.loadRecord("ro", getStoreId(), this);
      }
      catch (Exception e)
      {
         // Any exception while loading resets the block to its defaults and tries to save them.
         reset(true);
      }
   }

   private final void reset(boolean autosave)
   {
      switch (kind)
      {
         default:
         case 0:
         case 1:
            records = new RankingEntry[0];
            break;

         // Kind 2 always has 20 entries. When a formatter is registered it fills each entry by
         // slot and index; otherwise the entries stay blank.
         case 2:
            records = new RankingEntry[20];
            for (byte i = 0; i < records.length; i++)
            {
               records[i] = new RankingEntry();
               if (RankingScreen.getFormatter() != null)
               {
                  RankingScreen.getFormatter().loadRecord(slotId, records[i], i);
               }
            }
            break;
      }

      if (autosave)
      {
         try
         {
            save();
         }
         catch (Exception e)
         {
            // Silent failure during reset/save
         }
      }
   }

   public final void writeState(DataOutputStream out) throws IOException
   {
      switch (kind)
      {
         case 0:
         case 1:
            // Kinds 0 and 1 write the count and then fall into the break, so only kind 3 writes a
            // timestamp.
            out.writeShort(records.length);
            // fall through

         default:
         case 2:
            break;

         case 3:
            out.writeLong(timestamp);
            out.writeShort(records.length);
            break;
      }

      for (byte i = 0; i < records.length; i++)
      {
         records[i].writeState(out);
      }
   }

   public final void readState(DataInputStream in)
   {
      try
      {
         switch (kind)
         {
            case 0:
            case 1:
               records = new RankingEntry[in.readShort()];
               break;

            case 2:
               // Kind 2 reads exactly 20 entries, matching its write, which has no header.
               records = new RankingEntry[20];
               break;

            case 3:
               timestamp = in.readLong();
               records = new RankingEntry[in.readShort()];
               break;
         }

         for (byte i = 0; i < records.length; i++)
         {
            records[i] = new RankingEntry();
            records[i].readState(in);
         }
      }
      catch (Throwable t)
      {
         // A read failure escapes unchecked, so a caller such as load can catch it and reset the
         // block.
         throw rethrow(t);
      }
   }

   private final int getStoreId()
   {
      // Each slot gets four consecutive ids, one per kind: slot 2 with kind 3 gives 1 + 8 + 3 =
      // 12.
      return 1 + slotId * 4 + kind;
   }

   static void loadFrom(RecordBlock block)
   {
      block.load();
   }

   static void saveTo(RecordBlock block)
   {
      block.save();
   }

   static RankingEntry[] getRecords(RecordBlock block)
   {
      return block.records;
   }

   static void setRecords(RecordBlock block, RankingEntry[] records)
   {
      block.records = records;
   }

   static long getTimestamp(RecordBlock block)
   {
      return block.timestamp;
   }

   static void setTimestamp(RecordBlock block, long timestamp)
   {
      block.timestamp = timestamp;
   }

   static void resetStore(RecordBlock block, boolean autosave)
   {
      block.reset(autosave);
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T)thrown;
   }
}
