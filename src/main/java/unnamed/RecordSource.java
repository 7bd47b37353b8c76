package unnamed;

public interface RecordSource
{
   void loadRecord(int pSlotId, RankingEntry pRecord, int pIndex);

   String readString(int pScreen, long pValue);
}
