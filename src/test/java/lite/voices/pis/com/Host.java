package lite.voices.pis.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: the backend, as the app reaches it, and bounded waits. */
final class Host {
	/**
	 * Runs the main looper, and its clock, until done holds; fails after ms milliseconds. Gives the
	 * longest time in milliseconds that the main thread spent on one 50 ms step.
	 */
	static long waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms, longest = 0;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			long step = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			longest = Math.max(longest, System.currentTimeMillis() - step);
		}
		return longest;
	}

	/** The java.util.Timer threads alive now. */
	static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Whether the activity started one of the given class, among the others it started. */
	static boolean started(Activity activity, Class<?> screen) {
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (next.getComponent().getClassName().equals(screen.getName())) {
				return true;
			}
		}
		return false;
	}

	/** GET of a backend script or file; a form given makes it a POST. */
	static String backend(String name, String... form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.voicechat.example/evpvoice/" + name).openConnection();
		if (form.length > 0) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form[0].getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
