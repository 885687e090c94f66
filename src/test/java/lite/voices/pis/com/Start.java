/*
 * The start command (see README): starts the backend stand-in, binds the billing stand-in,
 * launches Splash_activity under Robolectric, follows it into forum and prints the login screen.
 * With -Dnick=... -Dpass=... it types them there, presses the button and prints what follows.
 */
package lite.voices.pis.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;
import standin.BillingStandIn;

/**
 * Runs the app flow as a single Robolectric test, so launcher, login and server answer all play
 * out in one JVM with the backend and billing already started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		BackendStandIn.start();
		BillingStandIn.bind(RuntimeEnvironment.getApplication());
		Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).setup().get();
		// forum is built from the very intent that Splash_activity started, so it receives what
		// the launcher sent.
		forum login = Robolectric.buildActivity(forum.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		show(login);
		String nick = System.getProperty("nick");
		// Without a nick property, the run ends after printing the empty login screen.
		if (nick != null) {
			((TextView) login.findViewById(R.id.Nome)).setText(nick);
			((TextView) login.findViewById(R.id.password)).setText(System.getProperty("pass", ""));
			login.findViewById(R.id.button1).performClick();
			// A login answer shows up in one of two ways: text in errore, or forum finishing. The
			// wait ends on either and fails after 5 s.
			Host.waitFor(() -> ((TextView) login.findViewById(R.id.errore)).length() > 0 || login.isFinishing(), 5000);
			show(login);
			Intent next = shadowOf(login).getNextStartedActivity();
			System.out.println(next == null ? "The login screen stays." : "Opens " + next.getComponent().getShortClassName());
			// The pause lets a nick written after the screen changed reach the server before the
			// nick list is read back.
			Thread.sleep(1000);
			System.out.println("Nicks on the server: " + Host.backend("php_legginick.php"));
		}
	}

	private static void show(forum login) {
		System.out.println("== " + login.getString(R.string.app_name) + ": login ==");
		for (int id : new int[] { R.id.Nome, R.id.password }) {
			TextView field = (TextView) login.findViewById(id);
			// Each field prints as its hint followed by its text in brackets, with (locked) when
			// it is disabled.
			System.out.println(field.getHint() + ": [" + field.getText() + "]" + (field.isEnabled() ? "" : " (locked)"));
		}
		CheckBox save = (CheckBox) login.findViewById(R.id.save_pref);
		TextView button = (TextView) login.findViewById(R.id.button1);
		System.out.println((save.isChecked() ? "[x] " : "[ ] ") + save.getText());
		System.out.println("(" + button.getText() + ")" + (button.isEnabled() ? "" : " disabled"));
		System.out.println(((TextView) login.findViewById(R.id.errore)).getText());
	}
}
