/*
 * Lists every activity that can handle any of the intents given to addIntent, each row showing the
 * app's label and icon. Tapping a row starts that activity for a result. Intents must be added
 * before the dialog is first shown, because onCreate resolves them into the data list, which the
 * adapter and the click handler both index by position. The result goes to the fragment when one
 * was given; otherwise it goes to the context, but only if that context is an Activity.
 */
package de.daldazo.servicenative;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.servicenative.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class ChooserDialog extends AlertDialog implements AdapterView.OnItemClickListener {

	// ============================================================================================================
	// INNER CLASS
	// ============================================================================================================

	private class ResolveInfoWrapper {

		/**
		 * Pairs a resolved activity with the intent that matched it, so a click can target that
		 * exact activity.
		 */
		private final ResolveInfo resolveInfo;
		private final Intent intent;

		public ResolveInfoWrapper(ResolveInfo r, Intent i) {
			this.resolveInfo = r;
			this.intent = i;
		}
	}

	// ============================================================================================================
	// FIELDS
	// ============================================================================================================

	private final List<Intent> intents = new LinkedList<Intent>();
	/**
	 * One entry per pair of intent and matching activity, so an app that handles two added intents
	 * appears twice. List position equals adapter position.
	 */
	private final List<ResolveInfoWrapper> data = new LinkedList<ResolveInfoWrapper>();
	private final PackageManager pm;
	private final BaseAdapter adapter;
	private final Context mContext; 
	/**
	 * When set, this fragment receives the result instead of the activity.
	 */
	private Fragment mFragment;
	
	/**
	 * Request code passed to startActivityForResult, so the receiver can tell this result apart.
	 */
	protected int mRequestCode;

	public ChooserDialog(Context c, int requestCode) {
		// Without a fragment, a result is only requested if c is an Activity.
		this(c, null, requestCode);
	}
	
	public ChooserDialog(Context c, Fragment f, int requestCode) {
		
		super(c);
		
		mContext = c;
		mRequestCode = requestCode;
		mFragment = f;
		
		this.pm = getContext().getPackageManager();
		this.adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is a single TextView with the icon as its left compound drawable; a
				// recycled view is reused.
				if (convertView == null)
					convertView = new TextView(getContext());
				ResolveInfoWrapper item = data.get(position);
				TextView convertViewAsTextView = (TextView) convertView;
				convertViewAsTextView.setText(item.resolveInfo
						.loadLabel(pm));
				Drawable icon = item.resolveInfo.loadIcon(pm);
				convertViewAsTextView.setCompoundDrawablesWithIntrinsicBounds(
						icon, null, null, null);
				convertViewAsTextView.setPadding(10, 2, 10, 2);
				convertViewAsTextView.setCompoundDrawablePadding(20);
				convertViewAsTextView.setGravity(Gravity.CENTER_VERTICAL);
				convertViewAsTextView.setTextSize(16);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}


			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public int getCount() {
				return data.size();
			}
		};
		// create the dialog view
		ListView listview = new ListView(Utils.getThemedContext(getContext()));
		listview.setAdapter(this.adapter);
		listview.setOnItemClickListener(this);
		setView(listview);
	}

	public void addIntent(Intent intent) {
		intents.add(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing first keeps entries from being duplicated if onCreate runs again.
		this.data.clear();
		for (Intent intent : intents) {
			List<ResolveInfo> resInfo = this.pm
					.queryIntentActivities(intent, 0);
			for (ResolveInfo ri : resInfo) {
				this.data.add(new ResolveInfoWrapper(ri, intent));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ResolveInfoWrapper item = data.get(position);
		Intent intent = item.intent;
		// This sets the class on the Intent object passed to addIntent, which every row built from
		// it shares; each click overwrites it.
		intent.setClassName(item.resolveInfo.activityInfo.packageName,
				item.resolveInfo.activityInfo.name);
		
		// If the intent cannot be resolved, nothing starts and the dialog stays open. With no
		// fragment and a non-Activity context, nothing starts but the dialog is still dismissed.
		if (Utils.isIntentResolvable(getContext(), intent)) {
			
			if (mFragment != null) {
				mFragment.startActivityForResult(intent, mRequestCode);
			} else if (mContext instanceof Activity) {
				((Activity) mContext).startActivityForResult(intent, mRequestCode);
			}
			
			dismiss();
		}
	}
}
