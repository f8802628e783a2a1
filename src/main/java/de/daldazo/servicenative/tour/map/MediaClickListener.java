/*
 * Shows the media attached to a map marker and offers actions on each item. A marker click loads
 * that marker's photos, recordings and notes off the UI thread into three lists. It then fills a
 * reused popup with at most two of each and shows it, and the "more" views open a full list in a
 * second dialog. Picking any item stores it in mMedia and its kind in mType, then opens a chooser.
 * The dialog onClick acts on the chooser pick: delete, open, play, read or share. mMedia, mType
 * and adapter are therefore shared state, and createDialog must set them before the chooser
 * callback runs.
 */
package de.daldazo.servicenative.tour.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.geo.GPSTracksDatabaseHelper;
import de.daldazo.servicenative.content.geo.GPSTracksProvider;
import de.daldazo.servicenative.tour.TourUtils;
import de.daldazo.servicenative.utils.ArrayAdapter;
import de.daldazo.servicenative.utils.ImageTextAdapter;
import de.daldazo.servicenative.utils.ImageTextHolder;
import de.daldazo.servicenative.utils.TextListChooserAdapter;
import de.daldazo.servicenative.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves map markers, "more" views, list rows and the action chooser; the two onClick
 * overloads are told apart by their parameter types.
 */
