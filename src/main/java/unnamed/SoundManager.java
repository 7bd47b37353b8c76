/*
 * Static audio and vibration service. initialize maps each source file's extension to a MIME type,
 * probes the first source once to learn whether a VolumeControl exists, and loads the saved flags.
 * playAsync hands each request to a new MusicPlayerThread, and package-level accessors expose the
 * lock, stop flag, playing index, display and volume. A MonitorLock guards the player; methods
 * taking a synced flag lock only when it is true, so callers that already hold the lock pass
 * false. writeState and readState persist the stop-request and vibration flags in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements Persistable {
	public static final boolean isPlaying() {
		try {
			lock.acquire();
			// True only when a player exists and is in the started state; any exception yields
			// false.
			return player != null && player.getState() == Player.STARTED;
		} catch (Exception e) {
			return false;
		} finally {
			lock.release();
		}
	}
	private static final MonitorLock lock;
	private static long lastChangeTime;
	private static boolean stopRequested;
	public static final boolean getVibrationSupported() {
		return vibrationSupported;
	}
	public static final boolean vibrate(int duration) {
		if (vibrationEnabled) {
			try {
				return display.vibrate(duration);
			} catch (Exception e) {
			}
		}
		return false;
	}

	public static final void setVibrationEnabled(boolean enabled) {
		if (!enabled) {
			// Stops any running vibration before the flag is cleared, since vibrate does nothing
			// once vibrationEnabled is false.
			vibrate(0);
		}
		vibrationEnabled = enabled;
	}
	private static boolean vibrationEnabled = true;
	public static final boolean getVibrationEnabled() {
		return vibrationEnabled;
	}
	private static byte playingSound = -1;
	private static Display display;
	private static void releasePlayer(boolean synced) {
		if (synced) {
			lock.acquire();
		}
		if (player != null) {
			try {
				// Deallocate and close each get their own try, so a failure in one still lets the
				// player be dropped.
				player.deallocate();
			} catch (java.lang.Exception e) {
			}

			try {
				player.close();
			} catch (java.lang.Exception e) {
			}
			player = null;
		}
		if (playingSound >= 0) {
			playingSound = -1;
		}
		MidletBase.gcIfNeeded();
		if (synced) {
			lock.release();
		}
	}

	public static final void release() {
		releasePlayer(true);
	}
	protected static Player player;
	private static VolumeControl volumeControl;
	protected static String[][] sources; // [0] = filename, [1] = mimeType
	public static final void initialize(String recordName, int recordId, String[] localSources) {
		lock.acquire();
		if (instance == null) {
			instance = new SoundManager();
		}
		display = Display.getDisplay(MidletBase.getInstance());
		switch (MidletBase.getPlatformId()) {
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
			case 10:
				vibrationSupported = true;
				break;
			default:
				// On other platforms a screen at least 240 high counts as supporting vibration;
				// otherwise a 1 ms vibrate call decides, which relies on display being set just
				// above.
				vibrationSupported = GameScreen.screenHeight >= 240 ? true : vibrate(1);
		}
		if (localSources != null && localSources.length > 0) {
			sources = new String[localSources.length][2];
			for (int i = 0; i < sources.length; i++) {
				sources[i][0] = localSources[i];
				char[] arr = localSources[i].toCharArray();
				int j;
				// Scans back for the last dot. With no dot, j ends at -1 and the whole name
				// becomes the extension. "/m/theme.MID" gives "mid" and so "audio/midi", while an
				// unknown extension stores null.
				for (j = arr.length - 1; j >= 0; j--) {
					if (arr[j] == '.') {
						break;
					}
				}
				String ext = localSources[i].substring(j + 1).toLowerCase();
				sources[i][1] = (String) mimeTypes.get(ext);
			}
			// A local probe player, separate from the static one, is opened only to look for a
			// VolumeControl and is closed in finally.
			Player player = null;
			try {
				player = createPlayer(display.getClass().getResourceAsStream(sources[0][0]), sources[0][1]);
				try {
					player.realize();
				} catch (Exception e) {
				}
				try {
					player.prefetch();
				} catch (Exception e) {
				}
				Control[] controls = player.getControls();
				for (byte i = 0; i < controls.length; i++) {
					if (controls[i] instanceof VolumeControl) {
						volumeControlFound = true;
						break;
					}
				}
			} catch (Exception e) {
			} finally {
				if (player != null) {
					try {
						player.deallocate();
					} catch (Exception e) {
					}

					try {
						player.close();
					} catch (Exception e) {
					}
					player = null;
				}
			}
		}
		soundName = recordName;
		soundIndex = recordId;
		// Loads the stored record under the given name and id into the instance.
		stopSoundService();
		lock.release();
	}
	public static final void stopPlayer(boolean synced) {
		if (synced) {
			lock.acquire();
		}
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
		if (synced) {
			lock.release();
		}
	}
	public static final void playOnce(int index) {
		play(index, 1);
	}
	public static final void play(int index, int loopCount) {
		playAsync(index, loopCount, 0);
	}
	public static final void playAsync(int index, int loopCount, int sourceId) {
		// Each call starts a new thread at maximum priority, then yields before returning.
		Thread t = new MusicPlayerThread(index, sourceId, loopCount);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		Thread.yield();
	}
	public static final void requestStop(boolean stopped) {
		lock.acquire();
		long time = System.currentTimeMillis();
		// A change within 500 ms of the last accepted one is ignored. A call at 1200 after one at
		// 1000 is dropped, while one at 1500 is applied.
		if ((time - lastChangeTime) >= 500) {
			lastChangeTime = time;
			stopRequested = stopped;
			if (stopped) {
				// Passes false because the lock is already held here.
				stopPlayer(false);
			}
		}
		lock.release();
	}
	public static final boolean getStopRequested() {
		return stopRequested;
	}
	public static final void startSoundService() {
		try {
			// Saves the instance under the stored name and id; any exception is swallowed.
			MidletBase.saveRecord(soundName, soundIndex, instance);
		} catch (Exception e) {
		}
	}
	protected static String soundName;
	protected static int soundIndex;
	private SoundManager() {
		// Fills the shared static extension table; initialize creates the instance before reading
		// it.
		for (int i = 0; i < wavExtensions.length; i++) {
			mimeTypes.put(wavExtensions[i], "audio/x-wav");
		}
		for (int i = 0; i < amrExtensions.length; i++) {
			mimeTypes.put(amrExtensions[i], "audio/amr");
		}
		for (int i = 0; i < mp3Extensions.length; i++) {
			mimeTypes.put(mp3Extensions[i], "audio/mpeg");
		}
		for (int i = 0; i < midiExtensions.length; i++) {
			mimeTypes.put(midiExtensions[i], "audio/midi");
		}
	}
	public static final void stopSoundService() {
		try {
			MidletBase.loadRecord(soundName, soundIndex, instance);
		} catch (Exception e) {
		}
	}
	public final void writeState(DataOutputStream dos) throws IOException {
		dos.writeBoolean(stopRequested);
		dos.writeBoolean(vibrationEnabled);
	}
	public final void readState(DataInputStream dis) {
		try {
			stopRequested = dis.readBoolean();
			vibrationEnabled = dis.readBoolean();
		} catch (Throwable ex) {
			// readState declares no checked exception, so failures are rethrown unchanged through
			// rethrow.
			throw rethrow(ex);
		}
	}
	public static final String[] wavExtensions = new String[]{"wav"};
	public static final String[] amrExtensions = new String[]{"amr"};
	public static final String[] mp3Extensions = new String[]{"mp3", "mp4"};
	public static final String[] midiExtensions = new String[]{"mid", "midi"};
	private static final String[] supportedContentTypes = Manager.getSupportedContentTypes(null);
	private static final Hashtable mimeTypes = new Hashtable();
	private static SoundManager instance;
	private static boolean vibrationSupported = true;
	private static byte volume = 100;
	public static final boolean getVolumeControlFound() {
		return volumeControlFound;
	}
	private static boolean volumeControlFound;
	public static final Player createPlayer(InputStream localStream, String type) throws IOException, MediaException {
		return Manager.createPlayer(localStream, type);
	}
	static MonitorLock getLock() {
		return lock;
	}
	static boolean isStopRequested() {
		return stopRequested;
	}
	static byte getPlayingSound() {
		return playingSound;
	}
	static void closePlayer(boolean synced) {
		releasePlayer(synced);
	}
	static Display getDisplay() {
		return display;
	}
	static VolumeControl setVolumeControl(VolumeControl control) {
		volumeControl = control;
		return control;
	}
	static VolumeControl getVolumeControl() {
		return volumeControl;
	}
	static byte getVolume() {
		return volume;
	}
	/**
	 * Returns its argument, allowing the set to be used inside an expression.
	 */
	static byte setPlayingSound(byte sound) {
		playingSound = sound;
		return sound;
	}
	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	static {
		lock = new MonitorLock();
	}
}
