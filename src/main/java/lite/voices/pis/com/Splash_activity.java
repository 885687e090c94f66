/*
 * Launcher screen: it starts forum and finishes at once, so Back from forum does not return here.
 */
package lite.voices.pis.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash_activity extends Activity {
	public static int tot = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setClass(Splash_activity.this, forum.class);
		startActivity(intent);
		finish();
	}
}
