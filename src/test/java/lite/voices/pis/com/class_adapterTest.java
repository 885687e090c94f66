/*
 * Checks class_adapter rows built with getView and no recycled view. Both labels come from the two
 * arrays at the same position, and the logo gets a drawable only when the first label has text.
 */
package lite.voices.pis.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class class_adapterTest {
	@Test
	public void rowsShowBothLabelsAndTheIconOnlyWithALabel() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// Row 0 has the label song, so it shows the icon. Row 1 has an empty first label, so its
		// logo stays without a drawable.
		class_adapter adapter = new class_adapter(list.getContext(), new String[] { "song", "" }, new String[] { "3:20", "none" });
		View first = adapter.getView(0, null, list), second = adapter.getView(1, null, list);
		assertEquals("song", ((TextView) first.findViewById(R.id.label)).getText().toString());
		assertEquals("3:20", ((TextView) first.findViewById(R.id.label2)).getText().toString());
		assertNotNull(((ImageView) first.findViewById(R.id.logo)).getDrawable());
		assertEquals("", ((TextView) second.findViewById(R.id.label)).getText().toString());
		assertEquals("none", ((TextView) second.findViewById(R.id.label2)).getText().toString());
		assertNull(((ImageView) second.findViewById(R.id.logo)).getDrawable());
	}
}
