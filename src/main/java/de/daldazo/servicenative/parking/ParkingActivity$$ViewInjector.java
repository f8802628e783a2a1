/*
 * Binds ParkingActivity's view fields to the views in its layout and sends clicks on four of them
 * to its single OnClick method. ButterKnife.inject in the activity runs inject, which looks up
 * each id through the Finder and stores the cast view in the matching field. Buttons also get a
 * click listener. reset sets every bound field back to null.
 */
package de.daldazo.servicenative.parking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class ParkingActivity$$ViewInjector<T extends de.daldazo.servicenative.parking.ParkingActivity> implements ButterKnife.Injector<T> {
  /**
   * source is the object whose view hierarchy is searched. The quoted description strings are used
   * only in the Finder's error message when a view is missing or cannot be cast.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null, so a layout without this id stops
    // injection at this point.
    view = finder.findRequiredView(source, R.id.memorizeForgetButton, "field 'mBtnMemorizeForget' and method 'OnClick'");
    target.mBtnMemorizeForget = finder.castView(view, R.id.memorizeForgetButton, "field 'mBtnMemorizeForget'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled. The memorize, timer, route and edit buttons all forward to the same target.OnClick,
    // which tells them apart by view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.parkingTimerButton, "field 'mBtnTimer' and method 'OnClick'");
    target.mBtnTimer = finder.castView(view, R.id.parkingTimerButton, "field 'mBtnTimer'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
    // The timer text and the remaining views only receive fields; no click handling is attached to
    // them.
    view = finder.findRequiredView(source, R.id.parkindTimerText, "field 'mTimerText'");
    target.mTimerText = finder.castView(view, R.id.parkindTimerText, "field 'mTimerText'");
    view = finder.findRequiredView(source, R.id.routeButton, "field 'mBtnRoute' and method 'OnClick'");
    target.mBtnRoute = finder.castView(view, R.id.routeButton, "field 'mBtnRoute'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.editButton, "field 'photoEditButton' and method 'OnClick'");
    target.photoEditButton = finder.castView(view, R.id.editButton, "field 'photoEditButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.parking_photo, "field 'mPhotoView'");
    target.mPhotoView = finder.castView(view, R.id.parking_photo, "field 'mPhotoView'");
    view = finder.findRequiredView(source, R.id.notes, "field 'mNotesView'");
    target.mNotesView = finder.castView(view, R.id.notes, "field 'mNotesView'");
    view = finder.findRequiredView(source, R.id.parkingTimerLayout, "field 'mTimerLayout'");
    target.mTimerLayout = finder.castView(view, R.id.parkingTimerLayout, "field 'mTimerLayout'");
    view = finder.findRequiredView(source, R.id.parkingLayout, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, R.id.parkingLayout, "field 'mRelativeLayout'");
    view = finder.findRequiredView(source, R.id.photolayout, "field 'mPhotoLayout'");
    target.mPhotoLayout = finder.castView(view, R.id.photolayout, "field 'mPhotoLayout'");
    view = finder.findRequiredView(source, R.id.scrollparking, "field 'mSnapshotScrollView'");
    target.mSnapshotScrollView = finder.castView(view, R.id.scrollparking, "field 'mSnapshotScrollView'");
    view = finder.findRequiredView(source, R.id.myLocationView, "field 'mMapImage'");
    target.mMapImage = finder.castView(view, R.id.myLocationView, "field 'mMapImage'");
  }

  /**
   * Dropping the references lets the views be released; after reset, the target must not use these
   * fields until inject runs again.
   */
  @Override public void reset(T target) {
    target.mBtnMemorizeForget = null;
    target.mBtnTimer = null;
    target.mTimerText = null;
    target.mBtnRoute = null;
    target.photoEditButton = null;
    target.mPhotoView = null;
    target.mNotesView = null;
    target.mTimerLayout = null;
    target.mRelativeLayout = null;
    target.mPhotoLayout = null;
    target.mSnapshotScrollView = null;
    target.mMapImage = null;
  }
}
