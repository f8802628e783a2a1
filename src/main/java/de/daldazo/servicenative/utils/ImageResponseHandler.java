/*
 * Turns an image Intent into a scaled thumbnail and a saved full-size copy on a background thread,
 * then reports both to a listener on the main thread. doInBackground picks the source. A data Uri
 * is decoded twice, first for bounds and then sampled, and its raw bytes are copied. A Bitmap in
 * the "data" extra is saved as PNG directly. The results sit in mThumbnail, baseUri and thumbUri,
 * which onPostExecute hands to callListener before telling BackupManager about the change. A
 * listener registered after the task finished still gets the result, because setOnResponseListener
 * calls callListener when a result is already present.
 */
package de.daldazo.servicenative.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageResponseHandler extends AsyncTask<Intent, Void, Void> {
    protected final Context mContext;
    protected final String mPath;
    private final int mWidth;
    private final int mHeight;
    /**
     * Set from isIndividual. When true, saveOnSDCard creates a .nomedia file in the folder; when
     * false, it deletes one.
     */
    protected final boolean mCreateNoMedia;
    /**
     * Stays null on any failure, and callListener then skips the listener, so null means no
     * result.
     */
    protected Bitmap mThumbnail;
    private OnResponseListener onResponseListener;
    protected Uri baseUri;
    protected Uri thumbUri;
    protected int mRequestCode;

    public ImageResponseHandler(Context context, String path, int width,
            int height, boolean isIndividual, int requestCode) {
        // Keeping the application context means the task holds no reference to the caller's
        // context, such as an Activity, while it runs.
        this.mContext = context.getApplicationContext();
        this.mPath = path;
        this.mWidth = width;
        this.mHeight = height;
        this.mCreateNoMedia = isIndividual;
        this.mRequestCode = requestCode;
    }

    @Override
    protected Void doInBackground(Intent... params) {
        // Only the first Intent is used. A null or empty array leaves mThumbnail null, so no
        // listener call follows.
        if (params != null && params.length != 0 && params[0] != null) {
            Intent imageReturnedIntent = params[0];
            Uri imageUri = imageReturnedIntent.getData();
            // A data Uri takes priority; without one, the bitmap is looked for in the extras.
            if (imageUri != null) {
                mThumbnail = loadBitmapFromUri(imageUri);
            } else {
                Bundle extras = imageReturnedIntent.getExtras();
                mThumbnail = loadBitmapFromExtras(extras);
            }
        }
        return null;
    }

    private Bitmap loadBitmapFromExtras(Bundle extras) {
        if (extras == null) {
            return null;
        }
        try {
            // Any failure in this block, including a ClassCastException when "data" is not a
            // Bitmap, is logged and becomes a null thumbnail.
            Bitmap bitMap = (Bitmap) extras.get("data");
            Bitmap thumbnail = createThumbnail(bitMap, mWidth, mHeight);
            // The thumb is written before the base. In an empty folder they become Image1thumb.png
            // and Image1base.png.
            thumbUri = saveOnSDCard(mPath, thumbnail, "thumb", mCreateNoMedia);
            baseUri = saveOnSDCard(mPath, bitMap, "base", mCreateNoMedia);
            return thumbnail;
        } catch (Throwable t) {
            Log.w("ImageResponseHandler", t);
            return null;
        }
    }

    private Bitmap loadBitmapFromUri(Uri imageUri) {
        if (imageUri == null || mContext == null) {
            return null;
        }
        try {
            InputStream is = openStreamFromUri(imageUri);
            // This first pass reads only the bounds to pick a sample size, and it uses up the
            // stream, so a fresh stream is opened for the real decode.
            BitmapFactory.Options options = calculateInOptions(is, mWidth, mHeight);
            is.close();

            is = openStreamFromUri(imageUri);
            // With null options, meaning the bounds were unreadable, the image is decoded at full
            // size.
            Bitmap bitMap = BitmapFactory.decodeStream(is, null, options);
            if (bitMap == null) {
                is.close();
                throw new RuntimeException("bitmap == null for uri: "
                        + imageUri);
            }
            Bitmap thumbnail = createThumbnail(bitMap, mWidth, mHeight);
            // Only the thumbnail is kept and returned; the sampled full bitmap is released here.
            bitMap.recycle();
            thumbUri = saveOnSDCard(mPath, thumbnail, "thumb", mCreateNoMedia);
            is.close();

            is = openStreamFromUri(imageUri);
            copyOriginalFile(is);
            is.close();

            return thumbnail;
        } catch (Exception e) {
            Log.e("ImageResponseHandler", "", e);
            return null;
        }
    }

    private InputStream openStreamFromUri(Uri imageUri)
            throws FileNotFoundException {
        InputStream is = null;
        // Only file: and content: Uris are opened. Any other scheme gives null; its later use then
        // throws and is caught in loadBitmapFromUri.
        if (URLUtil.isFileUrl(imageUri.toString())) {
            is = new FileInputStream(imageUri.getPath());
        } else if (URLUtil.isContentUrl(imageUri.toString())) {
            is = mContext.getContentResolver().openInputStream(imageUri);
        }
        return is;
    }

    private void copyOriginalFile(InputStream is) throws IOException {
        String fullName = determineFileName(mPath, "base");
        if (!fullName.startsWith("file://")) {
            fullName = "file://" + fullName;
        }
        baseUri = Uri.parse(fullName);
        copyFile(is, baseUri.getEncodedPath());
    }

    private static BitmapFactory.Options calculateInOptions(InputStream is,
            int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);

        // Bounds of zero or less mean the stream could not be read as an image, and null options
        // are returned.
        if (options.outHeight > 0 && options.outWidth > 0) {
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);
            options.inJustDecodeBounds = false;
        } else {
            options = null;
        }
        return options;
    }

    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image already
     * fits. For example, a 2000-wide, 1000-high image with a 200x200 request gives a width ratio
     * of 10 and a height ratio of 5, so the result is 5 and the decode comes out at about 400x200.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private Bitmap createThumbnail(Bitmap bitMap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitMap, width, height);
    }

    /**
     * Creates the parent folders and copies in 1024-byte chunks. Both streams are closed in every
     * case; a failure is printed and rethrown to the caller.
     */
    private void copyFile(InputStream in, String path) throws IOException {
        OutputStream out = null;
        File directory = new File(path).getParentFile();
        directory.mkdirs(); // Ensure directory exists.
        try {
            out = new FileOutputStream(path);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Makes sure the folder exists, adds or removes its .nomedia marker to match forIndividuals,
     * then writes the bitmap as PNG under the next free name. Errors while writing are only
     * printed; only closing the stream can throw IOException. The returned Uri is parsed from the
     * plain path, with no scheme.
     */
    public static Uri saveOnSDCard(String path, final Bitmap bitMap,
            String type, boolean forIndividuals) throws IOException {
        String filename = path;
        FileOutputStream out = null;
        try {
            new File(filename).mkdirs();
            File noMediaFile = new File(filename + "/.nomedia");
            if (forIndividuals) {
                noMediaFile.createNewFile();
            } else {
                if (noMediaFile.exists()) {
                    noMediaFile.delete();
                }
            }
            filename = determineFileName(path, type);

            File file = new File(filename);
            out = new FileOutputStream(file);
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return Uri.parse(filename);
    }

    /**
     * Counts up from 1 until the name is unused. With /a/Image1thumb.png already present and type
     * "thumb", the result is /a/Image2thumb.png. Each type keeps its own numbering.
     */
    private static String determineFileName(String path, String type) {
        int number = 0;
        String ext = ".png";
        String fullFilename = null;
        do {
            number++;
            fullFilename = path + "/Image" + number + type + ext;
        } while (new File(fullFilename).exists());

        return fullFilename;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread, so the listener is called there. BackupManager is told
        // afterwards that app data changed, and any failure there is only printed.
        callListener();

        if (mContext != null) {
            try {
                BackupManager bkmgr = new BackupManager(mContext);
                bkmgr.dataChanged();
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Delivers only when both a listener and a thumbnail exist; subclasses override this to add
     * their own data.
     */
    protected void callListener() {
        if (onResponseListener != null && mThumbnail != null) {
            fixBaseUri();

            onResponseListener.onFinished(mThumbnail, baseUri, thumbUri,
                    mRequestCode);
        }
    }

    protected void fixBaseUri() {
        // fix uri
        if (baseUri != null && !baseUri.isAbsolute()) {
            baseUri = Uri.parse("file://" + baseUri);
        }
    }

    /**
     * Handles registration both before and after the task ends. Before, the call usually finds no
     * result and onPostExecute delivers later. After, delivery happens here, but still only when a
     * thumbnail exists.
     */
    public void setOnResponseListener(OnResponseListener listener) {
        this.onResponseListener = listener;
        if (mThumbnail != null || baseUri != null || thumbUri != null) {
            callListener();
        }
    }

    public static interface OnResponseListener {
        public void onFinished(Bitmap thumbnail, Uri uri, Uri thumbnailUri,
                int requestCode);
    }

}
