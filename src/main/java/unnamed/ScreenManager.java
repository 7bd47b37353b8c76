/*
 * Keeps one shared manager instance that owns the fonts, the string table of a slot and three
 * linked screens, and swaps the main screen's page by numeric state. openScreen builds the
 * instance on demand and calls navigateTo, which takes transitionLock and lets switchState install
 * the page, overlay title and status text. closeAndReturn tears it down and runs the saved return
 * task. The static factories read the instance's fonts and strings, so they need a live instance.
 * A static list of at most ten profiles, one of them current, is loaded lazily, saved after
 * changes and exchanged through tagged binary data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Central screen-flow controller for the online/credits subsystem; manages
 * widget lifecycle, screen transitions, profile/account persistence, and
 * shared UI factory methods.
 */
public final class ScreenManager {
    /**
     * Written verbatim as the first bytes of every request header.
     */
    public static final byte[] pngSignature = new byte[]{-119, 78, 65, 78, 79, 13, 10, 26, 10};
    /**
     * Held for the length of one switchState run; a navigation request that cannot acquire it is
     * not carried out.
     */
    protected final MonitorLock transitionLock = new MonitorLock();
    /**
     * Stays -1 until the first state is shown, then holds the last state whose page was installed.
     */
    protected int currentState = -1;
    private final String[] strings;
    private static ScreenManager instance;
    private final BitmapFont[] fonts = new BitmapFont[4];
    /**
     * Profile data is static and outlives the manager instance; selecting an out-of-range index
     * replaces the current profile with a fresh blank one.
     */
    private static AccountSettings currentProfile = new AccountSettings();
    private static AccountSettings[] profiles;
    private byte slot = 0;
    private final MenuScreen mainScreen;
    private final DownloadScreen overlay;
    private final OnlineScreen statusBar;
    private static String saveName;
    private int returnState;
    /**
     * Set true when state 115 is shown and cleared when state 100 is shown.
     */
    private static boolean savingRecord;

    static {
        // Runs once at class load, and any failure is ignored.
        try {
            MidletBase.ensureRecordStore("no", 13);
        } catch (Exception _ex) {
        }
    }

    /**
     * Only one manager lives at a time, so an older instance is released first, and the static
     * field is set before the fonts and screens are built.
     */
    private ScreenManager(byte slot) {
        if (instance != null) {
            dispose();
        }

        instance = this;
        ensureProfilesLoaded();
        this.fonts[1] = BitmapFont.load("/online/font_0");
        // Indexes 0 and 1 share one font object, so a setting changed on one applies to both.
        this.fonts[0] = this.fonts[1];
        // Font 2 uses the same glyph sheet with its two listed colors swapped, giving a second
        // colored version of font 0.
        Image colorMod = (new PngImage("/online/font_0.png")).applyColors(new ColorPair[]{new ColorPair(16198, 16777215), new ColorPair(16777215, 16198)});
        this.fonts[2] = BitmapFont.fromImage(colorMod, "/online/font_0.bin");
        this.fonts[3] = BitmapFont.load("/splash/font_credits");
        this.fonts[3].setSpacing(1);
        // Holds 114 entries read from the file named after the slot, for example /online/2.dat for
        // slot 2.
        this.strings = new String[114];
        this.slot = slot;
        MidletBase.readStrings(this.strings, (new StringBuffer()).append("/online/").append(slot).append(".dat").toString());
        this.mainScreen = new MenuScreen();
        this.overlay = new DownloadScreen();
        this.mainScreen.setTitleBar(this.overlay);
        this.mainScreen.setKeyboard(new OnScreenKeyboard(getFont(2), new ImagePanel("/online/clear.png"), new ImagePanel("/online/shift.png")));
        this.statusBar = new OnlineScreen();
        this.mainScreen.setBottomBar(this.statusBar);
    }

    public static final MenuScreen openScreen(byte slot, String saveName, int returnState) {
        return openScreenWithReturn(slot, saveName, returnState, 100);
    }

