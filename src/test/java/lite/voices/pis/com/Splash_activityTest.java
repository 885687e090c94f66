/*
 * Checks under Robolectric that launching Splash_activity starts forum next and marks itself
 * finishing. setup() runs create, start and resume, so the redirect has already happened before
 * the assertions read it.
 */
package lite.voices.pis.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Splash_activityTest {
	@Test
	public void launcherOpensForumAndCloses() {
		Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).setup().get();
		assertEquals(forum.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
