/*
 * Lets the user edit a personal profile (name, address, phone, email, a deaf flag and a photo)
 * that is stored as one JSON string in shared preferences. onCreate inflates the layout, binds the
 * views, sets up the photo view with this activity as its listener, registers it with a
 * LifecycleHelper, and then calls loadUserdata to fill the fields from the stored JSON. onSave
 * rebuilds the whole JSON object from the current field text and the three image paths held in
 * fields. It runs when a field loses focus, on back press, and when the photo view reports a
 * finished photo. Activity results are handed to the helper that the photo view is registered
 * with.
 */
package de.daldazo.servicenative.mycar;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.photo.BlurPhotoView;
import de.daldazo.servicenative.photo.LifecycleHelper;
import de.daldazo.servicenative.utils.FlurryHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalEditActivity extends BaseActivity implements BlurPhotoView.OnBlurPhotoListener {
    /**
     * The photo view is given this base path for the personal photo.
     */
    public static final String PATH_PERSONAL_PHOTO = Constants.PATH_BASE + "PersonalPhoto";
    private LifecycleHelper mHelper;

    @InjectView(R.id.personal_photo)
    BlurPhotoView photoView;
    @InjectView(R.id.personal_name_text)
    TextView photoText;
    @InjectView(R.id.name)
    TextView nameText;
    @InjectView(R.id.street)
    TextView streetText;
    @InjectView(R.id.zip)
    TextView zipText;
    @InjectView(R.id.city)
    TextView cityText;
    @InjectView(R.id.phone)
    TextView phoneText;
    @InjectView(R.id.email)
    TextView emailText;
    @InjectView(R.id.deaf)
    CheckBox deafButton;

    @InjectView(R.id.editButton)
    Button editButton;

    private SharedPreferences prefs;

    /**
     * These three image paths live in fields rather than views so that onSave can write them back
     * unchanged. Only loadUserdata and onBlurPhotoFinished set them.
     */
    private String imageUri;
    private String blurUri;
    private String bigImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_edit);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout. It must also come before any field below is used.
        ButterKnife.inject(this);

        mActionBar.setTitle(R.string.profile_title);

        prefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);

        mHelper = new LifecycleHelper();
        photoView.setOnBlurPhotoListener(this);
        photoView.setBasePath(PATH_PERSONAL_PHOTO);
        // The photo view is registered under id 0. onBlurPhotoFinished ignores its id argument, so
        // it treats any result the same way.
        mHelper.registerView(0, photoView);

        // The deaf box is made visible only when the deaf_enabled resource is true. Otherwise it
        // keeps whatever visibility the layout gives it.
        View deafBox = ButterKnife.findById(this, R.id.deafBox);
        if (getResources().getBoolean(R.bool.deaf_enabled)) {
            TypefaceUtils.setBook((TextView)ButterKnife.findById(this, R.id.deafLabel));
            deafBox.setVisibility(View.VISIBLE);
        }

        TypefaceUtils.setBook(nameText, streetText, zipText, cityText, phoneText, emailText);
        TypefaceUtils.setSemibold(editButton);

        // loadUserdata runs last because it needs prefs and the configured photo view.
        loadUserdata();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed only to the helper; super.onActivityResult is not called.
        mHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void loadUserdata() {
		// If the stored text does not parse as a JSON object, the parse throws. The catch then
		// leaves every field as the layout sets it and the three paths null.
		String userdata = prefs.getString(Constants.SP_KEY_USER_DATA, "");
		try {
			JSONObject json = new JSONObject(new JSONTokener(userdata));
            // With org.json, optString returns an empty string and optBoolean returns false for
            // keys that are absent, so a partial profile still loads.
            final String name = json.optString("name");
			final String street = json.optString("street");
			final String zip = json.optString("zip");
			final String city = json.optString("city");
			final String phone = json.optString("phone");
            final String email = json.optString("email");
            final boolean deaf = json.optBoolean("deaf");
            imageUri = json.optString("imageUri");
            blurUri = json.optString("blurUri");
            bigImageUri = json.optString("bigImageUri");
			nameText.setText(name);
			// The name appears both in the editable field and in the label shown with the photo.
			photoText.setText(name);
			streetText.setText(street);
			zipText.setText(zip);
			cityText.setText(city);
			phoneText.setText(phone);
            emailText.setText(email);
            deafButton.setChecked(deaf);
            photoView.setBlurPath(blurUri);
            photoView.setThumbnailPath(imageUri);
            photoView.setBigImagePath(bigImageUri);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * onSave writes a fresh object, so any stored key not written here is lost on the next save.
     */
    private void onSave() {
        // The photo label is refreshed from the name field so that it matches what is about to be
        // stored.
        photoText.setText(nameText.getText());
        JSONObject json = new JSONObject();
        try {
            json.put("name", nameText.getText().toString());
            json.put("street", streetText.getText().toString());
            json.put("zip", zipText.getText().toString());
            json.put("city", cityText.getText().toString());
            json.put("phone", phoneText.getText().toString());
            json.put("email", emailText.getText().toString());
            json.put("deaf", deafButton.isChecked());
            json.put("imageUri", imageUri);
            json.put("blurUri", blurUri);
            json.put("bigImageUri", bigImageUri);
            // apply commits the preferences asynchronously.
            prefs.edit().putString(Constants.SP_KEY_USER_DATA, json.toString()).apply();
            // dataChanged asks Android's backup service to schedule a backup of the changed data.
            new BackupManager(this).dataChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBlurPhotoFinished(int id, String imagePath, String blurImagePath, String bigImagePath) {
        imageUri = imagePath;
        blurUri = blurImagePath;
        bigImageUri = bigImagePath;
        onSave();
    }

    @OnClick(R.id.editButton)
    public void onEditClick() {
        // The photo view starts its own capture flow. Its result comes back through
        // onActivityResult and then onBlurPhotoFinished.
        photoView.startTakePicture();
    }

    @OnFocusChange({R.id.name, R.id.street, R.id.zip, R.id.city, R.id.phone, R.id.deaf, R.id.email})
    public void onFocusChange(boolean hasFocus) {
        // Only losing focus saves; gaining focus does nothing.
        if (!hasFocus) {
            onSave();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity begins finishing first, but the views are still readable, so the save that
        // follows uses their current contents.
        super.onBackPressed();
        onSave();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics event started here under the my-car string is closed in onStop.
        FlurryHelper.logEvent(this, R.string.flurry_my_car);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryHelper.stopEventLog(this, R.string.flurry_my_car);
    }
}
