package cn.renlario.aonicardv.bean;

/**
 * Common part of PhotoBean and VideoBean: where the file is and when it was made.
 */
public class FileBean {
    public String path; // 文件路径
    public String fileCreateTime; // 创建时间 "yyyy-MM-dd HH:mm:ss"
    protected int downloadStatus; // 下载状态 of a recorder file, 0 = not downloaded

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(String fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }
}
