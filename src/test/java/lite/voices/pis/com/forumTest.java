/*
 * Tests the forum login screen against BackendStandIn. It covers sign-up of a new nick, login with
 * a right or wrong password, the four-character minimum and saved credentials. It also covers a
 * slow or failing server, and bans from the server or from files. logIn types the fields, presses
 * the button and waits until errore has text or forum is finishing. It then gives the short class
 * name of the screen started, or null.
 */
package lite.voices.pis.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class forumTest {
	@BeforeClass
	public static void backend() throws Exception {
		// The backend is started once for the class. Tests build unique nicks from nanoTime, so
		// they can share it.
		BackendStandIn.start();
	}

	static forum open() {
		return Robolectric.buildActivity(forum.class).setup().get();
	}

	static void type(forum login, String nick, String pass) {
		((TextView) login.findViewById(R.id.Nome)).setText(nick);
		((TextView) login.findViewById(R.id.password)).setText(pass);
	}

	/** Types nick and password, presses the button, waits for the answer; gives the screen that opens, or null. */
	static String logIn(forum login, String nick, String pass) throws Exception {
		type(login, nick, pass);
		login.findViewById(R.id.button1).performClick();
		// Either signal ends the wait, and the 5 s limit fails the test if neither comes.
		Host.waitFor(() -> !said(login).isEmpty() || login.isFinishing(), 5000);
		Intent next = shadowOf(login).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	static String said(forum login) {
		return ((TextView) login.findViewById(R.id.errore)).getText().toString();
	}

	@Test
	public void newNickSignsUpThenLogsInWithItsPasswordOnly() throws Exception {
		String nick = "u" + System.nanoTime() % 100000000;
		forum login = open();
		// An unknown nick signs up, opens chat_class and shows nick_new.
		assertEquals(".chat_class", logIn(login, nick, "pass1"));
		assertEquals(login.getString(R.string.nick_new), said(login));
		// The new entry may reach php_legginick.php only after the chat has opened, so the test
		// polls for it.
		Host.waitFor(() -> {
			try {
				return Host.backend("php_legginick.php").contains("{\"nick\":\"" + nick + "\",\"passw\":\"pass1\"}");
			} catch (Exception e) {
				return false;
			}
		}, 5000);

		// The upper-cased nick still logs in, so nicks match regardless of case. A wrong password
		// keeps the screen and shows nick_impegn.
		assertEquals(".chat_class", logIn(login, nick.toUpperCase(), "pass1"));
		assertEquals(login.getString(R.string.nick_passok), said(login));
		assertNull(logIn(login, nick, "pass2"));
		assertEquals(login.getString(R.string.nick_impegn), said(login));
	}

	@Test
	public void nickShorterThan4CharactersSendsNothing() throws Exception {
		String before = Host.backend("php_legginick.php");
		forum login = open();
		// abc has three characters: nick_chars shows, and the nick list is still unchanged 300 ms
		// later.
		assertNull(logIn(login, "abc", "pass1"));
		assertEquals(login.getString(R.string.nick_chars), said(login));
		Thread.sleep(300);
		assertEquals(before, Host.backend("php_legginick.php"));
	}

	@Test
	public void savedCredentialsRefillTheFieldsNextTime() throws Exception {
		forum login = open();
		((CheckBox) login.findViewById(R.id.save_pref)).setChecked(true);
		// With save_pref checked, a login stores the nick and password, and a new forum refills
		// both with the box checked. Unchecked, the next login clears them, down to the private
		// pass file.
		logIn(login, "abcd", "pass1");
		forum again = open();
		assertEquals("abcd", ((TextView) again.findViewById(R.id.Nome)).getText().toString());
		assertEquals("pass1", ((TextView) again.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.save_pref)).isChecked());

		((CheckBox) again.findViewById(R.id.save_pref)).setChecked(false);
		logIn(again, "abcd", "pass1");
		assertEquals("", ((TextView) open().findViewById(R.id.Nome)).getText().toString());
		assertEquals("", writefile.read("pass", again));
	}

	@Test
	public void slowServerLeavesTheScreenFreeAndFailingServerOpensNoChat() throws Exception {
		forum login = open();
		type(login, "w" + System.nanoTime() % 100000000, "pass1");
		// With every answer delayed 2 s, the click itself must return in under 2 s, so the request
		// runs off the main thread. The chat still opens once the answer arrives.
		BackendStandIn.delay = 2000;
		long click = System.currentTimeMillis();
		login.findViewById(R.id.button1).performClick();
		assertTrue(System.currentTimeMillis() - click < 2000);
		Host.waitFor(() -> !said(login).isEmpty(), 5000);
		BackendStandIn.delay = 0;
		assertTrue(Host.started(login, chat_class.class));

		// With the server down, nothing opens and errore is still empty a second later.
		BackendStandIn.down = true;
		type(login, "x" + System.nanoTime() % 100000000, "pass1");
		login.findViewById(R.id.button1).performClick();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		BackendStandIn.down = false;
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", said(login));
	}

	@Test
	public void bannedEntryOnTheServerClosesTheForum() throws Exception {
		// A server entry with --BANNATO-- after rossi bans that nick. Login opens nothing, forum
		// finishes, and pronostici_calcio/dati ends up holding a 13-digit number.
		Host.backend("php_scrivinick.php", "nick=rossi--BANNATO--&passw=pass1");
		forum login = open();
		assertNull(logIn(login, "rossi", "pass1"));
		assertTrue(login.isFinishing());
		File dati = new File(Environment.getExternalStorageDirectory(), "pronostici_calcio/dati");
		assertTrue(Files.readString(dati.toPath()).trim().matches("\\d{13}"));
	}

	@Test
	public void banFilesLockTheLogin() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		new File(ext, "andr_services").mkdirs();
		// andr_services/evpdati holding B disables the button and shows PERMANENTLY BANNED. With
		// NB there but an evpvoice/evpdati file present, the button works while both fields lock
		// and bannato shows.
		Files.writeString(new File(ext, "andr_services/evpdati").toPath(), "B\n");
		forum login = open();
		assertFalse(login.findViewById(R.id.button1).isEnabled());
		assertEquals("PERMANENTLY BANNED", said(login));

		Files.writeString(new File(ext, "andr_services/evpdati").toPath(), "NB\n");
		new File(ext, "evpvoice").mkdirs();
		new File(ext, "evpvoice/evpdati").createNewFile();
		login = open();
		assertTrue(login.findViewById(R.id.button1).isEnabled());
		assertFalse(login.findViewById(R.id.Nome).isEnabled());
		assertFalse(login.findViewById(R.id.password).isEnabled());
		assertEquals(login.getString(R.string.bannato), said(login));
	}
}
