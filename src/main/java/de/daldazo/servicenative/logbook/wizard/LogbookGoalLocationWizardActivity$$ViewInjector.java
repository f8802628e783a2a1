/*
 * Binds the goal location screen: inject looks up the address field, the heading text and the save
 * button by id in source, stores them on the target, and sends debounced save-button clicks to
 * onSaveClick. reset nulls the three fields again, leaving the listener on the button.
 */
package de.daldazo.servicenative.logbook.wizard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class LogbookGoalLocationWizardActivity$$ViewInjector<T extends LogbookGoalLocationWizardActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logbook_detail_address_edit, "field 'mAddressEditText'");
    target.mAddressEditText = finder.castView(view, R.id.logbook_detail_address_edit, "field 'mAddressEditText'");
    view = finder.findRequiredView(source, R.id.logbook_overlay_purpose_text, "field 'mPurposeText'");
    target.mPurposeText = finder.castView(view, R.id.logbook_overlay_purpose_text, "field 'mPurposeText'");
    // The description names both the field and the method, so a failure for this id reports both.
    view = finder.findRequiredView(source, R.id.logbook_wizard_save_address_btn, "field 'mSaveButton' and method 'onSaveClick'");
    target.mSaveButton = finder.castView(view, R.id.logbook_wizard_save_address_btn, "field 'mSaveButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSaveClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.mAddressEditText = null;
    target.mPurposeText = null;
    target.mSaveButton = null;
  }
}
