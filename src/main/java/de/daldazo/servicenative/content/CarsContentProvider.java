/*
 * Content provider over a single SQLite table of cars. The table is opened once in onCreate and
 * shared by every CRUD method; these methods ignore the URI and pass selections straight to the
 * table. The inner open helper builds the current schema on a fresh install. On upgrade it adds
 * each missing column step by step, and a failing ALTER, such as one for a column that already
 * exists, is logged and skipped. Some upgrade steps also create blurred copies of stored car
 * photos and record their paths. Only insert notifies observers of changes.
 */
package de.daldazo.servicenative.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.mycar.MyCarEditActivity;
import de.daldazo.servicenative.utils.BitmapUtils;
import de.daldazo.servicenative.utils.ImageResponseHandler;

import java.io.File;

public class CarsContentProvider extends ContentProvider {

    private static final String TAG = "CarsContentProvider";

    public static final String DATABASE_NAME = "cars.db";

    /**
     * Raising this requires a matching step in onUpgrade and the same column in DB_CREATE, so
     * fresh and upgraded databases end up alike.
     */
    private static final int DATABASE_VERSION = 10;
    private static final String CARS_TABLE = "cars";
    
    // Public constants
    public static final Uri CONTENT_URI = Uri.parse("content://de.daldazo.service.cars");
    public static final String KEY_ID = BaseColumns._ID;
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE_URI = "image_uri";
    public static final String KEY_BLUR_URI = "blur_uri";
    public static final String KEY_BIG_URI = "big_uri";
    public static final String KEY_MODEL = "model";
    public static final String KEY_MODEL_ID = "model_id";
    public static final String KEY_PLATE = "plate";
    public static final String KEY_VIN = "vin";
    public static final String KEY_INSPECTION_DATE = "inspection_date";
    public static final String KEY_MILEAGE = "mileage";
    public static final String KEY_BRAND = "brand";
    /**
     * The stored column is named "commercial", so raw SQL must use that name rather than the
     * constant's name.
     */
    public static final String KEY_TYPE_OF_USE = "commercial";
    public static final String KEY_INSURANCE = "insurance";
    public static final String KEY_INSURANCE_POLICY_NUMBER = "insurancePolicyNumber";
    public static final String KEY_REG_DATE = "reg_date" ;
    public static final String KEY_ACCIDENT_PREVENTION_DATE = "accident_prevention_date";

    /**
     * Opened once in onCreate and kept for the provider's lifetime; it is null when opening
     * failed, and onCreate then returns false.
     */
    private SQLiteDatabase db;

    public int delete(Uri uri, String where, String[] whereArgs) {
        // Returns the number of deleted rows; the selection is applied to the whole table.
        return db.delete(CARS_TABLE, where, whereArgs);
    }

    public String getType(Uri uri) {
        // No MIME types are declared for this provider.
        return null;
    }

    public Uri insert(Uri uri, ContentValues newValues) {
        // SQLiteDatabase uses this column name only when newValues is empty, because an INSERT
        // needs at least one column.
        String nullColumnHack = "nullhack";
        long id = db.insert(CARS_TABLE, nullColumnHack, newValues);
        Uri contentUri = Uri.withAppendedPath(uri, String.valueOf(id));

        if (id >= 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return contentUri;
    }

    public boolean onCreate() {
        Context context = getContext();
        CarsDatabaseHelper dbHelper = new CarsDatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

        try {
            // Opening here runs the helper's onCreate, onUpgrade or onDowngrade as the stored
            // version requires.
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            db = null;
            Log.w(TAG,"Database Opening exception", e);
        }
        return (db != null);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(CARS_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public int update(Uri uri, ContentValues values, String where, String whereArgs[]) {
        return db.update(CARS_TABLE, values, where, whereArgs);
    }

    private class CarsDatabaseHelper extends SQLiteOpenHelper {

        /**
         * Must list every column added in onUpgrade; a fresh install gets this schema and never
         * runs the upgrade steps.
         */
        private static final String DB_CREATE = "create table "
                + CARS_TABLE + " (" + KEY_ID + " INTEGER primary key, "
                + KEY_TITLE + " TEXT, "
                + KEY_MODEL + " TEXT, "
                + KEY_MODEL_ID + " INTEGER, "
                + KEY_PLATE + " TEXT, "
                + KEY_VIN + " TEXT, "
                + KEY_IMAGE_URI + " TEXT, "
                + KEY_REG_DATE + " DATE, "
                + KEY_INSPECTION_DATE + " DATE, "
                + KEY_MILEAGE + " INT, "
                + KEY_BRAND + " TEXT, "
                + KEY_TYPE_OF_USE + " TEXT, "
                + KEY_INSURANCE + " TEXT, "
                + KEY_BLUR_URI + " TEXT, "
                + KEY_BIG_URI + " TEXT, "
                + KEY_INSURANCE_POLICY_NUMBER + " TEXT, "
                + KEY_ACCIDENT_PREVENTION_DATE + " TEXT "
                + "); ";

        public CarsDatabaseHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // A stored version 6 is treated like version 1, so every step from 2 upward runs
            // again. For example, old 6 and new 10 become 1 and 10, and the ALTERs for columns
            // that already exist fail and are logged.
            if(oldVersion == 6) {
                oldVersion = 1;
            }

            if(newVersion == 6) {
                newVersion = 1;
            }

            // Each block applies only when the range from oldVersion to newVersion crosses its
            // version. There is no step for 6, and the blocks run in ascending order.
            if(oldVersion < 2 && newVersion >= 2) {
                try {
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_MODEL_ID+" INTEGER DEFAULT 0");
                } catch(Exception e) {
                    Log.d(TAG, "Could not add column "+KEY_MODEL_ID, e);
                }
            }

            if(oldVersion < 3 && newVersion >= 3) {
                try {
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_INSPECTION_DATE+" DATE");
                } catch(Exception e) {
                    Log.d(TAG, "Could not add column "+KEY_INSPECTION_DATE, e);
                }
                try {
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_MILEAGE+" INTEGER DEFAULT 0");
                } catch(Exception e) {
                    Log.d(TAG, "Could not add column "+KEY_MILEAGE, e);
                }
            }

            if(oldVersion < 4 && newVersion >= 4) {
                try {
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_BRAND+" TEXT DEFAULT \"V\"");
                } catch(Exception e) {
                    Log.d(TAG, "Could not add column "+KEY_INSPECTION_DATE, e);
                }
            }

