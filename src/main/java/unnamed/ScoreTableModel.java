package unnamed;

import screens.GameMIDlet;

public class ScoreTableModel implements RecordSource {
    private final GameMIDlet midlet;

    public ScoreTableModel(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public String readString(int column, long value) {
        return String.valueOf(value);
    }

    public final void loadRecord(int recordIndex, RankingEntry record, int tableColumnCount) {
        record.setTime((long) ((20 - tableColumnCount) * 100));
        final String[] names = new String[] { "ace", "blaze", "comet", "dash", "echo",
                "flash", "ghost", "hawk", "iris", "jade" };
        record.setName(names[tableColumnCount % names.length]);
    }
}
