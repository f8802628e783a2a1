/*
 * Binds the date wizard screen's views and click handlers to a LogbookDateWizardActivity. inject
 * looks up each view by its resource id in source, casts it into the matching target field, and
 * attaches debounced click listeners that forward to onDateClick, onTimeClick and onSaveClick.
 * reset clears the same seven fields again. Every lookup is required, so inject can only run once
 * the target's layout contains all of these ids.
 */
package de.daldazo.servicenative.logbook.wizard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class LogbookDateWizardActivity$$ViewInjector<T extends LogbookDateWizardActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not found in source, and the description string names
    // the field (and the method, if any) in that failure message.
    view = finder.findRequiredView(source, R.id.logbook_overlay_seekbar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.logbook_overlay_seekbar, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.logbook_purpose_edit, "field 'mPurposeEditText'");
    target.mPurposeEditText = finder.castView(view, R.id.logbook_purpose_edit, "field 'mPurposeEditText'");
    view = finder.findRequiredView(source, R.id.logbook_date_edit, "field 'mDateEditText' and method 'onDateClick'");
    target.mDateEditText = finder.castView(view, R.id.logbook_date_edit, "field 'mDateEditText'");
    // The listener goes on the looked-up view and calls back through the final target captured
    // here; being a DebouncingOnClickListener, repeated taps in quick succession are not all
    // forwarded.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDateClick();
        }
      });
    view = finder.findRequiredView(source, R.id.logbook_time_edit, "field 'mTimeEditText' and method 'onTimeClick'");
    target.mTimeEditText = finder.castView(view, R.id.logbook_time_edit, "field 'mTimeEditText'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTimeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.logbook_overlay_private_text, "field 'privateText'");
    target.privateText = finder.castView(view, R.id.logbook_overlay_private_text, "field 'privateText'");
    view = finder.findRequiredView(source, R.id.logbook_overlay_business_text, "field 'businessText'");
    target.businessText = finder.castView(view, R.id.logbook_overlay_business_text, "field 'businessText'");
    view = finder.findRequiredView(source, R.id.logbook_wizard_save_date_btn, "field 'mSaveButton' and method 'onSaveClick'");
    target.mSaveButton = finder.castView(view, R.id.logbook_wizard_save_date_btn, "field 'mSaveButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSaveClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners attached in inject stay on the
   * views.
   */
  @Override public void reset(T target) {
    target.mSeekBar = null;
    target.mPurposeEditText = null;
    target.mDateEditText = null;
    target.mTimeEditText = null;
    target.privateText = null;
    target.businessText = null;
    target.mSaveButton = null;
  }
}
