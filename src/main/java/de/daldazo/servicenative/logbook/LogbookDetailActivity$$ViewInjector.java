/*
 * Binds the views of the logbook detail layout to the fields of LogbookDetailActivity and connects
 * four of them to its click handlers. inject looks up every view by id in the source, casts it to
 * the field's type and assigns it to the target. reset later clears the same sixteen fields.
 * inject must run after the layout is set, because every lookup is required to find its view.
 */
package de.daldazo.servicenative.logbook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

/**
 * The target's fields are assigned directly, so they must stay non-private and stay in this
 * package for this class to compile.
 */
public class LogbookDetailActivity$$ViewInjector<T extends de.daldazo.servicenative.logbook.LogbookDetailActivity>
		implements
			ButterKnife.Injector<T> {

	/**
	 * The description string passed with each id is used only to name the field or method in the
	 * failure message when findRequiredView finds no view or castView meets the wrong type.
	 */
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup, so each listener is attached before the next
		// lookup overwrites the local.
		View view;
		view = finder.findRequiredView(source, R.id.logbook_detail_start_date,
				"field 'mStartDateTextView'");
		target.mStartDateTextView = finder.castView(view,
				R.id.logbook_detail_start_date, "field 'mStartDateTextView'");
		view = finder.findRequiredView(source, R.id.logbook_detail_start_time,
				"field 'mStartTimeTextView'");
		target.mStartTimeTextView = finder.castView(view,
				R.id.logbook_detail_start_time, "field 'mStartTimeTextView'");
		view = finder.findRequiredView(source,
				R.id.logbook_detail_start_purpose,
				"field 'mStartPurposeTextView'");
		target.mStartPurposeTextView = finder.castView(view,
				R.id.logbook_detail_start_purpose,
				"field 'mStartPurposeTextView'");
		view = finder
				.findRequiredView(source, R.id.logbook_detail_start_address,
						"field 'mStartAddressTextView' and method 'onStartAddressLayoutClick'");
		target.mStartAddressTextView = finder.castView(view,
				R.id.logbook_detail_start_address,
				"field 'mStartAddressTextView'");
		// DebouncingOnClickListener drops a second click that arrives before the first has
		// finished dispatching, so a quick double tap opens the start address overlay only once.
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(android.view.View p0) {
				target.onStartAddressLayoutClick();
			}

		});
		view = finder.findRequiredView(source,
				R.id.logbook_detail_start_mileage,
				"field 'mStartMileageTextView' and method 'onStartMileageClick'");
		target.mStartMileageTextView = finder.castView(view,
				R.id.logbook_detail_start_mileage,
				"field 'mStartMileageTextView'");
		// This is the same debounced wiring, here forwarding to the start mileage handler.
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(android.view.View p0) {
				target.onStartMileageClick();
			}
		});
		view = finder.findRequiredView(source, R.id.logbook_detail_driven_km,
				"field 'mDrivenKmTextView'");
		target.mDrivenKmTextView = finder.castView(view,
				R.id.logbook_detail_driven_km, "field 'mDrivenKmTextView'");
		view = finder.findRequiredView(source,
				R.id.logbook_detail_current_refuel,
				"field 'mRefuelTextView'");
		target.mRefuelTextView = finder.castView(view,
				R.id.logbook_detail_current_refuel,
				"field 'mRefuelTextView'");
		view = finder
				.findRequiredView(source, R.id.logbook_detail_goal_address,
						"field 'mGoalAddressTextView' and method 'onGoalAddressLayoutClick'");
		target.mGoalAddressTextView = finder.castView(view,
				R.id.logbook_detail_goal_address, "field 'mGoalAddressTextView'");
		// The goal address and goal mileage views are wired the same way, each forwarding to its
		// own handler on the target.
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(android.view.View p0) {
				target.onGoalAddressLayoutClick();
			}
		});
		view = finder.findRequiredView(source,
				R.id.logbook_detail_goal_mileage,
				"field 'mGoalMileageTextView' and method 'onGoalMileageClick'");
		target.mGoalMileageTextView = finder.castView(view,
				R.id.logbook_detail_goal_mileage, "field 'mGoalMileageTextView'");
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(android.view.View p0) {
				target.onGoalMileageClick();
			}
		});
		// The static map and the layouts below are bound only so their content and look can be
		// changed; they get no click handler.
		view = finder.findRequiredView(source, R.id.logbook_detail_static_map,
				"field 'mStaticMap'");
		target.mStaticMap = finder.castView(view,
				R.id.logbook_detail_static_map, "field 'mStaticMap'");
		view = finder.findRequiredView(source,
				R.id.logbook_detail_refuel_container,
				"field 'mRefuelLayout'");
		target.mRefuelLayout = finder.castView(view,
				R.id.logbook_detail_refuel_container,
				"field 'mRefuelLayout'");
		view = finder.findRequiredView(source,
				R.id.logbook_detail_start_framelayout,
				"field 'mStartFrameLayout'");
		target.mStartFrameLayout = finder.castView(view,
				R.id.logbook_detail_start_framelayout,
				"field 'mStartFrameLayout'");
		view = finder.findRequiredView(source,
				R.id.logbook_detail_current_km_framelayout,
				"field 'mCurrentKmFrameLayout'");
		target.mCurrentKmFrameLayout = finder
				.castView(
						view,
						R.id.logbook_detail_current_km_framelayout,
						"field 'mCurrentKmFrameLayout'");
		view = finder.findRequiredView(source,
				R.id.logbook_detail_refuel_framelayout,
				"field 'mRefuelFrameLayout'");
		target.mRefuelFrameLayout = finder.castView(view,
				R.id.logbook_detail_refuel_framelayout,
				"field 'mRefuelFrameLayout'");
		view = finder.findRequiredView(source,
				R.id.logbook_detail_goal_framelayout,
				"field 'mGoalFrameLayout'");
		target.mGoalFrameLayout = finder.castView(view,
				R.id.logbook_detail_goal_framelayout,
				"field 'mGoalFrameLayout'");
		view = finder.findRequiredView(source,
				R.id.logbook_detail_start_circle,
				"field 'mLogbookDetailStartCircle'");
		target.mLogbookDetailStartCircle = finder.castView(view,
				R.id.logbook_detail_start_circle,
				"field 'mLogbookDetailStartCircle'");
	}

	/**
	 * Nulls every field that inject set, so the target stops holding the views once they are
	 * released; any read afterwards gives null.
	 */
	@Override
	public void reset(T target) {
		target.mStartDateTextView = null;
		target.mStartTimeTextView = null;
		target.mStartPurposeTextView = null;
		target.mStartAddressTextView = null;
		target.mStartMileageTextView = null;
		target.mDrivenKmTextView = null;
		target.mRefuelTextView = null;
		target.mGoalAddressTextView = null;
		target.mGoalMileageTextView = null;
		target.mStaticMap = null;
		target.mRefuelLayout = null;
		target.mStartFrameLayout = null;
		target.mCurrentKmFrameLayout = null;
		target.mRefuelFrameLayout = null;
		target.mGoalFrameLayout = null;
		target.mLogbookDetailStartCircle = null;
	}
}
