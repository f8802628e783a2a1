/*
 * Base for checking user and car JSON before transmission. validate returns VALID or another code;
 * AssistancePlugin passes any other code to resolve and then stops the flow. The cancel listener
 * is kept for subclasses to call.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;

import org.json.JSONObject;

/**
 * This class fullfills the following tasks:
 * * validate for integrity
 * * validate for correcness
 */
public abstract class DataValidator {

    protected Context mContext;
    protected OnValidationCancelListener mOnValidationCancelListener;

    /**
     * Any other value returned by validate counts as a failure.
     */
    public final static int VALID = 0;

    protected DataValidator(Context context, OnValidationCancelListener listener) {
        mContext = context;
        mOnValidationCancelListener = listener;
    }

    public abstract int validate(JSONObject user, JSONObject car);
    public abstract void resolve(int validationResult);

    public interface OnValidationCancelListener {
        public void onValidationCancel();
    }
}
