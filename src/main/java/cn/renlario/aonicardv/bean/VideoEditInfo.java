package cn.renlario.aonicardv.bean;

/**
 * One frame of the video editor's strip: the image file and the time it was taken at (ms).
 */
public class VideoEditInfo {
    public String path;
    public long time;

    public VideoEditInfo(String path, long time) {
        this.path = path;
        this.time = time;
    }
}
