/*
 * Keeps a list of photos as a JSON array in shared preferences under a caller-given key, each
 * entry holding thumbnail, blurred and full image paths, and shows one BlurPhotoView per entry in
 * a swipe-to-delete layout. The array index of an entry doubles as its view id, so deleting sets
 * that slot to null instead of removing it, which keeps later ids stable. init loads only once
 * key, base path, holder and LifecycleHelper are all set, so setValues, setLifecycleHelper and
 * onCreateView each call it and the last of them does the loading. Adding a photo creates a hidden
 * view under the next id, which is shown or removed when the capture reports back.
 */
package de.daldazo.servicenative;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.photo.BlurPhotoView;
import de.daldazo.servicenative.photo.LifecycleHelper;

import java.util.HashMap;

import net.cynelin.widgets.contextualundo.ContextualUndoLayout;
import net.cynelin.widgets.contextualundo.ContextualUndoView;
import net.cynelin.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListFragment extends Fragment implements
        View.OnClickListener,
        BlurPhotoView.OnBlurPhotoListener,
        RemoveViewAnimatorListenerAdapter.OnDeleteListener {

    private static final String IMAGE_THUMB_PATH = "image_thumb_path";
    private static final String IMAGE_BLUR_PATH = "image_blur_path";
    private static final String IMAGE_BIG_IMAGE_PATH = "image_big_image_path";

    protected ContextualUndoLayout mHolder;
    private SharedPreferences mPrefs;
    /**
     * Highest id handed out so far; it starts at 0, so with an empty list the first new photo gets
     * id 1 and slot 0 stays null.
     */
    private int mMaxID;
    private LifecycleHelper mHelper;
    private HashMap<Long, String> mBlurPaths = new HashMap<Long, String>();
    private HashMap<Long, String> mThumbPaths = new HashMap<Long, String>();
    private JSONArray photoJsonArray;
    private String mKey;
    private String mBasePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.photo_list_fragment, container, false);
        mHolder = (ContextualUndoLayout) view.findViewById(R.id.holder);
        mHolder.setOnDeleteListener(this);
        Button b = (Button) view.findViewById(R.id.addButton);
        b.setOnClickListener(this);
        TypefaceUtils.setSemibold(b);

        init();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mHolder.removePreviousContextualUndoIfPresent();
    }

    @Override
    public void onClick(View view) {
        // Example: stored entries at 0 and 2 leave mMaxID at 2, so the new view gets id 3; a
        // cancel removes it and sets the counter back to 2.
        mMaxID++;
        addBlureImageView(mMaxID, null, null, View.GONE).startTakePicture()
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mHolder.removeView(getChildWithId(mMaxID));
                        mMaxID--;
                    }
                });
    }

    public void setValues(String key, String basePath) {
        mBasePath = basePath;
        mKey = key;

        init();
    }

    public void init() {
        if (mKey != null && mHolder != null && mBasePath != null && mHelper != null) {
            // A missing key reads as "[]", and malformed text also ends up as an empty array
            // through JSONArrayHelper.create.
            String data = mPrefs.getString(mKey, "[]");
            if (TextUtils.isEmpty(data)) {
                photoJsonArray = new JSONArray();
            } else {
                photoJsonArray = JSONArrayHelper.create(data);
                for (int i = 0; i < photoJsonArray.length(); i++) {
                    JSONObject jsonObject = photoJsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        // The id is the array index, so null slots leave gaps in the ids.
                        int id = i;
                        // optString gives "" for a missing path, whereas the big image path below
                        // falls back to null.
                        String imageUri = jsonObject.optString(IMAGE_THUMB_PATH);
                        String bluredUri = jsonObject.optString(IMAGE_BLUR_PATH);
                        mMaxID = Math.max(mMaxID, id);
                        addBlureImageView(id, imageUri, bluredUri, View.VISIBLE)
                                .setBigImagePath(jsonObject.optString(IMAGE_BIG_IMAGE_PATH, null));
                    }

                }
            }
        }
    }

    /**
     * Adds the view to the holder, registers it with the LifecycleHelper under the same id, then
     * finds it again by id to set its visibility.
     */
    public BlurPhotoView addBlureImageView(int id, String imagePath, String imageBluredPath, int visibility) {
        BlurPhotoView item = new BlurPhotoView(getActivity());

        item.setId(id);
        item.setThumbnailPath(imagePath);
        item.setBlurPath(imageBluredPath);
        item.setBasePath(mBasePath);
        item.setOnBlurPhotoListener(this);
        mHolder.addView(item);
        mHelper.registerView(id, item);
        getChildWithId(id).setVisibility(visibility);

        return item;
    }

    @Override
    public void onBlurPhotoFinished(int requestCode, String thumbFilePath,
                                    String blurredFilePath, String bigImageFilePath) {
        JSONObject photoJsonObject = new JSONObject();
        // All three paths null means nothing was captured, so the entry and its view are dropped.
        if (thumbFilePath != null || blurredFilePath != null || bigImageFilePath != null) {
            try {
                photoJsonObject.put(IMAGE_THUMB_PATH, thumbFilePath);
                photoJsonObject.put(IMAGE_BLUR_PATH, blurredFilePath);
                photoJsonObject.put(IMAGE_BIG_IMAGE_PATH, bigImageFilePath);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                // requestCode is the view id, so the entry lands at that index, with null slots
                // filling any gap.
                photoJsonArray.put(requestCode, photoJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPrefs.edit().putString(mKey, photoJsonArray.toString()).apply();

            // Shows the view that onClick added hidden.
            getChildWithId(requestCode).setVisibility(View.VISIBLE);
        } else {
            // the other photos keep their indices: they are their ids
            JSONArrayHelper.putJSONObject(photoJsonArray, requestCode, null);

            mPrefs.edit().putString(mKey, photoJsonArray.toString()).apply();
            mHolder.removeView(getChildWithId(requestCode));
        }
    }

    /**
     * Linear scan over the holder; returns null when no child has the id, and any child that is
     * not a ContextualUndoView makes the cast fail.
     */
    private View getChildWithId(long id) {
        View res = null;
        for (int i = 0; i < mHolder.getChildCount(); i++) {
            final View child = mHolder.getChildAt(i);
            if (((ContextualUndoView) child).getItemId() == id) {
                res = child;
                break;
            }
        }
        return res;
    }

    public void setLifecycleHelper(LifecycleHelper helper) {
        mHelper = helper;
        init();
    }

    @Override
    public void onDeleteItem(ContextualUndoView contextualUndoView) {
        // The long item id is narrowed back to the int index used in the array.
        int id = (int) contextualUndoView.getItemId();
        // Nulling the slot keeps every other photo at the index that is its id.
        JSONArrayHelper.putJSONObject(photoJsonArray, id, null);

        mPrefs.edit().putString(mKey, photoJsonArray.toString()).apply();
        mHolder.removeView(contextualUndoView);
    }
}
