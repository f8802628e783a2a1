package de.daldazo.servicenative.mycar;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.TextView;

import de.daldazo.servicenative.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalEditActivityTest {

    @Test
    public void savesTheUserDataJsonAndShowsItAgain() throws Exception {
        PersonalEditActivity activity = Robolectric.setupActivity(PersonalEditActivity.class);
        ((TextView) activity.findViewById(R.id.name)).setText("Kim Lee");
        ((TextView) activity.findViewById(R.id.zip)).setText("2000");
        ((TextView) activity.findViewById(R.id.city)).setText("Sydney");
        ((TextView) activity.findViewById(R.id.phone)).setText("0491 570 110");
        activity.onBackPressed();

        SharedPreferences prefs = activity.getSharedPreferences("SHARED_PREFERENCE_FILE", 0);
        JSONObject user = new JSONObject(prefs.getString("SP_KEY_USER_DATA", ""));
        assertEquals("Kim Lee", user.getString("name"));
        assertEquals("2000", user.getString("zip"));
        assertEquals("Sydney", user.getString("city"));
        assertEquals("0491 570 110", user.getString("phone"));
        assertEquals(false, user.getBoolean("deaf"));

        PersonalEditActivity again = Robolectric.setupActivity(PersonalEditActivity.class);
        assertEquals("Kim Lee", ((TextView) again.findViewById(R.id.personal_name_text)).getText().toString());
        assertEquals("0491 570 110", ((TextView) again.findViewById(R.id.phone)).getText().toString());
    }
}
