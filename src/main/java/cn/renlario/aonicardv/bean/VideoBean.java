/*
 * Holds one video file's metadata (a date string, name, resolution, an optional duration, a
 * selection flag and a list position) on top of the path, fileCreateTime and downloadStatus fields
 * it inherits from FileBean. It can be passed through an Android Parcel; the Parcel constructor
 * must read fields in the same order that writeToParcel writes them. Sorting turns the date string
 * into a number in getNumOfName and compares those numbers in compareTo.
 */
package cn.renlario.aonicardv.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements the raw Comparable, so compareTo takes an Object and casts it; sorting a list that
 * holds anything other than VideoBean throws ClassCastException.
 */
public class VideoBean extends FileBean implements Parcelable, Comparable {
    private String date; // 日期，
    private String name; // 文件名称，
    private String resolution;//分辨率
    /**
     * Boxed Long so an unknown length can be null; the parcel code writes a flag byte so that null
     * survives the round trip.
     */
    private Long duration;//视频时长
    private boolean isCheck;//是否选中
    private int itemPosition;

    public VideoBean() {

    }

    /**
     * Leaves name, resolution and fileCreateTime null.
     */
    public VideoBean(String date, String path, Long duration) {
        this(date, path, null, null, null, duration);
    }

    /**
     * path and fileCreateTime are FileBean fields; downloadStatus keeps its inherited value.
     */
    public VideoBean(String date, String path, String name, String resolution, String fileCreateTime, Long duration) {
        this.date = date;
        this.resolution = resolution;
        this.fileCreateTime = fileCreateTime;
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "VideoBean{" +
                "date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", resolution='" + resolution + '\'' +
                ", duration=" + duration +
                ", isCheck=" + isCheck +
                ", itemPosition=" + itemPosition +
                ", path='" + path + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", fileCreateTime='" + fileCreateTime + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. downloadStatus is not in
     * the parcel.
     */
    protected VideoBean(Parcel in) {
        date = in.readString();
        name = in.readString();
        resolution = in.readString();
        // A zero flag byte means writeToParcel saw a null duration and wrote no long after it;
        // reading a long here anyway would shift every later field.
        if (in.readByte() == 0) {
            duration = null;
        } else {
            duration = in.readLong();
        }
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isCheck = in.readByte() != 0;
        itemPosition = in.readInt();
        path = in.readString();
        fileCreateTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(resolution);
        // The flag byte goes first so the reader knows whether a long follows.
        if (duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(duration);
        }
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeInt(itemPosition);
        dest.writeString(path);
        dest.writeString(fileCreateTime);
    }

    /**
     * Android calls createFromParcel to rebuild a VideoBean from the bytes that writeToParcel
     * produced.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    /**
     * Compares the other bean's date number against this one's, so larger numbers sort first. With
     * this=100 and other=200 it returns 1, and this lands after other, giving descending order.
     * Null or unparseable dates count as 0, so they sort after any positive value.
     */
    @Override
    public int compareTo(Object o) {
        long numOfName1 = getNumOfName(((VideoBean) o).date);
        long numOfName2 = getNumOfName(this.date);
        if (numOfName1 > numOfName2) return 1;
        else if (numOfName1 < numOfName2) return -1;
        return 0;
    }

    /**
     * Strips underscores, hyphens, colons and spaces, then parses the rest as a long, so
     * "12_34:56" becomes 123456. Null, any other leftover character, or digits beyond the long
     * range give 0, and such beans tie with each other.
     */
    public long getNumOfName(String name) {
        if (name != null) {
            try {
                String numOfName = name.replace("_", "");
                numOfName = numOfName.replace("-", "");
                numOfName = numOfName.replace(":", "");
                numOfName = numOfName.replace(" ", "");
                return Long.parseLong(numOfName);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }
}
