/*
 * Assistance plugin with transmission enabled: data goes through the default backend transmitter,
 * and the default call handler dials. No validator is set, so handleTransmitClick transmits
 * directly.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;

public class BackendServiceIdAssistancePlugin extends AssistancePlugin {

    protected BackendServiceIdAssistancePlugin(Context context) {
        super(context);
        mCallClickHandler = new DefaultCallClickHandler(context);
        mTransmitter = new DefaultBackendServiceIdTransmitter(context, this);
    }

    @Override
    public boolean isTransmissionEnabled() {
        return true;
    }

}
