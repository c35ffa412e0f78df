/*
 * Tests the track logic without any screen. A GPS side-file is parsed into TrackPoints that keep
 * only valid RMC fixes with matching checksums, sorted by time, with speeds converted from knots
 * to km/h. TrackSaveManager records fixes from a LocationClient by time, keeps them at least
 * RECORD_INTERVAL apart and answers nearest-point and has-record queries within MAX_GAP.
 * FakeLocationClient lets each test feed fixes with chosen times; rmc gives each sentence a valid
 * checksum, so invalid cases are written by hand.
 */
package cn.renlario.aonicardv.module.map.track;

import android.content.Context;
import android.location.Location;

import cn.renlario.aonicardv.module.map.location.LocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The track rules: NMEA side-file parsing, the phone's records by time, the nearest point and
 * WGS-84 to GCJ-02.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackLogicTest {
    // 2024-05-01 12:00:00 UTC
    static final long T0 = 1714564800000L;

    /** A location client whose fixes the test hands in. */
    public static class FakeLocationClient extends LocationClient {
        boolean started;

        public FakeLocationClient(Context context) {
            super(context);
        }

        @Override
        public void startLocation() {
            started = true;
        }

        @Override
        public boolean isStarted() {
            return started;
        }

        /**
         * speedMs is in metres per second; the manager stores km/h, so 10 becomes 36.0.
         */
        public void fix(long time, double lat, double lng, float speedMs) {
            Location location = new Location("test");
            location.setTime(time);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setSpeed(speedMs);
            dispatchLocation(location);
        }
    }

    static String rmc(String body) {
        int sum = 0;
        // The NMEA checksum: the XOR of every character between '$' and '*', written as two
        // upper-case hex digits.
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("$%s*%02X", body, sum);
    }

    @Before
    public void setUp() {
        // Clears the phone-track records left in the app's track folder by earlier tests;
        // listFiles gives null when the folder does not exist yet.
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "track").listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    @Test
    public void sideFileKeepsValidRmcSentencesOnly() throws Exception {
        File file = File.createTempFile("track", ".gps");
        Files.write(file.toPath(), Arrays.asList(
                rmc("GPRMC,120001.00,A,2232.1000,N,11403.2000,E,27.0,90.0,010524,,,A"),
                rmc("GPGGA,120001.00,2232.1000,N,11403.2000,E,1,08,0.9,10.0,M,,M,,"),
                rmc("GPRMC,120000.00,A,2232.0000,S,11403.0000,W,10.0,45.0,010524,,,A"),
                rmc("GNRMC,120002.00,V,,,,,,,010524,,,N"),
                "$GPRMC,120003.00,A,2232.3000,N,11403.4000,E,27.0,90.0,010524,,,A*00"),
                StandardCharsets.US_ASCII);

        // Of five lines, one RMC is dropped for its status V, the last for its checksum, and the
        // GGA line is not RMC at all.
        List<TrackPoint> points = BaseTrackOption.parseGpsFile(file);

        // sorted by time; GGA, the void fix and the bad checksum are dropped
        assertEquals(2, points.size());
        TrackPoint first = points.get(0);
        // 120000 on 010524 is 2024-05-01 12:00:00 UTC; written after the 120001 line, it still
        // comes first.
        assertEquals(T0, first.time);
        // S and W make the degrees negative: 2232.0000 is 22 degrees plus 32.0 minutes.
        assertEquals(-(22 + 32.0 / 60), first.latitude, 1e-9);
        assertEquals(-(114 + 3.0 / 60), first.longitude, 1e-9);
        // 10 knots × 1.852 = 18.52 km/h; the second point's 27 knots give 50.004.
        assertEquals(18.52, first.speed, 1e-9);
        TrackPoint second = points.get(1);
        assertEquals(T0 + 1000, second.time);
        assertEquals(50.004, second.speed, 1e-9);
        assertEquals(90f, second.bearing, 0);
    }

    @Test
    public void recordsFixesByTimeAndFindsTheNearest() {
        FakeLocationClient client = new FakeLocationClient(RuntimeEnvironment.getApplication());
        TrackSaveManager manager = TrackSaveManager.getInstance();
        manager.setLocationClient(client);
        manager.startTrackRecord();
        // A second start is allowed and leaves the client running.
        manager.startTrackRecord();
        assertTrue(client.isStarted());

        client.fix(T0, 22.5, 114.0, 10f);
        client.fix(T0 + 500, 22.6, 114.1, 10f);  // within RECORD_INTERVAL: not kept
        client.fix(T0 + 4000, 22.7, 114.2, 20f);

        List<TrackPoint> points = manager.getTrackPoints(T0 - 1000, T0 + 10000);
        assertEquals(2, points.size());
        assertEquals(36.0, points.get(0).speed, 1e-6);
        // T0 + 4000 is 1 s away from T0 + 3000, nearer than T0 at 3 s.
        assertEquals(T0 + 4000, manager.getNearestPoint(T0 + 3000).time);
        assertTrue(manager.hasRecord(T0 + TrackSaveManager.MAX_GAP));
        // 1 ms beyond MAX_GAP from the last fix, so no record covers it.
        assertFalse(manager.hasRecord(T0 + 4000 + TrackSaveManager.MAX_GAP + 1));
        // 1 ms farther than MAX_GAP before the first point, so nothing is near enough.
        assertNull(TrackSaveManager.nearest(points, T0 - TrackSaveManager.MAX_GAP - 1, TrackSaveManager.MAX_GAP));
    }

    @Test
    public void wgs84IsShiftedToGcj02InChinaOnly() {
        double[] beijing = CoordinateUtil.wgs84ToGcj02(39.908823, 116.397470);
        // Inside China the point moves by about 0.0014 degrees of latitude and 0.0062 of
        // longitude.
        assertEquals(39.910229, beijing[0], 1e-4);
        assertEquals(116.403715, beijing[1], 1e-4);
        double[] paris = CoordinateUtil.wgs84ToGcj02(48.8566, 2.3522);
        // A zero delta: outside China the coordinates come back exactly unchanged.
        assertEquals(48.8566, paris[0], 0);
        assertEquals(2.3522, paris[1], 0);
    }
}
