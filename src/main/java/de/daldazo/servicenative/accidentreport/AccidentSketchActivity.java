/*
 * Runs the accident sketch editor, which has an optional map background, car and sign images that
 * can be dragged and rotated, and a freehand drawing layer. At start a background task restores
 * the background PNG, its scale and offset, the object list as JSON and the freehand bitmap, using
 * preferences and files. Toolbar buttons open a SketchDialog, and its onChoose callback either
 * adds an image or switches to pencil drawing. Only one image is selected at a time: it is moved
 * from mCanvas into the mDragView overlay for dragging and rotating, and dropping it over the
 * action bar deletes it. Pressing save or back writes everything back and closes the screen.
 */
package de.daldazo.servicenative.accidentreport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.PinchZoomListener;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.RotationListener;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.ImageResponseHandler;
import de.daldazo.servicenative.utils.ViewParentSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity listens for its own button clicks, dialog choices, drawing-state events and touches
 * on the overlay that covers the action bar.
 */
public class AccidentSketchActivity extends BaseActivity implements View.OnClickListener, SketchDialog.OnChooseListener, DrawingView.OnDrawingStateListener, View.OnTouchListener {
	/**
	 * Set to true once a sketch has been saved. It is written together with the other sketch
	 * preferences.
	 */
	public static final String ACCIDENT_SKETCH_KEY = "accident_sketch_key";
	/**
	 * Holds the JSON that SketchPersistenceHelper produces from the images in mCanvas.
	 */
	public static final String SP_KEY_SKETCH_OBJECTS = "sketch_objects";
	/**
	 * Holds the file path string of the saved freehand bitmap. loadSketchAsync passes it to
	 * BitmapFactory.decodeFile.
	 */
	public static final String SP_KEY_SKETCH_FREEHAND = "sketch_freehand";
	/**
	 * These three floats are the background matrix's X scale and its X and Y translation. Only
	 * these parts are kept, so a restore rebuilds a uniform scale plus an offset.
	 */
	public static final String SP_KEY_SKETCH_BG_SCALE = "sketch_bg_scale";
	public static final String SP_KEY_SKETCH_BG_X = "sketch_bg_x";
	public static final String SP_KEY_SKETCH_BG_Y = "sketch_bg_y";

	public static final String PATH_SKETCH = Constants.PATH_BASE + "Sketch";
	/**
	 * This is rewritten on each save and deleted when no background map is set.
	 */
	public static final String BACKGROUND_IMAGE_FILE = PATH_SKETCH + "/sketch_bg.png";
	/**
	 * Receives a flattened PNG of the whole canvas group on save.
	 */
	public static final String SKETCH_IMAGE_FILE = PATH_SKETCH + "/sketch.png";

	private ImageView mMapImageView;
	private ImageView mRemoveBar;

	private FrameLayout mDragView;
	private View mTouchView;

	/**
	 * The current background map, or null when there is none. Both background tasks assign it, and
	 * save and reset read it.
	 */
	private Bitmap mapBitmap;
	/**
	 * The image now selected. While selected it lives in mDragView and carries dragDropListener;
	 * otherwise this is null.
	 */
	private SketchImageView activeImage;

	/**
	 * Only the four tool buttons are listed here, so their selected states act as one radio group.
	 * The delete button is not part of it.
	 */
	private View[] mImageButtons;

	private SharedPreferences mPrefs;

	private DrawingView mDrawingView;
	private FrameLayout mCanvas;
	private View mCanvasGroup;

	private LinearLayout actionbarLayout;
	private RelativeLayout actionBarFrame;
	private int bgRemove;
	private int bgNormal;
	private ImageView deleteButton;
	/**
	 * Shows the trash bar when a drag starts, updates its open or closed look on each move, and on
	 * drop deletes the image if it ended over the bar.
	 */
	private DragDropListener dragDropListener = new DragDropListener() {
		@Override
		protected void onDrag() {
			showRemoveBar();
		}

		@Override
		protected void onMove() {
			updateRemoveBarBackground();
		}

		@Override
		protected void onDrop() {
			checkForSketchImageRemoval();
			hideRemoveBar();
		}
	};

