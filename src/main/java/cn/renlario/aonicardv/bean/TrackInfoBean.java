/*
 * Carries one track's summary for display: its start time, a duration already held as text,
 * mileage, average speed, the path of its track image and a lastDayOfMonth flag, all exposed
 * through plain getters and setters.
 */
package cn.renlario.aonicardv.bean;

public class TrackInfoBean {
    private long startRecordTime;
    private String duration;
    private float mileage;
    private float averageSpeed;
    private String trackImagePath;
    /**
     * Not taken by the constructor, so it stays false until setLastDayOfMonth is called.
     */
    private boolean lastDayOfMonth;

    /**
     * Values are stored exactly as given; duration is not derived from startRecordTime, and
     * mileage and averageSpeed get no unit conversion or range check here.
     */
    public TrackInfoBean(long startRecordTime, String duration,
                         float mileage, float averageSpeed, String trackImagePath) {
        this.startRecordTime = startRecordTime;
        this.duration = duration;
        this.mileage = mileage;
        this.averageSpeed = averageSpeed;
        this.trackImagePath = trackImagePath;
    }

    public long getStartRecordTime() {
        return startRecordTime;
    }

    public void setStartRecordTime(long startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getTrackImagePath() {
        return trackImagePath;
    }

    public void setTrackImagePath(String trackImagePath) {
        this.trackImagePath = trackImagePath;
    }

    public boolean isLastDayOfMonth() {
        return lastDayOfMonth;
    }

    public void setLastDayOfMonth(boolean lastDayOfMonth) {
        this.lastDayOfMonth = lastDayOfMonth;
    }

    /**
     * lastDayOfMonth is left out of this text.
     */
    @Override
    public String toString() {
        return "TrackInfoBean{" +
                "startRecordTime=" + startRecordTime +
                ", duration='" + duration + '\'' +
                ", mileage=" + mileage +
                ", averageSpeed=" + averageSpeed +
                ", trackImagePath='" + trackImagePath + '\'' +
                '}';
    }
}
