/*
 * Binds the views of a MyCarEditActivity to its fields and connects their listeners through the
 * ButterKnife.Injector contract. inject finds each view by resource id with findRequiredView and
 * casts it with castView into the matching field. For some views it also attaches a listener that
 * calls back into the activity: focus changes go to target.onFocusChange with only the focus flag,
 * and clicks go to target.onClick with the clicked view. reset clears every field that inject
 * assigned. The description string passed with each lookup names the field and method, and
 * ButterKnife uses it in the error it raises when a required view is missing.
 */
package de.daldazo.servicenative.mycar;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

/**
 * T is bounded by MyCarEditActivity and this class sits in the same package, so it can assign the
 * activity's package-private fields and call its handlers directly.
 */
public class MyCarEditActivity$$ViewInjector<T extends MyCarEditActivity> implements ButterKnife.Injector<T> {
  /**
   * source is the object the finder searches for views. Lookups run in order, so if any required
   * id is absent, findRequiredView throws and the fields after it stay unassigned.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. This is harmless because each listener captures
    // target, not view.
    View view;
    // This is the first of six fields (plate, VIN, mileage, insurance, policy number, model) whose
    // focus listener drops the view p0 and passes only hasFocus. As a result, the activity cannot
    // tell which of them changed focus.
    view = finder.findRequiredView(source, R.id.licencePlate, "field 'mPlateText' and method 'onFocusChange'");
    target.mPlateText = finder.castView(view, R.id.licencePlate, "field 'mPlateText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.vin, "field 'mVinText' and method 'onFocusChange'");
    target.mVinText = finder.castView(view, R.id.vin, "field 'mVinText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.regdate, "field 'mRegDateText' and method 'onClick'");
    target.mRegDateText = finder.castView(view, R.id.regdate, "field 'mRegDateText'");
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeat clicks. doClick passes the
    // view itself, so the single onClick handler can branch on which of the five clickable views
    // was tapped.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The next-AU date field shares the same click handler as the registration date.
    view = finder.findRequiredView(source, R.id.nextAU, "field 'mInspectionText' and method 'onClick'");
    target.mInspectionText = finder.castView(view, R.id.nextAU, "field 'mInspectionText'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mileage, "field 'mMileageText' and method 'onFocusChange'");
    target.mMileageText = finder.castView(view, R.id.mileage, "field 'mMileageText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    // The label is bound as a field only and gets no listener.
    view = finder.findRequiredView(source, R.id.favLabel, "field 'mAddText'");
    target.mAddText = finder.castView(view, R.id.favLabel, "field 'mAddText'");
    // The commercial-use view is routed to onClick rather than to the focus handler.
    view = finder.findRequiredView(source, R.id.commercial, "field 'mTypeOfUseText' and method 'onClick'");
    target.mTypeOfUseText = finder.castView(view, R.id.commercial, "field 'mTypeOfUseText'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.insurance, "field 'mInsuranceText' and method 'onFocusChange'");
    target.mInsuranceText = finder.castView(view, R.id.insurance, "field 'mInsuranceText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.insurancePolicyNumber, "field 'mInsurancePolicyNumberText' and method 'onFocusChange'");
    target.mInsurancePolicyNumberText = finder.castView(view, R.id.insurancePolicyNumber, "field 'mInsurancePolicyNumberText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    // The two photo labels, like the favourite box and the photos below, are bound with no
    // listener.
    view = finder.findRequiredView(source, R.id.plate_photo, "field 'mPlatePhotoText'");
    target.mPlatePhotoText = finder.castView(view, R.id.plate_photo, "field 'mPlatePhotoText'");
    view = finder.findRequiredView(source, R.id.model_photo, "field 'mModelPhotoText'");
    target.mModelPhotoText = finder.castView(view, R.id.model_photo, "field 'mModelPhotoText'");
    view = finder.findRequiredView(source, R.id.model, "field 'mModelText' and method 'onFocusChange'");
    target.mModelText = finder.castView(view, R.id.model, "field 'mModelText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.addFavorite, "field 'mAddFavBox'");
    target.mAddFavBox = finder.castView(view, R.id.addFavorite, "field 'mAddFavBox'");
    view = finder.findRequiredView(source, R.id.car_photo, "field 'mPhotoView'");
    target.mPhotoView = finder.castView(view, R.id.car_photo, "field 'mPhotoView'");
    // The edit button uses the same onClick as the date and use-type fields, so that handler must
    // tell them apart by view id.
    view = finder.findRequiredView(source, R.id.editButton, "field 'mEditButton' and method 'onClick'");
    target.mEditButton = finder.castView(view, R.id.editButton, "field 'mEditButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.favorite_photo, "field 'mFavoritePhotoImage'");
    target.mFavoritePhotoImage = finder.castView(view, R.id.favorite_photo, "field 'mFavoritePhotoImage'");
    // The last lookup is the next-UVV field, the fifth and final view routed to onClick.
    view = finder.findRequiredView(source, R.id.nextUVV, "field 'mAccidentInspectionText' and method 'onClick'");
    target.mAccidentInspectionText = finder.castView(view, R.id.nextUVV, "field 'mAccidentInspectionText'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * reset nulls all 17 fields that inject assigns. The listeners stay attached to their views and
   * still hold a reference to target.
   */
  @Override public void reset(T target) {
    target.mPlateText = null;
    target.mVinText = null;
    target.mRegDateText = null;
    target.mInspectionText = null;
    target.mMileageText = null;
    target.mAddText = null;
    target.mTypeOfUseText = null;
    target.mInsuranceText = null;
    target.mInsurancePolicyNumberText = null;
    target.mPlatePhotoText = null;
    target.mModelPhotoText = null;
    target.mModelText = null;
    target.mAddFavBox = null;
    target.mPhotoView = null;
    target.mEditButton = null;
    target.mFavoritePhotoImage = null;
    target.mAccidentInspectionText = null;
  }
}
