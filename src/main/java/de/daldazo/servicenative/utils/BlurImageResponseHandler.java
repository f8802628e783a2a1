/*
 * Extends ImageResponseHandler so that it also builds a blurred bitmap from the thumbnail and
 * saves it next to the other images as a "blur" file. The blur is made on the background thread
 * right after the parent has loaded the image, and only when a thumbnail exists. The parent keeps
 * its listener private, so this class holds its own listener. It also overrides callListener,
 * which the parent's onPostExecute calls, so that the thumbnail, the blur, the three Uris and mId
 * are delivered together.
 */
package de.daldazo.servicenative.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * This ImageResponseHandler is used to generate a blurred version out of the
 * new image.
 * 
 */
public class BlurImageResponseHandler extends ImageResponseHandler {

    private OnResponseListener onResponseListener;
    private int mBlurWidth;
    private int mBlurHeight;
    private Uri mBlurUri;
    private Bitmap mBlur;
    private int mId;

    public BlurImageResponseHandler(Context context, String path, int width,
            int height, int blurWidth, int blurHeight, boolean isIndividual,
            int id) {
        // The -1 fills the parent's request code; this class reports mId instead.
        super(context, path, width, height, isIndividual, -1);
        mBlurWidth = blurWidth;
        mBlurHeight = blurHeight;
        this.mId = id;
    }

    @Override
    protected Void doInBackground(Intent... params) {
        super.doInBackground(params);

        if (mThumbnail != null) {
            createBlur();
        }

        return null;
    }

    private void createBlur() {
        mBlur = BitmapUtils.createDarkenBlurImage(mContext, mThumbnail,
                mBlurWidth, mBlurHeight);
        try {
            // A failed save is only printed; mBlurUri then stays null, but mBlur is still
            // delivered.
            mBlurUri = saveOnSDCard(mPath, mBlur, "blur", mCreateNoMedia);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setOnResponseListener(OnResponseListener listener) {
        this.onResponseListener = listener;
        if (mThumbnail != null || baseUri != null || thumbUri != null) {
            callListener();
        }
    }

    @Override
    protected void callListener() {
        if (onResponseListener != null && mThumbnail != null) {
            fixBaseUri();

            onResponseListener.onFinished(mThumbnail, mBlur, baseUri, thumbUri,
                    mBlurUri, mId);
        }
    }

    public static interface OnResponseListener {
        public void onFinished(Bitmap thumbnail, Bitmap blur, Uri uri,
                Uri thumbnailUri, Uri blurUri, int id);
    }
}
