/*
 * Launches an external sound recorder through RECORD_SOUND_ACTION, asks it to write to a fresh
 * numbered .3gp path in the configured folder, and later hands the finished file to the listener.
 * startRecording must run before onActivityResult, because the target path is kept in lastFileName
 * between the two calls. When the recorder returns a URI, its content is copied onto that path in
 * a background AsyncTask and the listener is called on the main thread. Otherwise the listener
 * gets the file directly if it exists. getRecordings lists the .3gp files in the same folder.
 */
package de.daldazo.servicenative.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import de.daldazo.servicenative.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AudioRecordHandler {
    /**
     * The host must forward activity results to onActivityResult, which only acts on this code
     * together with RESULT_OK.
     */
    public static final int RECORD_REQUEST_CODE = 253;

    protected final String mFolder;
    protected final Context mContext;
    /**
     * Set in startRecording and read later by onActivityResult and the copy step, so it must still
     * name the path chosen for the current recording.
     */
    protected String lastFileName;
    protected final OnAudioFinishedListener mListener;
    protected final LifeCircleHandler mLifeCircleHandler;

    public AudioRecordHandler(Context context, LifeCircleHandler lifeCircleHandler, OnAudioFinishedListener listener, String folder) {
        mContext = context;
        mListener = listener;
        mLifeCircleHandler = lifeCircleHandler;
        mFolder = folder;
    }

    public void startRecording() {
        // determineFileName also creates the folder, so the recorder can write into it.
        lastFileName = determineFileName(mFolder, "audio");
        File file = new File(lastFileName);
        Uri newFile = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, newFile);
        mLifeCircleHandler.startActivityForResult(intent, RECORD_REQUEST_CODE);
    }

    public boolean resolvable() {
        return Utils.isIntentResolvable(mContext, new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
    }

    public List<File> getRecordings() {
        ArrayList<File> list = new ArrayList<File>();
        File folder = new File(mFolder);
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is missing or is not a directory; in that case
        // the list stays empty.
        if(files != null) {
            for(File file : files) {
                if(file != null && file.getName() != null && file.getName().endsWith(".3gp")) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RECORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The recorder may write straight to the output file and return no intent
            Uri audioUri = data != null ? data.getData() : null;
            if(audioUri != null) {
                handleUri(audioUri);
            } else {
                // With no URI returned, the recorder is expected to have written to the
                // EXTRA_OUTPUT path chosen in startRecording.
                File file = new File(lastFileName);
                if(file.exists() && mListener != null) {
                    mListener.onAudioFinished(file);
                }
            }
        }
    }

    private void handleUri(final Uri uri) {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                // Runs off the main thread; a null result means the copy failed or produced no
                // file.
                return saveAudioFile(uri);
            }

            @Override
            protected void onPostExecute(File file) {
                // onPostExecute runs on the main thread, so the listener is called there.
                if(file != null && file.exists() && mListener != null) {
                    mListener.onAudioFinished(file);
                }
            }
        }.execute();
    }

    private File saveAudioFile(Uri audioUri) {
        try {
            // For a URI that is neither file: nor content:, the stream is null, the copy throws,
            // and the catch below makes the method return null.
            InputStream in = openStreamFromUri(audioUri);
            copyOriginalFile(in);

            File file = new File(lastFileName);
            if (file.exists())
                return file;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private InputStream openStreamFromUri(Uri audioUri) throws FileNotFoundException {
        // A file: URI is read straight from its path, while a content: URI is opened through the
        // ContentResolver.
        if (URLUtil.isFileUrl(audioUri.toString())) {
            return new FileInputStream(audioUri.getPath());
        } else if (URLUtil.isContentUrl(audioUri.toString())) {
            return mContext.getContentResolver().openInputStream(audioUri);
        }
        return null;
    }

    private void copyOriginalFile(InputStream in) throws IOException {
        copyFile(in, lastFileName);
    }

    private void copyFile(InputStream in, String newPath) throws IOException {
        OutputStream out = null;
        // Creates missing parent folders before opening the output, which would otherwise fail.
        new File(newPath).getParentFile().mkdirs();
        try {
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Rethrown so saveAudioFile returns null; the finally block closes both streams,
            // including the input stream passed in.
            throw ex;
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }

    private String determineFileName(String path, String baseName) {
        int count = 0;
        String newFileName;

        // Takes the first free number counting up from 1, so gaps are reused: with only "audio
        // 2.3gp" present it returns path + "/audio 1.3gp", and with 1 and 2 present it returns
        // "/audio 3.3gp".
        do {
            count++;
            newFileName = path + '/' + baseName + ' ' + count + ".3gp";
        } while (new File(newFileName).exists());

        new File(newFileName).getParentFile().mkdirs();
        return newFileName;
    }

    /**
     * Lets the host Activity or Fragment start the recorder, so this class needs no Activity
     * reference.
     */
    public interface LifeCircleHandler {
        void startActivityForResult(Intent intent, int requestCode);
    }

    public interface OnAudioFinishedListener {
        void onAudioFinished(File file);
    }
}
