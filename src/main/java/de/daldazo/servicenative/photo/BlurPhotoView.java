/*
 * A compound view that shows a photo thumbnail over a blurred copy and lets the user take,
 * replace, view or remove the photo. It reports the resulting paths to a listener. The constructor
 * inflates a layout and redirects every addView into an inner content area. Tapping the thumbnail
 * opens a picture chooser when no photo is set, or an action list otherwise. The picture comes
 * back through onActivityResult, which runs BlurImageResponseHandler on the result and lands in
 * onFinished. setBasePath must be called before a picture is taken, and the request code links
 * activity results to this view.
 */
package de.daldazo.servicenative.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.PictureChooserDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.BlurImageResponseHandler;
import de.daldazo.servicenative.utils.TextListChooserAdapter;
import de.daldazo.servicenative.utils.Utils;

public class BlurPhotoView extends RelativeLayout implements View.OnClickListener,
		DialogInterface.OnClickListener, BlurImageResponseHandler.OnResponseListener {
	private final ImageView mThumbnail;
	/**
	 * null means no photo is set; onClick uses this to choose between the chooser and the action
	 * list.
	 */
	private String mThumbnailPath;
	/**
	 * The full-size image; the "show" action is offered only while this is set.
	 */
	private Uri mBigImageUri;
	private OnBlurPhotoListener mListener;

	private final ImageView mBlur;

	private String mBasePath = null;

	/**
	 * Kept as a field so the dialog click can turn a list position back into an action id.
	 */
	private TextListChooserAdapter adapter;

	/**
	 * Stored as item ids in the chooser adapter and read back in onClick(DialogInterface, int).
	 */
	private static final int ACTION_VIEW = 11;
	private static final int ACTION_REPLACE = 12;
	private static final int ACTION_REMOVE = 13;

	private final ViewGroup mContentLayout;
	
	private int mRequestCode;

	public ImageView getThumbnail() {
		return mThumbnail;
	}

	public BlurPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Not attached, so the root keeps the layout params from its XML; it is added below
		// through super.addView, because this class's own addView overrides would push it into the
		// content area.
		final View root = inflater.inflate(
				R.layout.blur_photo_view, this, false);

		mThumbnail = (ImageView) root.findViewById(R.id.photo_icon);
		mBlur = (ImageView) root.findViewById(R.id.photo_blurred);
		mContentLayout = (ViewGroup) root.findViewById(R.id.content);

		if (mThumbnail != null) {
			mThumbnail.setOnClickListener(this);
		}

		super.addView(root, -1, root.getLayoutParams());
	}

	public BlurPhotoView(Context context) {
		this(context, null, 0);
	}

	public BlurPhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every child added to this view, including children declared inside it in XML, goes into
	 * mContentLayout; if there is no content area, the child is dropped.
	 */
	@Override
	public void addView(View child, int index) {
		if (this.mContentLayout != null) {
			mContentLayout.addView(child, index);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams lp) {
		if (this.mContentLayout != null) {
			mContentLayout.addView(child, index, lp);
		}
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (this.mContentLayout != null) {
			mContentLayout.addView(child, params);
		}
	}

	@Override
	public void addView(View child, int width, int height) {
		if (this.mContentLayout != null) {
			mContentLayout.addView(child, width, height);
		}
	}

	@Override
	public void addView(View child) {
		if (this.mContentLayout != null) {
			mContentLayout.addView(child);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored, so several views can share one activity's
		// callback.
		if (requestCode != mRequestCode) {
			return;
		}
		
		// A cancelled or failed result leaves the current images and paths unchanged.
		if (resultCode == Activity.RESULT_OK) {
			final Resources res = getResources();
			final int iconWidth = res
					.getDimensionPixelSize(R.dimen.photo_icon_width);
			final int iconHeight = res
					.getDimensionPixelSize(R.dimen.photo_icon_height);
			final int blurWidth = res
					.getDimensionPixelSize(R.dimen.photo_blur_width);
			final int blurHeight = res
					.getDimensionPixelSize(R.dimen.photo_blur_height);

			final BlurImageResponseHandler handler = 
					new BlurImageResponseHandler(getContext(), mBasePath, iconWidth,
					iconHeight, blurWidth, blurHeight, true, requestCode);
			handler.setOnResponseListener(this);
			handler.execute(data);
		}
	}

	@Override
	public void onFinished(Bitmap iconBitmap, Bitmap blurredBitmap,
			Uri uriBigImage, Uri uriIcon, Uri uriBlur, int id) {
		// mThumbnailPath keeps the full URI string, while the listener gets plain paths for the
		// icon and blur but a URI string for the big image.
		mThumbnail.setImageBitmap(iconBitmap);
		mBlur.setImageBitmap(blurredBitmap);
		mBigImageUri = uriBigImage;
		mThumbnailPath = uriIcon.toString();

		if (mListener != null) {
			// Reports mRequestCode rather than the id passed in by the handler.
			mListener.onBlurPhotoFinished(mRequestCode, uriIcon.getPath(),
					uriBlur.getPath(), uriBigImage.toString());
		}
	}

	public void setOnBlurPhotoListener(OnBlurPhotoListener listener) {
		this.mListener = listener;
	}

	public void setBasePath(String basePath) {
		this.mBasePath = basePath;
	}
	
	public void setRequestCode(int requestCode) {
		this.mRequestCode = requestCode;
	}

	public void setBlurPath(String blurPath) {
		loadImage(mBlur, blurPath, R.drawable.photo_blurred_dummy);
	}

	public void setThumbnailPath(final String thumbnailPath) {
		// A null or empty path is ignored and the previous thumbnail path is kept.
		if (thumbnailPath != null && thumbnailPath.length() > 0) {
			loadImage(mThumbnail, thumbnailPath, R.drawable.photo_icon_dummy);
			mThumbnailPath = thumbnailPath;
		}
	}

	private void loadImage(final ImageView imageView,
			final String bitmapPath, int resId) {

		if ((bitmapPath == null) || (bitmapPath.length() == 0)) {
			return;
		}

		final String path;
		if (!URLUtil.isValidUrl(bitmapPath)) {
			path = "file://".concat(bitmapPath);
		} else {
			path = bitmapPath;
		}
		Pablo.with(getContext()).load(path).placeholder(resId).error(resId)
				.into(imageView);
	}

	/**
	 * Resets both images to dummies and reports all-null paths to the listener.
	 */
	public void clear() {
		mThumbnail.setImageResource(R.drawable.photo_icon_dummy);
		mBlur.setImageResource(R.drawable.photo_blurred_dummy);
		mThumbnailPath = null;
		mBigImageUri = null;

		if (mListener != null) {
			mListener.onBlurPhotoFinished(mRequestCode, null, null, null);
		}
	}

	public void setBigImagePath(String bigImagePath) {
		if (bigImagePath != null) {
			// Uses the same prefix rule as loadImage; a null path keeps the existing URI.
			if (!URLUtil.isValidUrl(bigImagePath)) {
				mBigImageUri = Uri.parse("file://".concat(bigImagePath));
			} else {
				mBigImageUri = Uri.parse(bigImagePath);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (mThumbnailPath == null) {
			startTakePicture();
		} else {

			final Context context = getContext();
			final Resources res = context.getResources();
			adapter = new TextListChooserAdapter(context);

			// "Show" only when a big image is known; replace and delete are always listed.
			if (mBigImageUri != null) {
				adapter.add(
						res.getString(R.string.common_action_sheet_picture_show),
						ACTION_VIEW);
			}
			adapter.add(
					res.getString(R.string.common_action_sheet_picture_take_picture),
					ACTION_REPLACE);
			adapter.add(
					res.getString(R.string.common_action_sheet_picture_delete),
					ACTION_REMOVE);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					context);
			dialogBuilder.setAdapter(adapter, this);
			dialogBuilder.setCancelable(true);

			dialogBuilder.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// Item ids are cast back to int; any other id does nothing.
		switch ((int) adapter.getItemId(which)) {
		case ACTION_VIEW:
			onViewImageClick();
			break;
		case ACTION_REPLACE:
			startTakePicture();
			break;
		case ACTION_REMOVE:
			onRemoveImageClick();
			break;
		}
	}

	protected void onRemoveImageClick() {
		clear();
	}

	/**
	 * Opens a dialog for picking or creating a picture.
	 * 
	 * @return the dialog that was shown
	 * @throws IllegalStateException if no base path has been set
	 */
	public Dialog startTakePicture() {
		if (mBasePath == null) {
			throw new IllegalStateException("Base path can't be null");
		}

		// mRequestCode is the same value that onActivityResult filters on.
		Dialog dialog = new PictureChooserDialog(getContext(), mRequestCode);
		dialog.show();
		return dialog;
	}

	public void onViewImageClick() {
		final Context context = getContext();

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(mBigImageUri, "image/*");
		// The viewer is started only if some activity can handle the intent; this avoids
		// ActivityNotFoundException.
		if (Utils.isIntentResolvable(context, i)) {
			context.startActivity(i);
		}
	}

	/**
	 * On clear all three paths are null.
	 */
	public interface OnBlurPhotoListener {
		public void onBlurPhotoFinished(int requestCode, String thumbnailPath,
				String blurPath, String bigImagePath);
	}
}
