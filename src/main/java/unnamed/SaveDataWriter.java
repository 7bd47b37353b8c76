/*
 * Writes the profile count byte, the current profile index byte, then each profile's own state,
 * the layout SaveDataReader parses; readState is empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SaveDataWriter implements Persistable {

    public final void writeState(DataOutputStream out) throws IOException {
        out.writeByte(ScreenManager.getProfilesInternal().length);

        out.writeByte(ScreenManager.currentProfileIndex());

        for (byte i = 0; i < ScreenManager.getProfilesInternal().length; ++i) {
            ScreenManager.getProfilesInternal()[i].writeState(out);
        }
    }

    public final void readState(final DataInputStream in) {

    }

}
