package de.daldazo.servicenative.accidentreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.TestDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AccidentAssistanceReportActivityTest {

    private Context mContext;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = mContext.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestDevice.placeAt(-33.8688, 151.2093);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // starts the activity the given one started last
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static Bitmap photo() {
        return Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
    }

    // the pictures drawn on the pages besides each page's logo
    private static int picturesIn(PdfReader reader) throws Exception {
        int pictures = 0;
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            Matcher drawn = Pattern.compile(" Do\\b").matcher(new String(reader.getPageContent(page), StandardCharsets.ISO_8859_1));
            while (drawn.find()) {
                pictures++;
            }
            pictures--;
        }
        return pictures;
    }

    private AccidentAssistanceReportActivity fillReport() {
        AccidentAssistanceReportActivity report = Robolectric.setupActivity(AccidentAssistanceReportActivity.class);
        click(report, R.id.startButton);
        Activity step = next(report);
        click(step, R.id.saveButton);
        step = next(step);
        // a photo of the damage at the back
        click(step, R.id.take_pic_b);
        ((AccidentDamagesActivity) step).onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
        idle();
        click(step, R.id.saveButton);
        step = next(next(step));
        type(step, R.id.name, "Jane Citizen");
        type(step, R.id.license_plate, "ABC123");
        click(step, R.id.saveButton);
        step = next(step);
        type(step, R.id.sequence, "The other car ran the red light.");
        click(step, R.id.saveButton);
        step = next(step);
        click(step, R.id.saveButton);
        assertTrue(step.isFinishing());
        return Robolectric.setupActivity(AccidentAssistanceReportActivity.class);
    }

    @Test
    public void fiveStepsMarkEveryRowDoneAndThePdfHoldsThem() throws Exception {
        AccidentAssistanceReportActivity report = fillReport();
        ListView list = (ListView) report.findViewById(R.id.titles);
        int[] done = { R.drawable.blue1, R.drawable.blue2, R.drawable.blue3, R.drawable.blue4, R.drawable.blue5 };
        for (int i = 0; i < done.length; i++) {
            ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.icon);
            assertEquals(done[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        click(report, R.id.pdfButton);
        PdfReader reader = new PdfReader(mContext.getFileStreamPath("report.pdf").getAbsolutePath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page));
        }
        String pdf = text.toString();
        assertTrue(pdf, pdf.contains("33° 52' 7\" S - 151° 12' 33\" E"));
        assertTrue(pdf, pdf.contains("Jane Citizen") && pdf.contains("ABC123"));
        assertTrue(pdf, pdf.contains("The other car ran the red light."));
        // the sketch and the damage's photo
        assertEquals(2, picturesIn(reader));
    }

    @Test
    public void theMailAppReadsTheSharedPdfThroughItsGrant() throws Exception {
        TestDevice.installMailApp("application/pdf");
        AccidentAssistanceReportActivity report = fillReport();
        // Android 7 and later refuse files readable by every app
        mContext.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;

        click(report, R.id.pdfButton);
        Intent shared = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] head = new byte[4];
        try (InputStream in = mContext.getContentResolver().openInputStream(stream)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("%PDF", new String(head, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void scenePhotosShowTheirPictureAndStayDeleted() throws Exception {
        AccidentAssistanceReportActivity report = Robolectric.setupActivity(AccidentAssistanceReportActivity.class);
        click(report, R.id.startButton);
        Activity step = next(report);
        ViewGroup holder = step.findViewById(R.id.holder);
        ComponentName viewer = new ComponentName("com.example.gallery", "com.example.gallery.Viewer");
        IntentFilter images = new IntentFilter(Intent.ACTION_VIEW);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataScheme("file");
        images.addDataType("image/*");
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(viewer, images);
        for (int id = 1; id <= 2; id++) {
            click(step, R.id.addButton);
            ShadowDialog.getLatestDialog().dismiss();
            ((AccidentLocationActivity) step).onActivityResult(id, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
            idle();
        }
        assertEquals(2, holder.getChildCount());

        // the action sheet of a new photo shows its picture, then deletes it
        for (int i = 0; i < 2; i++) {
            holder.getChildAt(0).findViewById(R.id.photo_icon).performClick();
            AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
            if (i == 0) {
                shadowOf(sheet).clickOnItem(0);
                idle();
                assertEquals("file", shadowOf(step).getNextStartedActivity().getData().getScheme());
                holder.getChildAt(0).findViewById(R.id.photo_icon).performClick();
                sheet = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            shadowOf(sheet).clickOnItem(sheet.getListView().getCount() - 1);
            idle();
        }
        assertEquals(0, holder.getChildCount());
        step = Robolectric.buildActivity(AccidentLocationActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) step.findViewById(R.id.holder)).getChildCount());
    }

    @Test
    public void deleteLeavesAReportThatStartsEmpty() {
        AccidentAssistanceReportActivity report = fillReport();
        File map = new File(AccidentLocationActivity.PATH_ACCIDENT_LOCATION_IMAGE, "map.png");
        File sketch = new File(AccidentSketchActivity.SKETCH_IMAGE_FILE);
        assertTrue(map.exists() && sketch.exists());
        click(report, R.id.deleteButton);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(View.VISIBLE, report.findViewById(R.id.startButton).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.pdfButton).getVisibility());
        assertTrue(mPrefs.getAll().keySet().toString(), mPrefs.getAll().keySet().stream()
                .noneMatch(key -> key.startsWith("accident") || key.startsWith("crash") || key.startsWith("SP_KEY")
                        || key.startsWith("sketch") || key.equals("damage_photos")));
        assertFalse(map.exists() || sketch.exists());
    }

    @Test
    public void aMapOfTheSketchsOwnSizeStaysDrawable() throws Exception {
        AccidentSketchActivity sketch = Robolectric.setupActivity(AccidentSketchActivity.class);
        idle();
        ImageView mapImage = sketch.findViewById(R.id.mapImage);
        File map = new File(AccidentLocationActivity.PATH_ACCIDENT_LOCATION_IMAGE, "map.png");
        map.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(map)) {
            Bitmap.createBitmap(mapImage.getWidth(), mapImage.getHeight(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(sketch, R.id.map);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(View.VISIBLE, mapImage.getVisibility());
        assertFalse(((BitmapDrawable) mapImage.getDrawable()).getBitmap().isRecycled());
    }
}
