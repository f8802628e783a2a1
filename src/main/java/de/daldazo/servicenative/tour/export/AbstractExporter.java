/*
 * Builds an export file for one track and then hands it to sharing. The constructor fixes the
 * order: init runs first, then exportTrack(id). A subclass prepares its output object in init and
 * fills it in exportTrack. saveToFile and shareResult work from the same file name, and
 * StreamWritable lets Utils.saveToFile pull the content through writeToStream. The static
 * exportTrack runs the whole sequence on an AsyncTask.
 */
package de.daldazo.servicenative.tour.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.StreamWritable;
import de.daldazo.servicenative.utils.Utils;

public abstract class AbstractExporter implements StreamWritable {

    /**
     * Type code passed to the static exportTrack to pick PDFExporter.
     */
    public static final int EXPORT_PDF = 102;

    /**
     * Type code passed to the static exportTrack to pick GPXExporter.
     */
    public static final int EXPORT_GPX = 103;

    protected final Context mContext;

    private final String mMimeType;

    protected final String mFileName;

    /**
     * init and exportTrack run inside this super constructor. A subclass field given an explicit
     * initializer would therefore be reset after they return, so subclass state must be set up in
     * init.
     */
    protected AbstractExporter(Context context, String fileName, String mimeType, long id) {
        mContext = context;
        mFileName = fileName;
        mMimeType = mimeType;
        init();
        exportTrack(id);
    }

    protected abstract void init();

    protected String getString(int id) {
        return mContext.getString(id);
    }

    protected abstract void exportTrack(long trackId);

    @SuppressWarnings("UnusedReturnValue")
    public boolean saveToFile() {
        return Utils.saveToFile(mContext, mFileName, this);
    }

    public boolean shareResult() {
        return Utils.shareResult(mContext, mFileName, mMimeType);
    }

    /**
     * Any type other than EXPORT_PDF or EXPORT_GPX leaves the exporter null, so nothing is saved
     * or shared and only the progress dialog appears and closes.
     */
    public static void exportTrack(final Context context, final long id, final int type) {
        new AsyncTask<Void, Void, AbstractExporter>() {

            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                // The dialog is indeterminate and cannot be cancelled, so it stays until
                // onPostExecute dismisses it.
                mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.common_dialog_loading_message), true, false);
            }

            @Override
            protected AbstractExporter doInBackground(Void... params) {
                // The exporter is constructed here, on the background thread, because its
                // constructor runs all the content provider queries.
                AbstractExporter exporter = null;
                switch(type) {
                    case EXPORT_PDF:
                        exporter = new PDFExporter(context, id);
                        break;

                    case EXPORT_GPX:
                        exporter = new GPXExporter(context, id);
                        break;
                }
                // A failed save drops the exporter, so onPostExecute skips sharing.
                if(exporter == null || !exporter.saveToFile()) {
                    exporter = null;
                }
                return exporter;
            }

            @Override
            protected void onPostExecute(AbstractExporter result) {
                mProgressDialog.dismiss();
                if(result != null) {
                    result.shareResult();
                }
            }

        }.execute();
    }
}
