/*
 * Binds the start-location screen's views to its activity. inject looks up the address text view
 * and the save button, stores both in the target's fields, and forwards clicks on the button to
 * onSaveClick; reset nulls those two fields.
 */
package de.daldazo.servicenative.logbook.wizard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class LogbookStartLocationWizardActivity$$ViewInjector<T extends LogbookStartLocationWizardActivity>
  implements ButterKnife.Injector<T>
{

  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source)
  {
    View addressView = finder.findRequiredView(source, R.id.logbook_detail_address_edit, "field 'mAddressEditText'");
    target.mAddressEditText = finder.castView(addressView, R.id.logbook_detail_address_edit, "field 'mAddressEditText'");
    // The save button is used for both a field and a click handler, so it is looked up once and
    // that same view is cast and given the debouncing listener.
    View saveView = finder.findRequiredView(source, R.id.logbook_wizard_save_address_btn, "field 'mSaveButton' and method 'onSaveClick'");
    target.mSaveButton = finder.castView(saveView, R.id.logbook_wizard_save_address_btn, "field 'mSaveButton'");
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
    target.mAddressEditText = null;
    target.mSaveButton = null;
  }
}
