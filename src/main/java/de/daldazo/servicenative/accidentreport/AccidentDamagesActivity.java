/*
 * Lets the user attach photos of vehicle damage to nine positions around the car, each shown by a
 * clickable container whose first child holds a thumbnail. Photos are stored in shared preferences
 * under damage_photos as a JSON array whose first element maps each position's title text to an
 * array of {thumbUri, uri} objects. Tapping an empty position opens the picker dialog. The result
 * passes through ImageResponseHandler to onFinished, which appends the photo and writes the
 * preferences back, and the change listener then reloads every thumbnail. A position that already
 * has photos opens the grid screen instead. Saving or going back sets the section's done flag.
 */
package de.daldazo.servicenative.accidentreport;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.PictureChooserDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.ImageResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccidentDamagesActivity extends BaseActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
		AdapterView.OnItemClickListener, ImageResponseHandler.OnResponseListener {
	
	/**
	 * Bundle key for mLastClickedKey. Keeping it across recreation means a picture result that
	 * arrives after the activity is rebuilt still lands on the position that was tapped.
	 */
	private static final String KEY_LAST_CLICKED = "KEY_LAST_CLICKED";

	/**
	 * Parallel to mImageViewIds: index i pairs a position's title with its container view. The
	 * resolved title text, not the resource id, is the key under which that position's photos are
	 * stored.
	 */
	private int[] mTitleIds = new int[] {
			R.string.accident_report_damages_location_back,
			R.string.accident_report_damages_location_left,
			R.string.accident_report_damages_location_front,
			R.string.accident_report_damages_location_right,
			R.string.accident_report_damages_location_left_back,
			R.string.accident_report_damages_location_right_back,
			R.string.accident_report_damages_location_left_front,
			R.string.accident_report_damages_location_right_front,
			R.string.accident_report_damages_location_roof
	};

	private int[] mImageViewIds = new int[] {
			R.id.take_pic_b,
			R.id.take_pic_l,
			R.id.take_pic_f,
			R.id.take_pic_r,
			R.id.take_pic_bl,
			R.id.take_pic_br,
			R.id.take_pic_fl,
			R.id.take_pic_fr,
			R.id.take_pic_c
	};

	private SharedPreferences mPrefs;
	private Button mSaveButton;

	/**
	 * Title text of the position last tapped; addBitmap appends new photos under this key.
	 */
	private String mLastClickedKey;
	/**
	 * In-memory copy of element 0 of the damage_photos array; changePreferences writes it back.
	 */
	private JSONObject mPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accident_report_damages);

		if(savedInstanceState != null){
			mLastClickedKey = savedInstanceState.getString(KEY_LAST_CLICKED);
		}

		this.mActionBar.setTitle(getString(R.string.accident_report_damages_title_s, 2));
	
		mSaveButton = (Button) findViewById(R.id.saveButton);
		mSaveButton.setOnClickListener(this);

		mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

		TypefaceUtils.setSemibold(mSaveButton);
	}

	public void initPhotos() {
		// A stored array with no object at index 0 gives null here, so a fresh empty object is
		// used.
		mPhotos = JSONArrayHelper.create(mPrefs.getString("damage_photos", "[]")).optJSONObject(0);
		if (mPhotos == null) {
			mPhotos = new JSONObject();
		}

		String key;
		JSONArray jsonArray;
		// Gives every one of the nine titles an array, so later lookups by title find an empty one
		// rather than null.
		for (int id : mTitleIds) {
			key = getString(id);
			jsonArray = mPhotos.optJSONArray(key);
			if (jsonArray == null)
				try {
					mPhotos.put(key, new JSONArray());
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}

	public void loadPhotos() {
		String key;
		JSONArray photobundle;
		JSONObject photo;
		String thumb;
		// For each position, shows the photo at JSONArrayHelper.getMaxIndex of its array, and sets
		// more when the array holds over one photo. A missing array stops the loop, which leaves
		// the later positions on their placeholder.
		for (int i=0; i<mTitleIds.length; i++) {
			key = getString(mTitleIds[i]);
			photobundle = mPhotos.optJSONArray(key);
			if (photobundle == null) {
				break;
			}
			if((photo = photobundle.optJSONObject(JSONArrayHelper.getMaxIndex(photobundle))) != null){
				thumb = photo.optString("thumbUri");
				loadThumbnail(i, thumb, photobundle.length() > 1);
			}
		}
	}

	private void loadThumbnail(int i, String thumb, boolean more) {
		int id = mImageViewIds[i];
		ViewGroup view = (ViewGroup) findViewById(id);
		// The container's first child must be the ImageView. Decoding runs in MyAsyncTask, so the
		// main thread is not blocked.
		ImageView imageView = (ImageView) view.getChildAt(0);
		new MyAsyncTask(imageView, thumb, more).execute();
	}

	/**
	 * Maps a container view id to its position, or returns -1 if the id is not one of the nine.
	 */
	private int getIndex(int resId) {
		for (int i=0 ; i<mImageViewIds.length; i++) {
			if (mImageViewIds[i] == resId) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveButton:
			onNextButtonClick();
			break;

		default:
			// Any view other than save is one of the nine containers whose listener onResume sets.
			// Example: tapping take_pic_l gives index 1 and the left-side title as the key.
			int index = getIndex(v.getId());
			mLastClickedKey = getString(mTitleIds[index]);
			JSONArray photobundle = mPhotos.optJSONArray(mLastClickedKey);
			JSONObject photo = null;
			if(photobundle != null){
				photo = photobundle.optJSONObject(JSONArrayHelper.getMaxIndex(photobundle));
			}
			if(photo != null){
				createImageChooserDialog(photobundle);
			} else {
				// create dialog for take image or pick image
				showImagePickerDialog();
			}
			break;

		}
	}

	/**
	 * Marks the damages section done, which the report hub reads to switch its buttons. It then
	 * replaces this screen with the persons screen, sliding in from the right.
	 */
	private void onNextButtonClick() {
		mPrefs.edit().putBoolean("accident_damages_key", true).apply();
		new BackupManager(this).dataChanged();
		Intent intent = new Intent(this, AccidentPersonsActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Fires for any write to damage_photos while registered between onResume and onPause,
		// including the apply in changePreferences, and rebuilds all thumbnails from storage.
		if(key.equalsIgnoreCase("damage_photos")){
			initPhotos();
			loadPhotos();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mPrefs.registerOnSharedPreferenceChangeListener(this);

		ViewGroup view;
		ImageView imageView;
		for (int id : mImageViewIds) {
			view = (ViewGroup) findViewById(id);
			imageView = (ImageView) view.getChildAt(0);
			// Resets every container to the placeholder first, so a position whose photos are gone
			// does not keep an old thumbnail; loadPhotos then fills in the ones that have photos.
			imageView.setImageResource(R.drawable.ic_btn_photo);
			imageView.setBackground(null);
			view.setOnClickListener(this);
		}
		initPhotos();
		loadPhotos();
	}

	@Override
	public void onPause() {
		super.onPause();

		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Leaving with back also marks the section done, as the save button does, but without the
		// backup notification or moving on to the next screen.
		mPrefs.edit().putBoolean("accident_damages_key", true).apply();
	}
	 
	/**
	 * Decodes one thumbnail off the main thread, passing thumb as a file path to BitmapFactory. A
	 * failed decode returns null and leaves the placeholder; otherwise the background shows either
	 * a single photo or a stack of several.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		private final ImageView mView;
		private final String mThumb;
		private final boolean mMore;

		public MyAsyncTask(ImageView view, String thumb, boolean more) {
			mView = view;
			mThumb = thumb;
			mMore = more;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return BitmapFactory.decodeFile(mThumb);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				mView.setImageBitmap(result);
				mView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (mMore) {
					mView.setBackgroundResource(R.drawable.image_bg_multi);
				} else {
					mView.setBackgroundResource(R.drawable.image_bg);
				}
			}
		}

	}

	private void createImageChooserDialog(JSONArray photobundle) {
		// Passes the position's whole array as a JSON string, together with the position key, to
		// the grid screen.
		String photosJson = photobundle.toString();
		Intent intent = new Intent(AccidentDamagesActivity.this, AccidentGridImageActivity.class);
		intent.putExtra("extra_key_grid_images", photosJson);
		intent.putExtra("position", mLastClickedKey);
		AccidentDamagesActivity.this.startActivity(intent);
		AccidentDamagesActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void showImagePickerDialog() {
		new PictureChooserDialog(AccidentDamagesActivity.this, 0).show();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		bundle.putString(KEY_LAST_CLICKED, mLastClickedKey);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request or result code, goes to the handler. The handler
		// saves images under the accident photo directory, sized by the loader dimensions, and
		// reports back through onFinished.
		ImageResponseHandler handler = new ImageResponseHandler(this, AccidentGridImageActivity.PATH_ACCIDENT_PHOTO, getResources().getDimensionPixelSize(R.dimen.image_loader_width), getResources().getDimensionPixelSize(R.dimen.image_loader_height), true, -1);
		handler.setOnResponseListener(this);
		handler.execute(new Intent[] { data });
	}

	@Override
	public void onFinished(Bitmap thumnail, Uri large, Uri small, int requestCode) {
		// Only a result with both a full-size and a thumbnail URI is stored; otherwise the tap
		// leaves no record.
		if (large != null && small != null) {
			addBitmap(small, large);
		}
	}
	private void addBitmap(Uri small, Uri large) {
		JSONObject photo = new JSONObject();
		JSONObjectHelper.put(photo, "thumbUri", small.toString());
		if (large != null) {
			JSONObjectHelper.put(photo, "uri", large.toString());
		}

		// Appends to the tapped position's array, so photos keep their order of arrival. The array
		// is put back in case it had to be created here.
		JSONArray photobundle = mPhotos.optJSONArray(mLastClickedKey);
		if(photobundle == null){
			photobundle = new JSONArray();	
		}
		photobundle.put(photo);
		JSONObjectHelper.put(mPhotos, mLastClickedKey, photobundle);
		changePreferences();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showImagePickerDialog();
	}

	private void changePreferences() {
		// Re-reads the stored array and replaces only index 0 with mPhotos, keeping any other
		// elements. apply writes to disk asynchronously but still notifies the change listener,
		// which reloads the thumbnails.
		String photosString = mPrefs.getString("damage_photos", "[]");
		JSONArray cars = JSONArrayHelper.create(photosString);
		JSONArrayHelper.putJSONObject(cars, 0, mPhotos);
		mPrefs.edit().putString("damage_photos", cars.toString()).apply();
		new BackupManager(this).dataChanged();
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
