/*
 * Base MIDlet for the game. The constructor picks a platform id, either from a hint or by matching
 * the lower-cased microedition.platform property against substring rows and then probing for
 * vendor-only classes; gcIfNeeded and initApp read this id later. startApp creates the game screen
 * and calls onInit on the first start, then only resumes it; runTask serializes subclass tasks
 * through a shared lock. Static helpers open and close a record store on each call, serialize
 * Persistable objects to and from records or classpath resources, and format and check dates;
 * checked failures are rethrown undeclared through rethrowUnchecked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Base MIDlet of the game. Detects the handset platform and offers record
 * store, resource, string table and date utilities.
 */
public abstract class MidletBase extends MIDlet {

    /**
     * Shared by all instances; runTask skips a task when it cannot acquire it.
     */
    protected static final MonitorLock lock = new MonitorLock();
    /**
     * Set by the first initApp and cleared by shutdown; static helpers such as getAppVersion,
     * openUrl and exit dereference it.
     */
    protected static MidletBase instance;
    protected GameScreen gameView;
    /**
     * Row index in the constructor's substring table; 0 means nothing was detected, and initApp
     * then asks GameScreen for a value.
     */
    private static byte platformId;
    protected final short screenMode;
    protected static byte platformIndex;
    /**
     * Byte-cast result of the last dispatch that returned normally; -1 before any.
     */
    protected static byte lastResult = -1;
    protected static BitmapFont[] fonts;
    protected static String[] stringTable;

    /**
     * StringTableLoader fills strs as it reads the resource, so strs.length sets how many strings
     * are read.
     */
    public final static void readStrings(final String[] strs, final String root) {
        final int sz = strs.length;
        loadResource(root, new StringTableLoader(sz, strs));
    }

    protected final void loadStringArray(int sz, String root) {
        stringTable = null;
        stringTable = new String[sz];
        readStrings(stringTable, root);
    }

    public MidletBase() {
        this(-1, 100);
    }

    public MidletBase(int hint, int screenMode) {
        this.screenMode = (short) screenMode;
        // The row index is the platform id; rows 0 and 10 are empty, so they never match by name.
        final String[][] strings = { new String[0],
                new String[] { "nokia" },
                new String[] { "mot-", "motorola" },
                new String[] { "samsung", "sec-" },
                new String[] { "lg-" },
                new String[] { "sonyericsson" },
                new String[] { "sie-", "benq-" },
                new String[] { "intent", "htc" },
                new String[] { "rim" },
                new String[] { "vodafone" },
                new String[0] };
        byte etype = 0;
        if (hint < 0) {
            // No hint given: detect the platform
            String platform = System.getProperty("microedition.platform");
            // Give preference to the system property
            if (platform != null) {
                platform = platform.toLowerCase();
                // The outer loop stops at the first row with any substring found anywhere in the
                // property, so a lower id wins when several rows match.
                for (byte i = 0; i < strings.length && etype == 0; i++) {
                    for (byte j = 0; j < strings[i].length; j++) {
                        if (platform.indexOf(strings[i][j]) >= 0) {
                            etype = i;
                            break;
                        }
                    }

                }
            }
            // Nothing matched by name, so probe for vendor-specific classes
            if (etype == 0) {
                // Ids are probed in this fixed order, and the first id with any loadable class
                // wins; ids without a class list are never probed.
                byte[] phones = new byte[] { 4, 3, 6, 2, 5, 9 };
                for (int i = 0; i < phones.length; i++) {
                    if (hasPlatformClass(phones[i])) {
                        etype = phones[i];
                        break;
                    }
                }
            }
        } else {
            // A non-negative hint is used as is, skipping detection.
            etype = (byte) hint;
        }
        MidletBase.platformId = etype;
    }

