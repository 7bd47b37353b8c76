/*
 * Supplies placeholder ranking rows. Scores format as plain decimal strings, and each row gets a
 * fixed score and name from its index alone, ignoring the category.
 */
package unnamed;

import screens.GameMIDlet;

public class ScoreTableModel implements RecordSource {
    private final GameMIDlet midlet;

    public ScoreTableModel(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public String formatScore(int category, long value) {
        return String.valueOf(value);
    }

    public final void loadRecord(int category, RankingEntry entry, int index) {
        // The score falls by 100 per row: index 0 gives 2000, index 9 gives 1100.
        entry.setScore((20 - index) * 100);
        final String[] names = new String[] { "ace", "blaze", "comet", "dash", "echo",
                "flash", "ghost", "hawk", "iris", "jade" };
        // Names repeat every ten rows; index 12 gives "comet".
        entry.setName(names[index % names.length]);
    }
}
