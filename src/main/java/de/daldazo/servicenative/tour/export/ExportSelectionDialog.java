/*
 * Offers a choice between GPX and PDF export of the track whose id arrives in the fragment
 * arguments. GPX export starts at once through AbstractExporter. PDF export first goes through
 * ScreenshotActivity, which is started from the host activity with REQUEST_CODE_SCREENSHOT so that
 * activity receives the result.
 */
package de.daldazo.servicenative.tour.export;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.tour.ScreenshotActivity;

public class ExportSelectionDialog extends DialogFragment {

    public static final String TRACK_ID = "trip_id";

    public static final int REQUEST_CODE_SCREENSHOT = 101;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getLong yields 0 when TRACK_ID was never put into the arguments.
        final long id = getArguments().getLong(TRACK_ID);
        String[] options = {getString(R.string.trips_map_dialog_export_option_gpx), getString(R.string.trips_map_dialog_export_option_pdf)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.trips_map_dialog_export_title);
        builder.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, options), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in options, so reordering that array means changing these
                // cases as well.
                switch(which) {
                    case 0:
                        AbstractExporter.exportTrack(getActivity(), id, AbstractExporter.EXPORT_GPX);
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), ScreenshotActivity.class);
                        // The track id travels to ScreenshotActivity under the extra key "id", not
                        // under TRACK_ID.
                        intent.putExtra("id", id);
                        // The activity is launched through the host activity rather than the
                        // fragment, so the activity's onActivityResult receives request code 101.
                        getActivity().startActivityForResult(intent, REQUEST_CODE_SCREENSHOT);
                        break;
                }
            }
        });
        return builder.create();
    }
}
