package de.daldazo.servicenative.accidentreport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.PictureChooserDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.ImageResponseHandler;
import de.daldazo.servicenative.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the photos of one damage zone; photos can be added, viewed and deleted.
 */
public class AccidentGridImageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ImageResponseHandler.OnResponseListener {

	public static final String PATH_ACCIDENT_PHOTO = Constants.PATH_BASE + "AccidentPhotos";

	private SharedPreferences mPrefs;
	private ImageAdapter mAdapter;
	private String mZone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_grid_image);

		mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
		mZone = getIntent().getStringExtra("position");
		mActionBar.setTitle(mZone);

		mAdapter = new ImageAdapter(this, JSONArrayHelper.create(getIntent().getStringExtra("extra_key_grid_images")));
		GridView grid = (GridView) findViewById(R.id.grid_view);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);

		Button addButton = (Button) findViewById(R.id.addButton);
		addButton.setOnClickListener(this);
		TypefaceUtils.setSemibold(addButton);
	}

	@Override
	public void onClick(View v) {
		new PictureChooserDialog(this, 0).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		String[] actions = new String[] { getString(R.string.common_action_sheet_picture_show),
				getString(R.string.common_action_sheet_picture_delete) };
		new AlertDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					showPhoto(position);
				} else {
					mAdapter.removeItem(position);
					save();
				}
			}
		}).show();
	}

	private void showPhoto(int position) {
		JSONObject photo = (JSONObject) mAdapter.getItem(position);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(photo.optString("uri")), "image/*");
		if (Utils.isIntentResolvable(this, intent)) {
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ImageResponseHandler handler = new ImageResponseHandler(this, PATH_ACCIDENT_PHOTO,
				getResources().getDimensionPixelSize(R.dimen.image_loader_width),
				getResources().getDimensionPixelSize(R.dimen.image_loader_height), true, -1);
		handler.setOnResponseListener(this);
		handler.execute(data);
	}

	@Override
	public void onFinished(Bitmap thumbnail, Uri large, Uri small, int requestCode) {
		if (large != null && small != null) {
			JSONObject photo = new JSONObject();
			JSONObjectHelper.put(photo, "thumbUri", small.toString());
			JSONObjectHelper.put(photo, "uri", large.toString());
			mAdapter.addItem(photo);
			save();
		}
	}

	// writes the zone's photos back into the damages of the report
	private void save() {
		JSONArray cars = JSONArrayHelper.create(mPrefs.getString("damage_photos", "[]"));
		JSONObject photos = cars.optJSONObject(0);
		if (photos == null) {
			photos = new JSONObject();
		}
		JSONObjectHelper.put(photos, mZone, mAdapter.getArray());
		JSONArrayHelper.putJSONObject(cars, 0, photos);
		mPrefs.edit().putString("damage_photos", cars.toString()).apply();
		if (mAdapter.getCount() == 0) {
			finish();
		}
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
