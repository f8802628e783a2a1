/*
 * Keys and default values shared by the logbook classes. LogbookAdapter implements this interface
 * so it can use the colour and current-mileage preference keys and the default colours without
 * qualification.
 */
package de.daldazo.servicenative.logbook;

public interface LogbookConstants {
    String TAG = "Logbook";

    String KEY_COLOR_PRIVATE = "logbook.COLOR_PRIVATE";
    String KEY_COLOR_COMMERCIAL = "logbook.COLOR_COMMERCIAl";

    String KEY_ADDRESS = "logbook.ADDRESS";
    String KEY_ADDRESS_STRING = "logbook.ADDRESS_STRING";
    String KEY_LAT = "logbook.LAT";
    String KEY_LNG = "logbook.LNG";
    String KEY_START = "logbook.START";
    String KEY_CURRENT_KM = "logbook.CURRENT_KM";
    String COL_URI_ID = "logbook.URI";

    String KEY_WIDGET_UPDATE_ONLY = "logbook.WIDGET_UPDATE_ONLY";
    String KEY_WIDGET_START_KM = "logbook.WIDGET_START_KM";

    String KEY_REMINDER_ENABLED = "logbook.REMINDER_ENABLED";
    String KEY_REMINDER_INTERVAL = "logbook.REMINDER_INTERVAL";

    /**
     * Opaque ARGB colours, alpha 0xff, used when no colour preference is stored.
     */
    int DEF_COLOR_COMMERCIAL = 0xff2274ac;
    int DEF_COLOR_PRIVATE = 0xffff871f;
    int MAX_MILEAGE_DIGITS = 6;
    int LOCATION_MAX_DISTANCE = 250;
    long LOCATION_MAX_TIME = 30 * 1000; // Time in ms
    int DEF_REMINDER_INTERVAL = 10;
    boolean DEF_REMINDER_ENABLED = true;
}