public class MediaClickListener implements View.OnClickListener,
										   GoogleMap.OnMarkerClickListener, AdapterView.OnItemClickListener,
                                           DialogInterface.OnClickListener {
	private final Activity mActivity;
	private final LayoutInflater mDialogInflater;
    private final Context mDialogContext;
	private final View mMediaView;
    private final AlertDialog mMediaDialog;
	/**
	 * Secondary dialog from showDialog; null until first shown, then replaced each time after
	 * closePopup has cancelled the previous one.
	 */
	private Dialog mDialog;
	private ArrayList<MediaItem> mPhotos;
	private ArrayList<MediaItem> mRecords;
	private ArrayList<MediaItem> mNotes;
    /**
     * Parsed in loadMediaForMarker; onRemoveClick formats it into the trip photo and audio paths
     * it checks a file against.
     */
    private int mTrackId;
    /**
     * Item kind set by createDialog (1 photo, 3 recording, 4 note); onEmailClick uses it to choose
     * the MIME type and whether to attach a stream.
     */
    private int mType;
    private MediaItem mMedia;
    /**
     * Chooser adapter from the latest createDialog; the dialog onClick maps the chosen row through
     * it to an ACTION_ code.
     */
    private TextListChooserAdapter adapter;

    /**
     * Codes added to the chooser alongside each label; the dialog onClick switches on them.
     */
    private static final int ACTION_REMOVE = 0;
    private static final int ACTION_VIEW = 1;
    private static final int ACTION_EMAIL = 2;
    private static final int ACTION_LISTEN = 3;
    private static final int ACTION_READ = 4;

	/**
	 * The popup view and dialog are built once here and reused for every marker, so prepareDialog
	 * refills the same views on each click.
	 */
	public MediaClickListener(Activity activity) {
		mActivity = activity;

		mDialogInflater = Utils.getThemedInflater(mActivity);
        mDialogContext = Utils.getThemedContext(mActivity);
		mMediaView = mDialogInflater.inflate(R.layout.trip_popup, null);

        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        b.setView(mMediaView);
        b.setPositiveButton(R.string.common_ok, null);
        b.setCancelable(true);
        mMediaDialog = b.create();
        mMediaDialog.setCanceledOnTouchOutside(true);
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean handled = false;
		final String pathSegment = marker.getTitle();
		if (!TextUtils.isEmpty(pathSegment)) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				
				private ProgressDialog mProgressDialog;

				@Override
				protected void onPreExecute() {
					// Indeterminate, non-cancelable progress dialog shown on the UI thread while
					// the query runs.
					mProgressDialog = ProgressDialog
							.show(mActivity, null, mActivity.getString(R.string.common_dialog_loading_message), true, false);
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					// Runs on a worker thread and only fills fields; all view work waits for
					// onPostExecute on the UI thread.
					loadMediaForMarker(pathSegment);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					mProgressDialog.dismiss();

					// Must follow loadMediaForMarker because it reads the three lists that call
					// filled.
					prepareDialog();
	    			mMediaDialog.show();
				}
			};
			
			task.execute();
			
			handled = true;
		}
		
		return handled;
	}
	
	/**
	 * New lists on each call keep items from an earlier marker out. Rows are sorted by their type
	 * column, and a row of any other type is dropped.
	 */
	private void loadMediaForMarker(String pathSegment) {
		mPhotos = new ArrayList<MediaItem>();
		mRecords = new ArrayList<MediaItem>();
		mNotes = new ArrayList<MediaItem>();
		
		Uri mediaUri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, pathSegment);
		String[] projection = new String[] {
			"media.*"
		};
		Cursor c = mActivity.getContentResolver().query(mediaUri, projection, null, null, null);
		List<String> mediaSegments = mediaUri.getPathSegments();
		// Takes the second path segment of the combined URI as the track id for later use by
		// onRemoveClick.
		mTrackId = Integer.parseInt(mediaSegments.get(1));
		
		int colType = c.getColumnIndex("type");
		int colId = c.getColumnIndex("_id");
		int colUri = c.getColumnIndex("uri");
		int colThumb = c.getColumnIndex("thumb");
		int colData = c.getColumnIndex("data");
		
		while (c.moveToNext()) {
            String type = c.getString(colType);
            long id = c.getLong(colId);
            String uri = c.getString(colUri);
            String thumb = c.getString(colThumb);
            String data = c.getString(colData);
            
            MediaItem media = new MediaItem(id, uri, thumb, data);
            if (type.equals("photo")) {
            	mPhotos.add(media);
            } else if (type.equals("record")) {
            	mRecords.add(media);
            } else if (type.equals("note")) {
            	mNotes.add(media);
            }
            
		}

		c.close();
	}
	
	/**
	 * A section frame is visible only when its list has items, and each list previews at most two
	 * entries. A "more" view is revealed only when its list holds three or more.
	 */
	private void prepareDialog() {
		View photoframe = mMediaView.findViewById(R.id.photos_frame);
    	View recordframe = mMediaView.findViewById(R.id.records_frame);
    	View noteframe = mMediaView.findViewById(R.id.notes_frame);
    	
    	if (mPhotos.size() > 0) {
    		photoframe.setVisibility(View.VISIBLE);
    	} else {
    		photoframe.setVisibility(View.GONE);
    	}
    	
    	if (mRecords.size() > 0) {
    		recordframe.setVisibility(View.VISIBLE);
    	} else {
    		recordframe.setVisibility(View.GONE);
    	}
    	
    	if (mNotes.size() > 0) {
    		noteframe.setVisibility(View.VISIBLE);
    	} else {
    		noteframe.setVisibility(View.GONE);
    	}

    	ImageTextAdapter photosAdapter = new ImageTextAdapter(mActivity);
		// maxLength 2 caps the preview; e.g. five photos give two thumbnails plus the photos_more
		// view.
		fillAdapter(photosAdapter, mPhotos, 2);
		GridView gv = (GridView) mMediaView.findViewById(R.id.photos_list);
		gv.setAdapter(photosAdapter);
		gv.setOnItemClickListener(this);
		
		if (mPhotos.size() > 2) {
			View view = mMediaView.findViewById(R.id.photos_more);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this);
		}
		
		ListView rlv = (ListView) mMediaView.findViewById(R.id.records_list);
		createListView(rlv, R.layout.recording_list_item, mRecords, 2);
		rlv.setOnItemClickListener(this);
		
		if (mRecords.size() > 2) {
			View view = mMediaView.findViewById(R.id.records_more);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this);
		}
		
		ListView nlv = (ListView) mMediaView.findViewById(R.id.notes_list);
		createListView(nlv, R.layout.note_list_item, mNotes, 2);
		nlv.setOnItemClickListener(this);
		
		if (mNotes.size() > 2) {
			View view = mMediaView.findViewById(R.id.notes_more);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photos_more:
			onPhotosClick();
			break;
		case R.id.records_more:
			onRecordsClick();
			break;
		case R.id.notes_more:
			onNotesClick();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.photos_list:
			mMedia = mPhotos.get(position);
            createDialog(view, 1);
			break;
		case R.id.records_list:
            mMedia = mRecords.get(position);
            createDialog(view, 3);
			break;
		case R.id.notes_list:
            mMedia = mNotes.get(position);
            createDialog(view, 4);
			break;
		}
	}

    /**
     * -1 lists every photo; clicks in this grid go through the same createDialog path as the
     * preview.
     */
    private void onPhotosClick() {
        ImageTextAdapter photosAdapter = new ImageTextAdapter(mActivity);
        fillAdapter(photosAdapter, mPhotos, -1);
        // Inflated without a parent because it becomes the dialog's content view.
        GridView gv = (GridView) mDialogInflater.inflate(R.layout.photo_grid_dialog, null, false);
        gv.setAdapter(photosAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mMedia = mPhotos.get(position);
                createDialog(view, 1);
            }
        });
        showDialog(R.string.trips_map_marker_dialog_pictures_title, gv);
    }

    private void onRecordsClick() {
        ListView lv = new ListView(mDialogContext);
        createListView(lv, R.layout.recording_list_item, mRecords, -1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mMedia = mRecords.get(position);
                createDialog(view, 3);
            }
        });
        showDialog(R.string.trips_map_marker_dialog_recordings_title, lv);
    }

    private void onNotesClick() {
        ListView lv = new ListView(mDialogContext);
        createListView(lv, R.layout.note_list_item, mNotes, -1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mMedia = mNotes.get(position);
                createDialog(view, 4);
            }
        });
        showDialog(R.string.trips_map_marker_dialog_notes_title, lv);
    }

    /**
     * Closes the marker popup and any earlier secondary dialog first, so at most one of them stays
     * open. The new dialog is kept in mDialog so closePopup can cancel it later.
     */
    private void showDialog(int resId, View view) {
        closePopup();

        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        b.setTitle(resId);
        b.setView(view);
        b.setCancelable(true);
        mDialog = b.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * Stores the type before building the chooser. Every chooser has delete first and share last,
     * with show, play or read between them by type; e.g. type 3 gives delete, play, share.
     */
    private void createDialog(View view, int type) {
        mType = type;
        Context context = mActivity;
        Resources res = context.getResources();

        adapter = new TextListChooserAdapter(context);
        adapter.add(res.getString(R.string.common_delete), ACTION_REMOVE);
        switch (type) {
            case 1: // photo
                adapter.add(res.getString(R.string.trips_map_marker_action_show), ACTION_VIEW);
                break;
            case 3: // recording
                adapter.add(res.getString(R.string.trips_map_marker_action_play), ACTION_LISTEN);
                break;
            case 4: // note
                adapter.add(res.getString(R.string.trips_map_marker_action_show), ACTION_READ);
                break;
        }
        adapter.add(res.getString(R.string.trips_map_marker_action_share), ACTION_EMAIL);

        // And create the dialog itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Passing this routes the chosen row index to the dialog onClick below.
        builder.setAdapter(adapter, this);
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (adapter != null) {
            final int id = (int) adapter.getItemId(which);
            switch (id) {
                case ACTION_REMOVE:
                    onRemoveClick();
                    break;
                case ACTION_VIEW:
                    onViewImageClick();
                    break;
                case ACTION_EMAIL:
                    onEmailClick();
                    break;
                case ACTION_LISTEN:
                    onListenClick();
                    break;
                case ACTION_READ:
                    onReadClick();
                    break;
            }
        }
    }

    /**
     * Closes the popups, then deletes the file only if its absolute path contains this trip's
     * formatted photo or audio path. The media row is removed by id in either case.
     */
    private void onRemoveClick() {
        closePopup();
        String uri = mMedia.getUri();
        File file = new File(uri);
        if (file.getAbsolutePath().contains(String.format(TourUtils.PATH_TRIP_PHOTO, mTrackId)) ||
                (file.getAbsolutePath().contains(String.format(TourUtils.PATH_TRIP_AUDIO, mTrackId)))) {
            file.delete();
        }

        int aff = GPSTracksDatabaseHelper.removeMedia(mActivity, mMedia.getId());
        Log.d("", "" + aff);
    }

    private void onViewImageClick() {
        viewImage(mMedia.getUri());
    }

    private void onEmailClick() {
        if (mMedia != null) {
            String uriString = mMedia.getUri();
            if (uriString != null) {
                if (!uriString.startsWith("file://")) {
                    uriString = "file://" + uriString;
                }
                Uri uri = Uri.parse(uriString);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                if (mType == 1) {
                    emailIntent.setType("image/*");
                } else if (mType == 3) {
                    emailIntent.setType("audio/*");
                } else if (mType == 4) {
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, mMedia.getData());
                }
                // a note is shared as its text, it has no file
                if (mType != 4) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }

                // Opens the chooser only when some app can handle the intent; otherwise a toast is
                // shown instead of startActivity failing.
                if (Utils.isIntentResolvable(mActivity, emailIntent)) {
                    mActivity.startActivity(Intent.createChooser(emailIntent, mActivity.getString(R.string.trips_map_dialog_share_title)));

                } else {
                    Toast.makeText(mActivity, R.string.common_dialog_email_message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Uses the same scheme handling as onEmailClick. Popups close only when a player exists;
     * otherwise the failure is only logged.
     */
    private void onListenClick() {
        String file = mMedia.getUri();
        if (!file.startsWith("file://")) {
            file = "file://" + file;
        }
        Uri uri = Uri.parse(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "audio/*");

        if (Utils.isIntentResolvable(mActivity, intent)) {
            closePopup();
            mActivity.startActivity(intent);
        } else {
            Log.e("startPlaying", "no Play Video App");
        }
    }

    /**
     * Shows the note's full text in the secondary dialog, whereas list rows are cut to one line.
     */
    private void onReadClick() {
        String text = mMedia.getData();

        View view = mDialogInflater.inflate(R.layout.note_item, null, false);
        view.setPadding(10, 10, 10, 10);
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(text);
        showDialog(R.string.trips_map_dialog_note_title, view);
    }

    /**
     * Opens the image in an external viewer, with the same scheme handling and fallback logging as
     * onListenClick.
     */
    private void viewImage(String file) {
        if (!file.startsWith("file://")) {
            file = "file://" + file;
        }
        Uri uri = Uri.parse(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");

        if (Utils.isIntentResolvable(mActivity, intent)) {
            closePopup();
            mActivity.startActivity(intent);
        } else {
            Log.e("viewImage", "no Play Video App");
        }

    }

    /**
     * A negative maxLength means no cap; otherwise min(size, maxLength) items are added. Each
     * thumbnail is decoded from its thumb path on the calling thread, which here is the UI thread.
     */
    private void fillAdapter(ImageTextAdapter adapter, ArrayList<MediaItem> media, int maxLength) {
        if (maxLength < 0) {
            maxLength = media.size();
        }

        Resources res = mActivity.getResources();
        for (int i = 0; i < Math.min(media.size(), maxLength); i ++) {
            MediaItem m = media.get(i);
            Bitmap bm = BitmapFactory.decodeFile(m.getThumbUri());
            adapter.add(new ImageTextHolder(new BitmapDrawable(res, bm), ""));
        }
    }

    /**
     * Uses the same cap rule as fillAdapter, filling a row adapter from createAdapter and
     * attaching it to lv.
     */
    private void createListView(ListView lv, int resId, ArrayList<MediaItem> media, int maxLength) {
        if (maxLength < 0) {
            maxLength = media.size();
        }

        ArrayAdapter<MediaItem> adapter = createAdapter(resId);
        for (int i = 0; i < Math.min(media.size(), maxLength); i ++) {
            adapter.addItem(media.get(i));
        }
        lv.setAdapter(adapter);
    }

    /**
     * resId both inflates the rows and selects the label: recording rows get a numbered label,
     * other rows show the item's data text.
     */
    private ArrayAdapter<MediaItem> createAdapter(final int resId) {
        return new ArrayAdapter<MediaItem>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when the list supplies one, inflating only for new rows.
                if (convertView == null) {
                    convertView = mDialogInflater.inflate(resId, parent, false);
                }

                MediaItem m = getItem(position);
                String text;
                if (resId == R.layout.recording_list_item) {
                    // The format argument is position + 1, so the first row (position 0) is
                    // labelled with number 1.
                    text = mActivity.getString(R.string.trips_map_marker_dialog_recordings_item_s, position + 1);
                } else {
                    text = m.getData();
                }
                TextView tv = (TextView)convertView.findViewById(R.id.text);
                tv.setText(text);
                // Keeps long note text to a single line in the lists.
                tv.setMaxLines(1);
                return convertView;
            }
        };
    }

    /**
     * Cancels both the marker popup and the secondary dialog; each is null-checked because mDialog
     * stays null until showDialog runs.
     */
    private void closePopup() {
        if (mMediaDialog != null) {
            mMediaDialog.cancel();
        }
        if (mDialog != null) {
            mDialog.cancel();
        }
    }
}
