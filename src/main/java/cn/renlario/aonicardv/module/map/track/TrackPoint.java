package cn.renlario.aonicardv.module.map.track;

/**
 * One point of a track: epoch ms, WGS-84 or map coordinates as recorded, speed in km/h and
 * bearing in degrees. A record line is "time,lat,lng,speed,bearing".
 */
public class TrackPoint {
    public long time;
    public double latitude;
    public double longitude;
    public double speed;
    public float bearing;

    public TrackPoint(long time, double latitude, double longitude, double speed, float bearing) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.bearing = bearing;
    }

    public String toLine() {
        return time + "," + latitude + "," + longitude + "," + speed + "," + bearing;
    }

    // Null for a line that isn't a record
    public static TrackPoint parse(String line) {
        if (line == null) {
            return null;
        }
        String[] s = line.trim().split(",");
        if (s.length < 5) {
            return null;
        }
        try {
            return new TrackPoint(Long.parseLong(s[0]), Double.parseDouble(s[1]), Double.parseDouble(s[2]),
                    Double.parseDouble(s[3]), Float.parseFloat(s[4]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
