/*
 * Broadcast action names for the outcome of a breakdown request; DataTransmitter's status receiver
 * filters on both.
 */
package de.daldazo.servicenative.assistance;

public final class Contract {

    public final static String INTENT_ACTION_ERROR   = "de.daldazo.service.ASSISTANCE_ERROR";
    public final static String INTENT_ACTION_SUCCESS = "de.daldazo.service.ASSISTANCE_SUCCESS";

}
