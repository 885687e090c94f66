/*
 * Robolectric tests of chat_class against BackendStandIn. They cover polling and display of rows,
 * sending, the pre-chat notice, the panel toggles, ban files and the polling timer. Before each
 * test a fresh nick is written to private storage, so the rows a test sends can be told apart on
 * the shared backend. Helpers post rows straight to php_scrividb.php and read them back through
 * php_leggidb.php. Host.waitFor drives the main looper while a test waits.
 */
package lite.voices.pis.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class chat_classTest {
	/**
	 * nanoTime modulo 10000000 gives up to seven digits, for example c4821937, so clashes between
	 * runs on one backend are unlikely.
	 */
	final String nick = "c" + System.nanoTime() % 10000000;

	@Before
	public void saveNick() throws Exception {
		BackendStandIn.start();
		// chat_class reads the nick from the private file named nick, so it must be written before
		// any chat opens.
		writefile.write("nick", nick, RuntimeEnvironment.getApplication());
	}

	static chat_class open() {
		return Robolectric.buildActivity(chat_class.class).setup().get();
	}

	static void post(String nome, String messaggio, String bannato) throws Exception {
		// nome is a timestamp, a newline, then the nick, which is the same shape the invio test
		// expects from the app. bannato NO lets a row show, and Y keeps it hidden.
		Host.backend("php_scrividb.php", "data=01/01/2026&nome=" + URLEncoder.encode("01/01/2026 10:00:00\n" + nome, "UTF-8")
				+ "&messaggio=" + URLEncoder.encode(messaggio, "UTF-8") + "&bannato=" + bannato);
	}

	static String text(View screen) {
		return ((TextView) screen.findViewById(R.id.screen_chat)).getText().toString();
	}

	/** The backend's rows that this nick sent; waits for n of them. */
	List<JSONObject> sent(int n) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		Host.waitFor(() -> {
			try {
				mine.clear();
				JSONArray rows = new JSONArray(Host.backend("php_leggidb.php"));
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					// The '#is in chat#' rows are skipped because the chat posts them by itself,
					// so only typed messages count toward n.
					if (row.getString("nome").endsWith("\n" + nick) && !row.getString("messaggio").equals("#is in chat#")) {
						mine.add(row);
					}
				}
				// The check is at least n, not exactly n. The list is rebuilt on every attempt, so
				// the caller gets the rows from the last poll.
				return mine.size() >= n;
			} catch (Exception e) {
				// A failed request or unparsable JSON only means try again, until the 5 s limit.
				return false;
			}
		}, 5000);
		return mine;
	}

	@Test
	public void pollShowsTheLast100VisibleRowsBeepsAndTurnsRedOffline() throws Exception {
		List<MediaPlayer> beeps = new ArrayList<>();
		// Every MediaPlayer reports a 10 s track with no preparation delay, so a beep is still
		// playing when the test checks it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(player));
		post("bob", "old " + nick, "NO");
		// The old row is followed by 100 newer ones (98 here, then the hidden one and the last
		// one), so a window of the last 100 rows leaves it out.
		for (int i = 0; i < 98; i++) {
			post("bob", "row " + i, "NO");
		}
		post("eve", "hidden " + nick, "Y");
		// -&apostrofo- is how an apostrophe is stored, and the screen must show it back as it's.
		post("bob", "it-&apostrofo-s " + nick, "NO");

		chat_class chat = open();
		View screen = chat.findViewById(android.R.id.content);
		// Each shown message ends with a newline, a dashed line and a newline. Matching on that
		// separator makes sure the whole row has arrived.
		Host.waitFor(() -> text(screen).contains("\nbob: it's " + nick + "\n-------\n"), 5000);
		assertFalse(text(screen).contains("old " + nick));
		assertFalse(text(screen).contains("hidden " + nick));
		// The most recently created MediaPlayer must be playing once the new rows show.
		assertTrue(beeps.get(beeps.size() - 1).isPlaying());

		ConnectivityManager network = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the chat turns screen_chat red, which the test waits up to 8 s to
		// see.
		shadowOf(network).setActiveNetworkInfo(null);
		TextView testo = (TextView) screen.findViewById(R.id.screen_chat);
		Host.waitFor(() -> testo.getCurrentTextColor() == Color.RED, 8000);
	}

	@Test
	public void invioPostsTheMessageWithDateNickAndBuild() throws Exception {
		chat_class chat = open();
		TextView messaggio = (TextView) chat.findViewById(R.id.messaggio);
		// The first press, with an empty field, must post nothing: sent(1) below takes the first
		// row as the typed message.
		chat.findViewById(R.id.invia).performClick();
		messaggio.setText("it's me");
		chat.findViewById(R.id.invia).performClick();
		assertEquals("", messaggio.getText().toString());
		JSONObject row = sent(1).get(0);
		assertTrue(row.getString("data").matches("\\d\\d/\\d\\d/\\d{4}"));
		assertTrue(row.getString("nome").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\n" + nick));
		assertEquals("it-&apostrofo-s me", row.getString("messaggio"));
		// For a normal send, bannato carries build information starting with Build App:1.0,Name:
		// instead of NO.
		assertTrue(row.getString("bannato").startsWith("Build App:1.0,Name:"));

		File ext = Environment.getExternalStorageDirectory();
		new File(ext, "evpvoice").mkdirs();
		// An evpvoice/dati file on external storage changes the next send: it is posted as BANNED
		// with bannato Y instead of its text.
		new File(ext, "evpvoice/dati").createNewFile();
		messaggio.setText("hello");
		chat.findViewById(R.id.invia).performClick();
		row = sent(2).get(1);
		assertEquals("BANNED", row.getString("messaggio"));
		assertEquals("Y", row.getString("bannato"));
		// There are still exactly two rows, which confirms the empty first press added none.
		assertEquals(2, sent(2).size());

		// With the nick emptied, pressing send closes the chat instead of posting.
		writefile.write("nick", "", chat);
		messaggio.setText("hello");
		chat.findViewById(R.id.invia).performClick();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void preChatNoticeOpensDonaAndPanelsToggle() throws Exception {
		chat_class chat = open();
		File notice = new File(Environment.getExternalStorageDirectory(), "evpvoice/messaggioprechat.txt");
		// The notice arrives from the backend after setup, so the test waits for the dialog.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		String text = new String(Files.readAllBytes(new File("stubs/backend/messaggioprechat_en.txt").toPath()), "UTF-8");
		// The notice text is also saved to evpvoice/messaggioprechat.txt, and must be the same
		// bytes as the English file the backend serves.
		assertEquals(text, new String(Files.readAllBytes(notice.toPath()), "UTF-8"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted to the main thread before checking that dona was
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.started(chat, dona.class));

		TextView arrows = (TextView) chat.findViewById(R.id.testo_open);
		// puls_open toggles testo_open between << and >>, and puls_x hides the relative_imm panel.
		assertEquals("<<", arrows.getText().toString());
		chat.findViewById(R.id.puls_open).performClick();
		assertEquals(">>", arrows.getText().toString());
		chat.findViewById(R.id.puls_open).performClick();
		assertEquals("<<", arrows.getText().toString());
		chat.findViewById(R.id.puls_x).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.relative_imm).getVisibility());
	}

	@Test
	public void slowBackendNeverHoldsTheScreenAndTheNoticeWaitsForItsText() throws Exception {
		post("bob", "slow " + nick, "NO");
		chat_class.line1 = ""; // as in a new process
		// Every backend answer now takes 2 s. The screen must still show the slow row, and the
		// notice must wait for its text rather than show empty.
		BackendStandIn.delay = 2000;
		View screen = open().findViewById(android.R.id.content);
		long longest = Host.waitFor(() -> text(screen).contains("bob: slow " + nick) && ShadowAlertDialog.getLatestAlertDialog() != null, 12000);
		BackendStandIn.delay = 0;
		// No single 50 ms looper step took 2 s, so no backend call ran on the main thread.
		assertTrue(longest < 2000);
		String text = new String(Files.readAllBytes(new File("stubs/backend/messaggioprechat_en.txt").toPath()), "UTF-8");
		assertEquals(text, shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void leavingTheChatStopsItsPolling() throws Exception {
		// Opening the chat must add exactly one Timer thread, and leaving it must end that thread
		// within 2 s.
		long timers = Host.timers();
		ActivityController<chat_class> chat = Robolectric.buildActivity(chat_class.class).setup();
		assertEquals(timers + 1, Host.timers());
		// finish() is called first so that isFinishing() is true when onDestroy runs.
		chat.get().finish();
		chat.pause().stop().destroy();
		Host.waitFor(() -> Host.timers() == timers, 2000);
	}

	@Test
	public void banFileDisablesOrEnablesSending() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		new File(ext, "andr_services").mkdirs();
		// andr_services/dati holding B locks sending: both controls are disabled, the field reads
		// PERMANENTLY BANNED and puls_open is gone. NB unlocks them.
		Files.writeString(new File(ext, "andr_services/dati").toPath(), "B\n");
		chat_class chat = open();
		assertFalse(chat.findViewById(R.id.invia).isEnabled());
		assertFalse(chat.findViewById(R.id.messaggio).isEnabled());
		assertEquals("PERMANENTLY BANNED", ((TextView) chat.findViewById(R.id.messaggio)).getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.puls_open).getVisibility());

		Files.writeString(new File(ext, "andr_services/dati").toPath(), "NB\n");
		chat = open();
		assertTrue(chat.findViewById(R.id.invia).isEnabled());
		assertTrue(chat.findViewById(R.id.messaggio).isEnabled());
	}
}
