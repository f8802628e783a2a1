package de.daldazo.servicenative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app from its launcher activity as a user would and prints what each screen shows.
 * Run it with: mvn -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity entry = Robolectric.setupActivity(MainEntry.class);
        Activity wizard = start(next(entry)).get();
        show(wizard);
        click(wizard, R.id.next);
        type(wizard, R.id.name, "Jane Citizen");
        type(wizard, R.id.phone, "0491 570 156");
        type(wizard, R.id.vin, "WV1ZZZ2HZDH012345");
        show(wizard);
        click(wizard, R.id.next);
        type(wizard, R.id.model, "Amarok");
        show(wizard);
        click(wizard, R.id.next);

        ActivityController<? extends Activity> splash = start(next(wizard));
        show(splash.get());
        splash.windowFocusChanged(true);
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(splash.get()).getNextStartedActivity();
        }
        Activity dashboard = start(intent).get();
        show(dashboard);
        System.out.println("menu:");
        print(dashboard.findViewById(R.id.menu), "  ");

        System.out.println("== second start: MainEntry -> " + next(Robolectric.setupActivity(MainEntry.class)).getComponent().getShortClassName());
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void show(Activity activity) {
        View bar = activity.getActionBar() == null ? null : activity.getActionBar().getCustomView();
        CharSequence title = bar == null ? "" : ((TextView) bar.findViewById(android.R.id.title)).getText();
        if (title.length() == 0) title = activity.getTitle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + title);
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View v, String indent) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            System.out.println(indent + ((EditText) v).getHint() + ": " + ((EditText) v).getText());
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        } else if (v instanceof WebView) {
            System.out.println(indent + page(v, shadowOf((WebView) v).getLastLoadedUrl()));
        } else if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                print(adapter.getView(i, null, (ViewGroup) v), indent);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private static String page(View v, String url) {
        String asset = "file:///android_asset/";
        if (url == null || !url.startsWith(asset)) return "[" + url + "]";
        try (InputStream in = v.getContext().getAssets().open(url.substring(asset.length()))) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            text = text.replaceAll("(?s)<head.*?</head>|<[^>]+>", " ").replaceAll("\\s+", " ").trim();
            return "[" + url + "] " + (text.length() > 300 ? text.substring(0, 300) + "…" : text);
        } catch (Exception e) {
            return "[" + url + "] " + e;
        }
    }
}
