/*
 * Shows the details of one dealer, chosen by the id extra of the launching intent. loadPartner
 * turns the id into a provider Uri and starts loader 0, or restarts it when a new intent arrives;
 * onLoadFinished reads the first row, fills the views through updateUI, stores the coordinates and
 * loads a static map image. OnClick dispatches each tapped view by id to dialing, mail, contacts,
 * navigation, web pages, vCard sharing or the favorite toggle, using values kept in view text,
 * view tags and the mId/mLat/mLng fields. Toggling the favorite writes to the provider and
 * notifies the partners Uri, which the loaded cursor watches, so the loader delivers a fresh row
 * and the button updates.
 */
package de.daldazo.servicenative.dealersearch;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.content.SharedFilesProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.StreamWritable;
import de.daldazo.servicenative.utils.Utils;
import de.daldazo.servicenative.p2f.Page2FlipActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.cardme.io.CompatibilityMode;
import net.sourceforge.cardme.io.VCardWriter;
import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.VCardImpl;
import net.sourceforge.cardme.vcard.features.AddressFeature;
import net.sourceforge.cardme.vcard.features.TelephoneFeature;
import net.sourceforge.cardme.vcard.types.AddressType;
import net.sourceforge.cardme.vcard.types.BeginType;
import net.sourceforge.cardme.vcard.types.EndType;
import net.sourceforge.cardme.vcard.types.FormattedNameType;
import net.sourceforge.cardme.vcard.types.NameType;
import net.sourceforge.cardme.vcard.types.TelephoneType;
import net.sourceforge.cardme.vcard.types.parameters.AddressParameterType;
import net.sourceforge.cardme.vcard.types.parameters.TelephoneParameterType;

