package de.daldazo.servicenative.logbook.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogbookProviderTest {

    private static ContentValues track(long startKm) {
        ContentValues values = new ContentValues();
        values.put(LogbookProvider.Track.KEY_START_KM, startKm);
        values.put(LogbookProvider.Track.KEY_DRIVEN_KM, 20);
        values.put(LogbookProvider.Track.KEY_START_TIME, 1000L);
        return values;
    }

    @Test
    public void tablesFromAnnotationsUpgradeAndInsert() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();

        // fresh database: every @Table, also those since version 2, with all their @Column fields
        Uri track = resolver.insert(LogbookProvider.TRACKS_URI, track(100));
        assertEquals(ContentUris.withAppendedId(LogbookProvider.TRACKS_URI, 1), track);
        assertTrue(shadowOf(resolver).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.equals(LogbookProvider.TRACKS_URI)));
        ContentValues refuel = new ContentValues();
        refuel.put(LogbookProvider.Refuel.KEY_MILEAGE, 110);
        resolver.insert(LogbookProvider.REFUELS_URI, refuel);
        Cursor tracks = resolver.query(LogbookProvider.TRACKS_URI, null, null, null, "_id");
        assertTrue(tracks.moveToFirst());
        assertEquals(1, tracks.getInt(tracks.getColumnIndexOrThrow(LogbookProvider.Track.KEY_NUM_REFUELS)));
        tracks.close();

        // version 1 database: only the refuels table and the tracks' start time are added, the rest is kept
        context.deleteDatabase(LogbookProvider.DATABASE_NAME);
        SQLiteDatabase old = context.openOrCreateDatabase(LogbookProvider.DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY, start_km INTEGER, driven_km INTEGER)");
        old.execSQL("INSERT INTO tracks (start_km, driven_km) VALUES (5, 10)");
        old.setVersion(1);
        old.close();
        Robolectric.setupContentProvider(LogbookProvider.class, LogbookProvider.AUTHORITY);

        Uri refuelUri = resolver.insert(LogbookProvider.REFUELS_URI, refuel);
        assertEquals("1", refuelUri.getLastPathSegment());
        assertEquals("2", resolver.insert(LogbookProvider.TRACKS_URI, track(200)).getLastPathSegment());
        Cursor upgraded = resolver.query(LogbookProvider.TRACKS_URI,
                new String[] {LogbookProvider.Track.KEY_START_KM, LogbookProvider.Track.KEY_START_TIME},
                null, null, "_id");
        assertEquals(2, upgraded.getCount());
        upgraded.moveToFirst();
        assertEquals(5, upgraded.getInt(0));
        assertTrue(upgraded.isNull(1));
        upgraded.close();
    }
}
