/*
 * Connects the user-data layout to ServiceRequestUserDataActivity. inject looks up each required
 * view by id in source and casts it into the field of the same name on target. It gives the next
 * button a DebouncingOnClickListener that calls target.onContinueClick. reset nulls every field
 * that inject set.
 */
package de.daldazo.servicenative.dealersearch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class ServiceRequestUserDataActivity$$ViewInjector<T extends ServiceRequestUserDataActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.firstName, "field 'firstName'");
    target.firstName = finder.castView(view, R.id.firstName, "field 'firstName'");
    view = finder.findRequiredView(source, R.id.lastName, "field 'lastName'");
    target.lastName = finder.castView(view, R.id.lastName, "field 'lastName'");
    // The three mobile ids fill mobileNr1 to mobileNr3, which the activity joins in that order
    // into one number.
    view = finder.findRequiredView(source, R.id.mobile1, "field 'mobileNr1'");
    target.mobileNr1 = finder.castView(view, R.id.mobile1, "field 'mobileNr1'");
    view = finder.findRequiredView(source, R.id.mobile2, "field 'mobileNr2'");
    target.mobileNr2 = finder.castView(view, R.id.mobile2, "field 'mobileNr2'");
    view = finder.findRequiredView(source, R.id.mobile3, "field 'mobileNr3'");
    target.mobileNr3 = finder.castView(view, R.id.mobile3, "field 'mobileNr3'");
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.city, "field 'city'");
    target.city = finder.castView(view, R.id.city, "field 'city'");
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextButton' and method 'onContinueClick'");
    target.nextButton = finder.castView(view, R.id.nextBtn, "field 'nextButton'");
    // Debouncing drops a second tap that arrives before the first is handled, so one tap starts
    // one next screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onContinueClick(p0);
      }
    });
  }

  /**
   * Clears the view references so target no longer holds the views.
   */
  @Override public void reset(T target) {
    target.title = null;
    target.firstName = null;
    target.lastName = null;
    target.mobileNr1 = null;
    target.mobileNr2 = null;
    target.mobileNr3 = null;
    target.email = null;
    target.city = null;
    target.nextButton = null;
  }
}
