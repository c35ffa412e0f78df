package cn.renlario.aonicardv.module.map.download;

/**
 * One city's offline map. state uses AMap's OfflineMapStatus codes (0 loading, 1 unzip,
 * 2 waiting, 3 pause, 4 success, 5 stop, 6 checking updates, 7 new version, -1 error, 101-103
 * and 1002 failures); completeCode is the percent done.
 */
public class OfflineMapCityInfo {
    private String city;
    private String code;
    private int state;
    private int completeCode;
    private long size;

    public OfflineMapCityInfo(String city, String code, int state, int completeCode, long size) {
        this.city = city;
        this.code = code;
        this.state = state;
        this.completeCode = completeCode;
        this.size = size;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    public long getSize() {
        return size;
    }
}
