/*
 * Tests dona with billing bound to BillingStandIn and a backend slowed to 1 s per answer. Even so,
 * the message dialog must still show the backend's text. Each of the three buttons must launch a
 * purchase for its own product. onActivityResult must consume owned purchases only on RESULT_OK.
 */
package lite.voices.pis.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackendStandIn;
import standin.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class donaTest {
	BillingStandIn billing;
	dona screen;

	@Before
	public void open() throws Exception {
		BackendStandIn.start();
		BackendStandIn.delay = 1000; // a mobile network: the message takes longer than the dialog's first half second
		dona.line1 = ""; // as in a new process
		billing = BillingStandIn.bind(RuntimeEnvironment.getApplication());
		screen = Robolectric.buildActivity(dona.class).setup().get();
		// Idling once lets anything setup posted to the main thread run before a test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageShowsAndEachButtonBuysItsOwnProductUnpaid() throws Exception {
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		String text = new String(Files.readAllBytes(new File("stubs/backend/messaggio_dona_en.txt").toPath()), "UTF-8");
		assertEquals(text, shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		for (int id : new int[] { R.id.dona1, R.id.dona5, R.id.dona25 }) {
			screen.findViewById(id).performClick();
			IntentSenderRequest buy = shadowOf(screen).getLastIntentSenderRequest();
			// Every purchase is launched with request code 1001, the same code the result test
			// passes back.
			assertEquals(1001, buy.requestCode);
			// The product id is the button's resource name plus euro, so dona5 buys dona5euro. The
			// senders compare equal only when both carry the same buy: URI.
			String product = screen.getResources().getResourceEntryName(id) + "euro";
			Intent expected = new Intent("standin.BUY", Uri.parse("buy:" + product));
			assertEquals(PendingIntent.getActivity(screen, 0, expected, PendingIntent.FLAG_IMMUTABLE).getIntentSender(), buy.intentSender);
		}
		// Launching purchases alone leaves nothing owned.
		assertTrue(billing.owned().isEmpty());
	}

	@Test
	public void resultOkConsumesWhatIsOwned() {
		Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", billing.addPurchase("dona3euro"));
		// A cancelled result must leave the purchase owned, even though the same data is passed
		// in.
		screen.onActivityResult(1001, Activity.RESULT_CANCELED, bought);
		assertEquals(Arrays.asList("dona3euro"), billing.owned());
		screen.onActivityResult(1001, Activity.RESULT_OK, bought);
		assertTrue(billing.owned().isEmpty());
	}
}
