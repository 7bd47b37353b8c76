/*
 * Fills in default ranking entries and formats scores as text.
 */
package unnamed;

public interface RecordSource
{
   void loadRecord(int pSlotId, RankingEntry pRecord, int pIndex);

   String formatScore(int pCategory, long pScore);
}
