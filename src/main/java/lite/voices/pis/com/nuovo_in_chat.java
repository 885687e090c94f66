/*
 * Shows chat_class.name_user_tot in the nuovi view when the screen is created, and again whenever
 * the running instance gets a new intent, so a reused screen shows the current value.
 */
package lite.voices.pis.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class nuovo_in_chat extends Activity {
	public static boolean avvio = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuovo_in_chat);
		((TextView) findViewById(R.id.nuovi)).setText(chat_class.name_user_tot);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		((TextView) findViewById(R.id.nuovi)).setText(chat_class.name_user_tot);
	}
}
