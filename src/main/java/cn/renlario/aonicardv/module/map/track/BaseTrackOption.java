package cn.renlario.aonicardv.module.map.track;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The track logic shared by both maps: the phone's records by time (TrackSaveManager), a video's
 * GPS side-file, and the car's point and speed during playback. Subclasses only draw.
 *
 * The GPS side-file is NMEA 0183 text as the recorder logs it: one sentence a line; the RMC ones
 * ($GPRMC / $GNRMC, status A) are read, the rest skipped, and a line whose "*hh" checksum is wrong
 * is dropped. Time is UTC (hhmmss + ddmmyy), position WGS-84, speed in knots, course in degrees.
 */
public abstract class BaseTrackOption {

    public interface OnTrackCallBack {
        void onDrawComplete();
    }

    protected OnTrackCallBack callBack;
    // The track drawn last, oldest first, in recorded coordinates
    protected List<TrackPoint> trackPoints = new ArrayList<>();
    // True when trackPoints came from a side-file (WGS-84), false for the phone's records
    protected boolean isGpsFileTrack;
    private double currentSpeed;
    // Shift from the playback clock to the side-file's clock (the recorder's clock is not UTC), set
    // at the first look-up: 0 when it falls inside the track; null while unknown
    private Long playbackOffset;
    private String cachePath;
    private long cacheModified;
    private List<TrackPoint> cachePoints;

    public BaseTrackOption(OnTrackCallBack callBack) {
        this.callBack = callBack;
    }

    //=========================phone records
    public boolean isExistTrackRecord(String fileCreateTime) {
        long time = parseCreateTime(fileCreateTime);
        return time > 0 && TrackSaveManager.getInstance().hasRecord(time);
    }

    public void markerTakePhotoLocation(long time) {
        TrackPoint point = TrackSaveManager.getInstance().getNearestPoint(time);
        if (point != null) {
            markerPhoto(point, false);
        }
    }

    public void drawTrack(long start, long end) {
        isGpsFileTrack = false;
        setTrack(TrackSaveManager.getInstance().getTrackPoints(start, end));
    }

    //=========================GPS side-file
    public boolean isExistMapFile(String gpsFilePath) {
        return !readGpsFile(gpsFilePath).isEmpty();
    }

    public void drawTrackOfMap(String gpsFilePath) {
        isGpsFileTrack = true;
        setTrack(readGpsFile(gpsFilePath));
    }

    //=========================playback
    public void playbackCarMoveTrack(long time) {
        TrackPoint point = getPlaybackPoint(time);
        if (point == null) {
            currentSpeed = 0;
            return;
        }
        currentSpeed = point.speed;
        moveCar(point, isGpsFileTrack);
    }

    // km/h of the point the car was moved to last
    public double getCurrentPlaybackCarSpeed() {
        return currentSpeed;
    }

    // The track's point for a playback moment, or null when the track doesn't reach it
    public TrackPoint getPlaybackPoint(long time) {
        if (trackPoints.isEmpty()) {
            return null;
        }
        long first = trackPoints.get(0).time;
        long last = trackPoints.get(trackPoints.size() - 1).time;
        if (isGpsFileTrack) {
            if (playbackOffset == null) {
                boolean inside = time >= first - TrackSaveManager.MAX_GAP && time <= last + TrackSaveManager.MAX_GAP;
                playbackOffset = inside ? 0 : first - time;
            }
            time += playbackOffset;
        }
        return TrackSaveManager.nearest(trackPoints, time, TrackSaveManager.MAX_GAP);
    }

    private void setTrack(List<TrackPoint> points) {
        trackPoints = points;
        playbackOffset = null;
        currentSpeed = 0;
        drawPolyline(trackPoints, isGpsFileTrack);
        if (callBack != null) {
            callBack.onDrawComplete();
        }
    }

    // Parsed once per file version
    private List<TrackPoint> readGpsFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        File file = new File(path);
        if (!file.isFile()) {
            return new ArrayList<>();
        }
        if (!path.equals(cachePath) || file.lastModified() != cacheModified) {
            cachePoints = parseGpsFile(file);
            cachePath = path;
            cacheModified = file.lastModified();
        }
        return new ArrayList<>(cachePoints);
    }

    public static List<TrackPoint> parseGpsFile(File file) {
        List<TrackPoint> list = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                TrackPoint point = parseRmc(line);
                // A repeated second is kept once
                if (point != null && (list.isEmpty() || list.get(list.size() - 1).time != point.time)) {
                    list.add(point);
                }
            }
        } catch (IOException e) {
            return list;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    // One RMC sentence to a point (WGS-84, km/h), or null
    public static TrackPoint parseRmc(String line) {
        if (line == null) {
            return null;
        }
        int start = line.indexOf('$');
        if (start < 0) {
            return null;
        }
        String sentence = line.substring(start).trim();
        int star = sentence.indexOf('*');
        if (star > 0) {
            if (!checksumOk(sentence, star)) {
                return null;
            }
            sentence = sentence.substring(0, star);
        }
        String[] f = sentence.split(",", -1);
        if (f.length < 10 || f[0].length() != 6 || !f[0].endsWith("RMC") || !"A".equals(f[2])) {
            return null;
        }
        try {
            double lat = toDegree(f[3], 2);
            double lng = toDegree(f[5], 3);
            if ("S".equals(f[4])) {
                lat = -lat;
            }
            if ("W".equals(f[6])) {
                lng = -lng;
            }
            double speed = f[7].isEmpty() ? 0 : Double.parseDouble(f[7]) * 1.852;
            float bearing = f[8].isEmpty() ? 0 : Float.parseFloat(f[8]);
            String hhmmss = f[1].length() >= 6 ? f[1].substring(0, 6) : "";
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            long time = format.parse(f[9] + hhmmss).getTime();
            return new TrackPoint(time, lat, lng, speed, bearing);
        } catch (NumberFormatException | ParseException | StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    // ddmm.mmmm (degDigits 2) or dddmm.mmmm (3) to degrees
    private static double toDegree(String value, int degDigits) {
        double deg = Double.parseDouble(value.substring(0, degDigits));
        double min = Double.parseDouble(value.substring(degDigits));
        return deg + min / 60.0;
    }

    private static boolean checksumOk(String sentence, int star) {
        int sum = 0;
        for (int i = 1; i < star; i++) {
            sum ^= sentence.charAt(i);
        }
        String hex = sentence.substring(star + 1).trim();
        try {
            return hex.length() >= 2 && Integer.parseInt(hex.substring(0, 2), 16) == sum;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // "yyyy-MM-dd HH:mm:ss" in local time to ms, 0 when missing or unreadable
    public static long parseCreateTime(String fileCreateTime) {
        if (TextUtils.isEmpty(fileCreateTime)) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fileCreateTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    //=========================drawing on the map
    // Replaces the drawn track (may be empty) and fits the camera to it
    protected abstract void drawPolyline(List<TrackPoint> points, boolean wgs84);

    // Puts the car marker on the point, turned by its bearing
    protected abstract void moveCar(TrackPoint point, boolean wgs84);

    // Puts the photo marker on the point and centres the camera there
    protected abstract void markerPhoto(TrackPoint point, boolean wgs84);
}
