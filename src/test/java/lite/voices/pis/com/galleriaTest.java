/*
 * Tests galleria's pages built from the files in evpvoice/evpphoto on external storage. The cases
 * are one page per JPEG, removal of an empty .jpg, a single empty page for an empty folder, and
 * reopening after the first gallery is destroyed. pages sets up the activity and waits until the
 * pager holds a child for every adapter entry. It then lists each page's name with its photo mark,
 * sorted.
 */
package lite.voices.pis.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class galleriaTest {
	final File photos = new File(Environment.getExternalStorageDirectory(), "evpvoice/evpphoto");

	void photo(String name) throws Exception {
		photos.mkdirs();
		// An 8x6 image is written as a real JPEG, so it decodes and its page gets a drawable.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, name));
	}

	/** Opens the gallery and gives its pages, once they show: each page's name, with "+" where a photo shows. */
	static List<String> pages(ActivityController<galleria> gallery) throws Exception {
		galleria.conta = 0; // as in a new process: galleries left open by other tests share the count
		ViewPager pager = (ViewPager) gallery.setup().get().findViewById(R.id.gallery_item1);
		// The adapter is set after setup, so the wait needs it and all its pages. With the pager's
		// default of one page each side, three pages or fewer all stay as children.
		Host.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == pager.getAdapter().getCount(), 5000);
		List<String> pages = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			pages.add(((TextView) page.findViewById(R.id.nomefile)).getText()
					+ (((ImageView) page.findViewById(R.id.foto)).getDrawable() == null ? "" : "+"));
		}
		// Child order follows the pager's own layout, so sorting makes the comparison independent
		// of it.
		pages.sort(null);
		return pages;
	}

	@Test
	public void onePagePerPhotoAndEmptyJpgIsDeleted() throws Exception {
		photo("a.jpg");
		// The upper-case .JPG counts too. notes.txt gets no page, and the empty empty.jpg is
		// deleted.
		photo("b.JPG");
		new File(photos, "empty.jpg").createNewFile();
		new File(photos, "notes.txt").createNewFile();
		assertEquals(List.of("a.jpg+", "b.JPG+"), pages(Robolectric.buildActivity(galleria.class)));
		assertFalse(new File(photos, "empty.jpg").exists());
	}

	@Test
	public void emptyFolderGivesOneEmptyPage() throws Exception {
		photos.mkdirs();
		// With no photos there is one page with an empty name and no image.
		assertEquals(List.of(""), pages(Robolectric.buildActivity(galleria.class)));
	}

	@Test
	public void galleryOpenedAgainShowsItsPages() throws Exception {
		photo("a.jpg");
		// Destroying the first gallery must end its Timer thread within 2 s before the second one
		// opens.
		long timers = Host.timers();
		ActivityController<galleria> first = Robolectric.buildActivity(galleria.class);
		assertEquals(List.of("a.jpg+"), pages(first));
		first.pause().stop().destroy();
		assertTrue(first.get().isFinishing());
		Host.waitFor(() -> Host.timers() == timers, 2000);
		galleria.refresh_view = false; // the first gallery's refreshes have ended
		assertEquals(List.of("a.jpg+"), pages(Robolectric.buildActivity(galleria.class)));
	}
}
