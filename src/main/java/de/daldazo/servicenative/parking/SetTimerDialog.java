/*
 * Lets the user pick a parking duration and an optional reminder lead time on two swipeable pages,
 * then schedules the timer. onCreate builds the reminder labels and a two-page adapter. The
 * adapter creates each page lazily and assigns its wheel fields at that point. onCreateDialog
 * connects the pager to two tab labels. The positive button's onClick reads all three wheels, so
 * both pages must have been instantiated by then. It posts the end alarm, an optional reminder
 * alarm and the running notification, and stores the absolute end time in shared preferences.
 */
package de.daldazo.servicenative.parking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.Utils;

import java.util.ArrayList;

import net.cynelin.widgets.wheel.WheelView;
import net.cynelin.widgets.wheel.adapters.ArrayWheelAdapter;
import net.cynelin.widgets.wheel.adapters.NumericWheelAdapter;

public class SetTimerDialog extends DialogFragment implements
		DialogInterface.OnClickListener, ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private PagerAdapter mAdapter;
	private LayoutInflater mInflater;
	private View mDurationLabel;
	private View mNotificationLabel;
	private ViewPager mPager;

	private WheelView mWheelHours;
	private WheelView mWheelMinutes;
	private WheelView mWheelNotification;

	/**
	 * Minutes in 5-minute steps. onClick parses the selected string back to a number, e.g. index 3
	 * gives "15", which is 15 minutes.
	 */
	private static final String[] MINUTE_ITEMS = new String[] { "00", "05",
			"10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };
	/**
	 * Reminder lead times in minutes. Index 0 means no reminder, and onClick treats any index
	 * above 0 as a request for one.
	 */
	private static final int[] NOTIFICATION_ITEMS = new int[] { 0, 5, 10, 15 };
	/**
	 * Labels built in the same order as NOTIFICATION_ITEMS, so a wheel index maps straight back to
	 * a lead time.
	 */
	private String[] mNotificationStrings;

	private SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE,
				Context.MODE_PRIVATE);

		// Inflates through the themed context so the pages match the dialog built with the same
		// context.
		mInflater = LayoutInflater.from(Utils.getThemedContext(getActivity()));
		ArrayList<String> arrList = new ArrayList<String>();

		for (int entry : NOTIFICATION_ITEMS) {
			// A lead time of 0 gets the "none" label; the others are formatted with their minute
			// count.
			if (entry == 0) {
				arrList.add(getString(R.string.parking_timer_reminder_spinner_entry_none));
			} else {
				arrList.add(getString(
						R.string.parking_timer_reminder_spinner_entry_s, entry));
			}
		}
		mNotificationStrings = arrList.toArray(new String[arrList.size()]);

		// Two fixed pages. instantiateItem returns the page view itself as its key, which is why
		// isViewFromObject compares by identity.
		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return view == obj;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final View v;
				if (position == 0) {
					v = createDurationView();
				} else {
					v = createNotificationView();
				}
				// The page must be attached to the container here, because the pager only receives
				// the returned key.
				container.addView(v);
				return v;
			}
		};
	}

	private View createDurationView() {
		final View durationView = mInflater.inflate(
				R.layout.parking_timer_dialog_duration, null);

		mWheelHours = (WheelView) durationView.findViewById(R.id.hour);
		// The range starts at 0, so the selected index equals the number of hours (0 to 23).
		NumericWheelAdapter hoursAdapter = new NumericWheelAdapter(
				getActivity(), 0, 23);
		mWheelHours.setViewAdapter(hoursAdapter);

		mWheelMinutes = (WheelView) durationView.findViewById(R.id.mins);
		ArrayWheelAdapter<String> minutesAdapter = new ArrayWheelAdapter<String>(
				getActivity(), MINUTE_ITEMS);
		mWheelMinutes.setViewAdapter(minutesAdapter);

		return durationView;
	}

	private View createNotificationView() {
		final View notificationView = mInflater.inflate(
				R.layout.parking_timer_dialog_notification, null);

		mWheelNotification = (WheelView) notificationView
				.findViewById(R.id.notification);

		ArrayWheelAdapter<String> notificationAdapter = new ArrayWheelAdapter<String>(
				getActivity(), mNotificationStrings);
		notificationAdapter.setItemGravity(Gravity.LEFT);
		notificationAdapter.setTextSize(20);
		notificationAdapter.setTextStyle(Typeface.NORMAL);
		mWheelNotification.setViewAdapter(notificationAdapter);

		return notificationView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View innerView = mInflater.inflate(R.layout.parking_timer_dialog,
				null);

		mPager = (ViewPager) innerView.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Page changes call onPageSelected, which moves the tab highlight.
		mPager.setOnPageChangeListener(this);
		mDurationLabel = innerView.findViewById(R.id.tab_duration);
		mNotificationLabel = innerView.findViewById(R.id.tab_notification);
		mDurationLabel.setOnClickListener(this);
		mNotificationLabel.setOnClickListener(this);
		// The pager opens on the duration page, so its tab starts out highlighted.
		mDurationLabel.setSelected(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				Utils.getThemedContext(getActivity()));
		builder.setView(innerView)
				.setTitle(R.string.parking_timer_set_timer)
				.setPositiveButton(R.string.parking_timer_button_start, this)
				.setNegativeButton(R.string.common_cancel, null);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Read once, so the end alarm, the reminder and the stored value all share the same base
		// time.
		final long currentTime = System.currentTimeMillis();
		long durationInMillis = 0;

		// The long interval widens the product. Example: hour index 1 plus minute index 6 ("30")
		// gives 3,600,000 + 1,800,000 = 5,400,000 ms.
		durationInMillis += (mWheelHours.getCurrentItem() * TimerManager.INTERVAL_HOUR);
		int minutes = Integer.parseInt(MINUTE_ITEMS[mWheelMinutes
				.getCurrentItem()]);
		durationInMillis += (minutes * TimerManager.INTERVAL_MINUTE);

		// do we need a reminder alarm before the timer ends?
		if (mWheelNotification.getCurrentItem() > 0) {
			// when does the reminder go off?
			int beforeFinishMinutes = NOTIFICATION_ITEMS[mWheelNotification
					.getCurrentItem()];
			long onOffset = beforeFinishMinutes * TimerManager.INTERVAL_MINUTE;
			// Example: a 15-minute reminder on a 60-minute timer fires at start + 45 minutes.
			long executionTime = (currentTime + durationInMillis) - onOffset;

			// a reminder at or before the start would go off at once
			if (onOffset < durationInMillis) {
				// With a zero duration the offset is never smaller, so no reminder is posted.
				// Otherwise the three-argument overload sends the finishing action, carrying the
				// lead minutes.
				TimerManager.postAlarm(getActivity(), executionTime,
						beforeFinishMinutes);
			}
		}

		// The end alarm is posted whatever the reminder choice, even for a zero duration, which
		// fires at once.
		TimerManager.postAlarm(getActivity(), currentTime + durationInMillis);
		TimerManager.postRunningNotification(getActivity());
		// Persists the end time as wall-clock milliseconds; apply writes asynchronously.
		mPrefs.edit()
				.putLong(TimerManager.SP_KEY_PARKING_TIMER_MILLIS,
						(currentTime + durationInMillis)).apply();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			mDurationLabel.setSelected(true);
			mNotificationLabel.setSelected(false);
		} else {
			mDurationLabel.setSelected(false);
			mNotificationLabel.setSelected(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		// An animated page switch also triggers onPageSelected, so the tab highlight follows.
		switch (v.getId()) {
		case R.id.tab_duration:
			mPager.setCurrentItem(0, true);
			break;
		case R.id.tab_notification:
			mPager.setCurrentItem(1, true);
			break;
		}
	}
}
