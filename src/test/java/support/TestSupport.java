/*
 * Starts one headless MicroEmulator for the whole JVM the first time init runs, and keeps it in
 * the single shared TestCommon. setAppProperty and register call init first, and start calls
 * register, so tests need not call init themselves. Keys go through the MIDlet's display access,
 * and each key is followed by a fixed pause. waitUntil polls a condition on the test thread until
 * a deadline.
 */
package support;

import java.util.ArrayList;
import java.util.Arrays;

import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts MicroEmulator headless once per JVM, so tests can make images, record stores and MIDlets. */
public final class TestSupport {

	/**
	 * Exposes the inherited jad manifest so tests can set application properties. putValue on the
	 * main attributes replaces any earlier value for the same key.
	 */
	static final class TestCommon extends Common {
		TestCommon(EmulatorContext context) {
			super(context);
		}

		void setAppProperty(String key, String value) {
			jad.getMainAttributes().putValue(key, value);
		}
	}

	/**
	 * Null until init has run, so it also serves as the "already started" flag.
	 */
	private static TestCommon common;

	private TestSupport() {
	}

	/**
	 * Synchronized so that two callers cannot both build an emulator. Every call after the first
	 * returns here.
	 */
	public static synchronized void init() {
		if (common != null)
			return;
		// The field initializers run in order, and J2SEDeviceDisplay receives the context that is
		// still being constructed. NoUiDisplayComponent gives a display with no window.
		EmulatorContext context = new EmulatorContext() {
			final DisplayComponent displayComponent = new NoUiDisplayComponent();
			final InputMethod inputMethod = new J2SEInputMethod();
			final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// Resolves resource names against the test classpath through TestSupport's class, so a
			// name that starts with a slash is read from the classpath root.
			public java.io.InputStream getResourceAsStream(String name) {
				return TestSupport.class.getResourceAsStream(name);
			}

			// Refuses every platform request.
			public boolean platformRequest(String url) {
				return false;
			}
		};
		common = new TestCommon(context);
		DeviceEntry device = new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false);
		// "--rms memory" keeps record stores in memory, so saved data lasts only as long as the
		// JVM.
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")), device, J2SEDevice.class);
		// The system class loader here is GameClassLoader, so resources the MIDlet loads are found
		// the way its classes are.
		MIDletResourceLoader.classLoader = ClassLoader.getSystemClassLoader();
	}

	/**
	 * Tests call this before they start the game, so the value is already there when the game
	 * reads it.
	 */
	public static void setAppProperty(String key, String value) {
		init();
		common.setAppProperty(key, value);
	}

	/** Creates the MIDlet, makes it the current one and starts it, as the emulator does. */
	public static MIDletAccess start(MIDlet midlet) {
		MIDletAccess access = register(midlet);
		try {
			access.startApp();
		} catch (Exception e) {
			// Wraps the exception so tests need not declare startApp's checked exceptions.
			throw new IllegalStateException(e);
		}
		return access;
	}

	/** Presses and releases a key (MIDP key code: -1..-4 arrows, -5 FIRE, -6/-7 soft keys, '0'..'9') on the current screen. */
	public static void press(MIDletAccess access, int keyCode) {
		access.getDisplayAccess().keyPressed(keyCode);
		access.getDisplayAccess().keyReleased(keyCode);
		// The key goes through the emulator's event queue, so the pause gives it time to act
		// before the next key.
		pause(150);
	}

	/** Waits up to thirty seconds for the condition. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The deadline is 30000 ms. The condition is checked before any sleep, so a condition that
		// is already true returns at once. Once the deadline has passed, the next false check
		// throws.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			pause(20);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which the sleep cleared, so the caller can still see
			// the interrupt. The pause simply ends early.
			Thread.currentThread().interrupt();
		}
	}

	/** Makes the MIDlet the current one, so its resources and record stores resolve. */
	public static MIDletAccess register(MIDlet midlet) {
		init();
		// Sets the MIDlet as current but does not start it. That is enough for resource and
		// record-store lookups.
		MIDletBridge.setCurrentMIDlet(midlet);
		return MIDletBridge.getMIDletAccess(midlet);
	}
}
