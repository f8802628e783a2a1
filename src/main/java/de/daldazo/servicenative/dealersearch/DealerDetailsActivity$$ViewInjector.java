/*
 * Binds a DealerDetailsActivity's views to its fields and routes their clicks. inject looks up
 * each required view in source by resource id through the Finder, casts it to the field's type and
 * stores it on the target. For the ten tappable views it also installs a DebouncingOnClickListener
 * that forwards every click to target.OnClick, which tells the views apart by id. reset sets the
 * same fourteen fields back to null, so the fields are usable only between inject and reset.
 */
package de.daldazo.servicenative.dealersearch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class DealerDetailsActivity$$ViewInjector<T extends de.daldazo.servicenative.dealersearch.DealerDetailsActivity> implements ButterKnife.Injector<T> {

  /**
   * Each description string is used only to name the missing field or method if a required id is
   * not in the layout. The order of lookups does not matter, because each view is found
   * independently.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.name, "field 'txtName'");
    target.txtName = (TextView) finder.castView(view, R.id.name, "field 'txtName'");
    view = (View) finder.findRequiredView(source, R.id.address, "field 'txtAddress'");
    target.txtAddress = (TextView) finder.castView(view, R.id.address, "field 'txtAddress'");
    // The phone view is both stored in a field and made clickable, so it is looked up once and
    // reused for the listener below.
    view = (View) finder.findRequiredView(source, R.id.phone, "field 'btnPhoneValue' and method 'OnClick'");
    target.btnPhoneValue = (TextView) finder.castView(view, R.id.phone, "field 'btnPhoneValue'");
    // The debouncing listener keeps rapid repeated taps from running OnClick several times; all
    // ten listeners delegate to the same OnClick method.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.email, "field 'btnEmailValue' and method 'OnClick'");
    target.btnEmailValue = (TextView) finder.castView(view, R.id.email, "field 'btnEmailValue'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.favorite, "field 'btnFavorite' and method 'OnClick'");
    target.btnFavorite = (TextView) finder.castView(view, R.id.favorite, "field 'btnFavorite'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.opening_hours_content, "field 'txtOpeningHours'");
    target.txtOpeningHours = (TextView) finder.castView(view, R.id.opening_hours_content, "field 'txtOpeningHours'");
    // The opening-hours frame is declared as a plain View, so it is assigned without castView.
    view = (View) finder.findRequiredView(source, R.id.partner_details_opening_hours, "field 'txtOpeningHoursFrame'");
    target.txtOpeningHoursFrame = view;
    view = (View) finder.findRequiredView(source, R.id.web, "field 'btnWebSite' and method 'OnClick'");
    target.btnWebSite = (TextView) finder.castView(view, R.id.web, "field 'btnWebSite'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.offers, "field 'btnOffers' and method 'OnClick'");
    target.btnOffers = (TextView) finder.castView(view, R.id.offers, "field 'btnOffers'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    // The map is the only clickable view here that is an ImageView rather than a TextView.
    view = (View) finder.findRequiredView(source, R.id.mapImage, "field 'imgMap' and method 'OnClick'");
    target.imgMap = (ImageView) finder.castView(view, R.id.mapImage, "field 'imgMap'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.share, "field 'btnShare' and method 'OnClick'");
    target.btnShare = (TextView) finder.castView(view, R.id.share, "field 'btnShare'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.add_contact, "field 'btnAddContact' and method 'OnClick'");
    target.btnAddContact = (TextView) finder.castView(view, R.id.add_contact, "field 'btnAddContact'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.route, "field 'btnRoute' and method 'OnClick'");
    target.btnRoute = (TextView) finder.castView(view, R.id.route, "field 'btnRoute'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.contact_form, "field 'btnContact' and method 'OnClick'");
    target.btnContact = (TextView) finder.castView(view, R.id.contact_form, "field 'btnContact'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
  }

  /**
   * Clears every field that inject set, so the target no longer holds the views after release.
   */
  @Override public void reset(T target) {
    target.txtName = null;
    target.txtAddress = null;
    target.btnPhoneValue = null;
    target.btnEmailValue = null;
    target.btnFavorite = null;
    target.txtOpeningHours = null;
    target.txtOpeningHoursFrame = null;
    target.btnWebSite = null;
    target.btnOffers = null;
    target.imgMap = null;
    target.btnShare = null;
    target.btnAddContact = null;
    target.btnRoute = null;
    target.btnContact = null;
  }
}
