/*
 * Holds app-wide file paths and server settings as static fields. The three directory paths are
 * computed once, at class load, from the SD path of the application instance. RemoteServerParam
 * derives its upload and share URLs from one base URL. CarServerParam mixes fixed ports with
 * mutable fields that start empty.
 */
package cn.renlario.aonicardv.param;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.util.FileUtils;

import java.io.File;

public class ParamManager {

    /**
     * Evaluated in the static initializer, so MyApplication.getInstance() must already return the
     * application when this class is first touched.
     */
    public static final String ThumbnailTmpDir = FileUtils.getSDPath(MyApplication.getInstance()) + File.separator + "tmp" + File.separator;

    public static final String TRANS_CODE_VIDEO_TMP_DIR = FileUtils.getSDPath(MyApplication.getInstance()) + File.separator + "roaddrive" + File.separator + "tmp" + File.separator;

    //音乐资源根目录。
    public static final String VIDEO_MUSIC_RES_DIR = FileUtils.getSDPath(MyApplication.getInstance()) + File.separator + "roaddrive" + File.separator + "music"+ File.separator;

    public static class RemoteServerParam {
        private static final String ServerUrl = "http://upload-service.example/";
        public static final String FileUploadUrl = ServerUrl + "upload";
        public static final String VideoShareBaseUrl = ServerUrl + "video_player.php?share_url=";
    }

    public static class CarServerParam {
        /**
         * Mutable: the URLs start as empty strings and HttpPort starts at 0 until something
         * assigns them.
         */
        public static String http_base_url = "";
        public static String RtspUrl = "";
        public static String RearRtspUrl = "";
        public static int HttpPort;
        public static final int CarControlHttpPort = 80;
        public static final int CarControlDataPort = 9999;
        public static final int CarControlNotifyPort = 3333;
    }
}
