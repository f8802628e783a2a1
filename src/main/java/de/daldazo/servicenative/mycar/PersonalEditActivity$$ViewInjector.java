/*
 * Binds the views of a PersonalEditActivity to its ten fields and connects their listeners through
 * ButterKnife.Injector. Each view is found by id with findRequiredView and cast into its field.
 * Seven views get a focus listener that passes only the focus flag to target.onFocusChange. The
 * edit button gets a debounced click listener that calls target.onEditClick with no arguments. The
 * name label and the photo view are bound without listeners. reset nulls the same ten fields.
 */
package de.daldazo.servicenative.mycar;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

/**
 * Being in the activity's package lets this class write package-private fields such as nameText
 * directly.
 */
public class PersonalEditActivity$$ViewInjector<T extends PersonalEditActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view p0 is dropped and only hasFocus is passed on. The activity saves when any of these
    // seven views loses focus, so every one of them triggers the same save.
    view = finder.findRequiredView(source, R.id.name, "field 'nameText' and method 'onFocusChange'");
    target.nameText = finder.castView(view, R.id.name, "field 'nameText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    // This label is bound without a listener. The activity fills it with the same name as the name
    // field.
    view = finder.findRequiredView(source, R.id.personal_name_text, "field 'photoText'");
    target.photoText = finder.castView(view, R.id.personal_name_text, "field 'photoText'");
    view = finder.findRequiredView(source, R.id.street, "field 'streetText' and method 'onFocusChange'");
    target.streetText = finder.castView(view, R.id.street, "field 'streetText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.zip, "field 'zipText' and method 'onFocusChange'");
    target.zipText = finder.castView(view, R.id.zip, "field 'zipText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.city, "field 'cityText' and method 'onFocusChange'");
    target.cityText = finder.castView(view, R.id.city, "field 'cityText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.phone, "field 'phoneText' and method 'onFocusChange'");
    target.phoneText = finder.castView(view, R.id.phone, "field 'phoneText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.email, "field 'emailText' and method 'onFocusChange'");
    target.emailText = finder.castView(view, R.id.email, "field 'emailText'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    // The deaf checkbox gets a focus listener instead of a checked-change listener, so its state
    // is saved through the same focus path as the text fields.
    view = finder.findRequiredView(source, R.id.deaf, "field 'deafButton' and method 'onFocusChange'");
    target.deafButton = finder.castView(view, R.id.deaf, "field 'deafButton'");
    ((View) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(p1);
        }
      });
    // This view is both a field and the trigger for onEditClick.
    view = finder.findRequiredView(source, R.id.editButton, "field 'editButton' and method 'onEditClick'");
    target.editButton = finder.castView(view, R.id.editButton, "field 'editButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // onEditClick takes no parameters, so the clicked view p0 is discarded here.
          target.onEditClick();
        }
      });
    // The photo view is bound last and gets no listener. The activity attaches its own photo
    // listener after inject returns.
    view = finder.findRequiredView(source, R.id.personal_photo, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.personal_photo, "field 'photoView'");
  }

  /**
   * reset clears all ten references but does not detach the listeners set in inject.
   */
  @Override public void reset(T target) {
    target.nameText = null;
    target.photoText = null;
    target.streetText = null;
    target.zipText = null;
    target.cityText = null;
    target.phoneText = null;
    target.emailText = null;
    target.deafButton = null;
    target.editButton = null;
    target.photoView = null;
  }
}
