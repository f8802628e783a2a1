/*
 * Binds an OffersFragment's model input, label, headline and info views to their fields by
 * resource id when ButterKnife.inject runs. findRequiredView fails with a message naming the field
 * if the layout lacks one of the ids, and castView casts each view to the field's type. reset
 * clears all four fields to null.
 */
package de.daldazo.servicenative.wizard;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.daldazo.servicenative.CarModelAutoCompleteTextView;
import de.daldazo.servicenative.R;

public class OffersFragment$$ViewInjector<T extends OffersFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.model, "field 'mModel'");
    target.mModel = finder.castView(view, R.id.model, "field 'mModel'");
    view = finder.findRequiredView(source, R.id.label_model, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.label_model, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.headline, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.headline, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.info, "field 'mInfo'");
    target.mInfo = finder.castView(view, R.id.info, "field 'mInfo'");
  }

  @Override public void reset(T target) {
    target.mModel = null;
    target.mLabel = null;
    target.mHeader = null;
    target.mInfo = null;
  }
}
