/*
 * Binds the six views of an AssistanceFragment to its fields by resource id when
 * ButterKnife.inject is called with the fragment and its root view. Each lookup goes through
 * findRequiredView, so a layout that lacks one of these ids fails with a message naming the field,
 * and castView casts the view to the field's type. reset sets every bound field back to null.
 */
package de.daldazo.servicenative.wizard;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

import net.cynelin.widgets.text.ClickableTextView;

public class AssistanceFragment$$ViewInjector<T extends AssistanceFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string argument only names the field for the error message.
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.vin, "field 'mVin'");
    target.mVin = finder.castView(view, R.id.vin, "field 'mVin'");
    view = finder.findRequiredView(source, R.id.label, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.label, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.headline, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.headline, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.info, "field 'mInfo'");
    target.mInfo = finder.castView(view, R.id.info, "field 'mInfo'");
  }

  @Override public void reset(T target) {
    target.mName = null;
    target.mPhone = null;
    target.mVin = null;
    target.mLabel = null;
    target.mHeader = null;
    target.mInfo = null;
  }
}
