/*
 * A fragment that binds to GPSTrackerService while it is started and drives tracking through the
 * service binder. Clicks call the binder to start, pause, resume or stop a track, and then refresh
 * the controls from the binder's tracking state (0 stopped, 1 in progress, 2 paused). The track id
 * comes from saved state or the activity intent's "id" extra, and it is replaced when a new track
 * starts. After each state-changing click, the listener is told first and the buttons are
 * refreshed second. The media popup offers photo, audio (only when the recorder is resolvable) and
 * note actions, and notes and finished recordings are handed on through OnMediaListener.
 */
package de.daldazo.servicenative.tour;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.servicenative.PictureChooserDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.audio.AudioRecordHandler;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.services.geo.GPSTrackerService;
import de.daldazo.servicenative.tour.export.ExportSelectionDialog;
import de.daldazo.servicenative.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import net.cynelin.widgets.quickactions.ActionItem;
import net.cynelin.widgets.quickactions.GalleryQuickAction;
import net.cynelin.widgets.quickactions.QuickAction;

/**
 * 
 * The control buttons for the tour service
 * 
 */
public class TripControlFragment extends Fragment implements View.OnClickListener,
		ServiceConnection, QuickAction.OnActionItemClickListener,
		AudioRecordHandler.LifeCircleHandler,
		AudioRecordHandler.OnAudioFinishedListener {

	/**
	 * Action ids are given to each ActionItem and come back as actionId in onItemClick, where they
	 * choose the handler.
	 */
	private static final int ACTION_PHOTO = 0;
	private static final int ACTION_RECORD = 1;
	private static final int ACTION_NOTES = 2;

	/**
	 * onRecordClick replaces this with a handler whose path is formatted with the track id, and
	 * onActivityResult forwards to whichever instance is current.
	 */
	protected AudioRecordHandler mAudioRecordHandler;
	private View mStartOverlay;
	private ImageView mStopButton;
	private ImageView mPlayPauseToggle;
	private TextView mPlayPauseWord;
	private ImageView mShareButton;
	private ImageView mAddMediaButton;

	/**
	 * Non-null only between onServiceConnected and onStop, so every read either checks it or
	 * treats null as stopped.
	 */
	private GPSTrackerService.Binder mService;
	/**
	 * -1 means no track has been started or passed in yet, and it decides whether play starts a
	 * new track or offers to resume.
	 */
	private long mTrackId = -1;

	private OnTrackingStateChangedListener onTrackingStateChangedListener;
	private OnMediaListener mOnMediaListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.trip_control, container, false);
		mAudioRecordHandler = new AudioRecordHandler(getActivity(), this, this,
				TourUtils.PATH_TRIP_AUDIO);
		mStartOverlay = v.findViewById(R.id.startButton);
		mStopButton = (ImageView) v.findViewById(R.id.stopButton);
		mPlayPauseToggle = (ImageView) v.findViewById(R.id.playPauseToggle);
		mPlayPauseWord = (TextView) v.findViewById(R.id.playPauseWord);
		mShareButton = (ImageView) v.findViewById(R.id.shareButton);
		mAddMediaButton = (ImageView) v.findViewById(R.id.photoBtn);

		mStartOverlay.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
		mPlayPauseToggle.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mAddMediaButton.setOnClickListener(this);
		return v;
	}

	private void startSettings() {
		Intent intent = new Intent(getActivity(), TripSettingsActivity.class);
		intent.putExtra("id", mTrackId);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state takes precedence over the intent, so a recreated fragment keeps an id that
		// startTracking assigned after launch.
		mTrackId = savedInstanceState != null ? savedInstanceState.getLong("id", -1)
				: getActivity().getIntent().getLongExtra("id", -1);
		// The service is not connected yet at this point, so the toggle and stop button start out
		// disabled and dimmed until onServiceConnected refreshes them.
		updateButtons();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("id", mTrackId);
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent serviceIntent = new Intent(getActivity(),
				GPSTrackerService.class);
		// BIND_AUTO_CREATE creates the service for the binding if needed, and the binder arrives
		// later in onServiceConnected.
		getActivity().bindService(serviceIntent, this,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// bound in onStart, whether or not the service has connected yet
		getActivity().unbindService(this);
		// Cleared so that clicks and refreshes after stopping treat the service as gone, which
		// disables the controls.
		mService = null;
	}

	/**
	 * Updates the state of all the control buttons
	 */
	private void updateButtons() {
		updatePlayPauseToggle();
		updateStopButton();
	}

	private void updateStopButton() {
		// Stop is enabled only when a track id exists and the service reports a nonzero state;
		// alpha 150 out of 255 dims both the icon and its background.
		if (mTrackId == -1 || isServiceStopped()) {
			mStopButton.setEnabled(false);
			mStopButton.getDrawable().setAlpha(150);
			mStopButton.getBackground().setAlpha(150);
		} else {
			mStopButton.setEnabled(true);
			mStopButton.getDrawable().setAlpha(255);
			mStopButton.getBackground().setAlpha(255);
		}

	}

	private void updatePlayPauseToggle() {
		// Without a binder the start overlay is hidden too, so nothing can be started before the
		// connection exists.
		if (mService == null) {
			mPlayPauseToggle.setEnabled(false);
			mPlayPauseToggle.getDrawable().setAlpha(150);
			mPlayPauseToggle.getBackground().setAlpha(150);
			mStartOverlay.setVisibility(View.GONE);
		} else {
			mPlayPauseToggle.setEnabled(true);
			mPlayPauseToggle.getDrawable().setAlpha(255);
			mPlayPauseToggle.getBackground().setAlpha(255);
			// tracking state 1: in progress
			if (mService.getTrackingState() == 1) {
				mPlayPauseToggle.setImageResource(R.drawable.tour_pause);
				mPlayPauseWord.setText(R.string.trips_map_button_pause);
				mStartOverlay.setVisibility(View.GONE);
			} else {
				mPlayPauseToggle.setImageResource(R.drawable.tour_play);
				mPlayPauseWord.setText(R.string.trips_map_button_resume);
				// The overlay appears only when no track exists yet; a paused or stopped existing
				// track is resumed through the toggle instead.
				if (mTrackId == -1) {
					mStartOverlay.setVisibility(View.VISIBLE);
				} else {
					mStartOverlay.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * A missing binder counts as stopped, the same as state 0.
	 */
	private boolean isServiceStopped() {
		if (mService == null) {
			return true;
		}
		return mService.getTrackingState() == 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The overlay and the toggle share one handler, and the current tracking state decides
		// whether it starts, resumes or pauses.
		case R.id.startButton:
		case R.id.playPauseToggle:
			onPlayPauseClick();
			break;
		case R.id.shareButton:
			onShareButtonClicked();
			break;
		case R.id.photoBtn:
			onAddMediaClicked(v);
			break;
		case R.id.stopButton:
			onStopClick();
			break;
		default:
			break;
		}
	}

	private void onShareButtonClicked() {
		Bundle args = new Bundle();
		// Passes the current id, which is -1 when no track exists yet.
		args.putLong(ExportSelectionDialog.TRACK_ID, mTrackId);
		DialogFragment f = (DialogFragment) Fragment.instantiate(getActivity(),
				ExportSelectionDialog.class.getName(), args);
		f.show(getActivity().getFragmentManager(), "");
	}

	private void onAddMediaClicked(View v) {
		QuickAction qa = new GalleryQuickAction(getActivity());
		qa.setTypeface(TypefaceUtils.getSemibold(getActivity()));

		ActionItem photoItem = new ActionItem(getActivity(), ACTION_PHOTO,
				R.string.trips_map_action_take_picture,
				R.drawable.popup_action_photo);
		qa.addActionItem(photoItem);

		// Photo and note are added unconditionally, while the record item appears only when the
		// audio handler reports resolvable.
		if (mAudioRecordHandler.resolvable()) {
			ActionItem recordItem = new ActionItem(getActivity(), ACTION_RECORD,
					R.string.trips_map_action_record_audio,
					R.drawable.popup_action_audio);
			qa.addActionItem(recordItem);
		}

		ActionItem noteItem = new ActionItem(getActivity(), ACTION_NOTES,
				R.string.trips_map_action_write_note,
				R.drawable.popup_action_note);
		qa.addActionItem(noteItem);

		qa.setOnActionItemClickListener(this);
		qa.show(v);
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Any other action id is ignored.
		switch (actionId) {
		case ACTION_PHOTO:
			onPhotoClick();
			break;
		case ACTION_RECORD:
			onRecordClick();
			break;
		case ACTION_NOTES:
			onNotesClick();
			break;
		}
	}

	private void onPhotoClick() {
		Dialog dialog = new PictureChooserDialog(getActivity(), 0);
		dialog.show();
	}

	private void onNotesClick() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.trips_map_dialog_note_title);
		View view = Utils.getThemedInflater(getActivity()).inflate(
				R.layout.trips_notes_alert, null);
		final EditText et = (EditText) view.findViewById(R.id.EditText);

		alert.setView(view);
		alert.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					// The text is trimmed before it is reported, so a blank note arrives as an
					// empty string; there is no cancel button, and dismissing the dialog adds
					// nothing.
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mOnMediaListener != null) {
							mOnMediaListener.onNoteAdded(et.getText()
									.toString().trim());
						}
					}
				});
		alert.show();
	}

	private void onRecordClick() {
		// A new handler is created on each recording so that its path is built from
		// PATH_TRIP_AUDIO formatted with the current track id.
		mAudioRecordHandler = new AudioRecordHandler(getActivity(), this, this,
				String.format(TourUtils.PATH_TRIP_AUDIO, mTrackId));
		mAudioRecordHandler.startRecording();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result is forwarded to the audio handler, which decides whether it belongs to a
		// recording.
		mAudioRecordHandler.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onAudioFinished(File file) {
		if (mOnMediaListener != null) {
			// Listeners receive the absolute path of the recorded file.
			mOnMediaListener.onRecordingAdded(file.getAbsolutePath());
		}
	}

	private void onStopClick() {
		// Does nothing when the service is not connected.
		if (mService != null) {
			mService.stopTracking();
			// Notifying before the refresh reports the state the service holds right after
			// stopTracking.
			notifyListener();
			updateButtons();
		}
	}

	private void notifyListener() {
		if (onTrackingStateChangedListener != null) {
			if (mService == null) {
				// With no binder the listener gets state 0 and id -1, the same values
				// getTrackingState would give.
				onTrackingStateChangedListener.onTrackingStateChanged(0, -1);
			} else {
				onTrackingStateChangedListener.onTrackingStateChanged(
						mService.getTrackingState(), mTrackId);
			}
		}
	}

	private void onPlayPauseClick() {
		if (mService != null) {
			// tracking states: 0 stopped, 1 in progress, 2 paused
			switch (mService.getTrackingState()) {
			case 0:
			case 2:
				startOrResumeTracking();
				break;
			case 1:
				mService.pauseTracking();
				break;
			}
			// These also run when only the resume dialog was shown, so the listener then sees the
			// state from before the user picks an option.
			notifyListener();
			updateButtons();
		}
	}

	private void startOrResumeTracking() {
		Intent serviceIntent = new Intent(getActivity(),
				GPSTrackerService.class);
		// Starting the service in addition to binding it keeps it running after this fragment
		// unbinds in onStop, so tracking continues.
		getActivity().startService(serviceIntent);
		if (mTrackId == -1) {
			// startTracking returns the new track's id, which stop, share, resume and settings
			// then use.
			mTrackId = mService.startTracking();
		} else {
			showResumeDialog();
		}
	}

	private void showResumeDialog() {
		ArrayList<String> aOptions = new ArrayList<String>();
		aOptions.add(getString(R.string.trips_map_dialog_option_resume_trip));
		aOptions.add(getString(R.string.trips_map_dialog_option_change_settings));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, aOptions),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the position in aOptions: 0 resumes this track, and 1 opens its
						// settings.
						switch (which) {
						case 0:
							mService.resumeTracking(mTrackId);
							notifyListener();
							updateButtons();
							break;
						case 1:
							// Opening settings does not change tracking, so the notify and refresh
							// only repeat the current state.
							startSettings();
							notifyListener();
							updateButtons();
							break;
						}

					}
				});
		AlertDialog dialog = builder.create();
		// Cancelling leaves tracking as it was.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the service's onBind returns its own Binder type.
		mService = (GPSTrackerService.Binder) service;
		updateButtons();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	public interface OnTrackingStateChangedListener {
		public void onTrackingStateChanged(int newState, long trackId);
	}

	public void setOnTrackingStateListener(
			OnTrackingStateChangedListener onTrackingStateChangedListener) {
		this.onTrackingStateChangedListener = onTrackingStateChangedListener;
	}

	public interface OnMediaListener {
		public void onNoteAdded(String text);

		public void onRecordingAdded(String path);
	}

	public void setOnMediaListener(OnMediaListener onMediaListener) {
		mOnMediaListener = onMediaListener;
	}

	/**
	 * Reports 0 while unbound, matching isServiceStopped.
	 */
	public int getTrackingState() {
		return mService == null ? 0 : mService.getTrackingState();
	}
}