    /**
     * The slot only matters when the instance is created: an existing manager keeps the slot and
     * strings it was built with, while saveName and returnState are replaced on every call.
     */
    public static final MenuScreen openScreenWithReturn(byte slot, String saveName, int returnState, int currentState) {
        if (instance == null) {
            final boolean locked = MenuScreen.lockFrame(); // the keyboard draws with the clip stack the painting uses
            try {
                instance = new ScreenManager(slot);
            } finally {
                MenuScreen.unlockFrame(locked);
            }
        }

        ScreenManager.saveName = saveName;
        GameScreen.getInstance().setScreen(null, false);
        instance.returnState = returnState;
        navigateTo(currentState);
        return instance.mainScreen;
    }

    /**
     * Each GameScreen listener is cleared only if it still points at the main screen, so a
     * listener installed by other code stays in place.
     */
    public static final void dispose() {
        if (instance != null) {
            if (GameScreen.getKeyListener() == instance.mainScreen) {
                GameScreen.setKeyListener(null);
            }

            if (GameScreen.getSceneListener() == instance.mainScreen) {
                GameScreen.setSceneListener(null);
            }

            if (GameScreen.getPointerListener() == instance.mainScreen) {
                GameScreen.setPointerListener(null);
            }

            instance.mainScreen.release();
            instance.overlay.release();
            instance.statusBar.release();
            instance = null;
            MidletBase.gcIfNeeded();
        }

    }

    protected static final void navigateTo(int state) {
        navigateToWithData(state, -1);
    }

    /**
     * When the lock is not acquired the request is dropped, not queued; switchState releases the
     * lock in its finally block.
     */
    protected static final void navigateToWithData(int state, int id) {
        if (instance.transitionLock.acquire()) {
            instance.switchState(state, id);
        }

    }

    /**
     * Maps a state to a new page, a title string index and a status text key. States 107 to 111
     * share one branch: for 109 the message text is string 48+109-107=50 and the status key is
     * 43+2=45, and a negative id is replaced by 106. Any exception while building or installing
     * the page ends the transition with currentState unchanged.
     */
    private final synchronized void switchState(int state, int id) {
        try {
            BaseScreen screen = null;
            int title = -1;
            byte textKey = 2;
            switch (state) {
                case 100:
                    setSavingRecord(false);
                    screen = new MainMenu();
                    title = 7;
                    textKey = 36;
                    break;
                case 101:
                    screen = new RegistrationForm(true, true, id);
                    title = 2;
                    textKey = 29;
                    break;
                case 102:
                    screen = new OnlinePanel(id);
                    title = 2;
                    textKey = 29;
                    break;
                case 103:
                case 104:
                    screen = new RegistrationForm(false, state == 104, id);
                    title = 2;
                    textKey = 29;
                    break;
                case 105:
                    screen = new AccountScreen(-1, -1, id);
                    title = 2;
                    textKey = 59;
                    break;
                case 106:
                    title = 2;
                    textKey = 42;
                    int[] msgOptions = new int[]{43, 44, 45, 46, 47, 2};
                    screen = new OptionItem(this, msgOptions, msgOptions.length - 1, id);
                    break;
                case 107:
                case 108:
                case 109:
                case 110:
                case 111:
                    screen = new MessagePanel(getString(48 + state - 107), id >= 0 ? id : 106);
                    title = 2;
                    textKey = (byte) (43 + state - 107);
                    break;
                case 114:
                    screen = new RankingMenu();
                    title = 2;
                    textKey = 35;
                    break;
                case 115:
                    setSavingRecord(true);
                    screen = new NewRecordMenu();
                    title = 5;
                    textKey = 35;
                    break;
                case 116:
                    screen = new OptionsScreen();
                    title = 2;
                    textKey = 29;
                    break;
                case 117:
                    screen = new NewsScreen(100);
                    textKey = 33;
                    title = 2;
                    break;
                case 118:
                case 119:
                    screen = new AccountScreen(RegistrationForm.getAccountSlot(), state, id);
                    title = 2;
                    textKey = 30;
            }

            // Title -1 clears the overlay status and -2 leaves it as it is; any other value is a
            // string index shown as the status.
            switch (title) {
                case -2:
                    break;
                case -1:
                    getOverlay().setStatus(null);
                    break;
                default:
                    getOverlay().setStatus(getString(title));
            }

            getOverlay().reset();
            screen.setPriority(state);
            this.mainScreen.setScreen(screen);
            showTextKey(textKey);
            // Recorded only after the page is installed, so a failed switch keeps the previous
            // state.
            this.currentState = state;
        } catch (Exception _ex) {
            return;
        } finally {
            this.transitionLock.release();
        }
    }

