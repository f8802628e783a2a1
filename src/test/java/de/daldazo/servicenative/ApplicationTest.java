package de.daldazo.servicenative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import de.daldazo.servicenative.content.PhrasesContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    private static int count(Uri uri, String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) c.close();
        }
    }

    @Test
    public void startLoadsThePhrasesOfEveryLanguage() throws Exception {
        Uri german = Uri.withAppendedPath(PhrasesContentProvider.CONTENT_URI, "phrases/de");
        for (int i = 0; i < 250 && count(german, null) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, count(german, null));
        // Chinese phrases are indexed by their Pinyin initial: wo (I) starts three of them
        Uri chinese = Uri.withAppendedPath(PhrasesContentProvider.CONTENT_URI, "phrases/zh");
        assertEquals(3, count(chinese, "sort_char = ?", "W"));
    }
}
