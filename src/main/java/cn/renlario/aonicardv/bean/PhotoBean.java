/*
 * Holds one photo entry (date string, name, resolution, selection flag and list position, plus the
 * path and creation time kept in FileBean) so it can be passed between Android components as a
 * Parcelable and sorted by date. The Parcel constructor has to read fields in exactly the order
 * writeToParcel writes them, or values land in the wrong fields. compareTo turns each date string
 * into a number by stripping separators and orders larger numbers first.
 */
package cn.renlario.aonicardv.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoBean extends FileBean implements Parcelable, Comparable {
    private String date;
    private String name;
    private String resolution;
    private boolean isCheck;
    private int itemPosition;

    public PhotoBean() {
    }

    public PhotoBean(String date, String path, String name) {
        // Leaves resolution and file creation time null.
        this(date, path, name, null, null);
    }

    public PhotoBean(String date, String path, String name, String resolution, String fileCreateTime) {
        this.date = date;
        // path and fileCreateTime are fields inherited from FileBean.
        this.path = path;
        this.name = name;
        this.resolution = resolution;
        this.fileCreateTime = fileCreateTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    @Override
    public String toString() {
        return "PhotoBean{" +
                "date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", resolution='" + resolution + '\'' +
                ", isCheck=" + isCheck +
                ", itemPosition=" + itemPosition +
                '}';
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected PhotoBean(Parcel in) {
        date = in.readString();
        name = in.readString();
        resolution = in.readString();
        // The flag travels as one byte; any non-zero value reads back as true.
        isCheck = in.readByte() != 0;
        itemPosition = in.readInt();
        path = in.readString();
        fileCreateTime = in.readString();
    }

    /**
     * Required by Parcelable to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<PhotoBean> CREATOR = new Parcelable.Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };

    @Override
    public int compareTo(Object o) {
        // Compares the other date against this one, which reverses natural order so larger numbers
        // sort first: this "09:15" (915) against other "12:30" (1230) returns 1, placing this
        // after.
        long first = getNumOfName(((PhotoBean) o).date);
        long second = getNumOfName(this.date);
        if (first > second) return 1;
        if (first < second) return -1;
        return 0;
    }

    /**
     * Strips underscores, hyphens, colons and spaces and parses the rest; null, any other
     * character or more digits than a long holds leave 0, so such entries tie with each other and
     * sort after every positive value.
     */
    public long getNumOfName(String date) {
        long result = 0;
        try {
            if (date != null)
                result = Long.parseLong(date.replace("_", "").replace("-", "").replace(":", "").replace(" ", ""));
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(resolution);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeInt(itemPosition);
        dest.writeString(path);
        dest.writeString(fileCreateTime);
    }
}
