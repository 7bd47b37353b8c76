/*
 * Stores news state and a list of save records in the record store named "no", under record id 2
 * plus the current slot, so each slot keeps its own record. Loading hands this object to
 * MidletBase.loadRecord, which is expected to call readState; on any failure the last-update time
 * is reset to 0 and a fresh record is written. The stream holds a version string, the last-update
 * time, a flag for whether a feed title exists, then (when it does) the loaded flag, the title and
 * the featured record, and finally a byte count followed by the records. The static helpers give
 * other classes access to the private load, save and items.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SaveState implements Persistable {

    private SaveRecord[] items;

    public SaveState() {
        items = new SaveRecord[0];
    }

    public SaveState(SaveRecord[] items) {
        this.items = items;
    }

    private final void load() {
        try {
            MidletBase.loadRecord("no", 2 + ScreenManager.getSlot(), this);
        } catch (Exception ex) {
            // Reset before saving, so the rewritten record carries a zero last-update time taken
            // from NewsScreen by writeState.
            NewsScreen.setLastUpdate(0L);
            try {
                save();
            } catch (Exception ex2) {
            }
        }
    }

    private final void save() {
        MidletBase.saveRecord("no", 2 + ScreenManager.getSlot(), this);
    }

    public final void writeState(DataOutputStream os) throws IOException {
        os.writeUTF("0.0.1");
        os.writeLong(NewsScreen.getLastUpdate());
        // readState reads these fields back in exactly this order, so both methods must change
        // together.
        os.writeBoolean(NewsScreen.getFeedTitle() != null);
        if (NewsScreen.getFeedTitle() != null) {
            os.writeBoolean(NewsScreen.isLoaded());
            os.writeUTF(NewsScreen.getFeedTitle());
            NewsScreen.getFeatured().writeState(os);
        }
        // The count fits in one byte and is read back as a signed byte, so the list holds at most
        // 127 items.
        os.writeByte(items.length);
        for (byte i = 0; i < items.length; ++i) {
            items[i].writeState(os);
        }
    }

    public final void readState(DataInputStream is) throws IOException {
        // format version, not checked
        is.readUTF();

        NewsScreen.setLastUpdate(is.readLong());
        if (is.readBoolean()) {
            NewsScreen.setLoaded(is.readBoolean());
            NewsScreen.setFeedTitle(is.readUTF());
            NewsScreen.setFeatured(new SaveRecord());
            NewsScreen.getFeatured().readState(is);
            // A plain String comparison: a stored title that sorts before the app version string,
            // such as "1.0" against "1.1", clears the loaded flag and the title after the record
            // has been read.
            if (NewsScreen.getFeedTitle().compareTo(MidletBase.getAppVersion()) < 0) {
                NewsScreen.setLoaded(false);
                NewsScreen.setFeedTitle(null);
            }
        }
        byte count = is.readByte();
        SaveRecord[] records = new SaveRecord[count];
        for (byte i = 0; i < count; ++i) {
            records[i] = new SaveRecord();
            records[i].readState(is);
        }
        // The field is replaced only after every record has been read, so a read that fails
        // partway leaves the previous list in place.
        this.items = records;
    }

    static void loadFrom(SaveState state) {
        state.load();
    }

    static void saveTo(SaveState state) {
        state.save();
    }

    static SaveRecord[] getItems(SaveState state) {
        return state.items;
    }

    static void setItems(SaveState state, SaveRecord[] items) {
        state.items = items;
    }
}
