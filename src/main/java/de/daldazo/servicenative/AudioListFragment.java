/*
 * Lists recorded audio files, records new ones and plays existing ones. An AudioRecordHandler
 * bound to a fixed path supplies the initial list, starts recording when the button is pressed and
 * receives forwarded activity results. When a recording completes it calls onAudioFinished, which
 * appends the file to the adapter. Tapping a row hands the file to an external player.
 */
package de.daldazo.servicenative;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import de.daldazo.servicenative.audio.AudioRecordHandler;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.Utils;

import java.io.File;

public class AudioListFragment extends Fragment
                   implements  AdapterView.OnItemClickListener,
                               View.OnClickListener,
                               AudioRecordHandler.LifeCircleHandler,
                               AudioRecordHandler.OnAudioFinishedListener {

    public final static String PATH_ACCIDENT_SEQUENCE_OF_EVENTS = Constants.PATH_BASE + "audio/AccidentSequenceOfEvents";

    protected AudioListArrayAdapter mAdapter;
    protected AudioRecordHandler mAudioRecordHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.audio_list_fragment, container, false);
        SimpleListView listView = (SimpleListView) layout.findViewById(R.id.audio_list_view);

        // The fragment is passed twice, as lifecycle handler and as finished listener. A new
        // handler is made on each onCreateView, so the list is reloaded from its recordings
        // whenever the view is rebuilt.
        mAudioRecordHandler = new AudioRecordHandler(getActivity(), this, this, PATH_ACCIDENT_SEQUENCE_OF_EVENTS);
        mAdapter = new AudioListArrayAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mAdapter.addAll(mAudioRecordHandler.getRecordings());

        Button button = (Button) layout.findViewById(R.id.recordButton);

        // When the handler reports that recording cannot be resolved, the button is hidden rather
        // than disabled.
        if (!mAudioRecordHandler.resolvable()) {
            button.setVisibility(View.GONE);
        }

        button.setOnClickListener(this);
        TypefaceUtils.setSemibold(button);

        return layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mAdapter.getItem(position);
        startPlaying(file);
    }

    @Override
    public void onClick(View v){
        mAudioRecordHandler.startRecording();
    }

    private void startPlaying(File file){
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "audio/*");
        if (Utils.isIntentResolvable(getActivity(), intent)) {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No filtering by request code happens here, so the handler receives every result
        // delivered to this fragment.
        mAudioRecordHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAudioFinished(File file) {
        mAdapter.add(file);
    }
}
