package de.daldazo.servicenative.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.PhrasesContentProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslatorActivityTest {

    private Locale mLocale;

    @Before
    public void useGerman() {
        mLocale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    /** Lets the loaders (and at first the Application's phrase load) finish until the list holds count rows. */
    private static ListAdapter await(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 250 && (list.getAdapter().getCount() != count); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
        return list.getAdapter();
    }

    private static int positionOf(ListAdapter adapter, String column, String value) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            if (value.equals(c.getString(c.getColumnIndex(column)))) {
                return i;
            }
        }
        throw new AssertionError(value);
    }

    @Test
    public void germanPhrasesAreListedAndTheSearchNarrowsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = await(list, 8);
        positionOf(adapter, "value", "Danke");
        // the questions come first under a blank header
        assertEquals(' ', ((SectionedStickyAdapter) adapter).getHeaderId(0));

        ((EditText) activity.findViewById(R.id.filterText)).setText("nächste");
        adapter = await(list, 2);
        TextView text = adapter.getView(0, null, list).findViewById(R.id.text);
        Spanned highlighted = (Spanned) text.getText();
        StyleSpan[] bold = highlighted.getSpans(0, highlighted.length(), StyleSpan.class);
        assertEquals("nächste", highlighted.subSequence(
                highlighted.getSpanStart(bold[0]), highlighted.getSpanEnd(bold[0])).toString());
    }

    @Test
    public void aLanguageOfAPhraseOpensThePagerOnItsTranslation() throws Exception {
        Activity activity = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        int position = positionOf(await(list, 8), "value", "Danke");
        list.performItemClick(null, position, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        activity = Robolectric.buildActivity(TranslatorLanguagesActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.listView);
        ListAdapter languages = await(list, 2);
        list.performItemClick(null, positionOf(languages, "language_string", "Englisch"), 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(R.drawable.flag_en, intent.getIntExtra(TranslatorActivity.EXTRA_KEY_LANGUAGE_SYMBOL, 0));

        activity = Robolectric.buildActivity(TranslatorViewPagerActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < 250 && pager.getAdapter().getCount() < 8; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(position, pager.getCurrentItem());
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            shown |= "Danke".equals(((TextView) page.findViewById(R.id.phrase)).getText().toString())
                    && "Thank you".equals(((TextView) page.findViewById(R.id.translation)).getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void theLanguagesAndAllPhrasesAnswerAQuery() throws Exception {
        Activity activity = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        await((ListView) activity.findViewById(R.id.listView), 8);
        for (String table : new String[] { "languages", "phrases" }) {
            Cursor c = activity.getContentResolver().query(
                    Uri.withAppendedPath(PhrasesContentProvider.CONTENT_URI, table), null, null, null, null);
            assertTrue(table, c != null && c.getCount() > 8);
            c.close();
        }
    }
}
