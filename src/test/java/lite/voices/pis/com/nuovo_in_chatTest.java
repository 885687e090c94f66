/*
 * Two nicks enter the chat one after the other on one backend. Each arrival must start
 * nuovo_in_chat with that nick, and each chat must show every message sent so far. enter writes
 * the nick and resets solouna before opening chat_class, then waits for both signs of arrival.
 */
package lite.voices.pis.com;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class nuovo_in_chatTest {
	/** A nick enters the chat: its first poll says so, and the arrival shows in nuovo_in_chat. */
	static chat_class enter(String nick) throws Exception {
		writefile.write("nick", nick, RuntimeEnvironment.getApplication());
		chat_class.solouna = 0; // a new device: its first poll says it is in the chat
		chat_class chat = Robolectric.buildActivity(chat_class.class).setup().get();
		// Both must hold: name_user_tot contains the nick, and the chat has started nuovo_in_chat.
		Host.waitFor(() -> chat_class.name_user_tot.contains(nick) && Host.started(chat, nuovo_in_chat.class), 12000);
		Activity shown = Robolectric.buildActivity(nuovo_in_chat.class).setup().get();
		// A fresh nuovo_in_chat shows name_user_tot, which here is just the nick and a newline.
		assertEquals(nick + "\n", ((TextView) shown.findViewById(R.id.nuovi)).getText().toString());
		return chat;
	}

	static void say(chat_class chat, String message, String... seen) throws Exception {
		((TextView) chat.findViewById(R.id.messaggio)).setText(message);
		chat.findViewById(R.id.invia).performClick();
		TextView screen = (TextView) chat.findViewById(R.id.screen_chat);
		Host.waitFor(() -> {
			for (String line : seen) {
				// Each expected line must appear as a whole message, followed by the separator.
				if (!screen.getText().toString().contains(line + "\n-------\n")) {
					return false;
				}
			}
			return true;
		}, 8000);
	}

	@Test
	public void twoNicksOneAfterTheOtherEachSeeBothMessages() throws Exception {
		BackendStandIn.start();
		String first = "f" + System.nanoTime() % 10000000, second = "s" + System.nanoTime() % 10000000;
		chat_class chat1 = enter(first);
		say(chat1, "hi, I'm " + first, first + ": hi, I'm " + first);

		// The second chat must show the first nick's earlier message as well as its own.
		say(enter(second), "hi " + first, first + ": hi, I'm " + first, second + ": hi " + first);
	}
}