    /**
     * Returns true as soon as one listed class loads, and a failed Class.forName is caught so the
     * next name is tried. Callers pass only 0, 1 or an id that has a list, because names is read
     * after the switch.
     */
    private final boolean hasPlatformClass(byte i) {
        String[] names = null;
        switch (i) {
            case 0:
            case 1:
                return false;
            case 2:
                names = new String[] {
                        "com.motorola.phonebook.PhoneBookRecord",
                        "com.motorola.phone.Dialer",
                        "com.motorola.multimedia.Lighting",
                        "com.motorola.extensions.ScalableImage",
                        "com.motorola.funlight.FunLight",
                        "com.motorola.pim.Contact",
                        "com.motorola.graphics.j3d.ActionTable" };
                break;
            case 3:
                names = new String[] {
                		"com.samsung.util.Acceleration",
                        "com.samsung.util.AudioClip",
                        "com.samsung.immersion.VibeTonz" };
                break;
            case 4:
                names = new String[] {
                		"mmpp.media.BackLight",
                        "mmpp.lang.MathFP",
                        "mmpp.media.MediaPlayer",
                        "mmpp.phone.ContentsManager",
                        "mmpp.microedition.lcdui.TextFieldX" };
                break;
            case 5:
                names = new String[] {
                		"com.sonyericsson.mmedia.AMRPlayer",
                        "com.sonyericsson.util.TempFile" };
                break;
            case 6:
                names = new String[] {
                		"com.siemens.mp.lcdui.Image",
                        "com.siemens.mp.game.Light",
                        "com.siemens.mp.io.Connection",
                        "com.siemens.mp.wireless.messaging.MessageConnection",
                };
                break;
            case 9:
                names = new String[] { "com.vodafone.v10.system.device.DeviceControl", };
                break;
            default:
                break;
        }
        for (int j = 0; j < names.length; j++) {
            try {
                Class.forName(names[j]);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * With numRecs 0 or less only existence is checked; otherwise the store is opened and its
     * record count compared. Any exception while opening or counting yields false, and the store
     * is closed in finally. When no stores are listed the result is false.
     */
    public final static synchronized boolean isRecordStoreOfSize(String filename, final int numRecs) {
        String names[] = RecordStore.listRecordStores();
        RecordStore db = null;
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(filename)) {
                    try {
                        if (numRecs > 0) {
                            db = RecordStore.openRecordStore(filename, false);
                            return db.getNumRecords() == numRecs;
                        }
                        return true;
                    } catch (Exception e) {
                        return false;
                    } finally {
                        if (db != null) {
                            try {
                                db.closeRecordStore();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the store was created afresh, and false when it already had numRecs
     * records or was grown to that many. Growing appends empty records and keeps existing data;
     * shrinking deletes the store and creates it again with numRecs empty records, so all saved
     * data is lost.
     */
    public final static synchronized boolean ensureRecordStore(String filename, final int numRecs) {
        try {
            RecordStore db = null;
            try {
                if (isRecordStoreOfSize(filename, 0)) { // Does the record store exist?
                    // Yes
                    db = RecordStore.openRecordStore(filename, false);
                    if (numRecs == db.getNumRecords()) { // Does it exist, and is it
                                                            // the correct size?
                        // OK, everything checks out...
                        return false;
                    }
                    // The record store is of the wrong size.
                    // Attempt to resize it.
                    if (numRecs > db.getNumRecords()) {
                        // GROW
                        for (int i = db.getNumRecords(); i < numRecs; i++) {
                            db.addRecord(null, 0, 0);
                        }
                        return false;
                    }
                    // SHRINK
                    // there is only one way ...
                    db.closeRecordStore();
                    // The store is closed first because a store still open by this MIDlet cannot
                    // be deleted; the code then falls through to recreate it.
                    RecordStore.deleteRecordStore(filename);
                }
                // Create a new record store with the correct size
                db = RecordStore.openRecordStore(filename, true);
                for (int i = 0; i < numRecs; i++) {
                    db.addRecord(null, 0, 0);
                }
                return true;
            } catch (RecordStoreFullException fe) {
                throw fe;
            } catch (Exception e) {
                throw e;
            } finally {
                // Release the record store
                if (db != null) {
                    try {
                        db.closeRecordStore();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Throwable t) {
            // Checked record store exceptions leave unchanged through rethrowUnchecked, so the
            // method needs no throws clause.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The state is written to memory first and the store is opened only to overwrite one record,
     * so a failing writeState leaves the store untouched. index is an RMS record ID, which starts
     * at 1; an unknown ID surfaces as InvalidRecordIDException.
     */
    public final static synchronized void saveRecord(String filename, int index, Persistable record) {
        try {
            if (record == null) {
                throw new NullPointerException();
            }
            // A missing store is reported, not created, so ensureRecordStore must run first.
            if (!isRecordStoreOfSize(filename, 0)) {
                // The record store must already exist
                throw new RecordStoreNotFoundException();
            }
            ByteArrayOutputStream recordStream = null;
            DataOutputStream outputStream = null;
            RecordStore db = null;
            try {
                recordStream = new ByteArrayOutputStream();
                outputStream = new DataOutputStream(recordStream);
                record.writeState(outputStream);
                outputStream.flush();
                final byte[] recordData = recordStream.toByteArray();
                db = RecordStore.openRecordStore(filename, false);
                db.setRecord(index, recordData, 0, recordData.length);
            } catch (RecordStoreFullException fe) {
                throw fe;
            } catch (InvalidRecordIDException re) {
                throw re;
            } finally {
                if (db != null) {
                    try {
                        db.closeRecordStore();
                    } catch (Exception e) {
                    }
                }
                if (recordStream != null) {
                    try {
                        recordStream.close();
                    } catch (Exception e) {
                    }
                    recordStream = null;
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                    outputStream = null;
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Reads the whole record into memory and hands it to record.readState; the store is closed in
     * finally whether or not reading succeeds.
     */
    public final static synchronized void loadRecord(String filename, int index, Persistable record) {
        try {
            if (record == null) {
                throw new NullPointerException();
            }
            if (!isRecordStoreOfSize(filename, 0)) {
                // The record store must already exist
                throw new RecordStoreNotFoundException();
            }
            ByteArrayInputStream recordStream = null;
            DataInputStream inputStream = null;
            RecordStore db = null;
            try {
                db = RecordStore.openRecordStore(filename, false);
                byte[] recordData = db.getRecord(index);
                recordStream = new ByteArrayInputStream(recordData);
                inputStream = new DataInputStream(recordStream);
                record.readState(inputStream);
            } catch (InvalidRecordIDException re) {
                throw re;
            } finally {
                if (db != null) {
                    try {
                        db.closeRecordStore();
                    } catch (Exception e) {
                    }
                }
                if (recordStream != null) {
                    try {
                        recordStream.close();
                    } catch (Exception e) {
                    }
                    recordStream = null;
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                    inputStream = null;
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static final synchronized void loadResource(String fileName, Persistable resource) {
        try {
            InputStream recordStream = null;
            DataInputStream dis = null;
            try {
                // The name is resolved through the String class, so a name without a leading slash
                // is relative to that class's package; a missing resource surfaces as
                // NullPointerException.
                recordStream = fileName.getClass().getResourceAsStream(fileName);
                if (recordStream == null) {
                    throw new NullPointerException();
                }
                dis = new DataInputStream(recordStream);
                resource.readState(dis);
            } catch (Exception e) {
                throw e;
            } finally {
                try {
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (Exception e) {
                        }
                        dis = null;
                    }
                    if (recordStream != null) {
                        try {
                            recordStream.close();
                        } catch (Exception e) {
                        }
                        recordStream = null;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static MidletBase getInstance() {
        return instance;
    }

    public final static String getAppVersion() {
        MidletBase instance = MidletBase.instance;
        // Falls back to "0.0.0" when the attribute is absent; instance must be set.
        String val = instance.getAppProperty("MIDlet-Version");
        if (val == null) {
            val = "0.0.0";
        }
        return val;
    }

    public final static void gcIfNeeded() {
        // System.gc is skipped only for platform ids 5, 7 and 8.
        switch (getPlatformId()) {
            case 5:
            case 7:
            case 8:
                break;
            default:
                System.gc();
                break;
        }
    }

    public final static String getPlatform() {
        return System.getProperty("microedition.platform");
    }

    public final static boolean openUrl(String url, boolean exit) {
        try {
            if (url.indexOf("://") < 0) {
                url = "http://" + url;
            }
            // A false result from platformRequest means the request is handled while the MIDlet
            // keeps running, which is reported as success.
            if (!MidletBase.getInstance().platformRequest(url)) {
                return true;
            }
            // The platform handles the request only after the MIDlet exits
            if (exit) {
                exit();
                return true;
            }
            // Without exit the request stays pending, and false is returned.
            return false;
        } catch (ConnectionNotFoundException cnf) {
            return false;
        }
    }

    protected final void startApp() {
        initApp();
    }

    /**
     * On the first start, instance is set, the screen is created, and onInit and start run, with
     * any exception shutting the MIDlet down. Later starts of the same instance only resume the
     * screen.
     */
    public void initApp() {
        if (instance == this) {
            gameView.showNotify();
        } else {
            instance = this;
            gameView = GameScreen.createInstance(screenMode);
            // When the constructor detected nothing, the id comes from GameScreen's soft key
            // detection.
            if (getPlatformId() == 0) {
                platformId = GameScreen.detectSoftKeyType();
            }
            try {
                onInit();
                gameView.start();
            } catch (Exception e) {
                exit();
            }
        }
    }

    protected abstract int dispatch(int taskId);

    /**
     * A task arriving while the lock is held is dropped, not queued. Key, scene and pointer
     * listeners are cleared first, so the previous screen stops receiving input and the dispatched
     * task installs its own. Exceptions from dispatch are swallowed and leave lastResult
     * unchanged; the lock is released in finally.
     */
    public static final synchronized void runTask(final int taskId) {
        if (lock.acquire()) {
            try {
                GameScreen.setKeyListener(null);
                GameScreen.setSceneListener(null);
                GameScreen.setPointerListener(null);
                lastResult = (byte) instance.dispatch(taskId);
            } catch (Exception e) {
            } finally {
                lock.release();
            }
        }
    }

    protected abstract void onInit();

    public static BitmapFont getFont(int index) {
        return fonts[index];
    }

    protected void pauseApp() {
        if (instance != null) {
            if (gameView != null) {
                gameView.hideNotify();
            }
        }
    }

    protected final void destroyApp(boolean unconditional) {
        shutdown();
    }

    /**
     * After this, static helpers that use instance fail until initApp runs again.
     */
    public void shutdown() {
        SoundManager.release();
        if (instance != null) {
            if (instance.gameView != null) {
                instance.gameView.stop();
                instance.gameView = null;
            }
        }
        instance = null;
        notifyDestroyed();
    }

    /**
     * Exceptions from shutdown are swallowed, including the one raised when no instance is set.
     */
    public final static void exit() {
        try {
            instance.shutdown();
        } catch (Exception e) {
        }
    }

    public static byte getPlatformId() {
        return platformId;
    }

    public static final String getString(int ndx) {
        return stringTable[ndx];
    }

    /**
     * Each of y, Y, m, d, h and n is replaced by a calendar field, and every other character is
     * copied. All but Y are padded to two digits and h is the 24-hour hour, so "h:n" at five past
     * nine gives "09:05". The byte index limits the format to 127 characters.
     */
    public final static String formatDate(long when, String format) {
        Date date;
        date = new Date(when);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuffer sb = new StringBuffer();
        int value;
        char[] chars = format.toCharArray();
        for (byte i = 0; i < chars.length; i++) {
            switch (chars[i]) {
                case 'y':
                    value = calendar.get(Calendar.YEAR) % 100;
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                break;
                case 'Y':
                    value = calendar.get(Calendar.YEAR);
                    sb.append(value);
                    break;
                case 'm':
                    value = calendar.get(Calendar.MONTH) + 1;
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                    break;
                case 'd':
                    value = calendar.get(Calendar.DATE);
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                    break;
                case 'h':
                    value = calendar.get(Calendar.HOUR_OF_DAY);
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                    break;
                case 'n':
                    value = calendar.get(Calendar.MINUTE);
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                    break;
                default:
                    sb.append(chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * month is 1-based. Fields not set here keep the current time from Calendar.getInstance, so
     * the time of day carries over; nothing is validated here.
     */
    public final static long dateToMillis(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        return cal.getTime().getTime();
    }

    /**
     * Returns 2 for a month outside 1 to 12, 1 for a day out of range for that month, and 0 when
     * valid; February allows 29 only in leap years. Example: day 31, month 4 gives 1.
     */
    public final static byte validateDate(int day, int month, int year) {
        if (month <= 0 || month > 12) {
            return 2;
        }
        if (day <= 0) {
            return 1;
        }
        if (month == 2) {
            if (isLeapYear(year)) {
                if (day > 29) {
                    return 1;
                }
            } else {
                if (day > 28) {
                    return 1;
                }
            }
        } else if ((month == 1) || (month == 3) || (month == 5) || (month == 7) || (month == 8) || (month == 10) || (month == 12)) {
            if (day > 31) {
                return 1;
            }
        } else {
            if (day > 30) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * For a century year the century number must be divisible by 4; otherwise the last two digits
     * must be. Example: 300 gives n 3, so false; 400 gives n 4, so true.
     */
    public final static boolean isLeapYear(int year) {
        int m = year % 100;
        int n = (m == 0) ? year / 100 : m;
        return (n & 3) == 0;
    }

    // Lets checked record store and I/O exceptions pass through undeclared
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw before the call.
        throw (T) thrown;
    }

}
