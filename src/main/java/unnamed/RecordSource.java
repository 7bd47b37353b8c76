package unnamed;

public interface RecordSource
{
   void loadRecord(int pSlotId, SaveRecord2 pRecord, int pIndex);

   String readString(int pScreen, long pValue);
}
