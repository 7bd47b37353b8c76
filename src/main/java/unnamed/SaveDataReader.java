/*
 * Restores the profile list from a stream: a count byte, then, when the count is positive, a
 * current-index byte and that many profile records, the layout SaveDataWriter produces. A negative
 * index leaves the current profile unset, and writeState does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

final class SaveDataReader implements Persistable {

    public final void writeState(final DataOutputStream out) {
    }

    public final void readState(DataInputStream in) {
        try {
            byte profileCount = in.readByte();
            ScreenManager.setProfiles(new AccountSettings[profileCount]);
            if (profileCount > 0) {
                byte currentIndex = in.readByte();

                for (byte i = 0; i < ScreenManager.getProfilesInternal().length; ++i) {
                    ScreenManager.getProfilesInternal()[i] = new AccountSettings();
                    ScreenManager.getProfilesInternal()[i].readState(in);
                }

                if (currentIndex >= 0) ScreenManager.setCurrentProfile(ScreenManager.getProfilesInternal()[currentIndex]);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping, so readState needs no
     * throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