public class DealerDetailsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The same key is read by loadPartner and passed on to DealerSearchActivity when the map is
	 * tapped.
	 */
	public static final String EXTRA_KEY_ID = "id";

	@InjectView(R.id.name)
	TextView txtName;
	@InjectView(R.id.address)
	TextView txtAddress;
	@InjectView(R.id.phone)
	TextView btnPhoneValue;
	@InjectView(R.id.email)
	TextView btnEmailValue;
	@InjectView(R.id.favorite)
	TextView btnFavorite;
	@InjectView(R.id.opening_hours_content)
	TextView txtOpeningHours;
	@InjectView(R.id.partner_details_opening_hours)
	View txtOpeningHoursFrame;
	@InjectView(R.id.web)
	TextView btnWebSite;
	@InjectView(R.id.offers)
	TextView btnOffers;
	@InjectView(R.id.mapImage)
	ImageView imgMap;
	@InjectView(R.id.share)
	TextView btnShare;
	@InjectView(R.id.add_contact)
	TextView btnAddContact;
	@InjectView(R.id.route)
	TextView btnRoute;
	@InjectView(R.id.contact_form)
	TextView btnContact;

	private Cursor mCursor = null;
	private Uri mPartnerUri;
	/**
	 * NaN marks coordinates not yet loaded; both the static map and the route action do nothing
	 * while either value is NaN.
	 */
	private float mLat = Float.NaN;
	private float mLng = Float.NaN;
	/**
	 * Stays -1 until an intent carries an id; a later intent without the extra resets it to -1.
	 */
	private long mId = -1;
	private int mIconResId;
	/**
	 * Favorite state from the last loaded row; onFavButtonClicked writes its inverse.
	 */
	private boolean mIsFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_details);
		// Views must be bound before the typeface, visibility and loader calls below touch them.
		ButterKnife.inject(this);
		mActionBar.setTitle(R.string.dealers_details_title);

		Intent intent = getIntent();

		TypefaceUtils.setBook(txtAddress, txtName, txtOpeningHours);

		// Passing false uses initLoader, so an existing loader with id 0 is reused instead of
		// querying again.
		loadPartner(intent, false);

		TypefaceUtils.setSemibold(btnPhoneValue, btnFavorite, btnAddContact, btnRoute,
			btnShare, btnWebSite, btnEmailValue, btnOffers, btnContact);

		// The contact-form button is hidden when no service request address is configured.
		if(TextUtils.isEmpty(getString(R.string.service_request_email_address))) {
			btnContact.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);

		// Passing true restarts the loader, because onCreateLoader reads mPartnerUri and the old
		// loader still queries the previous dealer.
		loadPartner(intent, true);
	}

	private void loadPartner(Intent intent, boolean reload) {
		// mId is assigned inside the condition; with a null intent nothing changes, and with a
		// missing extra mId becomes -1, no load starts and the views keep their previous content.
		if (intent != null && (mId = intent.getLongExtra(EXTRA_KEY_ID, -1)) != -1) {
			// For example, id 42 gives the provider's content Uri with "/42" appended.
			mPartnerUri = Uri.withAppendedPath(DealerProvider.CONTENT_URI, String.valueOf(mId));
			if (reload) {
				getLoaderManager().restartLoader(0, null, this);
			} else {
				getLoaderManager().initLoader(0, null, this);
			}
		}
	}

	private void loadStaticMap(float lat, float lng) {
		if (Float.isNaN(lat) == false && Float.isNaN(lng) == false) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			Resources res = getResources();

			// Before layout the ImageView reports 0 for its size, so the screen width and the
			// map_height dimension stand in for the missing width and height.
			int width = imgMap.getWidth() > 0 ? imgMap.getWidth() : metrics.widthPixels;
			int height = imgMap.getHeight() > 0 ? imgMap.getHeight() : res.getDimensionPixelSize(R.dimen.map_height);
			int zoom = res.getInteger(R.integer.partner_details_map_zoom);

			// Locale.US keeps the decimal point in %f, so 52.5 becomes "52.500000" rather than
			// "52,500000" in a locale that uses a comma.
			String url = String.format(Locale.US, "http://maps.google.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&maptype=roadmap&sensor=false", lat, lng, zoom, width, height);
			// Appended after String.format so the percent signs are not read as format specifiers;
			// %7c is the URL-encoded pipe that separates marker color, label and position.
			url += "&markers=color:blue%7clabel:*%7c" + lat + "," + lng;

			Pablo.with(this)
				.load(url)
				.into(imgMap);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// mPartnerUri must be set before the loader starts; a null projection requests every
		// column.
		return new CursorLoader(this, mPartnerUri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor leaves the views unchanged but is still registered for change
		// notification below.
		if (data != null) {
			if (data.moveToFirst() == true) {
				String name = data.getString(data.getColumnIndex("name"));
				String city = data.getString(data.getColumnIndex("city"));
				String postcode = data.getString(data.getColumnIndex("postcode"));
				String street = data.getString(data.getColumnIndex("street"));
				String phone = data.getString(data.getColumnIndex("phone"));
				String email = data.getString(data.getColumnIndex("email"));
				String flags = data.getString(data.getColumnIndex("flags"));
				int fav = data.getInt(data.getColumnIndex("is_favorite"));
				String openingHours = data.getString(data.getColumnIndex("opening_hours"));
				String catalogUrl = data.getString(data.getColumnIndex("catalog_url"));
				String webUrl = data.getString(data.getColumnIndex("web_url"));

				// Any positive is_favorite value counts as a favorite.
				mIsFavorite = fav > 0;
				updateUI(name, street, postcode, city, phone, email, flags, mIsFavorite, openingHours, catalogUrl, webUrl);
				mLat = data.getFloat(data.getColumnIndex("latitude"));
				mLng = data.getFloat(data.getColumnIndex("longitude"));
				loadStaticMap(mLat, mLng);
			}

			// Watching the partners Uri lets the notifyChange in onFavButtonClicked make the
			// loader reload this row.
			Uri uri = Uri.withAppendedPath(DealerProvider.CONTENT_URI, "partners");
			data.setNotificationUri(getContentResolver(), uri);

			mCursor = data;
		}
	}

	/**
	 * Fills all views from one dealer row and chooses the navbar icon and favorite button state.
	 */
	private void updateUI(String name, String street, String postcode, String city, String phone, String email, String flags, boolean fav, String openingHours, String catalogUrl, String webUrl) {
		String postcodePrefix;

		if (TextUtils.isEmpty(postcode)) {
			postcodePrefix = "";
		} else {
			// Only an all-digit postcode is shown; for example "12345" gives the prefix "12345 ",
			// while "AB1 2CD" gives no prefix and the city stands alone.
			Pattern pattern = Pattern.compile("^\\d+$");
			Matcher m = pattern.matcher(postcode);

			postcodePrefix = m.find() ? postcode + " " : "";
		}

		txtName.setText(name);
		// City line first, street on the next line; the add-contact action later turns this
		// newline into a comma.
		txtAddress.setText(postcodePrefix + city + "\n" + street);

		updateField(btnPhoneValue, phone);

		if (TextUtils.isEmpty(email) == false) {
			btnEmailValue.setVisibility(View.VISIBLE);
			// The tag carries the address to OnClick; clearing it to null makes the add-contact
			// action skip the email.
			btnEmailValue.setTag(email);
		} else {
			btnEmailValue.setVisibility(View.GONE);
			btnEmailValue.setTag(null);
		}

		if (TextUtils.isEmpty(openingHours) == false) {
			txtOpeningHoursFrame.setVisibility(View.VISIBLE);
			txtOpeningHours.setText(openingHours);
		} else {
			txtOpeningHoursFrame.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(catalogUrl) == false) {
			btnOffers.setVisibility(View.VISIBLE);
			// The tag carries the URL that OnClick opens for both the offers and web buttons.
			btnOffers.setTag(catalogUrl);
		} else {
			btnOffers.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(webUrl) == false) {
			btnWebSite.setVisibility(View.VISIBLE);
			btnWebSite.setTag(webUrl);
		} else {
			btnWebSite.setVisibility(View.GONE);
		}

		SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
		// Falls back to "V" when no active brand has been stored.
		String brand = prefs.getString(Constants.SP_KEY_ACTIVE_CAR_BRAND, "V");

		if (DealerProvider.isVWN(flags, brand, this) == true) {
			mIconResId = R.drawable.vwn_icon_navbar;
		} else {
			mIconResId = R.drawable.vw_icon_navbar;
		}

		mActionBar.setNavbarIconResource(mIconResId);

		int iconID;
		int titleResId;
		// Icon and label describe the action a tap will perform, so a current favorite shows the
		// remove variant.
		if (fav) {
			iconID = R.drawable.ic_btn_remove_favorite;
		} else {
			iconID = R.drawable.ic_btn_add_favorite;
		}

		titleResId = fav ? R.string.dealers_details_button_unbookmark : R.string.dealers_details_button_bookmark;

		btnFavorite.setCompoundDrawablesWithIntrinsicBounds(iconID, 0, 0, 0);
		btnFavorite.setText(titleResId);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * A null view is ignored; null or empty text hides the view instead of showing blank text.
	 */
	private void updateField(TextView view, String s) {
		if (view != null) {
			if (TextUtils.isEmpty(s)) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(s);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	@OnClick({R.id.web, R.id.offers, R.id.share, R.id.mapImage, R.id.phone, R.id.favorite, R.id.add_contact, R.id.email, R.id.route, R.id.contact_form})
	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.phone:
				// ACTION_DIAL only opens the dialer with the shown number filled in; it does not
				// place the call.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + btnPhoneValue.getText()));
				startActivity(phoneIntent);
				break;
			case R.id.mapImage:
				// REORDER_TO_FRONT brings a running DealerSearchActivity forward instead of
				// creating a new one, handing it this dealer's id.
				Intent planIntent = new Intent(this, DealerSearchActivity.class);
				planIntent.putExtra(DealerDetailsActivity.EXTRA_KEY_ID, mId);
				planIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(planIntent);
				break;
			case R.id.email:
				// The email button is visible only when updateUI stored a non-empty address in its
				// tag.
				String email = String.valueOf(view.getTag());
				Intent mailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto", email, null));
				mailIntent.setType("text/plain");
				mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				startActivity(mailIntent);
				break;
			case R.id.contact_form:
				Intent contactIntent = new Intent(this, ServiceRequestUserDataActivity.class);
				contactIntent.putExtra(ServiceRequestActivity.EXTRA_KEY_DEALER_NAME, txtName.getText().toString());
				startActivity(contactIntent);
				break;
			case R.id.add_contact:
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.NAME, txtName.getText().toString());
				// The phone is added only when visible, which updateField allows only for
				// non-empty text.
				if (btnPhoneValue.getVisibility() == View.VISIBLE) {
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, btnPhoneValue.getText().toString());
					intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				}
				if (btnEmailValue.getTag() != null) {
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, btnEmailValue.getTag().toString());
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				}
				// For example "12345 Town\nMain Street 1" becomes "12345 Town,Main Street 1".
				String fullAddressString = txtAddress.getText().toString().replace("\n", ",");
				intent.putExtra(ContactsContract.Intents.Insert.POSTAL, fullAddressString);
				startActivity(intent);
				break;
			case R.id.favorite:
				onFavButtonClicked();
				break;
			case R.id.route:
				// The route request is ignored until the loaded row has supplied coordinates.
				if (Float.isNaN(mLat) == false && Float.isNaN(mLng) == false) {
					Utils.startFailSafeNavigation(this, mLat, mLng, false);
				}
				break;
			// Offers and web fall through to one branch because each button's tag already holds
			// its own URL.
			case R.id.offers:
			case R.id.web:
				String url = String.valueOf(view.getTag());
				Intent webIntent = new Intent(this, Page2FlipActivity.class);
				webIntent.putExtra(Page2FlipActivity.EXTRA_KEY_URL, url);
				startActivity(webIntent);
				break;
			case R.id.share:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				String type = "text/x-vcard";
				shareIntent.setType(type);
				// createVCard writes the file synchronously, so the stream Uri is ready before the
				// chooser opens.
				shareIntent.putExtra(Intent.EXTRA_STREAM, createVCard());
				startActivity(Intent.createChooser(shareIntent, getString(R.string.dealers_details_dialog_share_title)));
				break;
		}
	}

	/**
	 * The button does not change here; it updates only after the notification below reloads the
	 * row and onLoadFinished runs again.
	 */
	private void onFavButtonClicked() {
		final ContentValues values = new ContentValues(1);
		values.put("is_favorite", mIsFavorite ? 0 : 1);
		getContentResolver().update(mPartnerUri, values, null, null);

		Uri uri = Uri.withAppendedPath(DealerProvider.CONTENT_URI, "partners");
		getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Builds a vCard from the currently displayed name, address and phone text, writes it to a
	 * fixed file name and returns the provider Uri for that file. Each share overwrites the same
	 * vcard.vcf.
	 */
	private Uri createVCard() {
		final VCard vcard = new VCardImpl();
		vcard.setBegin(new BeginType());

		//set name
		vcard.setName(new NameType(txtName.getText().toString()));

		// Formatted Name
		vcard.setFormattedName(new FormattedNameType(txtName.getText().toString()));

		// Address
		AddressFeature adr = new AddressType();
		adr.addAddressParameterType(AddressParameterType.WORK);
		// The whole displayed address, both lines, goes into the street field.
		adr.setStreetAddress(txtAddress.getText().toString());
		vcard.addAddress(adr);

		// Telephone
		TelephoneFeature telephone = new TelephoneType();
		telephone.setTelephone(btnPhoneValue.getText().toString());
		telephone.addTelephoneParameterType(TelephoneParameterType.WORK);
		telephone.addTelephoneParameterType(TelephoneParameterType.VOICE);
		vcard.addTelephoneNumber(telephone);

		vcard.setEnd(new EndType());
		final VCardWriter writer = new VCardWriter();
		// Output follows the RFC 2426 (vCard 3.0) rules of the writer.
		writer.setCompatibilityMode(CompatibilityMode.RFC2426);
		writer.setVCard(vcard);

		final String filename = "vcard.vcf";

		Utils.saveToFile(this, filename, new StreamWritable() {
			@Override
			public void writeToStream(OutputStream out) throws IOException {
				// The vCard string is built when the file is written, after the vCard is complete.
				byte[] vcardByteArray = writer.buildVCardString().getBytes();
				out.write(vcardByteArray);
			}
		});

		return SharedFilesProvider.getUri(filename);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics event on every onStart; onStop ends the same event, so the two stay
		// paired.
		FlurryHelper.logEvent(this, R.string.flurry_dealersearch);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopEventLog(this, R.string.flurry_dealersearch);
	}
}
