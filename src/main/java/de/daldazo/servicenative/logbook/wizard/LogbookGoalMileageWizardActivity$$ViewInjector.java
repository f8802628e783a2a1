/*
 * Binds the goal-mileage screen's views to its activity. inject looks up the wheel picker and the
 * purpose label by ID, casts them into the target's fields, and connects the save button to
 * onSaveClick; reset sets both stored fields back to null.
 */
package de.daldazo.servicenative.logbook.wizard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class LogbookGoalMileageWizardActivity$$ViewInjector<T extends LogbookGoalMileageWizardActivity>
  implements ButterKnife.Injector<T>
{

  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source)
  {
    View pickerView = finder.findRequiredView(source, R.id.logbook_wheel, "field 'mNumberPicker'");
    target.mNumberPicker = finder.castView(pickerView, R.id.logbook_wheel, "field 'mNumberPicker'");
    View purposeView = finder.findRequiredView(source, R.id.logbook_overlay_purpose_text, "field 'mPurposeText'");
    target.mPurposeText = finder.castView(purposeView, R.id.logbook_overlay_purpose_text, "field 'mPurposeText'");
    View saveView = finder.findRequiredView(source, R.id.logbook_detail_mileage_save_btn, "method 'onSaveClick'");
    // The save button is looked up only to attach this listener and is not kept in a field, which
    // is why reset clears just two fields; the debouncing listener filters out rapid repeat
    // clicks.
    saveView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void reset(T target)
  {
    target.mNumberPicker = null;
    target.mPurposeText = null;
  }
}
