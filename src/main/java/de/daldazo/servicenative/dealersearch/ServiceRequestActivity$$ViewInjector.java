/*
 * Connects the service request layout to ServiceRequestActivity. inject finds each required view
 * by id in source and casts it into the matching field of target. It gives the four booking date
 * and time views and the send button a DebouncingOnClickListener that passes the tapped view to
 * target.onClick or target.onSendEmailClick. reset clears every field that inject set. inject must
 * run once the layout is in place and before the activity reads any of these fields.
 */
package de.daldazo.servicenative.dealersearch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class ServiceRequestActivity$$ViewInjector<T extends ServiceRequestActivity> implements ButterKnife.Injector<T> {
  /**
   * The description strings go to the finder with each lookup, so a failure can name the field or
   * method that the missing or wrongly typed view was meant for. The local view variable is reused
   * for each id in turn.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vin, "field 'vin'");
    target.vin = finder.castView(view, R.id.vin, "field 'vin'");
    view = finder.findRequiredView(source, R.id.currentMileage, "field 'currentMileage'");
    target.currentMileage = finder.castView(view, R.id.currentMileage, "field 'currentMileage'");
    view = finder.findRequiredView(source, R.id.serviceRequestType, "field 'serviceRequestType'");
    target.serviceRequestType = finder.castView(view, R.id.serviceRequestType, "field 'serviceRequestType'");
    view = finder.findRequiredView(source, R.id.preferredBookingDate, "field 'preferredBookingDate' and method 'onClick'");
    target.preferredBookingDate = finder.castView(view, R.id.preferredBookingDate, "field 'preferredBookingDate'");
    // Debouncing drops a second tap that arrives before the first is handled, so a quick double
    // tap opens only one picker. onClick then chooses the picker from the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // The id spelled prefferedBookingTime must match the layout and the case in onClick, while the
    // field it fills is named preferredBookingTime.
    view = finder.findRequiredView(source, R.id.prefferedBookingTime, "field 'preferredBookingTime' and method 'onClick'");
    target.preferredBookingTime = finder.castView(view, R.id.prefferedBookingTime, "field 'preferredBookingTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.altBookingDate, "field 'altBookingDate' and method 'onClick'");
    target.altBookingDate = finder.castView(view, R.id.altBookingDate, "field 'altBookingDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.altBookingTime, "field 'altBookingTime' and method 'onClick'");
    target.altBookingTime = finder.castView(view, R.id.altBookingTime, "field 'altBookingTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.serviceDescription, "field 'serviceDescription'");
    target.serviceDescription = finder.castView(view, R.id.serviceDescription, "field 'serviceDescription'");
    view = finder.findRequiredView(source, R.id.sendEmailBtn, "field 'sendButton' and method 'onSendEmailClick'");
    target.sendButton = finder.castView(view, R.id.sendEmailBtn, "field 'sendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSendEmailClick(p0);
      }
    });
  }

  /**
   * Sets each view field back to null so target keeps no references to the views. The click
   * listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.vin = null;
    target.currentMileage = null;
    target.serviceRequestType = null;
    target.preferredBookingDate = null;
    target.preferredBookingTime = null;
    target.altBookingDate = null;
    target.altBookingTime = null;
    target.serviceDescription = null;
    target.sendButton = null;
  }
}
