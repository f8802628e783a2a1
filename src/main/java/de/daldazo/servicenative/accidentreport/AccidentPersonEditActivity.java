/*
 * Edits one accident participant and stores it in a JSON array kept in SharedPreferences under
 * SP_KEY_ACCIDENT_PERSONS. onCreate reads the position extra, then updateView fills the form from
 * the person JSON passed in the intent. Saving turns the form back into a JSON object and either
 * replaces the entry at that position or appends it. Save, add-another, delete and back each
 * persist the array first, or remove from it, and then move to the next screen and finish this
 * one. The role spinner decides whether the insurance and licence-plate fields are shown.
 */
package de.daldazo.servicenative.accidentreport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.ResourceArrayAdapter;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccidentPersonEditActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Boolean preference set to true on every save, after the persons array has been written.
     */
    public static final String ACCIDENT_PERSON_KEY = "accident_person_key";
    /**
     * Preference key for the whole participant list, stored as a single JSON array string;
     * AccidentPersonsActivity reads the same key.
     */
    public static final String SP_KEY_ACCIDENT_PERSONS = "SP_KEY_ACCIDENT_PERSONS";
    /**
     * Intent extra holding one person as a JSON string, as sent by
     * AccidentPersonsActivity.onItemClick.
     */
    public static final String EXTRA_KEY_PERSON = "extra_key_person";
    public static final String EXTRA_KEY_POSITION = "position";

    private Spinner roleSpinner;
    private EditText nameTextView;
    private EditText zipTextView;
    private EditText cityTextView;
    private EditText streetTextView;
    private EditText phoneTextView;
    private EditText insurance;
    private EditText insurancePolicyNumber;
    private EditText license_plate;
    private Button saveButton;
    private Button addPerson;
    private Button deletePerson;

    /**
     * Position of the edited person in the stored array, or -1 when the intent has no position
     * extra; -1 makes onSave append instead of replace.
     */
    private int arrayIndex;

    private SharedPreferences prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
        arrayIndex = getIntent().getIntExtra(EXTRA_KEY_POSITION, -1);


        setContentView(R.layout.accident_report_person_edit_details);
        mActionBar.setTitle(getString(R.string.accident_report_participants_title_s, 3));

        insurance = (EditText) findViewById(R.id.insurance);
        insurancePolicyNumber = (EditText) findViewById(R.id.insurancePolicyNumber);
        license_plate = (EditText) findViewById(R.id.license_plate);
        addPerson = (Button) findViewById(R.id.add_person);
        deletePerson = (Button) findViewById(R.id.delete_person);
        roleSpinner = (Spinner) findViewById(R.id.role);
        nameTextView = (EditText) findViewById(R.id.name);
        zipTextView = (EditText) findViewById(R.id.zip);
        cityTextView = (EditText) findViewById(R.id.city);
        streetTextView = (EditText) findViewById(R.id.street);
        phoneTextView = (EditText) findViewById(R.id.phone);

        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        addPerson.setOnClickListener(this);
        deletePerson.setOnClickListener(this);

        roleSpinner.setOnItemSelectedListener(this);

        // Runs after the role listener is attached, so the spinner selection made here also
        // updates which insurance fields are visible.
        updateView();

        if (savedInstanceState != null) {
            nameTextView.clearFocus();
        }

        TypefaceUtils.setBook(nameTextView, zipTextView, cityTextView, streetTextView, phoneTextView,
                insurance, insurancePolicyNumber, license_plate);
        TypefaceUtils.setSemibold(addPerson, deletePerson, saveButton);
    }

    /**
     * Rebuilds the spinner adapter and copies every stored field into the form; the JSON keys must
     * match the ones onSave writes.
     */
    public void updateView() {
        String person = getIntent().getStringExtra(EXTRA_KEY_PERSON);
        JSONObject jsonObject = JSONObjectHelper.create(person);

        ResourceArrayAdapter roleAdapter = new ResourceArrayAdapter(this, R.array.accident_roles);
        roleSpinner.setAdapter(roleAdapter);

        // optString gives "" for a missing key, so fields absent from the JSON show as empty text.
        insurance.setText(jsonObject.optString("insurance"));
        insurancePolicyNumber.setText(jsonObject.optString("insurancePolicyNumber"));
        license_plate.setText(jsonObject.optString("license_plate"));
        nameTextView.setText(jsonObject.optString("name"));
        // The address keys are not in on-screen order: addressline1 is the zip, addressline2 the
        // city and addressline0 the street, the same mapping onSave uses.
        zipTextView.setText(jsonObject.optString("addressline1"));
        cityTextView.setText(jsonObject.optString("addressline2"));
        streetTextView.setText(jsonObject.optString("addressline0"));
        phoneTextView.setText(jsonObject.optString("phone"));
        // optInt gives 0 when "role" is missing, which selects the first role and shows the
        // insurance fields.
        roleSpinner.setSelection(jsonObject.optInt("role"));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.saveButton:
                onSaveButtonClick();
                break;
            case R.id.delete_person:
                onDeletePerson();
                break;
            case R.id.add_person:
                onAddPerson();
                break;
            default:
                break;
        }

    }

    /**
     * Saves the current person, then opens a fresh instance of this screen with no extras, so the
     * next save appends a new entry.
     */
    private void onAddPerson() {
        onSave();
        Intent i = new Intent(this, AccidentPersonEditActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Removes the entry at arrayIndex from the stored array and writes it back before deciding
     * where to go.
     */
    private void onDeletePerson() {
        String json = prefs.getString(SP_KEY_ACCIDENT_PERSONS, "[]");
        JSONArray personsArray = JSONArrayHelper.create(json);
        personsArray = JSONArrayHelper.remove(personsArray, arrayIndex);

        prefs.edit().putString(SP_KEY_ACCIDENT_PERSONS, personsArray.toString()).apply();

        // When no participants remain, CLEAR_TOP returns to an existing report activity in the
        // back stack instead of opening an empty list; otherwise the list screen is shown.
        if (personsArray.length() == 0) {
            startActivity(new Intent(AccidentPersonEditActivity.this, AccidentAssistanceReportActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else {
            Intent i = new Intent(this, AccidentPersonsActivity.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private void onSaveButtonClick() {
        onSave();
        Intent i = new Intent(AccidentPersonEditActivity.this, AccidentSequenceOfEventsActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Builds a fresh JSONObject from every form field, then merges it into the stored array; both
     * the role position and its display text are saved because the list screen shows roleAsString.
     */
    private void onSave() {
        JSONObject jo_saved = new JSONObject();
        String json = prefs.getString(SP_KEY_ACCIDENT_PERSONS, "[]");
        JSONArray personsArray = JSONArrayHelper.create(json);

        try {
            jo_saved.put("role", roleSpinner.getSelectedItemPosition());
            jo_saved.put("roleAsString", roleSpinner.getSelectedItem().toString());
            jo_saved.put("name", nameTextView.getText().toString());
            jo_saved.put("phone", phoneTextView.getText().toString());
            jo_saved.put("addressline0", streetTextView.getText().toString());
            jo_saved.put("addressline1", zipTextView.getText().toString());
            jo_saved.put("addressline2", cityTextView.getText().toString());
            jo_saved.put("insurance", insurance.getText().toString());
            jo_saved.put("insurancePolicyNumber", insurancePolicyNumber.getText().toString());
            jo_saved.put("license_plate", license_plate.getText().toString());

            if (arrayIndex != -1) {
                // JSONArray.put(index, value) overwrites the existing entry, so editing does not
                // create duplicates; an index past the end pads the gap with nulls.
                personsArray.put(arrayIndex, jo_saved);
            } else {
                personsArray.put(jo_saved);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs.edit()
                .putString(SP_KEY_ACCIDENT_PERSONS, personsArray.toString())
                .putBoolean(ACCIDENT_PERSON_KEY, true)
                .apply();
    }

    /**
     * Only positions 0 and 1 change visibility; any other role leaves the fields as they were.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (pos) {
        case 0:
            firstItemSelected();
            break;
        case 1:
            secondItemSelected();
            break;
        }
    }

    private void firstItemSelected() {
        insurance.setVisibility(View.VISIBLE);
        insurancePolicyNumber.setVisibility(View.VISIBLE);
        license_plate.setVisibility(View.VISIBLE);
    }

    private void secondItemSelected() {
        insurance.setVisibility(View.GONE);
        insurancePolicyNumber.setVisibility(View.GONE);
        license_plate.setVisibility(View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Back also saves the form and returns to the participant list, so leaving this screen never
     * discards what was typed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        onSave();
        Intent i = new Intent(AccidentPersonEditActivity.this, AccidentPersonsActivity.class);
        startActivity(i);
        finish();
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