    public static final void showTextKey(int key) {
        setStatusText(getString(key));
    }

    public static final void setStatusText(String text) {
        instance.statusBar.setTitle(text);
    }

    /**
     * The return task is read before dispose, because dispose nulls the instance.
     */
    public static final void closeAndReturn() {
        int nextState = instance.returnState;
        dispose();
        MidletBase.runTask(nextState);
    }

    /**
     * Both lookups need a live instance; string indexes run from 0 to 113 and font indexes from 0
     * to 3.
     */
    protected static final String getString(int i) {
        return instance.strings[i];
    }

    protected static final BitmapFont getFont(int i) {
        return instance.fonts[i];
    }

    public static final Slider createBlankBackground() {
        return new SliderBar((byte) 0);
    }

    public static final byte getSlot() {
        return instance.slot;
    }

    public static final BoundedWidget createToggleOption(boolean checked) {
        return new ColorStyle(checked);
    }

    public static final BoundedWidget createPlainOption() {
        return createIndexedOption(0);
    }

    public static final BoundedWidget createIndexedOption(int index) {
        return new ColorTheme(index);
    }

    public static final BorderStyle createBorder(int priority) {
        // Priority 0 picks the first color, and every other priority picks the second; the chosen
        // color is passed as both the first and the third argument.
        int color = priority == 0 ? 12580861 : 10023418;
        return new ColorSwatch(color, 0, color);
    }

    public static final CompositeRow createLabelButton(int textKey, BoundedWidget background) {
        return createLabelButton(getString(textKey), background);
    }

    public static final CompositeRow createLabelButton(String title, BoundedWidget background) {
        return new CompositeRow(new TextLabel(getFont(2), title), background);
    }

    public static final MenuItem createSpacer() {
        MenuItem spacer = new OptionMenu(getFont(2), " ");
        spacer.setViewport(new ColorStyle(true));
        return spacer;
    }

    public static final MenuItem createListItem(int textKey, int priority, GameEventListener listener) {
        return createListItem(getString(textKey), priority, listener);
    }

    public static final MenuItem createListItem(String text, int priority, GameEventListener listener) {
        MenuItem item = new ScrollingTextMenu(getFont(2), text);
        item.setPriority(priority);
        if (listener != null) {
            item.addListener(listener);
        }

        item.setViewport(createPlainOption());
        // Width is 70 percent of the screen but at least 109: a 240-wide screen gives 168, while a
        // 128-wide one gives 89 and is raised to 109. Height adds the viewport's total height to
        // the item's own height.
        item.setSize(Math.max(GameScreen.screenWidth * 7 / 10, 109), item.getHeight() + item.getViewport().getTotalHeight());
        return item;
    }

    public static final TextInputItem createOptionItem(int priority, int limit, byte mode, int keyId) {
        return createOptionItem(priority, limit, mode, getString(keyId));
    }

    public static final TextInputItem createOptionItem(int priority, int limit, byte mode, String title) {
        TextInputItem input = new TextInputItem(getFont(2), null, limit, mode, true);
        input.setPriority(priority);
        input.setCursor(createCaret());
        input.setViewport(createLabelButton(title, new ColorStyle()));
        // Registering the status bar as a listener lets it receive the events of every input built
        // here.
        input.addListener(instance.statusBar);
        return input;
    }

    public static final Widget createCaret() {
        return new ImagePanel("/online/d.png");
    }

    public static final DownloadScreen getOverlay() {
        return instance.overlay;
    }

    public static final MenuScreen getMainScreen() {
        return instance.mainScreen;
    }

    protected static final boolean isSavingRecord() {
        return savingRecord;
    }

    protected static final void setSavingRecord(boolean flag) {
        savingRecord = flag;
    }

    public static final AccountSettings getCurrentProfile() {
        ensureProfilesLoaded();
        return currentProfile;
    }

