/*
 * Binds the refuel screen's views into LogbookRefuelActivity fields and wires their click
 * handlers, then clears those fields again in reset. inject needs the activity's layout to be set
 * first, because every lookup is required and fails when an id is missing. reset drops the view
 * references held by the activity.
 */
package de.daldazo.servicenative.logbook;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class LogbookRefuelActivity$$ViewInjector<T extends de.daldazo.servicenative.logbook.LogbookRefuelActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up once, cast to its field's type and, where a handler is declared, given
   * a debouncing listener that calls the activity method. The description strings name the field
   * and method, so a failed lookup or cast reports which binding broke.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logbook_refuel_date_edit, "field 'mRefuleDateEditText' and method 'onDateClick'");
    target.mRefuleDateEditText = finder.castView(view, R.id.logbook_refuel_date_edit, "field 'mRefuleDateEditText'");
    // The listener goes on the same view just stored in the field, so a tap on the date field
    // opens the date picker through onDateClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onDateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.logbook_refuel_mileage_edit, "field 'mRefuelMileageEditText'");
    target.mRefuelMileageEditText = finder.castView(view, R.id.logbook_refuel_mileage_edit, "field 'mRefuelMileageEditText'");
    view = finder.findRequiredView(source, R.id.logbook_refuel_liter_edit, "field 'mRefuelLiterEditText'");
    target.mRefuelLiterEditText = finder.castView(view, R.id.logbook_refuel_liter_edit, "field 'mRefuelLiterEditText'");
    view = finder.findRequiredView(source, R.id.logbook_refuel_price_liter_edit, "field 'mRefuelPricLiterEditText'");
    target.mRefuelPricLiterEditText = finder.castView(view, R.id.logbook_refuel_price_liter_edit, "field 'mRefuelPricLiterEditText'");
    view = finder.findRequiredView(source, R.id.logbook_refuel_total_price_edit, "field 'mRefuelTotalPriceEditText'");
    target.mRefuelTotalPriceEditText = finder.castView(view, R.id.logbook_refuel_total_price_edit, "field 'mRefuelTotalPriceEditText'");
    // The photo icon, its background layout and the captured image all route to onPhotoClick, so a
    // tap anywhere on the photo area starts the camera, whichever of them is visible.
    view = finder.findRequiredView(source, R.id.logbook_photo, "field 'mImageView' and method 'onPhotoClick'");
    target.mImageView = finder.castView(view, R.id.logbook_photo, "field 'mImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.refuel_image_background, "field 'mRefuelImageBackgroundLayout' and method 'onPhotoClick'");
    target.mRefuelImageBackgroundLayout = finder.castView(view, R.id.refuel_image_background, "field 'mRefuelImageBackgroundLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.refuel_image, "field 'mRefuelImage' and method 'onPhotoClick'");
    target.mRefuelImage = finder.castView(view, R.id.refuel_image, "field 'mRefuelImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPhotoClick();
      }
    });
  }

  /**
   * Nulls each of the eight fields bound in inject; the click listeners set on the views are not
   * removed here.
   */
  @Override public void reset(T target) {
    target.mRefuleDateEditText = null;
    target.mRefuelMileageEditText = null;
    target.mRefuelLiterEditText = null;
    target.mRefuelPricLiterEditText = null;
    target.mRefuelTotalPriceEditText = null;
    target.mImageView = null;
    target.mRefuelImageBackgroundLayout = null;
    target.mRefuelImage = null;
  }
}
