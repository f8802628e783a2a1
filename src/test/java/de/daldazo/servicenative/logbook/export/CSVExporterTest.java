package de.daldazo.servicenative.logbook.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import de.daldazo.servicenative.TestDevice;
import de.daldazo.servicenative.logbook.content.LogbookProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CSVExporterTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        addTrip(20088, 50, 50);   // 31 Dec 2024
        addTrip(20089, 100, 10);  // 1 Jan 2025
        addTrip(20119, 300, 20);  // 31 Jan 2025
        addTrip(20120, 500, 30);  // 1 Feb 2025
    }

    private void addTrip(int julianDay, int startKm, int drivenKm) {
        ContentValues values = new ContentValues();
        values.put("julian_day", julianDay);
        values.put("start_km", startKm);
        values.put("driven_km", drivenKm);
        values.put("private_usage", 0);
        values.put("goal_name", "Sydney, NSW");
        mContext.getContentResolver().insert(LogbookProvider.TRACKS_URI, values);
    }

    private String export(int year, int month) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 15);
        CSVExporter exporter = new CSVExporter(mContext, calendar);
        assertTrue(exporter.saveToFile());
        File file = mContext.getFileStreamPath(String.format("logbook_%02d-%d.csv", month + 1, year));
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void monthlyCsvHoldsThatMonthsTripsOnly() throws Exception {
        String[] lines = export(2025, Calendar.JANUARY).split("\n");
        assertEquals(4, lines.length);
        assertTrue(lines[1].contains(",100,110,10,Sydney; NSW,Business,"));
        assertTrue(lines[2].startsWith(",110,300,190,"));
        assertTrue(lines[3].contains(",300,320,20,"));
    }

    @Test
    public void decemberRangeEndsWithTheYear() throws Exception {
        String[] lines = export(2024, Calendar.DECEMBER).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[1].contains(",50,100,50,"));
        assertTrue(new CSVExporter(mContext, new Calendar.Builder().setDate(2025, Calendar.MARCH, 1).build()).isEmpty());
    }

    @Test
    public void refuelOnTheMonthsLastDayIsExported() {
        // filled up on 31 January in Perth, exported later in Sydney
        Calendar perth = Calendar.getInstance(TimeZone.getTimeZone("Australia/Perth"));
        perth.clear();
        perth.set(2025, Calendar.JANUARY, 31);
        ContentValues refuel = new ContentValues();
        refuel.put("date", perth.getTimeInMillis());
        refuel.put("mileage", 310);
        refuel.put("liter", 40.0);
        mContext.getContentResolver().insert(LogbookProvider.REFUELS_URI, refuel);

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        try {
            assertFalse(new RefuelCsvExport(mContext, new Calendar.Builder().setDate(2025, Calendar.JANUARY, 15).build()).isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theMailAppReadsTheSharedCsvThroughItsGrant() throws Exception {
        TestDevice.installMailApp("text/csv");
        // Android 7 and later refuse files readable by every app
        mContext.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        export(2025, Calendar.JANUARY);

        Calendar calendar = Calendar.getInstance();
        calendar.set(2025, Calendar.JANUARY, 15);
        assertTrue(new CSVExporter(mContext, calendar).shareResult());
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = mContext.getContentResolver().openInputStream(stream)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(",300,320,20,"));
        }
    }
}
