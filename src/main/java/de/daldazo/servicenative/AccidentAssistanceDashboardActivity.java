/*
 * Shows the accident-assistance dashboard with five buttons, all routed through one click handler
 * to a screen or an action. Resource flags and the partner filter list decide in onCreate which
 * buttons stay visible. The emergency button opens a dialog whose buttons report back to this same
 * activity as DialogInterface listener, which turns the pressed button into a dial intent for one
 * of two configured numbers. onStart and onStop bracket an analytics event.
 */
package de.daldazo.servicenative;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.daldazo.servicenative.accidentreport.AccidentAssistanceReportActivity;
import de.daldazo.servicenative.assistance.BreakdownAssistanceActivity;
import de.daldazo.servicenative.content.DocumentsHelper;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.documents.DocumentsBrowserActivity;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.Utils;

public class AccidentAssistanceDashboardActivity extends BaseActivity implements View.OnClickListener,
		DialogInterface.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_assistance_dashboard);

		mActionBar.setTitle(R.string.accident_title);

		final Button firstMeasuresButton = (Button) findViewById(R.id.firstMeasuresButton);
		firstMeasuresButton.setOnClickListener(this);
		final Button emergencyButton = (Button) findViewById(R.id.emergencyButton);
		emergencyButton.setOnClickListener(this);
		final Button breakdownButton = (Button) findViewById(R.id.breakdownButton);
		breakdownButton.setOnClickListener(this);
		final Button reportButton = (Button) findViewById(R.id.reportButton);
		reportButton.setOnClickListener(this);
		final Button accidentExpertButton = (Button) findViewById(R.id.accidentExpertButton);
		accidentExpertButton.setOnClickListener(this);

		TypefaceUtils.setSemibold(firstMeasuresButton, emergencyButton, breakdownButton, reportButton,
				accidentExpertButton);

		final Resources res = getResources();

		// GONE also removes the button's layout space. The flag is a bool resource, so it can
		// differ between resource sets.
		if (!res.getBoolean(R.bool.assistance_show_first_aid)) {
			findViewById(R.id.firstMeasuresButton).setVisibility(View.GONE);
		}

		if (!res.getBoolean(R.bool.assistance_roadside_button)) {
			findViewById(R.id.breakdownButton).setVisibility(View.GONE);
		}

		// The expert button stays only when partner_filters references the accident-expert filter
		// item. The TypedArray is recycled once the check is done.
		TypedArray filters = res.obtainTypedArray(R.array.partner_filters);
		if (!containsTypedArray(filters, R.array.filters_accident_expert_item)) {
			findViewById(R.id.accidentExpertButton).setVisibility(View.GONE);
		}
		filters.recycle();
	}

	/**
	 * Linear scan of the array's resource ids. Entries that are not resource references yield -1
	 * and so do not match a real id. An empty array returns false.
	 */
	private boolean containsTypedArray(final TypedArray array, final int id) {
		boolean found = false;
		for (int i = 0; i < array.length(); i++) {
			if (id == array.getResourceId(i, -1)) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	public void onClick(final View v) {
		// A view whose id matches no case falls through and nothing happens.
		switch (v.getId()) {
			case R.id.emergencyButton:
				onEmergencyButtonClick();
				break;
			case R.id.firstMeasuresButton:
				onFirstMeasuresButtonClick();
				break;
			case R.id.breakdownButton:
				onBreakdownButtonClick();
				break;
			case R.id.reportButton:
				onReportButtonClick();
				break;
			case R.id.accidentExpertButton:
				onAccidentExpertButtonClick();
				break;
		}
	}

	/**
	 * Opens the documents browser in first-measures mode. Category id -1L and brand "V" are passed
	 * as fixed values, and the layout extra selects a single-line row.
	 */
	private void onFirstMeasuresButtonClick() {
		final Intent intent = new Intent(this, DocumentsBrowserActivity.class);
		intent.putExtra(DocumentsBrowserActivity.KEY_CATEGORY_ID, -1L);
		intent.putExtra(DocumentsBrowserActivity.KEY_CATEGORY_TITLE, getString(R.string.first_measures_title));
		intent.putExtra(DocumentsBrowserActivity.KEY_TYPE, DocumentsHelper.TYPE_FIRST_MEASURES);
		intent.putExtra(DocumentsBrowserActivity.KEY_CATEGORY_BRAND, "V");
		intent.putExtra(DocumentsBrowserActivity.KEY_ITEM_LAYOUT, R.layout.single_line_list_item);
		startActivity(intent);
	}

	/**
	 * The positive button always dials number 1 under the police label. A neutral fire-brigade
	 * button is added only when the two configured numbers differ, so a region with one shared
	 * number shows a single dial button. Cancel has a null listener, so it only dismisses.
	 */
	private void onEmergencyButtonClick() {
		FlurryHelper.click(this, R.string.flurry_accident_emergency_call);

		final String dialDescriptionOne = getString(R.string.accident_dialog_emergency_button_police);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.accident_dialog_emergency_message);
		builder.setNegativeButton(R.string.common_cancel, null);
		builder.setPositiveButton(dialDescriptionOne, this);

		if (!getString(R.string.assistance_emergency_number_1).equals(
				getString(R.string.assistance_emergency_number_2))) {
			final String dialDescriptionTwo = getString(R.string.accident_dialog_emergency_button_fire_brigade);
			builder.setNeutralButton(dialDescriptionTwo, this);
		}
		builder.show();
	}

	/**
	 * Only the positive and neutral buttons reach this method, because cancel has no listener.
	 * Positive dials number 1, and any other value, which here means neutral, dials number 2.
	 * ACTION_DIAL only fills in the dialer, and the user still has to place the call.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final Intent callIntent;
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ getString(R.string.assistance_emergency_number_1)));
				break;

			default:
				callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ getString(R.string.assistance_emergency_number_2)));
				break;
		}

		Utils.startActivityWithFallBack(this, callIntent, Intent.ACTION_VIEW);
	}

	private void onBreakdownButtonClick() {
		final Intent intent = new Intent(this, BreakdownAssistanceActivity.class);
		startActivity(intent);
	}

	private void onReportButtonClick() {
		final Intent intent = new Intent(this, AccidentAssistanceReportActivity.class);
		startActivity(intent);
	}

	/**
	 * Asks dealer search to show accident experts and zoom to the nearest one.
	 */
	private void onAccidentExpertButtonClick() {
		final Intent intent = new Intent(this, DealerSearchActivity.class);
		intent.putExtra(DealerSearchActivity.EXTRA_SHOW_ACCIDENT_EXPERTS, true);
		intent.putExtra(DealerSearchActivity.EXTRA_KEY_ZOOM_TO_NEAREST, true);
		startActivity(intent);
	}

	/**
	 * Runs once per start/stop cycle, so returning to the screen starts the event again, and
	 * onStop ends it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.logEvent(this, R.string.flurry_accident);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopEventLog(this, R.string.flurry_accident);
	}
}