    public static final AccountSettings getProfile(int slot) {
        ensureProfilesLoaded();

        try {
            // An out-of-range slot throws inside the try and yields null.
            return profiles[slot];
        } catch (Exception _ex) {
            return null;
        }
    }

    public static final AccountSettings findProfileById(int id) {
        ensureProfilesLoaded();

        for (byte i = 0; i < profiles.length; i++) {
            if (profiles[i].getId() == id) {
                return profiles[i];
            }
        }

        return null;
    }

    public static final AccountSettings[] getProfiles() {
        ensureProfilesLoaded();
        return profiles;
    }

    public static final void selectProfile(int index) {
        // Any index outside the list, such as -1 from findCurrentProfileIndex, installs a fresh
        // blank profile, and the list is saved in both cases. This method does not load the list
        // first, and neither does selectProfileById, so the list must already be loaded.
        if (index >= 0 && index < profiles.length) {
            currentProfile = profiles[index];
        } else {
            currentProfile = new AccountSettings();
        }

        persistProfiles();
    }

    public static final boolean selectProfileById(int id) {
        for (byte i = 0; i < profiles.length; i++) {
            if (profiles[i].getId() == id) {
                selectProfile(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Gathers the ids of profiles that have an expiry into an array sized for all profiles, then
     * trims it. With three profiles where only the second has an expiry, the result holds that one
     * id.
     */
    public static final int[] getActiveProfileIds() {
        ensureProfilesLoaded();
        if (profiles != null) {
            int[] result = new int[profiles.length];
            byte count = 0;

            for (byte i = 0; i < profiles.length; i++) {
                if (profiles[i].hasExpiry()) {
                    result[count++] = profiles[i].getId();
                }
            }

            int[] out = new int[count];
            System.arraycopy(result, 0, out, 0, count);
            return out;
        } else {
            return null;
        }
    }

    public static final void writeRequestHeader(DataOutputStream out) throws IOException {
        writeRequestHeader(out, currentProfile == null ? -1 : currentProfile.getId());
    }

    /**
     * Each field follows its own one-byte tag, and the header always ends with tag -121. The
     * active-id block is a tag, a one-byte count and that many ints, and it appears only when at
     * least one profile has an expiry. NewsScreen writes its own part in between.
     */
    public static final void writeRequestHeader(DataOutputStream out, int profileId) throws IOException {
        out.write(pngSignature);
        out.writeByte(-125);
        out.writeUTF("0.0.31");
        out.writeByte(-128);
        out.writeUTF(saveName);
        out.writeByte(-123);
        out.writeInt(profileId);
        out.writeByte(-126);
        out.writeByte(instance.slot);
        out.writeByte(-127);
        out.writeUTF(MidletBase.getAppVersion());
        out.writeByte(-118);
        out.writeLong(System.currentTimeMillis());
        NewsScreen.save(out);
        int[] ids = getActiveProfileIds();
        if (ids != null && ids.length > 0) {
            out.writeByte(-117);
            out.writeByte(ids.length);

            for (byte i = 0; i < ids.length; i++) {
                out.writeInt(ids[i]);
            }
        }

        out.writeByte(-121);
    }

    /**
     * Reads tagged values until the data runs out and stores them under a Byte of the tag. The
     * value type depends on the tag: short, string, byte, int or a byte block. A tag with no case
     * consumes only its own byte. A truncated value ends the parse quietly, returning what was
     * read so far.
     */
    public static final Hashtable readSave(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Hashtable pairs = new Hashtable();

        try {
            while (in.available() > 0) {
                byte code = in.readByte();
                switch (code) {
                    case -128:
                    case -124:
                        pairs.put(new Byte(code), new Short(in.readShort()));
                        break;
                    case -127:
                    case -125:
                    case -122:
                        pairs.put(new Byte(code), in.readUTF());
                        break;
                    case -126:
                        pairs.put(new Byte(code), new Byte(in.readByte()));
                        break;
                    case -123:
                        pairs.put(new Byte(code), new Integer(in.readInt()));
                        break;
                    case -121:
                        ByteBuilder sb = new ByteBuilder();
                        sb.readFrom(in);
                        pairs.put(new Byte(code), sb.getData());
                        break;
                    case -120:
                        NewsScreen.load(in);
                        break;
                    // Each entry is an int id followed by a long expiry; the updated profiles are
                    // saved once after the loop.
                    case -117:
                        byte count = in.readByte();

                        for (byte i = 0; i < count; i++) {
                            int id = in.readInt();
                            long ts = in.readLong();
                            findProfileById(id).setExpires(ts);
                        }

                        persistProfiles();
                }
            }
        } catch (EOFException _ex) {
        }

        return pairs;
    }

    /**
     * Loads at most once, only while profiles is null. If the load fails and nothing was read, it
     * starts an empty list; otherwise it drops the null entries. The i-- makes the entry shifted
     * into the same index get checked next. The result is then saved.
     */
    private static final void ensureProfilesLoaded() {
        if (profiles == null) {
            try {
                MidletBase.loadRecord("no", 1, new SaveDataReader());
            } catch (Exception _ex) {
                if (profiles == null) {
                    profiles = new AccountSettings[0];
                } else {
                    for (byte i = 0; i < profiles.length; i++) {
                        if (profiles[i] == null) {
                            removeProfile(i--, false);
                        }
                    }
                }

                persistProfiles();
            }

        }
    }

    /**
     * A profile with the same id is replaced in place; otherwise it is appended to a new array one
     * entry longer. Either way the stored profile becomes current. A full list of ten rejects a
     * new id with ArrayStoreException; with three profiles the new one lands at index 3.
     */
    public static final void addOrReplaceProfile(AccountSettings settings) {
        ensureProfilesLoaded();

        for (byte i = 0; i < profiles.length; i++) {
            if (profiles[i].getId() == settings.getId()) {
                profiles[i] = settings;
                selectProfile(i);
                persistProfiles();
                return;
            }
        }

        AccountSettings[] old = profiles;
        if (old.length == 10) {
            throw new ArrayStoreException();
        } else {
            profiles = new AccountSettings[old.length + 1];
            System.arraycopy(old, 0, profiles, 0, old.length);
            profiles[profiles.length - 1] = settings;
            selectProfile(profiles.length - 1);
            persistProfiles();
        }
    }

    /**
     * Shifts the later entries down over the target and copies all but the last into a shorter
     * array, then reselects the current profile by id. If the current profile was the one removed,
     * the index found is -1 and a blank profile becomes current. The list must be non-empty, and
     * the target must lie within it.
     */
    public static final void removeProfile(int target, boolean syncPersistent) {
        for (int i = target; i < profiles.length - 1; i++) {
            profiles[i] = profiles[i + 1];
        }

        AccountSettings[] old = profiles;
        profiles = new AccountSettings[old.length - 1];
        System.arraycopy(old, 0, profiles, 0, profiles.length);
        selectProfile(findCurrentProfileIndex());
        if (syncPersistent) {
            persistProfiles();
        }

    }

    /**
     * Skips null entries because ensureProfilesLoaded reaches this through removeProfile while the
     * list still holds nulls. Returns -1 when the current profile's id is not in the list.
     */
    private static final byte findCurrentProfileIndex() {
        for (int existingIndex = 0; existingIndex < profiles.length; existingIndex++) {
            if (profiles[existingIndex] != null && profiles[existingIndex].getId() == currentProfile.getId()) {
                return (byte) existingIndex;
            }
        }

        return -1;
    }

    /**
     * These accessors work on the static fields directly and, unlike getProfiles, never trigger a
     * load.
     */
    static AccountSettings[] getProfilesInternal() {
        return profiles;
    }

    static void setProfiles(AccountSettings[] newProfiles) {
        profiles = newProfiles;
    }

    static byte currentProfileIndex() {
        return findCurrentProfileIndex();
    }

    static void setCurrentProfile(AccountSettings profile) {
        currentProfile = profile;
    }

    /**
     * A failed write is ignored, and the in-memory list stays as it is.
     */
    public static final void persistProfiles() {
        try {
            MidletBase.saveRecord("no", 1, new SaveDataWriter());
        } catch (Exception _ex) {
        }

    }
}
