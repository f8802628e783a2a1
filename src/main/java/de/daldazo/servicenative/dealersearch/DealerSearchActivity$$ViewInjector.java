/*
 * Stores DealerSearchActivity's loading view and its MapListView content in their fields during
 * inject, and clears both in reset.
 */
package de.daldazo.servicenative.dealersearch;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.MapListView;

public class DealerSearchActivity$$ViewInjector<T extends de.daldazo.servicenative.dealersearch.DealerSearchActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.dealerLoading, "field 'mLoading'");
    // The loading view is kept as a plain View, so it needs no cast.
    target.mLoading = view;
    view = (View) finder.findRequiredView(source, R.id.dealerContent, "field 'mContent'");
    target.mContent = (MapListView) finder.castView(view, R.id.dealerContent, "field 'mContent'");
  }

  @Override public void reset(T target) {
    target.mLoading = null;
    target.mContent = null;
  }
}
