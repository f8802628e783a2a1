/*
 * Fallback plugin with transmission disabled; a call click goes straight to the default call
 * handler, skipping the base class's transmission check.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;

public class DefaultAssistancePlugin extends AssistancePlugin {

    /**
     * A handler field of its own, separate from the inherited mCallClickHandler; handleCallClick
     * below uses this one.
     */
    DefaultCallClickHandler mCallClickHandler;

    public DefaultAssistancePlugin(Context context) {
        super(context);
        mCallClickHandler = new DefaultCallClickHandler(context);
    }

    @Override
    public void handleCallClick() {
        mCallClickHandler.handleClick();
    }

    @Override
    public boolean isTransmissionEnabled() {
        return false;
    }

}