	/**
	 * Rotates the selected image by each angle delta that is reported. It adds to the current
	 * rotation, so the deltas add up over a gesture.
	 */
	private RotationListener rotationListener = new RotationListener() {
		@Override
		protected void onRotate(float angle) {
			if (activeImage != null) {
				activeImage.setRotation(activeImage.getRotation() + angle);
			}
		}
	};

	/**
	 * Tapping a placed image selects it. setActive then moves it into the drag overlay.
	 */
	private View.OnClickListener sketchObjectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			setActive(view);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accident_report_sketch);

		mActionBar.setTitle(getString(R.string.accident_report_sketch_title_s, 5));

		mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);

		mImageButtons = new View[] { findViewById(R.id.map), findViewById(R.id.cars), findViewById(R.id.signs), findViewById(R.id.pencil) };

		deleteButton = (ImageView) findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);

		for (View view : mImageButtons) {
			view.setOnClickListener(this);
		}

		Button saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		TypefaceUtils.setSemibold(saveButton);

		actionbarLayout = (LinearLayout) findViewById(R.id.actionbar);
		actionBarFrame = (RelativeLayout) findViewById(R.id.actionBarFrame);
		mCanvasGroup = findViewById(R.id.canvasGroup);
		mCanvas = (FrameLayout) findViewById(R.id.canvas);

		mDragView = (FrameLayout) findViewById(R.id.dragView);

		mDrawingView = (DrawingView) findViewById(R.id.drawingView);
		mDrawingView.setOnDrawingStateListener(this);

		mRemoveBar = (ImageView) findViewById(R.id.removeBar);
		mMapImageView = (ImageView) findViewById(R.id.mapImage);

		// The overlay gets both rotation gestures and plain clicks. A click on empty overlay space
		// clears the selection.
		mDragView.setOnTouchListener(rotationListener);
		mDragView.setOnClickListener(this);

		mTouchView = findViewById(R.id.touchView);
		// The touch view covers the action bar and passes touches on to it. showRemoveBar hides it
		// during a drag.
		mTouchView.setOnTouchListener(this);

		Resources res = getResources();
		bgRemove = res.getColor(R.color.vw_light_grey);
		bgNormal = res.getColor(R.color.white);

		loadSketchAsync(res);
	}

	/**
	 * Decoding and preference reads run off the UI thread. Every view change waits for
	 * onPostExecute, with a non-cancelable progress dialog shown until then.
	 */
	private void loadSketchAsync(final Resources res) {
		new AsyncTask<Void, Void, BitmapDrawable>() {
			private ProgressDialog mProgressDialog;
			private String mSketchObjects;

			private Matrix mImageMatrix = new Matrix();

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(AccidentSketchActivity.this, null, getString(R.string.common_dialog_loading_message), true, false);
			}

			@Override
			protected BitmapDrawable doInBackground(Void... params) {
				FileInputStream fileInput = null;
				try {
					fileInput = new FileInputStream(BACKGROUND_IMAGE_FILE);
					// If the file is missing, FileInputStream throws and the catch block runs, so
					// mapBitmap stays null and no background is shown.
					mapBitmap = BitmapFactory.decodeStream(fileInput);

					// The 0 defaults are used only when no value is stored. Save writes all three
					// together with the background file.
					float scale = mPrefs.getFloat(SP_KEY_SKETCH_BG_SCALE, 0.0f);
					float x = mPrefs.getFloat(SP_KEY_SKETCH_BG_X, 0.0f);
					float y = mPrefs.getFloat(SP_KEY_SKETCH_BG_Y, 0.0f);

					// Scale first, then translate: for scale 1.5 and offset (20, -10), a bitmap
					// point p lands at 1.5·p + (20, -10).
					mImageMatrix.setScale(scale, scale);
					mImageMatrix.postTranslate(x, y);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fileInput != null) {
						try {
							fileInput.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}

				// The default "[]" is an empty JSON array, which means no objects to restore.
				mSketchObjects = mPrefs.getString(SP_KEY_SKETCH_OBJECTS, "[]");
				String freehand = mPrefs.getString(SP_KEY_SKETCH_FREEHAND, "");
				// decodeFile returns null when it cannot decode the path. The drawable then wraps
				// no bitmap, and the drawing view starts blank.
				Bitmap bm = BitmapFactory.decodeFile(freehand);
				return new BitmapDrawable(res, bm);
			}

			@Override
			protected void onPostExecute(BitmapDrawable result) {
				mProgressDialog.dismiss();

				// The freehand strokes live in the drawing view's background. onDrawingFinished
				// copies each finished stroke into it, and save reads it back from there.
				mDrawingView.setBackgroundDrawable(result);

				SketchPersistenceHelper.loadFromJSONString(mCanvas, mSketchObjects, sketchObjectClickListener);

				// A background is restored only if decoding worked. It gets the stored matrix and
				// its own pinch-zoom handler.
				if (mapBitmap != null) {
					BitmapDrawable d = new BitmapDrawable(res, mapBitmap);
					mMapImageView.setImageDrawable(d);
					mMapImageView.setImageMatrix(mImageMatrix);
					mMapImageView.setVisibility(View.VISIBLE);
					mMapImageView.setOnTouchListener(new PinchZoomListener());
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		// The first switch only updates the tool highlight. Pressing delete selects none of the
		// four tool buttons, because delete is not in mImageButtons.
		switch (v.getId()) {
		case R.id.map:
		case R.id.cars:
		case R.id.signs:
		case R.id.pencil:
		case R.id.delete:
			updateButtonStates(v);
			break;
		}

		switch (v.getId()) {
		case R.id.saveButton:
			onNextButtonClick();
			break;
		case R.id.map:
			onMapClick();
			break;
		case R.id.cars:
			onCarsClick();
			break;
		case R.id.signs:
			onSignsClick();
			break;
		case R.id.pencil:
			onPencilClick();
			break;
		case R.id.delete:
			showResetDialog();
			break;
		case R.id.dragView:
			onCanvasClick();
			break;
		}

	}

	private void updateButtonStates(View currentView) {
		for (View view : mImageButtons) {
			if (view == currentView) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	}

	private void onPencilClick() {
		showSketchDialog(SketchDialog.PENCIL);
	}

	private void onSignsClick() {
		showSketchDialog(SketchDialog.SIGNS);
	}

	private void onCarsClick() {
		showSketchDialog(SketchDialog.CAR);
	}

	private void onMapClick() {
		// This map image comes from the accident location screen. Without it the user only gets a
		// toast.
		File file = new File(AccidentLocationActivity.PATH_ACCIDENT_LOCATION_IMAGE + "/map.png");
		if (file.exists()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.accident_report_sketch_dialog_background_title);
			b.setMessage(R.string.accident_report_sketch_dialog_background_message);
			b.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadMap();
				}
			});
			b.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// show() does not block, so the canvas fade and the drawing-view fade below run at
			// once, whatever the user answers.
			b.show();
			setCanvasInactive();
			mDrawingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.to_transparent));

		} else {
			Toast.makeText(this, R.string.accident_report_sketch_dialog_no_location_message, Toast.LENGTH_LONG).show();
		}
	}

	private void onCanvasClick() {
		setActive(null);
	}

	/**
	 * Clearing the selection first puts the selected image back into mCanvas. That way it is
	 * captured in the snapshot and included in the JSON.
	 */
	private void onNextButtonClick() {
		setActive(null);
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog mProgressDialog;
			private Bitmap mSketch;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(AccidentSketchActivity.this, null, getString(R.string.accident_report_sketch_dialog_saving_message), true, false);
				// The snapshot is taken in onPreExecute, on the UI thread, before the background
				// work starts. The drawing cache is destroyed again in onPostExecute.
				mCanvasGroup.buildDrawingCache();
				mSketch = Bitmap.createBitmap(mCanvasGroup.getDrawingCache());
			}

			@Override
			protected Void doInBackground(Void... params) {
				SharedPreferences.Editor editor = mPrefs.edit();
				// The images in mCanvas are turned into JSON and stored under the key that
				// loadSketchAsync reads.
				editor.putString(SP_KEY_SKETCH_OBJECTS, SketchPersistenceHelper.createJSONString(mCanvas));
				Drawable background = mDrawingView.getBackground();
				Bitmap bg = null;
				if (background != null) {
					bg = ((BitmapDrawable) background).getBitmap();
				}
				// A background with no bitmap removes the stored freehand path. A later load then
				// gets the empty default instead of an old file.
				if (bg != null) {
					try {
						// The saved bitmap's returned location, as a string, becomes the path that
						// decodeFile opens on the next load.
						editor.putString(SP_KEY_SKETCH_FREEHAND, ImageResponseHandler.saveOnSDCard(AccidentGridImageActivity.PATH_ACCIDENT_PHOTO, bg, "freehand", true).toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					editor.remove(SP_KEY_SKETCH_FREEHAND);
				}

				FileOutputStream fileOut = null;

				try {
					File file = new File(SKETCH_IMAGE_FILE);
					// The parent folder is created first so that opening the stream works on a
					// first save.
					file.getParentFile().mkdirs();
					fileOut = new FileOutputStream(SKETCH_IMAGE_FILE);
					mSketch.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
					mSketch.recycle();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fileOut != null) {
						try {
							fileOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Deleting the file when there is no map stops an old background from coming back
				// on the next load after a reset.
				if (mapBitmap == null) {
					new File(BACKGROUND_IMAGE_FILE).delete();
				} else {
					try {
						File file = new File(BACKGROUND_IMAGE_FILE);
						file.getParentFile().mkdirs();
						// fileOut is reused from the sketch write. Here it is reassigned before
						// its own finally block closes it.
						fileOut = new FileOutputStream(BACKGROUND_IMAGE_FILE);
						mapBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
					} catch (Exception e2) {
						e2.printStackTrace();
					} finally {
						if (fileOut != null) {
							try {
								fileOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				float[] values = new float[9];
				// The map view's matrix holds any pinch-zoom changes. Only its X scale and its
				// translation are stored; Y scale, skew and rotation are lost.
				mMapImageView.getImageMatrix().getValues(values);

				editor.putFloat(SP_KEY_SKETCH_BG_SCALE, values[Matrix.MSCALE_X])
				.putFloat(SP_KEY_SKETCH_BG_X, values[Matrix.MTRANS_X])
				.putFloat(SP_KEY_SKETCH_BG_Y, values[Matrix.MTRANS_Y])
				.putBoolean(ACCIDENT_SKETCH_KEY, true).apply();

				// Tells the backup service that preference data changed, so a backup can be
				// scheduled.
				new BackupManager(AccidentSketchActivity.this).dataChanged();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mCanvasGroup.destroyDrawingCache();

				mProgressDialog.dismiss();
				// Closes the screen with a left-to-right transition once the save finishes.
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		}.execute();
	}

	/**
	 * The last pencil color that was chosen; 0 means none yet. showSketchDialog passes it on so
	 * the pencil dialog opens with that color.
	 */
	private int mResourceColor = 0;

	/**
	 * The drop zone begins where the action bar frame ends. For example, a frame at screen y 50
	 * with height 100 gives y = 150, and an image whose top is at 120 lies inside the zone.
	 */
	private void updateRemoveBarBackground() {
		int[] temp = new int[2];
		actionBarFrame.getLocationOnScreen(temp);
		int y = temp[1] + actionBarFrame.getHeight();

		int[] tempImage = new int[2];
		activeImage.getLocationOnScreen(tempImage);
		int imageY = tempImage[1];

		if (y > imageY) {
			actionBarFrame.setBackgroundColor(bgRemove);
			mRemoveBar.setImageResource(R.drawable.ic_btn_trash_open);
		} else {
			actionBarFrame.setBackgroundColor(bgNormal);
			mRemoveBar.setImageResource(R.drawable.ic_btn_trash_closed);
		}
	}

	/**
	 * Uses the same top-edge test as the bar highlight, so the trash icon shows open exactly when
	 * a drop would delete.
	 */
	private void checkForSketchImageRemoval() {
		int[] temp = new int[2];
		actionBarFrame.getLocationOnScreen(temp);
		int y = temp[1] + actionBarFrame.getHeight();

		int[] tempImage = new int[2];
		activeImage.getLocationOnScreen(tempImage);
		int imageY = tempImage[1];

		if (y > imageY) {
			// remove
			mDragView.removeView(activeImage);
			// activeImage is cleared before setActive(null). Otherwise setActive would move the
			// removed image back into mCanvas.
			activeImage = null;
			setActive(null);
		}
	}

	private void showRemoveBar() {
		// The touch view is hidden while dragging so it cannot pass touches to the action bar
		// underneath the trash bar.
		mTouchView.setVisibility(View.GONE);
		hideBar(actionbarLayout, R.anim.shrink_from_top);
		showBar(mRemoveBar, R.anim.grow_from_top);
	}

	private void hideRemoveBar() {
		mTouchView.setVisibility(View.VISIBLE);
		showBar(actionbarLayout, R.anim.grow_from_bottom);
		hideBar(mRemoveBar, R.anim.shrink_from_bottom);
		actionBarFrame.setBackgroundColor(bgNormal);
	}

	/**
	 * The visibility checks make these calls idempotent. Repeated onDrag or hide calls do not
	 * restart an animation on a bar that is already in the target state.
	 */
	private void hideBar(View v, int animationId) {
		if (v != null && v.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this, animationId);
			v.startAnimation(anim);
			v.setVisibility(View.INVISIBLE);
		}
	}

	private void showBar(View v, int animationId) {
		if (v != null && v.getVisibility() != View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this, animationId);
			v.startAnimation(anim);
			v.setVisibility(View.VISIBLE);
		}
	}

	private void showResetDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.accident_report_sketch_dialog_reset_title);
		b.setMessage(R.string.accident_report_sketch_dialog_reset_message);
		b.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				resetSketch();
			}
		});
		b.setNegativeButton(R.string.common_no, null);
		b.create().show();
	}

	/**
	 * Clears the background, the freehand layer and all images in both containers. Nothing is
	 * written to storage until the next save.
	 */
	private void resetSketch() {
		mapBitmap = null;
		mMapImageView.setImageDrawable(null);
		mMapImageView.setImageMatrix(new Matrix());
		mDrawingView.reset();
		mCanvas.removeAllViews();
		mDragView.removeAllViews();
		setActive(null);
	}

	private void setCanvasInactive() {
		mCanvas.startAnimation(AnimationUtils.loadAnimation(this, R.anim.to_transparent));
		mCanvas.setClickable(false);
		setActive(null);
		// Each child is switched on its own, because the parent's clickable flag does not change
		// its children's.
		for (int i = 0; i < mCanvas.getChildCount(); i++) {
			mCanvas.getChildAt(i).setClickable(false);
		}
	}

	private void setCanvasActive() {
		// Turns pencil mode off, then fades the images back in and makes them tappable again.
		mDrawingView.setActive(false);
		mCanvas.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_transparent));
		mCanvas.setClickable(true);
		for (int i = 0; i < mCanvas.getChildCount(); i++) {
			mCanvas.getChildAt(i).setClickable(true);
		}
	}

	@SuppressWarnings("deprecation")
	private void addDraggableImage(int resourceId) {
		setCanvasActive();
		SketchImageView v = new SketchImageView(this);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params);
		v.setClickable(true);
		v.setImageResource(resourceId);
		v.setOnClickListener(sketchObjectClickListener);
		setActive(v);
	}

	@SuppressWarnings("deprecation")
	private void setActive(View v) {
		if (activeImage != null) {
			activeImage.setBackgroundResource(0);
			activeImage.setOnTouchListener(null);
			if (activeImage != v) {
				ViewParentSwitcher.switchParent(activeImage, mCanvas);
			}
			activeImage = null;
		}

		if (v == null) {
			mDragView.setVisibility(View.GONE);
		} else {
			mDragView.setVisibility(View.VISIBLE);
			activeImage = (SketchImageView) v;
			activeImage.setBackgroundResource(R.drawable.rotate);
			activeImage.setOnTouchListener(dragDropListener);
			ViewParentSwitcher.switchParent(activeImage, mDragView);
		}

	}

	private void loadMap() {
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog mProgressDialog;
			private Matrix imageMatrix = new Matrix();

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(AccidentSketchActivity.this, null, getString(R.string.common_dialog_loading_message), true, false);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Decodes the location map and then fits it to the map view's size. The view must
				// already be laid out for its width and height to mean anything.
				Bitmap temp = BitmapFactory.decodeFile(AccidentLocationActivity.PATH_ACCIDENT_LOCATION_IMAGE + "/map.png");

				mapBitmap = ThumbnailUtils.extractThumbnail(temp, mMapImageView.getWidth(), mMapImageView.getHeight());
				if (mapBitmap == null) {
					return null;
				}
				// The thumbnail can be the same object as the decoded source, so the source is
				// recycled only when they differ.
				if (mapBitmap != temp) {
					temp.recycle();
				}

				// The subtraction and division are done in integers before conversion to float. A
				// spare width of 5 pixels gives an offset of 2, which centers the bitmap to within
				// a pixel.
				float x = (mMapImageView.getWidth() - mapBitmap.getWidth()) / 2;
				float y = (mMapImageView.getHeight() - mapBitmap.getHeight()) / 2;

				imageMatrix.postTranslate(x, y);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mProgressDialog.dismiss();

				if (mapBitmap != null) {
					BitmapDrawable d = new BitmapDrawable(getResources(), mapBitmap);
					mMapImageView.setImageDrawable(d);

					mMapImageView.setImageMatrix(imageMatrix);
					mMapImageView.setVisibility(View.VISIBLE);
					mMapImageView.setOnTouchListener(new PinchZoomListener());
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same save-and-finish path, so leaving the screen always saves the
		// sketch.
		onNextButtonClick();
	}

	/**
	 * Sets the stroke color, fades out and locks the images, clears the selection, and turns
	 * drawing on.
	 */
	private void freeHand(int resourceId) {
		mDrawingView.setStrokeColor(resourceId);
		setCanvasInactive();
		setActive(null);
		mResourceColor = resourceId;
		mDrawingView.setActive(true);
	}

	@Override
	public void onChoose(int type, int resourceId) {
		switch (type) {
		case SketchDialog.CAR:
		case SketchDialog.SIGNS:
			addDraggableImage(resourceId);
			break;
		case SketchDialog.PENCIL:
			freeHand(resourceId);
			break;
		}
	}

	@Override
	public void onDrawingStarted() {

	}

	@Override
	public void onDrawingFinished() {
		mDrawingView.setCurrentStateAsBackground();
	}

	private void showSketchDialog(int sketchDialogType) {
		SketchDialog sketchDialog = SketchDialog.createSketchDialog(this, sketchDialogType, mCanvasGroup);
		sketchDialog.setOnChooseListener(this);

		// A pencil color is passed on only after one has been chosen once.
		if (sketchDialogType == SketchDialog.PENCIL && mResourceColor != 0) {
			((SketchPencilDialog) sketchDialog).setColor(mResourceColor);
		}

		if (sketchDialog != null) {
			sketchDialog.show();
		}
	}


	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// forward touches on the overlay to the action bar
		actionbarLayout.dispatchTouchEvent(motionEvent);
		// Returning true consumes the event on the overlay after it has been passed to the action
		// bar.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics event for the accident report while the screen is visible. onStop
		// ends it.
		FlurryHelper.logEvent(this, R.string.flurry_accident_report);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopEventLog(this, R.string.flurry_accident_report);
	}
}
