/*
 * Lists the saved accident participants from the SP_KEY_ACCIDENT_PERSONS JSON array and opens
 * AccidentPersonEditActivity to add or change one. When the stored array is empty, it goes
 * straight to the edit screen. The list is rebuilt from preferences in every onResume, so it shows
 * edits made on other screens. A tap passes the person's JSON and index to the edit screen, which
 * writes the array back.
 */
package de.daldazo.servicenative.accidentreport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccidentPersonsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ArrayAdapter<JSONObject> mAdapter;
    private ListView mList;

    private SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accident_report_persons);
        mActionBar.setTitle(getString(R.string.accident_report_participants_title_s, "3"));

        mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);


        String json = mPrefs.getString(AccidentPersonEditActivity.SP_KEY_ACCIDENT_PERSONS, "[]");

        JSONArray jsonArray = JSONArrayHelper.create(json);

        // Inline adapter with no layout resource; getView inflates the entry layout itself and
        // reuses convertView when given.
        mAdapter = new ArrayAdapter<JSONObject>(this, 0){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.accident_report_persons_entry, parent, false);
                }

                JSONObject item = getItem(position);
                String title = item.optString("name");
                // Unnamed participants get a numbered fallback title based on list position, e.g.
                // position 2 shows the number 3.
                if (title == null || title.equals("")) {
                    title = getString(R.string.accident_report_participants_list_default_title_s, position + 1);
                }

                TextView titleView = (TextView) convertView.findViewById(R.id.title);
                titleView.setText(title);

                TextView role = (TextView) convertView.findViewById(R.id.role);
                role.setText(item.optString("roleAsString"));

                TypefaceUtils.setBook(titleView, role);

                return convertView;
            }
        };

        mList = (ListView) findViewById(R.id.listView1);

        View footerView = getLayoutInflater().inflate(R.layout.accident_report_persons_list_footer, mList, false);
        // The footer is not selectable and no header is added, so list positions still equal
        // indexes in the stored JSON array.
        mList.addFooterView(footerView, null, false);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // With no saved participants, the edit screen opens directly with no transition; finish()
        // does not return, so the buttons below are still wired up.
        if(jsonArray.length() == 0) {
            Intent i = new Intent(this, AccidentPersonEditActivity.class);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        }

        Button addButton = (Button) findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);

        TypefaceUtils.setSemibold(addButton, saveButton);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateList();
    }

    /**
     * Clears the adapter and reloads it in stored order from preferences; on a parse error, the
     * entries added before the failure stay in the list.
     */
    private void updateList() {
        mAdapter.clear();

        String json = mPrefs.getString(AccidentPersonEditActivity.SP_KEY_ACCIDENT_PERSONS, "[]");

        try {
            JSONArray persons = new JSONArray(new JSONTokener(json));

            for (int i = 0; i < persons.length(); i++) {
                JSONObject p = persons.getJSONObject(i);
                mAdapter.add(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.saveButton : {
                onNextClick();
                break;
            }
            case R.id.addButton : {
                onAddButtonClick();
                break;
            }


            default : {

                break;
            }
        }

    }

    private void onNextClick() {
        Intent i = new Intent(AccidentPersonsActivity.this, AccidentSequenceOfEventsActivity.class);
        finish();
        startActivity(i);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void onAddButtonClick() {
        Intent i = new Intent(AccidentPersonsActivity.this, AccidentPersonEditActivity.class);
        finish();
        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> list, View v, int position, long id) {
        Intent intent = new Intent(this, AccidentPersonEditActivity.class);
        String person = list.getAdapter().getItem(position).toString();
        intent.putExtra(AccidentPersonEditActivity.EXTRA_KEY_PERSON, person);
        intent.putExtra(AccidentPersonEditActivity.EXTRA_KEY_POSITION, position);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryHelper.logEvent(this, R.string.flurry_accident_report);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryHelper.stopEventLog(this, R.string.flurry_accident_report);
    }
}