            if(oldVersion < 5 && newVersion >= 5) {
                try {
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_TYPE_OF_USE+" TEXT DEFAULT \"\"");
                } catch(Exception e) {
                    Log.d(TAG, "Could not add column "+KEY_TYPE_OF_USE, e);
                }
            }

            if(oldVersion < 7 && newVersion >= 7) {
                try {
                    // Both ALTERs share one try, so if the first fails the second is skipped.
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_INSURANCE+" TEXT DEFAULT \"\"");
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_INSURANCE_POLICY_NUMBER+" TEXT DEFAULT \"\"");
                } catch(Exception e) {
                    Log.d(TAG, "Could not add column "+KEY_INSURANCE, e);
                }
            }

            if(oldVersion < 8 && newVersion >= 8) {
                try {
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_BLUR_URI+" TEXT DEFAULT \"\"");
                    // The blur images are built again at the steps for 9 and 10, so an upgrade
                    // from below 8 writes new blur files three times and overwrites blur_uri each
                    // time.
                    createBlurImages(_db);
                } catch(Exception e) {
                    Log.d(TAG, "Could not add column "+KEY_BLUR_URI, e);
                }
            }

            if(oldVersion < 9 && newVersion >= 9) {
                try {
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_BIG_URI+" TEXT DEFAULT \"\"");
                    createBlurImages(_db);
                } catch(Exception e) {
                    Log.d(TAG, "Could not add column "+KEY_BIG_URI, e);
                }
            }

            if(oldVersion < 10 && newVersion >= 10) {
                try {
                    _db.execSQL("ALTER TABLE "+CARS_TABLE+" ADD COLUMN "+KEY_ACCIDENT_PREVENTION_DATE+" TEXT DEFAULT \"\"");
                    createBlurImages(_db);
                } catch(Exception e) {
                    Log.d(TAG, "Could not add column "+KEY_ACCIDENT_PREVENTION_DATE, e);
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(oldVersion == 6) {
                oldVersion = 1;
            }

            if(newVersion == 6) {
                newVersion = 1;
            }

            if(oldVersion < newVersion) {
                onUpgrade(db, oldVersion, newVersion);
            }
        }

        private void createBlurImages(SQLiteDatabase db) {
            // Reads the id and photo path of every row, which are the only two columns this step
            // needs.
            Cursor cursor = db.query(CARS_TABLE, new String[] {KEY_ID, KEY_IMAGE_URI}, null, null, null, null, null);
            if(cursor.moveToFirst()) {
                // All blur_uri updates share one transaction, so any failure skips
                // setTransactionSuccessful and rolls back every update. Image files already saved
                // stay on disk.
                db.beginTransaction();
                try {
                    do {
                        String thumb = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_URI));
                        // Rows with no photo path, or whose file no longer exists, keep blur_uri
                        // unchanged.
                        if(thumb != null && thumb.length() > 0 && new File(thumb).exists()) {
                            Context context = getContext();
                            Resources res = context.getResources();
                            int blurWidth = res.getDimensionPixelSize(R.dimen.photo_blur_width);
                            int blurHeight = res.getDimensionPixelSize(R.dimen.photo_blur_height);
                            Bitmap bitmap = BitmapFactory.decodeFile(thumb);
                            Bitmap blurredBitmap = BitmapUtils.createDarkenBlurImage(context, bitmap, blurWidth, blurHeight);
                            // The source bitmap is freed right after blurring to limit memory use
                            // while looping over several photos.
                            bitmap.recycle();
                            int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                            Uri newThumbUri = ImageResponseHandler.saveOnSDCard(MyCarEditActivity.PATH_MYCAR_PHOTO, blurredBitmap, "blur", true);
                            blurredBitmap.recycle();

                            ContentValues values = new ContentValues();
                            // The encoded path of the saved image's URI is what gets stored in
                            // blur_uri.
                            values.put(KEY_BLUR_URI, newThumbUri.getEncodedPath());
                            db.update(CARS_TABLE, values, KEY_ID + " = ?", new String[] {String.valueOf(id)});
                        }
                    } while (cursor.moveToNext());
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
            // Reached whether or not any row existed, because the loop's failures are caught
            // above.
            cursor.close();
        }
    }
}
