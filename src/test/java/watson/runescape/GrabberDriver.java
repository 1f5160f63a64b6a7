package watson.runescape;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Drives a Grabber as a user would, in the tests' working folder, and starts the item database
 * stand-in from stubs/.
 */
final class GrabberDriver {

	/**
	 * Relative paths, resolved against the working folder; clearFiles deletes both so a Grabber
	 * starts from defaults.
	 */
	static final File SETTINGS = new File("settings.json");
	static final File LIST = new File("list.json");

	private GrabberDriver() {
	}

	static Grabber open() throws Exception {
		return onEdt(Grabber::new);
	}

	static void clearFiles() {
		SETTINGS.delete();
		LIST.delete();
	}

	/**
	 * Must not be called on the event thread. An exception from action comes back wrapped twice:
	 * in IllegalStateException, inside the InvocationTargetException from invokeAndWait.
	 */
	static <T> T onEdt(Callable<T> action) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(action.call());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return result.get();
	}

	static void click(AbstractButton button) throws Exception {
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	/** Types start and stop into their fields and clicks APPLY. */
	static void apply(Grabber grabber, String start, String stop) throws Exception {
		GrabberDriver.<IntegerField>field(grabber, "startAtField").setText(start);
		GrabberDriver.<IntegerField>field(grabber, "stopAtField").setText(stop);
		click(button(grabber, "APPLY"));
	}

	/** A private field of Grabber, of the given window or static. */
	@SuppressWarnings("unchecked")
	static <T> T field(Grabber grabber, String name) throws Exception {
		// Only fields declared in Grabber itself are found; for a static field the grabber
		// argument is ignored.
		Field field = Grabber.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(grabber);
	}

	/** The button or check box of the window that reads the given text. */
	static AbstractButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			// Depth first, so the first match in component order wins.
			AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static Settings savedSettings() throws IOException {
		return new Gson().fromJson(read(SETTINGS), Settings.class);
	}

	/** Waits until the condition holds; a condition that throws has not held yet. */
	static void waitFor(String what, Callable<Boolean> condition, int seconds) throws InterruptedException {
		// The long literal keeps seconds * 1000 from overflowing int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception notYet) {
			}
			Thread.sleep(100);
		}
		// Fails the test with the message after the deadline.
		assertTrue("timed out waiting for " + what, false);
	}

	/**
	 * Starts the item database stand-in on a free port of this machine, logging its requests to
	 * the given file, and points the JVM's HTTP proxy at it.
	 */
	static Process startStub(File log) throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String stubs = System.getProperty("stubs.dir");
		Process stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				stubs + "/ItemDatabase.java", Integer.toString(port), stubs + "/catalogue.jsonl").redirectErrorStream(true)
				.redirectOutput(log).start();
		waitFor("the stand-in to listen", () -> {
			new Socket("127.0.0.1", port).close();
			return true;
		}, 60);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return stub;
	}

	/** The requests the stand-in has logged, one line each. */
	static List<String> requests(File log) throws IOException {
		List<String> requests = new ArrayList<>();
		for (String line : Files.readAllLines(log.toPath())) {
			if (line.startsWith("GET ")) {
				requests.add(line);
			}
		}
		return requests;
	}
}
