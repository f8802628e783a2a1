package de.daldazo.servicenative;

import android.os.Environment;

//ALL THE CONSTANTS (READONLY STATIC FIELDS) THAT CAN TO BE SHARED
//CAN BE HELD IN THIS FILE.
public class Constants {

    /**
     * The SP_KEY_* keys live in SHARED_PREFERENCE_FILE. The active car id is read as a long with
     * -1 when unset. PATH_BASE is computed once at class load and ends with a slash.
     */
    public static final String
        SHARED_PREFERENCE_FILE      = "SHARED_PREFERENCE_FILE",
        EXTRA_KEY_ID                = "id",
        SP_KEY_ACTIVE_CAR_ID        = "SP_KEY_ACTIVE_CAR_ID",
        SP_KEY_ACTIVE_CAR_BRAND     = "SP_KEY_ACTIVE_CAR_BRAND",
        SP_KEY_ACTIVE_CAR_MODEL     = "SP_KEY_ACTIVE_CAR_MODEL",
        SP_KEY_USER_DATA            = "SP_KEY_USER_DATA",
        PATH_BASE                   = Environment.getExternalStorageDirectory().getAbsolutePath()+"/vwservice/";	
}
