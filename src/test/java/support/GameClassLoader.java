package support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;

/**
 * The tests' system class loader (see the pom): it loads the game's classes (and the tests in their packages) itself,
 * rewritten by MicroEmulator as the emulator loads a MIDlet, so that the game's "name".getClass().getResourceAsStream(name)
 * reads the game's resources as it does on the phone.
 */
public final class GameClassLoader extends ClassLoader {

	public GameClassLoader(ClassLoader parent) {
		super(parent);
	}

	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// Other classes come from the parent, so the platform, emulator and JUnit classes are
		// shared.
		if (!name.startsWith("unnamed.") && !name.startsWith("screens."))
			return super.loadClass(name, resolve);
		// The per-name lock is needed because this loader registers as parallel capable.
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				// The bytes are read as a resource so that the parent never defines the class
				// uninstrumented.
				java.net.URL file = getParent().getResource(name.replace('.', '/') + ".class");
				if (file == null)
					throw new ClassNotFoundException(name);
				byte[] code;
				try (InputStream in = file.openStream()) {
					// the tests themselves (in test-classes) are loaded as they are
					code = file.getPath().contains("/test-classes/") ? readAll(in) : ClassPreprocessor.instrument(in, new InstrumentationConfig());
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
				// Defined here, so the classes it refers to are also loaded through this loader.
				loaded = defineClass(name, code, 0, code.length);
			}
			if (resolve)
				resolveClass(loaded);
			return loaded;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream, which stops the loop.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static {
		// ClassLoader requires this registration in the subclass's static initializer.
		registerAsParallelCapable();
	}
}
