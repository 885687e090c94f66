/*
 * Checks writefile's private-file helpers and its Windows-1252 external-storage writers.
 */
package lite.voices.pis.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class writefileTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void privateFilesAreReplacedAppendedAndReadTrimmed() {
		// A missing file and a null name both read as empty.
		assertEquals("", writefile.read("missing", app));
		assertEquals("", writefile.read(null, app));
		writefile.write("f", "  a long first text \n", app);
		// write replaces the earlier text. write_app appends, so " nick " followed by name reads
		// back as nick name after trimming. read returns at most 300 characters, so 350 x's come
		// back as 300.
		writefile.write("f", " nick ", app);
		assertEquals("nick", writefile.read("f", app));
		writefile.write_app("f", "name", app);
		assertEquals("nick name", writefile.read("f", app));
		writefile.write("f", "x".repeat(350), app);
		assertEquals("x".repeat(300), writefile.read("f", app));
	}

	@Test
	public void externalFilesAreWrittenInWindows1252() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "w.txt");
		writefile.write_noappend(file, "caf\u00e9", true);
		writefile.write_append(file, "\u20ac", false);
		// é is stored as E9 and € as 80. The true flag added a newline after café; false added
		// none.
		assertArrayEquals(new byte[] { 'c', 'a', 'f', (byte) 0xE9, '\n', (byte) 0x80 }, Files.readAllBytes(file.toPath()));
		writefile.write_noappend(file, "new", false);
		assertEquals("new", Files.readString(file.toPath()));

		// writeToSDFile creates a/b under external storage and ends the text with a newline.
		writefile.writeToSDFile("a/b", "dati", "123");
		assertEquals("123\n", Files.readString(new File(Environment.getExternalStorageDirectory(), "a/b/dati").toPath()));
	}
}
