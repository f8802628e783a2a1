package de.daldazo.servicenative.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DocumentsHelper;
import de.daldazo.servicenative.content.DocumentsProvider;
import de.daldazo.servicenative.content.TagHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DocumentsBrowserActivityTest {

    private static final String OFFERS = "{\"categories\":[],\"documents\":["
            + "{\"id\":1,\"title\":\"Winter check\",\"type\":\"link_type\",\"sort\":2,\"content\":{\"url\":\"http://localhost/winter\",\"external\":true}},"
            + "{\"id\":2,\"title\":\"Brake offer\",\"type\":\"pdf_type\",\"sort\":1,\"content\":{\"pageUrls\":[\"assets:brakes-1.png\",\"assets:brakes-2.png\"]}}]}";
    private static final String VWN_OFFERS = "{\"documents\":[{\"id\":3,\"title\":\"Van offer\",\"type\":\"link_type\",\"content\":{\"url\":\"http://localhost/van\"}}]}";

    @Before
    public void runLoadersInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsTheOffersAndOpensAPdfInTheSlider() {
        DocumentsHelper.insertResponse(RuntimeEnvironment.getApplication(), OFFERS, DocumentsHelper.TYPE_OFFERS);
        DocumentsHelper.insertResponse(RuntimeEnvironment.getApplication(), VWN_OFFERS, DocumentsHelper.TYPE_VWN_OFFERS);

        // without commercial or personal offers the brand switch goes straight to the offers
        BrandSwitchActivity brandSwitch = start(BrandSwitchActivity.class, new Intent());
        Intent offers = shadowOf(brandSwitch).getNextStartedActivity();
        assertTrue(brandSwitch.isFinishing());
        assertEquals(0, offers.getIntExtra(DocumentsBrowserActivity.KEY_TYPE, -1));

        DocumentsBrowserActivity browser = start(DocumentsBrowserActivity.class, offers);
        ListView list = (ListView) browser.findViewById(R.id.documentsList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, browser.findViewById(R.id.noDocsText).getVisibility());

        list.performItemClick(null, 0, 0);
        Intent pdf = shadowOf(browser).getNextStartedActivity();
        assertEquals(PDFSliderActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Brake offer", pdf.getStringExtra(PDFSliderActivity.KEY_TITLE));

        PDFSliderActivity slider = start(PDFSliderActivity.class, pdf);
        ViewPager pager = (ViewPager) slider.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) slider.findViewById(R.id.indicatorContainer)).getChildCount());
    }

    @Test
    public void offersTheDocumentsTaggedWithTheActiveCarsModel() {
        Context context = RuntimeEnvironment.getApplication();
        TagHelper.insertResponse(context, "[{\"id\":7,\"title\":\"Golf\",\"type\":\"PKW\"},{\"id\":8,\"title\":\"Polo\",\"type\":\"PKW\"}]", 1);
        DocumentsHelper.insertResponse(context, OFFERS.replace("\"sort\":1,", "\"sort\":1,\"tags\":[7],"), DocumentsHelper.TYPE_OFFERS);
        // documents of another type without tags keep the personal offers
        DocumentsHelper.insertResponse(context, "{\"documents\":[]}", DocumentsHelper.TYPE_FIRST_MEASURES);
        context.getSharedPreferences("SHARED_PREFERENCE_FILE", 0).edit().putString("SP_KEY_ACTIVE_CAR_MODEL", "Golf").commit();

        BrandSwitchActivity brandSwitch = start(BrandSwitchActivity.class, new Intent());
        assertEquals(View.VISIBLE, brandSwitch.findViewById(R.id.personal_section).getVisibility());
        assertEquals(View.GONE, brandSwitch.findViewById(R.id.commercial_section).getVisibility());
        brandSwitch.findViewById(R.id.personal_button).performClick();

        MyOffersBrowserActivity offers = start(MyOffersBrowserActivity.class, shadowOf(brandSwitch).getNextStartedActivity());
        ListView list = (ListView) offers.findViewById(R.id.documentsList);
        assertEquals(1, list.getAdapter().getCount());
        Cursor offer = (Cursor) list.getAdapter().getItem(0);
        assertEquals("Brake offer", offer.getString(offer.getColumnIndex("title")));
    }

    @Test
    public void opensACategoryOnItsOwnLevel() {
        String json = OFFERS.replace("\"sort\"", "\"categoryId\":10,\"sort\"").replace("\"categories\":[]",
                "\"categories\":[{\"id\":10,\"title\":\"Tyres\",\"sort\":1},{\"id\":11,\"title\":\"Brakes\",\"sort\":2}]");
        DocumentsHelper.insertResponse(RuntimeEnvironment.getApplication(), json, DocumentsHelper.TYPE_OFFERS);

        DocumentsBrowserActivity browser = start(DocumentsBrowserActivity.class, new Intent());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.categories).getVisibility());
        LinearLayout categories = (LinearLayout) browser.findViewById(R.id.categoriesList);
        assertEquals(2, categories.getChildCount());
        categories.getChildAt(0).findViewById(R.id.text).performClick();

        Intent tyres = shadowOf(browser).getNextStartedActivity();
        assertEquals(10, tyres.getLongExtra(DocumentsBrowserActivity.KEY_CATEGORY_ID, -1));
        DocumentsBrowserActivity level = start(DocumentsBrowserActivity.class, tyres);
        assertEquals(2, ((ListView) level.findViewById(R.id.documentsList)).getAdapter().getCount());
    }

    @Test
    public void showsTheEmptyTextWithoutDocuments() {
        Intent intent = new Intent().putExtra(DocumentsBrowserActivity.KEY_TYPE, DocumentsHelper.TYPE_SERVICE);
        DocumentsBrowserActivity browser = start(DocumentsBrowserActivity.class, intent);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.noDocsText).getVisibility());
    }

    @Test
    public void tagsLinkedAfterAnUpgradeFromTheFirstSchemaGetTheirIds() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath(DocumentsProvider.class.getName().toLowerCase() + ".db");
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, title TEXT, parent_id INTEGER, sort INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE documents (_id INTEGER PRIMARY KEY, title TEXT, type TEXT, icon TEXT, content TEXT,"
                + " category_id INTEGER, sort INTEGER, main_type INTEGER)");
        db.setVersion(1);
        db.close();

        DocumentsProvider provider = Robolectric.setupContentProvider(DocumentsProvider.class);
        ContentValues link = new ContentValues();
        link.put(DocumentsProvider.TagsDocuments.KEY_DOCUMENT_ID, 2);
        link.put(DocumentsProvider.TagsDocuments.KEY_TAG_ID, 7);
        provider.insert(DocumentsProvider.TAGS_DOCUMENTS_TABLE_URI, link);
        Cursor c = provider.query(DocumentsProvider.TAGS_DOCUMENTS_TABLE_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertFalse(c.isNull(c.getColumnIndex(DocumentsProvider.TagsDocuments.KEY_ID)));
        c.close();
    }
}
