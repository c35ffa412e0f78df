package cn.renlario.aonicardv.module.map.track;

import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.renlario.aonicardv.module.map.location.LocationClient;
import cn.renlario.aonicardv.util.LogUtil;

/**
 * Records the phone's fixes from the LocationClient into one file a day (track/yyyy-MM-dd.txt in
 * the app's files), at most one point per RECORD_INTERVAL, and reads them back by time.
 */
public class TrackSaveManager implements LocationClient.OnLocationChangedListener {
    private static final String TAG = "TrackSaveManager";
    // At most one recorded point every 2 s
    public static final long RECORD_INTERVAL = 2000;
    // A moment counts as recorded when a point lies within 60 s of it
    public static final long MAX_GAP = 60 * 1000;
    private static TrackSaveManager instance;
    private LocationClient locationClient;
    private long lastRecordTime;

    public static synchronized TrackSaveManager getInstance() {
        if (instance == null) {
            instance = new TrackSaveManager();
        }
        return instance;
    }

    public void setLocationClient(LocationClient client) {
        if (locationClient != null && locationClient != client) {
            locationClient.removeLocationListener(this);
        }
        locationClient = client;
    }

    // Called each time the permissions are checked, so a second call only keeps what runs
    public void startTrackRecord() {
        if (locationClient == null) {
            return;
        }
        locationClient.addLocationListener(this);
        if (!locationClient.isStarted()) {
            locationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        if (Math.abs(time - lastRecordTime) < RECORD_INTERVAL) {
            return;
        }
        lastRecordTime = time;
        // m/s to km/h
        savePoint(new TrackPoint(time, location.getLatitude(), location.getLongitude(),
                location.getSpeed() * 3.6, location.getBearing()));
    }

    public synchronized void savePoint(TrackPoint point) {
        File file = getDayFile(point.time);
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(point.toLine() + "\n");
        } catch (IOException e) {
            LogUtil.e(TAG, "save point failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Recorded points in [start, end], oldest first
    public synchronized List<TrackPoint> getTrackPoints(long start, long end) {
        List<TrackPoint> list = new ArrayList<>();
        if (end < start) {
            return list;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (day.getTimeInMillis() <= end) {
            File file = getDayFile(day.getTimeInMillis());
            if (file != null && file.exists()) {
                readPoints(file, start, end, list);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    // The recorded point nearest the time, or null when none lies within MAX_GAP
    public TrackPoint getNearestPoint(long time) {
        return nearest(getTrackPoints(time - MAX_GAP, time + MAX_GAP), time, MAX_GAP);
    }

    public boolean hasRecord(long time) {
        return getNearestPoint(time) != null;
    }

    // The point of the list nearest the time, or null when the list is empty or all are further
    // than maxGap away
    public static TrackPoint nearest(List<TrackPoint> points, long time, long maxGap) {
        TrackPoint best = null;
        if (points == null) {
            return null;
        }
        for (TrackPoint p : points) {
            if (best == null || Math.abs(p.time - time) < Math.abs(best.time - time)) {
                best = p;
            }
        }
        if (best != null && Math.abs(best.time - time) > maxGap) {
            return null;
        }
        return best;
    }

    private void readPoints(File file, long start, long end, List<TrackPoint> out) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                TrackPoint p = TrackPoint.parse(line);
                if (p != null && p.time >= start && p.time <= end) {
                    out.add(p);
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "read track failed: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Null until a location client gives the app's context
    private File getDayFile(long time) {
        if (locationClient == null || locationClient.getContext() == null) {
            return null;
        }
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
        return new File(new File(locationClient.getContext().getFilesDir(), "track"), name + ".txt");
    }
}
