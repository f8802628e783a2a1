package de.daldazo.servicenative.logbook.wizard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceTextView;

import net.cynelin.widgets.numberpicker.NumberPicker;

public class LogbookStartMileageWizardActivity$$ViewInjector<T extends LogbookStartMileageWizardActivity>
  implements ButterKnife.Injector<T>
{

  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source)
  {
    View pickerView = (View)finder.findRequiredView(source, R.id.logbook_wheel, "field 'mNumberPicker'");
    target.mNumberPicker = ((NumberPicker)finder.castView(pickerView, R.id.logbook_wheel, "field 'mNumberPicker'"));
    View saveView = (View)finder.findRequiredView(source, R.id.logbook_detail_mileage_save_btn, "field 'mSaveButton' and method 'onSaveClick'");
    target.mSaveButton = ((TypefaceTextView)finder.castView(saveView, R.id.logbook_detail_mileage_save_btn, "field 'mSaveButton'"));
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
    target.mSaveButton = null;
  }
}
