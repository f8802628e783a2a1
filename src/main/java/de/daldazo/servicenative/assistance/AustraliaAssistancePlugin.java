/*
 * Assistance plugin that never transmits data and hands call clicks to the Australian handler,
 * which offers two hotline numbers.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;

public class AustraliaAssistancePlugin extends AssistancePlugin {

    protected AustraliaAssistancePlugin(Context context) {
        super(context);
        mCallClickHandler = new AustraliaCallCLickHandler(context);
    }

    @Override
    public boolean isTransmissionEnabled() {
        return false;
    }

}
