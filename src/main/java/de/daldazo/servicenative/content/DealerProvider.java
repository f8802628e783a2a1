/*
 * Serves one SQLite table of partner records through a content provider, and a UriMatcher picks
 * extra behaviour from the URI path: a single row by id, a map listing capped in size, or a row
 * count. Query, update and delete share one pattern: an id condition taken from the URI is ANDed
 * in front of the caller's selection, and its argument is placed first. The nested helper owns the
 * schema and rebuilds the table from scratch on any version change. Static helpers build a SQL
 * distance expression over precomputed sine and cosine columns, turn its value into kilometres,
 * and classify a partner's flags.
 */
package de.daldazo.servicenative.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import de.daldazo.servicenative.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DealerProvider extends ContentProvider {

    private static final String TAG = "DealerProvider";

    /**
     * Set in onCreate, which Android calls before the other provider methods; every database
     * access goes through it.
     */
    private PlacesDatabaseHelper mDbHelper;

    public static final String AUTHORITY = "de.daldazo.service.partners";
    public static final String TABLE = "partners";
    /**
     * Base URI for the whole table; append a numeric id, /map or /count to reach the other matched
     * paths.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    public static final String KEY_ID = "_id";
    public static final String KEY_PARTNER_ID = "partner_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_STREET = "street";
    public static final String KEY_POSTCODE = "postcode";
    public static final String KEY_CITY = "city";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_FAX = "fax";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_IS_FAVORITE = "is_favorite";
    /**
     * Not a table column: it is the alias given to the expression from buildDistanceQuery, so it
     * exists only in projections that include that expression.
     */
    public static final String KEY_DISTANCE = "distance";

    /**
     * Meant to hold the sine and cosine of each row's latitude and longitude in radians;
     * buildDistanceQuery multiplies them by the caller's values, so SQL needs no trigonometry.
     */
    public static final String KEY_LAT_SIN = "lat_sin";
    public static final String KEY_LAT_COS = "lat_cos";
    public static final String KEY_LNG_SIN = "lng_sin";
    public static final String KEY_LNG_COS = "lng_cos";

    public static final String KEY_OPENING_HOURS = "opening_hours";
    public static final String KEY_CATALOG_URL = "catalog_url";
    public static final String KEY_WEB_URL = "web_url";
    public static final String KEY_FLAGS = "flags";
    public static final String KEY_LAST_UPDATE_TIME = "lastupdatetime";

    private static final int MATCH_PARTNERS = 0;
    private static final int MATCH_PARTNER_ID = 1;
    private static final int MATCH_PARTNERS_MAP = 2;
    private static final int MATCH_PARTNERS_COUNT = 3;

    private static final UriMatcher sUriMatcher;

    static {
        // '#' matches only numeric segments, so partners/map and partners/count never collide with
        // partners/#; any other path yields NO_MATCH.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, TABLE, MATCH_PARTNERS);
        sUriMatcher.addURI(AUTHORITY, TABLE + "/#", MATCH_PARTNER_ID);
        sUriMatcher.addURI(AUTHORITY, TABLE + "/map", MATCH_PARTNERS_MAP);
        sUriMatcher.addURI(AUTHORITY, TABLE + "/count", MATCH_PARTNERS_COUNT);
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new PlacesDatabaseHelper(getContext());
        // Opening the database here runs the helper's create or upgrade step when the provider
        // starts, not inside the first query.
        mDbHelper.getReadableDatabase();

        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        String match_selection = null;
        List<String> match_selection_args = new LinkedList<String>();
        String limit = null;

        // Plain partners and unmatched URIs leave all three locals unset, so the caller's
        // arguments pass through unchanged.
        int uriType = sUriMatcher.match(uri);
        switch (uriType) {
            case MATCH_PARTNER_ID:
                match_selection = KEY_ID + " = ?";
                match_selection_args.add(uri.getPathSegments().get(1));
                break;
            case MATCH_PARTNERS_MAP:
                limit = "250";
                break;
            case MATCH_PARTNERS_COUNT:
                // Returns early with one row holding the total; projection, selection and sort
                // order are ignored.
                return mDbHelper.getReadableDatabase().rawQuery("SELECT count(*) FROM " + TABLE, null);
        }

        // Example: partners/5 with selection "name = ?" becomes "( _id = ? ) and name = ?".
        if (!TextUtils.isEmpty(match_selection)) {
            if (TextUtils.isEmpty(selection)) {
                selection = match_selection;
            }
            else {
                selection = "( " + match_selection + " ) and " + selection;
            }
        }

        // The id argument must come before the caller's arguments because its placeholder comes
        // first: args [X] become [5, X].
        if (!match_selection_args.isEmpty()) {
            if (selectionArgs != null) {
                match_selection_args.addAll(Arrays.asList(selectionArgs));
            }
            selectionArgs = match_selection_args
                    .toArray(new String[match_selection_args.size()]);
        }

        // Without a caller order, rows with is_favorite set to 1 sort before those left at the
        // default 0.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = KEY_IS_FAVORITE + " DESC";
        }

        Log.i("DealerSearch", Arrays.toString(projection) + " - " + selection + " - " + Arrays.toString(selectionArgs) + " - " + sortOrder + " - " + limit);
        // The limit is set only on the map path, capping it at 250 rows; other paths return every
        // matching row.
        return mDbHelper.getReadableDatabase().query(
                TABLE,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                limit);
    }


    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // The URI's matched type is not checked. SQLiteDatabase.insert returns -1 on failure, so
        // the returned URI then ends in /-1.
        long rowId = mDbHelper.getWritableDatabase().insert(TABLE, null, initialValues);
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        String match_selection = null;
        List<String> match_selection_args = new LinkedList<String>();

        int uriType = sUriMatcher.match(uri);
        // Only the single-row path narrows the selection; for any other URI, a null selection
        // deletes every row.
        switch (uriType) {
            case MATCH_PARTNER_ID:
                match_selection = KEY_ID + " = ?";
                match_selection_args.add(uri.getPathSegments().get(1));
                break;
        }

        if (!TextUtils.isEmpty(match_selection)) {
            if (TextUtils.isEmpty(selection)) {
                selection = match_selection;
            }
            else {
                selection = "( " + match_selection + " ) and " + selection;
            }
        }

        if (!match_selection_args.isEmpty()) {
            if (selectionArgs != null) {
                match_selection_args.addAll(Arrays.asList(selectionArgs));
            }
            selectionArgs = match_selection_args
                    .toArray(new String[match_selection_args.size()]);
        }


        return mDbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        String match_selection = null;
        List<String> match_selection_args = new LinkedList<String>();

        int uriType = sUriMatcher.match(uri);
        switch (uriType) {
            case MATCH_PARTNER_ID:
                match_selection = KEY_ID + " = ?";
                match_selection_args.add(uri.getPathSegments().get(1));
                break;
        }

        if (!TextUtils.isEmpty(match_selection)) {
            if (TextUtils.isEmpty(selection)) {
                selection = match_selection;
            }
            else {
                selection = "( " + match_selection + " ) and " + selection;
            }
        }

        if (!match_selection_args.isEmpty()) {
            if (selectionArgs != null) {
                match_selection_args.addAll(Arrays.asList(selectionArgs));
            }
            selectionArgs = match_selection_args
                    .toArray(new String[match_selection_args.size()]);
        }


        // Returns the number of rows changed, after the same selection merge as query and delete.
        return mDbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }


    private static class PlacesDatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "partners.db";
        /**
         * Any change to this number runs onUpgrade, which drops the table and loses every stored
         * partner. onCreate runs only on a fresh database, so a schema change needs a version
         * bump.
         */
        private static final int DATABASE_VERSION = 11;

        public PlacesDatabaseHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(getCreateStatement());
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                final int newVersion) {
            Log.v(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }

        /**
         * Column names come from the KEY_ constants, so renaming a constant renames its column;
         * is_favorite defaults to 0, so rows inserted without it count as not favourite.
         */
        public static String getCreateStatement() {
            StringBuilder builder = new StringBuilder();
            builder.append("create table ").append(TABLE).append(" (");
            builder.append(KEY_ID).append(" INTEGER primary key, ");
            builder.append(KEY_PARTNER_ID).append(" TEXT, ");
            builder.append(KEY_NAME).append(" TEXT, ");
            builder.append(KEY_STREET).append(" TEXT, ");
            builder.append(KEY_POSTCODE).append(" TEXT, ");
            builder.append(KEY_CITY).append(" TEXT, ");
            builder.append(KEY_COUNTRY).append(" TEXT, ");
            builder.append(KEY_PHONE).append(" TEXT, ");
            builder.append(KEY_FAX).append(" TEXT, ");
            builder.append(KEY_EMAIL).append(" TEXT, ");
            builder.append(KEY_LATITUDE).append(" FLOAT, ");
            builder.append(KEY_LAT_SIN).append(" FLOAT, ");
            builder.append(KEY_LAT_COS).append(" FLOAT, ");
            builder.append(KEY_LONGITUDE).append(" FLOAT, ");
            builder.append(KEY_LNG_SIN).append(" FLOAT, ");
            builder.append(KEY_LNG_COS).append(" FLOAT, ");
            builder.append(KEY_FLAGS).append(" TEXT, ");
            builder.append(KEY_OPENING_HOURS).append(" TEXT, ");
            builder.append(KEY_CATALOG_URL).append(" TEXT, ");
            builder.append(KEY_WEB_URL).append(" TEXT, ");
            builder.append(KEY_LAST_UPDATE_TIME).append(" LONG, ");
            builder.append(KEY_IS_FAVORITE).append(" BOOLEAN DEFAULT 0)");
            return builder.toString();
        }

    }

    /**
     * Returns a projection fragment, aliased as distance, whose value is the cosine of the angle
     * between (lat, lng) and each row. The caller's sines and cosines are inlined as literals and
     * combined with the stored columns, since cos(lng1 - lng2) = cos*cos + sin*sin. Values run
     * from -1 (opposite points) to 1 (same point), so a larger value means nearer.
     */
    public static String buildDistanceQuery(double lat, double lng) {
        // Calculate the two right parts of the spherical law of cosines
        double lat_cos = Math.cos(deg2rad(lat));
        double lat_sin = Math.sin(deg2rad(lat));
        double lng_cos = Math.cos(deg2rad(lng));
        double lng_sin = Math.sin(deg2rad(lng));
        return "(" + lat_cos + " * " + KEY_LAT_COS + " * (" + KEY_LNG_COS + " * " + lng_cos + " + "
                   + KEY_LNG_SIN + " * " + lng_sin + ") + " + lat_sin + " * " + KEY_LAT_SIN + ") "
                   + KEY_DISTANCE;
    }

    /**
     *
     * returns pi * deg / 180
     */
    public static double deg2rad(double deg) {
        // Example: 90 gives about 1.5708 and -180 gives -pi.
        return Math.PI * deg / 180.0;
    }

    /**
     * Takes the value of the distance expression and rounds the arc length up to whole kilometres:
     * 1 gives 0 km, and 0 (a quarter circle) gives ceil(1.5708 * 6371) = 10008 km.
     */
    public static int convertPartialDistanceToKm(double partialDistance) {
        double earths_radius = 6371;
        // Input outside [-1, 1] makes acos return NaN, and the int cast below turns NaN into 0.
        double distance = Math.acos(partialDistance); // / acos ( middle part of the spherical law of cosines ) = angle between origins
        return (int) Math.ceil(distance * earths_radius); // = length between origins => arc of circle radius = earths_radius
    }

    /**
     * flags must not be null. The flag markers come from string resources and are matched as
     * substrings. Only the VWN marker gives true and only the PKW marker gives false; with both or
     * neither, the result is whether brand equals C ignoring case, and a null brand gives false.
     */
    public static boolean isVWN(final String flags, final String brand, final Context context) {

        // Both or neither flag set: decide by the user's brand
        final boolean hasPKW = flags.contains(context.getString(R.string.flag_pkw));
        final boolean hasVWN = flags.contains(context.getString(R.string.flag_vwn));
        if (hasPKW == hasVWN) {
            return "C".equalsIgnoreCase(brand);
        }
        else {
            return !hasPKW;
        }
    }

    /**
     * Runs the whole batch in one transaction. setTransactionSuccessful is reached only if
     * super.applyBatch returns, so an exception from any operation makes endTransaction roll all
     * of them back. super.applyBatch calls this provider's insert, update and delete on the same
     * thread and database, so they join this transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        database.beginTransaction();

        try {

            ContentProviderResult[] result = super.applyBatch(operations);
            database.setTransactionSuccessful();

            return result;
        } finally {
            database.endTransaction();
        }

    }
}
