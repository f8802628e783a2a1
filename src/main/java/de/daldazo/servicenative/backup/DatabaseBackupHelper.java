/*
 * FileBackupHelper resolves names against the app's files directory, so each database name is
 * rewritten to a relative path that reaches the sibling databases directory.
 */
package de.daldazo.servicenative.backup;

import android.app.backup.FileBackupHelper;
import android.content.Context;

public class DatabaseBackupHelper extends FileBackupHelper {

    public DatabaseBackupHelper(Context context, String... dbNames) {
        super(context, convertDbNames(dbNames));
    }

    private static String[] convertDbNames(String... dbNames) {
        final String[] result = new String[dbNames.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = convertDbName(dbNames[i]);
        }
        return result;
    }

    private static String convertDbName(String dbName) {
        // For example, "cars.db" becomes "../databases/cars.db".
        return "../databases/" + dbName;
    }
}
