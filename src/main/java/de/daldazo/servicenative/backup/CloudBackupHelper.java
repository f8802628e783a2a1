/*
 * Backup agent that registers one helper for the listed shared preference files and one for the
 * listed database files, each under its own key. onRestore lets the base class restore, prints and
 * swallows any failure, and then sets the static restored flag. The flag therefore turns true even
 * when the restore threw.
 */
package de.daldazo.servicenative.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

import de.daldazo.servicenative.Constants;

public class CloudBackupHelper extends BackupAgentHelper {

    private static final String KEY_PREFERENCES = "shared_preferences";
    private static final String KEY_DATABASE = "databases";

    private static final String[] PREFERENCES = {
            Constants.SHARED_PREFERENCE_FILE,
            "VWS_LOGBOOK_PREFERENCES",
    };

    private static final String[] DATABASES = {
            "cars.db",
            "gps.db",
            "LOGBOOK_DB",
    };

    /**
     * Static, so other code in the same process can check whether a restore ran; it is never reset
     * here.
     */
    public static boolean restored = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("VWS", "BackUp saved");
        // Restored data is sent back to the helper registered under the same key, so changing
        // these keys would leave existing backups unmatched.
        addHelper(KEY_PREFERENCES, new SharedPreferencesBackupHelper(this,
                PREFERENCES));
        addHelper(KEY_DATABASE, new DatabaseBackupHelper(this,
                DATABASES));
    }

    @Override
    public synchronized void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        Log.w("VWS", "BackUp restored");
        try {
            super.onRestore(data, appVersionCode, newState);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        restored = true;
    }
}
