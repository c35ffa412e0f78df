/*
 * Bridges app code to a native dashcam control library, with results handed back on the Handler's
 * thread. Public do* methods queue a request on one background worker. There the native
 * SendCommand writes a reply into a byte buffer, MsgHandler parses it as JSON, and the result is
 * posted to the caller's callback. Heartbeat callbacks keep IsConnected current; command methods
 * check it before queuing, and thumbnail loops also check it between requests. setParam must
 * supply the ip and port before any request can reach the device. Thumbnail loops share the same
 * worker and the get_thumbnail_run flag, store each image through CacheManager, and notify per
 * index. Device-info replies fill the static DeviceInfo fields, which a heartbeat disconnect
 * resets.
 */
package cn.renlario.httpcontrolutil;

import android.os.Handler;
import android.util.Log;

import cn.renlario.aonicardv.bean.FileBean;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Every member is static, so connection state, listeners and the target address are shared by the
 * whole process.
 */
public class CarControl {
    /***控制Sdk用到的线程池***/
    private static ExecutorService convertIdr2JpgThreadPool = Executors.newFixedThreadPool(10);
    /**
     * One worker runs every queued command and both thumbnail loops in submission order. A long
     * thumbnail loop therefore delays later commands until it finishes or is stopped.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /***链接状态，true为链接畅通***/
    public static AtomicBoolean IsConnected = new AtomicBoolean(false);
    /***后台获取缩略图线程状态***/
    private static AtomicInteger get_thumbnail_run = new AtomicInteger(0);
    /***处理线程***/
    private static Handler handler = new Handler();
    private static String TAG = CarControl.class.getSimpleName();
    /***发送/回调弱引用***/
    private static WeakReference mGuiErrorHandlerWeakReference;
    private static WeakReference mOnHeartBeatCallBackWeakReference;
    private static WeakReference mGuiNotificaionWeakReference;
    /**
     * Target address for all three native SendCommand calls below. Stays null and -1 until
     * setParam runs.
     */
    private static String m_ip = null;
    private static int m_port = -1;

    static {
    	/***libCarControl.so库动态加载。***/
        System.loadLibrary("CarControl");
    }

    /**
     * Passes straight to the native library and returns its status unchanged.
     */
    public static int setDataParam(String param_name, int param_val) {
        return SetDataParam(param_name, param_val);
    }

    public static int sendGpsData(String gps_port, String gps_str_data) {
        // Devices whose model starts with "NT" get no GPS data, and -1 is returned. The model
        // comes from the device-info reply, so before that reply arrives the data is sent.
        if (DeviceInfo.model != null && DeviceInfo.model.startsWith("NT"))
            return -1;

        StringBuilder sb = new StringBuilder();
        // Encodes each UTF-16 char as exactly four lowercase hex digits. 'A' (0x41) first gives
        // "000041", and taking the last four leaves "0041"; ',' gives "002c".
        for (int i=0;i<gps_str_data.length();i++) {
            String hex = "0000" + Integer.toHexString(gps_str_data.charAt(i));
            sb.append(hex.substring(hex.length()-4));
        }

        // With port "1" and data "A," the message is "GPS:1|0041002c", whose length of 14 is
        // passed with it.
        String hex_gps_data = "GPS:" + gps_port + "|" + sb.toString();
        return SendData(hex_gps_data, hex_gps_data.length());
    }

    /**
     * 设置连接服务器ip和port。
     */
    public static int setParam(String ip, int port) {
        // Only stores the address and returns 0. Nothing is validated or connected here; the
        // values are read when a command or thumbnail request runs.
        m_ip = ip;
        m_port = port;

        return 0;
    }

    /**
     * 设置心跳回调监听到监听。
     *
     * @param callback 心跳监听
     */
    public static void setOnHeartBeatCallBack(OnHeartBeatCallBack callback) {
        // Replaces any earlier heartbeat listener; only one is kept.
        mOnHeartBeatCallBackWeakReference = new WeakReference(callback);
    }

    public static int setGuiErrorHandler(OnCarErrorHandler gui_error_handler) {
        mGuiErrorHandlerWeakReference = new WeakReference(gui_error_handler);
        return 0;
    }

    public static int setGuiNotificationHandler(OnNotificationHandler handler) {
        mGuiNotificaionWeakReference = new WeakReference(handler);
        return 0;
    }

    private static native int SetDataParam(String param_name, int param_val);
    private static native int SendData(String data, int data_len);

    /**
     * Posts the callback to the handler's thread and returns 0 at once, whatever the command
     * result. code and info are captured final so the posted runnable sees the values from this
     * call.
     */
    private static int guiCommandHandler(OnCarControlCallback callback, final int code, final CommandResponseInfo info) {
        final OnCarControlCallback m_callback = callback;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_callback != null) {
                    Log.e("----------", "-------code-------:" + code);
                    // 不在日志中输出wifi密码
                    if (info.msg_id != CarControlCommand.CAR_CONTROL_COMMAND_GET_WIFI_PASSWORD) {
                        Log.e("----------", "-------info-------:" + info.toString());
                    }
                    m_callback.OnCommandCallback(code, info);
                }
            }
        });

        return 0;
    }

    /// <summary>
    /// 校验文件MD5。
    /// </summary>
    public static int doVerifyMd5(String path, OnCarControlCallback callback) {
        // The file path travels as param1. Like every do* wrapper, this returns 0 once queued or
        // -1 when not connected; the device's answer arrives later through OnCommandCallback.
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_SEND_FIREWARE_MD5, path, callback);
    }

    /// <summary>
    /// 拍照命令。
    /// </summary>
    public static int doTakePhoto(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_TAKE_PHOTO, callback);
    }

    public static int doGetDeviceConnectInfo(String model, OnCarControlCallback callback) {
        // The model string is sent as param1 to the device.
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_DEVICE_CONNECT_INFO, model, callback);
    }

    /// <summary>
    /// 设备信息。
    /// </summary>
    public static int doGetDeviceInfo(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_DEVICE_INFO, callback);
    }

    /// <summary>
    /// 获取sd空间信息。
    /// </summary>
    public static int doGetSdCardSpace(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_GET_CARD_SPACE, callback);
    }

    /// <summary>
    /// 开始录制一段短视频。
    /// </summary>
    public static int doRecordShortVideo(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_RECORD_SMALL_VIDEO, callback);
    }

    /// <summary>
    /// 格式化TF卡。
    /// </summary>
    public static int doFormatTFCard(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_FORMAT, callback);
    }

    /// <summary>
    /// 恢复到出厂设置
    /// </summary>
    public static int doDefaultSetting(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_DEFAULT_SETTING, callback);
    }

    /// <summary>
    /// 获取wifi密码
    /// </summary>
    public static int doGetWifiPassword(OnCarControlCallback callback) {
        // This is the only command SendCommand accepts while IsConnected is false.
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_GET_WIFI_PASSWORD, callback);
    }

    public static int doGetSmallRecordStatus(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.APPHTTP_CONTROL_ID_GET_SMALL_RECORD_STATUS, callback);
    }

    /// <summary>
    /// 获取所有设置。
    /// </summary>
    public static int doGetAllSettings(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_ALL_SETTINGS, callback);
    }

    public static int doSendSocketTest(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.APP_SEND_SOCKET_TEST, callback);
    }

    /// <summary>
    /// 获取设置项值。
    /// </summary>
    /// <param name="item_name">设置项名字。</param>
    public static int doGetSettingItemValue(String item_name, OnCarControlCallback callback) {
        // The setting name travels as param1, and the value comes back in the reply's param field.
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_SETTING_ITEM, item_name, callback);
    }

    /// <summary>
    /// 设置设置项值。
    /// </summary>
    /// <param name="item_name">设置项名字。</param>
    /// <param name="item_value">设置项值。</param>
    public static int doSetSettingItemValue(String item_name, String item_value, OnCarControlCallback callback) {
        // Name and value go as param1 and param2.
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_SET_SETTING_ITEM, item_name, item_value, callback);
    }

    /// <summary>
    /// 获取文件列表。
    /// </summary>
    /// <param name="file_type">文件类型。</param>
    public static int doGetFileList(String file_type, OnCarControlCallback callback) {
        // The file-list reply gets a 1 MiB buffer instead of the usual 2 KiB.
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_FILE_LIST, file_type, callback);
    }

    /**
     * 删除若干个文件。
     */
    public static int doDeleteFile(String file_type, List<String> del_file_vector, OnCarControlCallback callback) {
        StringBuilder file_path_builder = new StringBuilder();
        // Accepts 1 to 10 names. A null, empty or longer list returns -1 without sending anything
        // or calling the callback.
        if (del_file_vector == null || del_file_vector.size() <= 0 || del_file_vector.size() > 10) {
            Log.e(TAG, "doDeleteFile: param error");
            return -1;
        }

        String c = ",";
        // Joins names with commas, breaking before the last separator. So ["a","b","c"] becomes
        // "a,b,c" with no trailing comma.
        for (int i = 0; i < del_file_vector.size(); ++i) {
            file_path_builder.append(del_file_vector.get(i));
            if (i == (del_file_vector.size() - 1))
                break;
            file_path_builder.append(c);
        }

        LogUtil.e("llcTest1011", "---doDeleteFile----------type:" + file_type);
        LogUtil.e("llcTest1011", "---doDeleteFile----------file_path_builder:" + file_path_builder.toString());

        // File type is param1 and the joined name list is param2.
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_DELETE_FILE, file_type, file_path_builder.toString(), callback);
    }

    /**
     * 停止rtsp服务。
     */
    public static int doStopRtsp(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_STOP_RTSP, callback);
    }

    /**
     * 开始rtsp服务。
     */
    public static int doStartRtsp(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_START_RTSP, callback);
    }

    /**
     * 停止访问文件服务器。
     */
    public static int doStopAccessFiles(OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_END_ACCESS_FILES, callback);
    }

    /**
     * 修改wifi设置。
     */
    public static int doModifyWifiSetting(String wifi_name, OnCarControlCallback callback) {
        // Sends only the name; param2 stays null, unlike the two-argument overload below.
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_SET_WIFI_SETTING, wifi_name, callback);
    }

    public static int doModifyWifiSetting(String wifi_name, String wifi_password, OnCarControlCallback callback) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_SET_WIFI_SETTING, wifi_name, wifi_password, callback);
    }

    private static void guiThumbnailCallback(OnCardvThumbnailCallback callback, final int index) {
        final OnCardvThumbnailCallback m_callback = callback;

        // With no callback nothing is posted, so a thumbnail saved without a listener produces no
        // notification.
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    m_callback.OnThumbnailGetted(index);
                }
            });
        }
    }

    /**
     * One parsed thumbnail header. cache_path is computed locally from raw_path; every other field
     * comes from the device.
     */
    public static class CarDvThumbnailMediaInfo {
        public String raw_path = null;
        public String cache_path = null;
        public long size = 0;
        public String file_time = null;
        public String resolution = null;
        public int fps = 0;
        public long duration = 0;
        public String thumb_type = null;

        @Override
        public String toString() {
            // A positive duration marks video info, printed as time,resolution,duration,size,fps;
            // otherwise the photo form is time,size,resolution.
            if (duration> 0)
                return String.format(Locale.US, "%s,%s,%d,%d,%d", file_time, resolution, duration, size, fps);
            else
                return String.format(Locale.US, "%s,%d,%s", file_time, size, resolution);
        }
    }

    //缩略图信息解析
    private static CarDvThumbnailMediaInfo thumbnailMediaInfoParse(String media_info) {
        LogUtil.e("llcTest0315", "----------thumbnailMediaInfoParse media_info:" + media_info);
        // The header is '|'-separated as type|path|size|resolution|time, with optional
        // |fps|duration after it.
        String[] strArrayMedia = media_info.split("\\|");
        // Fewer than four fields gives null, and the caller then skips saving.
        if (strArrayMedia.length < 4)
            return null;

        try {
            final CarDvThumbnailMediaInfo mediaInfo = new CarDvThumbnailMediaInfo();
            mediaInfo.thumb_type = strArrayMedia[0];
            mediaInfo.raw_path = strArrayMedia[1];
            mediaInfo.size = Long.valueOf(strArrayMedia[2]);
            mediaInfo.resolution = strArrayMedia[3];
            // The cache location is derived from the device path rather than sent by the device.
            mediaInfo.cache_path = CacheManager.getCachePath(mediaInfo.raw_path);
            mediaInfo.file_time = strArrayMedia[4];
            // fps and duration are read only when there are more than five fields. For example,
            // "v|/a.MP4|900|1920x1080|t|30|60" gives fps 30 and duration 60.
            if (strArrayMedia.length > 5) {
                mediaInfo.fps = Integer.valueOf(strArrayMedia[5]);
                mediaInfo.duration = Long.valueOf(strArrayMedia[6]);
            }

            return mediaInfo;
        } catch (Exception ex) {
            Log.e(TAG, "thumbnailMediaInfoParse: " + ex.getMessage());
            return null;
        }
    }

    /**
     * A reply holds a text header, a separator byte with value 44, then image bytes up to
     * data_len. The header is parsed, and the bytes after the separator are stored in the cache.
     */
    private static void thumbnailInfoParseHandler(OnCardvThumbnailCallback callback, final int index, final byte[] bs, final int data_len) {
        CarDvThumbnailMediaInfo mediaInfo = null;
        int i = 0;

        try {
            // Only the first 128 bytes are searched for the separator.
            for (i = 0; i < 128; i++){
                if (bs[i] == 44) {
                    mediaInfo = thumbnailMediaInfoParse(new String(bs, 0, i, "UTF-8"));
                    if (mediaInfo != null) {
                        // MP4 data is saved on the pool so the command worker can request the next
                        // thumbnail at once.
                        if (mediaInfo.raw_path.endsWith(".MP4")) {
                            final int dataStart = i + 1;
                            final CarDvThumbnailMediaInfo mediaInfoFinal = mediaInfo;
                            final OnCardvThumbnailCallback callbackFinal = callback;
                            // A copy is needed because bs is the loop's reusable buffer. The next
                            // request would overwrite it before the pool thread reads it.
                            final byte[] dataCopy = new byte[data_len];
                            System.arraycopy(bs, 0, dataCopy, 0, data_len);
                            convertIdr2JpgThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Saves the bytes after the separator. With the separator at
                                    // i=40 and data_len 5000, dataStart is 41 and 4959 bytes are
                                    // written.
                                    CacheManager.saveToCache(dataCopy, dataStart, data_len - dataStart, mediaInfoFinal);
                                    // The callback fires only if the save actually produced a file
                                    // at cache_path.
                                    if (new File(mediaInfoFinal.cache_path).exists()) {
                                        // 缩略图回调
                                        guiThumbnailCallback(callbackFinal, index);
                                    }
                                }
                            });
                            // Returning here skips the synchronous existence check below, which
                            // would otherwise run before the pool finished saving.
                            return;
                        } else {
                            LogUtil.e("llcTest0715", "saveToCache data:" + bs.length);
                            // Non-MP4 images are saved synchronously on the command worker.
                            CacheManager.saveToCache(bs, i + 1/*去掉前面的xxxxxx,*/, data_len - i - 1/*剩余数据全部*/, mediaInfo);
                        }
                    }
                    // Stops at the first separator, whether or not the header parsed.
                    break;
                }
            }

            // Whether the cache file exists, not a return value from the save, decides whether the
            // listener is told.
            File f = new File(mediaInfo.cache_path);
            LogUtil.e("llcTest0715", "saveToCache mediaInfo.cache_path:" + mediaInfo.cache_path);
            if (f.exists()) {
                // 缩略图回调
                guiThumbnailCallback(callback, index);
            }
        } catch (Exception ex) {
            Log.e(TAG, "thumbnailInfoParseHandler: " + ex.getMessage());
        }
    }

    public static int doGetPhotoThumbnail(final List<? extends FileBean> photoList, final List<Integer> idx_array, OnCardvThumbnailCallback callback)
    {
        // Zeroing the flag first makes any loop already running exit at its next check. The new
        // request then effectively replaces the old one once the worker reaches it.
        get_thumbnail_run.set(0);
        final OnCardvThumbnailCallback m_callback = callback;
        if (!IsConnected.get()) {
            guiErrorHandler(CarControlCommand.CarControlErrorCode.ERROR_CODE_APP_NOT_CONNECTED);
            return -1;
        }

        // Empty or null inputs return -1 without queuing or posting an error.
        if (photoList == null || photoList.size() <= 0 || idx_array == null || idx_array.size() <= 0)
            return -1;

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is raised only when this task actually starts on the worker.
                get_thumbnail_run.set(1);
                // Holds a 32 KiB reply per photo and is reused for every index in this loop.
                byte[] bs = new byte[1024 * 32];
                int data_len;

                int[] outLenArr = new int[1];
                for (int i = 0; i < idx_array.size(); i++) {
                    int index = idx_array.get(i);
                    // Indexes beyond the list are skipped silently and do not stop the loop.
                    if (index < photoList.size()) {
                        // A disconnect or stop request ends the whole loop, not just this index.
                        if (IsConnected.get() && get_thumbnail_run.get() != 0) {
                            // Files already cached are skipped, and no callback is sent for them.
                            if (!CacheManager.checkCacheExist(photoList.get(index).getPath())) {
                                    if (IsConnected.get() && get_thumbnail_run.get() != 0) {
                                        // The reply is written into bs, and its byte count is
                                        // written into outLenArr[0].
                                        data_len = SendCommand(CarControl.m_ip, CarControl.m_port, CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_THUMB, photoList.get(index).getPath(), null, null, bs, bs.length, outLenArr);
                                        // A negative native status drops this index; the loop
                                        // continues with the next one.
                                        if (data_len >= 0) {
                                            thumbnailInfoParseHandler(m_callback, index, bs, outLenArr[0]);
                                        }
                                    } else {
                                        break;
                                    }
                            }
                        } else {
                            break;
                        }
                    }
                }

                // Cleared on exit so a later doStopGetThumbnail or new request starts from 0.
                get_thumbnail_run.set(0);
            }
        });

        return 0;
    }

    /**
     * 获取视频缩略图。
     */
    public static int doGetVideoThumbnail(final List<? extends FileBean> videoList, final List<Integer> idx_array, OnCardvThumbnailCallback callback)
    {
        get_thumbnail_run.set(0);
        final OnCardvThumbnailCallback m_callback = callback;
        if (!IsConnected.get()) {
            guiErrorHandler(CarControlCommand.CarControlErrorCode.ERROR_CODE_APP_NOT_CONNECTED);
            return -1;
        }

        if (videoList == null || videoList.size() <= 0 || idx_array == null || idx_array.size() <= 0)
            return -1;

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                get_thumbnail_run.set(1);
                // Video replies get a 1 MiB buffer, larger than the photo loop's 32 KiB.
                byte[] bs = new byte[1024 * 1024];
                int data_len;

                int[] outLenArr = new int[1];
                for (int i = 0; i < idx_array.size(); i++) {
                    int index = idx_array.get(i);
                    if (index < videoList.size()) {
                        if (IsConnected.get() && get_thumbnail_run.get() != 0) {
                            if (!CacheManager.checkCacheExist(videoList.get(index).getPath())) {
                                if (IsConnected.get() && get_thumbnail_run.get() != 0) {
                                    LogUtil.e("llcDebug","----SendCommand---msg_id:" + CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_THUMB);
                                    LogUtil.e("llcDebug","----SendCommand---m_port:" + m_port);
                                    LogUtil.e("llcDebug","----SendCommand---param1:" + videoList.get(index).getPath());
                                    LogUtil.e("llcDebug","----SendCommand---outData.length:" + bs.length);
                                    LogUtil.e("llcDebug","----SendCommand---outLen:" + outLenArr);
                                    //等到LibCarControl.SendCommand结束才进行下一个的SendCommand，所以缩略图基本是有序的
                                    data_len = SendCommand(CarControl.m_ip, CarControl.m_port, CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_THUMB, videoList.get(index).getPath(), null, null, bs, bs.length, outLenArr);
                                    if (data_len >= 0) {
                                        // The same parser handles photos and videos; the .MP4
                                        // suffix of the header path picks the asynchronous save.
                                        thumbnailInfoParseHandler(m_callback, index, bs, outLenArr[0]);
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }

                get_thumbnail_run.set(0);
            }
        });

        return 0;
    }

    // 不是线程结束 而是设置标识 告诉线程退出
    public static void doStopGetThumbnail() {
        // An in-flight native request and its parsing still finish; the loop exits before the next
        // request.
        get_thumbnail_run.set(0);
    }

    private static int SendCommand(int msg_id, OnCarControlCallback callback) {
        // These overloads fill unused parameters with null and forward to the full form.
        return SendCommand(msg_id, null, null, null, callback);
    }

    private static int SendCommand(int msg_id, String param1, OnCarControlCallback callback) {
        return SendCommand(msg_id, param1, null, null, callback);
    }

    private static int SendCommand(int msg_id, String param1, String param2, OnCarControlCallback callback) {
        return SendCommand(msg_id, param1, param2, null, callback);
    }

    private static void guiErrorHandler(final int error_code) {
        // Posts only while a registered listener is still reachable; otherwise the error code is
        // dropped.
        if (mGuiErrorHandlerWeakReference != null && mGuiErrorHandlerWeakReference.get() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((OnCarErrorHandler) mGuiErrorHandlerWeakReference.get()).OnError(error_code);
                }
            });
        }
    }

    private static int SendCommand(final int msg_id, final String param1, final String param2, final String param3, final OnCarControlCallback callback) {
        // Every command except the wifi password request needs a live connection. Otherwise the
        // error listener is told and -1 is returned without queuing.
        if (msg_id != CarControlCommand.CAR_CONTROL_COMMAND_GET_WIFI_PASSWORD && !IsConnected.get()) {
            guiErrorHandler(CarControlCommand.CarControlErrorCode.ERROR_CODE_APP_NOT_CONNECTED);
            return -1;
        }

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] outData;
                int outLen;

                // Only file lists get 1 MiB; every other reply must fit in 2 KiB.
                if (msg_id == CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_FILE_LIST) {
                    outData = new byte[1024 * 1024];
                    outLen = outData.length;
                } else {
                    outData = new byte[1024 * 2];
                    outLen = outData.length;
                }

                int[] outLenArr = new int[1];
                // The native return value is the status passed to MsgHandler as code. outLenArr[0]
                // tells how many reply bytes to decode.
                int data_len = SendCommand(CarControl.m_ip, CarControl.m_port, msg_id, param1, param2, param3, outData, outData.length, outLenArr);
                outLen = outLenArr[0];
                MsgHandler(msg_id, data_len, outData, outLen, callback);
            }
        });

        // 0 only means queued; the outcome reaches the callback later.
        return 0;
    }

    private static int
    MsgHandler(int msg_id, int code, byte[] readBuffer, int outLen, OnCarControlCallback callback)
    {
        try
        {
            CommandResponseInfo info = new CommandResponseInfo();
            // The device-info reply updates the DeviceInfo statics even when callback is null.
            if (msg_id == CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_DEVICE_INFO) {
                String recvedJson = new String(readBuffer, 0, outLen, "UTF-8");
                JSONObject obj = new JSONObject(recvedJson);
                LogUtil.e("llcDebug", "----obj---:" + obj.toString());
                // Only msg_id is copied into info here, so rval stays -1 for device-info
                // callbacks.
                if (obj.has("msg_id")) {
                    info.msg_id = obj.getInt("msg_id");
                }
                // Keys missing from the reply leave the earlier value, or the default after reset,
                // in place.
                if (obj.has("brand")) {
                    DeviceInfo.brand = obj.getString("brand");
                }
                if (obj.has("model")) {
                    DeviceInfo.model = obj.getString("model");
                }
                if (obj.has("chip")) {
                    DeviceInfo.chip = obj.getString("chip");
                }
                if (obj.has("fw_ver")) {
                    DeviceInfo.fw_version = obj.getString("fw_ver");
                }
                if (obj.has("sn")) {
                    DeviceInfo.device_sn = obj.getString("sn");
                }
                if (obj.has("build_time")) {
                    DeviceInfo.build_time = obj.getString("build_time");
                }

                //取代rtsp默认返回值
                if (obj.has("rtsp_url")) {
                    DeviceInfo.rtsp_url = obj.getString("rtsp_url");
                }
                if (obj.has("rear_rtsp_url")) {
                    DeviceInfo.rear_rtsp_url = obj.getString("rear_rtsp_url");
                }
                //取代rear默认返回值
                if (obj.has("rear")) {
                    DeviceInfo.rear = obj.getString("rear");
                }

                if (obj.has("file_server_port")) {
                    DeviceInfo.file_server_port = obj.getString("file_server_port");
                }

                //取代online_play默认返回值1
                if (obj.has("online_play")) {
                    DeviceInfo.online_play = obj.getInt("online_play");
                }

                if (obj.has("support_gps")) {
                    DeviceInfo.support_gps = obj.getInt("support_gps");
                }

                if (obj.has("have_gps")) {
                    DeviceInfo.have_gps = obj.getInt("have_gps");
                }

                if (obj.has("gps")) {
                    DeviceInfo.gps = obj.getInt("gps");
                }

                if (obj.has("get_thumb_on_rec")) {
                    DeviceInfo.get_thumb_on_rec = obj.getInt("get_thumb_on_rec");
                }
                if (obj.has("ota_path")) {
                    DeviceInfo.ota_path = obj.getString("ota_path");
                }

                String mLog = "DeviceInfo{" +
                        "chip='" + DeviceInfo.chip + '\'' +
                        ", model=" + DeviceInfo.model +
                        ", brand=" + DeviceInfo.brand +
                        ", fw_version=" + DeviceInfo.fw_version +
                        ", device_sn=" + DeviceInfo.device_sn +
                        ", build_time=" + DeviceInfo.build_time +
                        ", rtsp_url=" + DeviceInfo.rtsp_url +
                        ", rear_rtsp_url=" + DeviceInfo.rear_rtsp_url +
                        ", rear=" + DeviceInfo.rear +
                        ", file_server_port=" + DeviceInfo.file_server_port +
                        ", ota_path=" + DeviceInfo.ota_path +
                        ", get_thumb_on_rec=" + DeviceInfo.get_thumb_on_rec +
                        ", online_play=" + DeviceInfo.online_play +
                        ", support_gps=" + DeviceInfo.support_gps +
                        ", have_gps=" + DeviceInfo.have_gps +
                        ", gps=" + DeviceInfo.gps +
                        '}';
                LogUtil.e("llcDebug", "----mLog---:" + mLog);

                // Device-info callbacks receive the native status code plus msg_id, not the parsed
                // fields; those are read from DeviceInfo.
                if (callback != null) {
                    guiCommandHandler(callback, code, info);
                }

                return 0;
            } else if (callback != null) {
                String recvedJson = new String(readBuffer, 0, outLen, "UTF-8");
                // 不在日志中输出wifi密码
                if (msg_id != CarControlCommand.CAR_CONTROL_COMMAND_GET_WIFI_PASSWORD) {
                    Log.e(TAG, "------readBuffer: " + recvedJson);
                }
                // A negative native status skips JSON parsing. The callback gets msg_id set and
                // rval -1.
                if (code < 0) {
                    info.msg_id = msg_id;
                    guiCommandHandler(callback, code, info);
                    return 0;
                }
                JSONObject obj = new JSONObject(recvedJson);

                if (msg_id != CarControlCommand.CAR_CONTROL_COMMAND_GET_WIFI_PASSWORD) {
                    Log.e(TAG, "------obj: " + obj.toString());
                }

                if (obj.has("msg_id")) {
                    info.msg_id = obj.getInt("msg_id");
                }
                if (obj.has("rval")) {
                    info.rval = obj.getInt("rval");
                }
                if (obj.has("param")) {
                    info.param = obj.getString("param");
                }
                if (obj.has("type")) {
                    info.type = obj.getString("type");
                }
                if (obj.has("event_param")) {
                    info.event_param = obj.getString("event_param");
                }

                // error
                if (info.rval < 0) {
                    guiErrorHandler(info.rval);
                }

                guiCommandHandler(callback, code, info);
                // Requests a collection after each reply, since each command allocated a buffer of
                // up to 1 MiB.
                Runtime.getRuntime().gc();
            }
        }
        catch (Exception ex)
        {
            // Bad UTF-8 or JSON still reaches the callback, with a default info (msg_id -1, rval
            // -1) and the original status. The method then returns -1.
            guiCommandHandler(callback, code, new CommandResponseInfo());
            Runtime.getRuntime().gc();
            Log.e(TAG, "------readBuffer Exception: " + ex.getMessage());
            return -1;
        }

        return 0;
    }

    /**
     * 设备信息。
     */
    public static class DeviceInfo {
        /**
         * 芯片型号
         */
        public static String chip;

        /**
         * 设备型号
         */
        public static String model;

        /**
         * 设备品牌
         */
        public static String brand;

        /**
         * 固件版本
         */
        public static String fw_version;

        /**
         * 设备SN
         */
        public static String device_sn;

        /**
         * 固件编译时间
         */
        public static String build_time;

        /**
         * RTSP连接url
         */
        public static String rtsp_url;

        /**
         * 倒车RTSP连接url
         */
        public static String rear_rtsp_url;

        /**
         * 是否倒车
         */
        public static String rear;
        /**
         * 文件服务器端口。
         */
        public static String file_server_port;

        /**
         * OTA路径
         */
        public static String ota_path;

        /**
         * These capability flags start at 1, 1, 1, 0, 0, and reset restores the same values.
         */
        public static int get_thumb_on_rec = 1;

        public static int online_play = 1;

        public static int support_gps = 1;
        public static int have_gps = 0;

        public static int gps = 0;

        /**
         * Called on heartbeat disconnect so the next device's reply starts from defaults.
         */
        public static void reset(){
            chip = null;
            model = null;
            brand = null;
            fw_version = null;
            device_sn = null;
            build_time = null;
            rtsp_url = null;
            rear_rtsp_url = null;
            rear = null;
            file_server_port = null;
            ota_path = null;
            get_thumb_on_rec = 1;
            online_play = 1;

            support_gps = 1;
            have_gps = 0;
            gps = 0;
        }

        @Override
        public String toString() {
            return  "DeviceInfo{" +
                    "chip='" + chip + '\'' +
                    ", model=" + model +
                    ", brand=" + brand +
                    ", fw_version=" + fw_version +
                    ", device_sn=" + device_sn +
                    ", build_time=" + build_time +
                    ", rtsp_url=" + rtsp_url +
                    ", rear_rtsp_url=" + rear_rtsp_url +
                    ", rear=" + rear +
                    ", file_server_port=" + file_server_port +
                    ", ota_path=" + ota_path +
                    ", get_thumb_on_rec=" + get_thumb_on_rec +
                    ", online_play=" + online_play +
                    ", support_gps=" + support_gps +
                    ", have_gps=" + have_gps +
                    ", gps=" + gps +
                    '}';
        }
    }
    public static class CommandResponseInfo {
        /**
         * The -1 defaults show that the reply carried no msg_id or rval.
         */
        public int msg_id = -1;
        public int rval = -1;
        public String type = null;
        public String param = null;
        public String event_param = null;

        @Override
        public String toString() {
            return String.format(Locale.US, "msg_id=%d,rval=%d,type=%s,param=%s,event_param=%s",
                        msg_id,
                        rval,
                        type,
                        param,
                        event_param);
        }
    }

    public static int HeartBeatStart(String ip, int port, String sdk_phone_type, String sdk_ver) {
        // Refuses with -1 while already connected. ip and port go to the native heartbeat only and
        // are not stored in m_ip/m_port, so setParam is still required for commands.
        if (IsConnected.get()) {
            return -1;
        }

        // Returns the native start status. IsConnected changes only later, through the heartbeat
        // callbacks.
        return StartHeart(ip, port, sdk_phone_type, sdk_ver);
    }

    public static int HeartBeatStop() {
        return StopHeart();
    }

    private native static int StartHeart(String ip, int port, String sdk_phone_type, String sdk_ver);
    private native static int StopHeart();

    public static class NotificationInfo {
        /**
         * type and param are filled from the notification JSON; event_param is never set here.
         */
        public String type;
        public String param;
        public String event_param;
    }

    private static void CallJavaNotification(final String msg)
    {
        // Parsing runs inside the posted runnable, so the listener is called on the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    NotificationInfo notificationInfo = new NotificationInfo();
                    JSONObject obj = new JSONObject(msg);
                    if (obj.has("type")) {
                        notificationInfo.type = obj.getString("type");
                    }
                    if (obj.has("param")) {
                        notificationInfo.param = obj.getString("param");
                    }

                    // The listener receives the notification before the disconnect check below
                    // runs.
                    if (mGuiNotificaionWeakReference.get() != null) {
                        ((OnNotificationHandler) mGuiNotificaionWeakReference.get()).OnNotication(notificationInfo);
                    }

                    //同时中断心跳连接
                    if (notificationInfo.type.equals("disconnect")) {
                        // A "disconnect" notification also stops the native heartbeat.
                        HeartBeatStop();
                    }
                } catch (Exception e)
                {
                    // Malformed JSON is logged as a warning, and the listener is not called.
                    Log.w(TAG, "CallJavaNotification: " + e.getMessage());
                }
            }
        });
    }

    private static void CallJavaHeartBeatConnectOk()
    {
        // The flag is set before posting, so a command issued from OnHeartBeatConnectOK already
        // passes the connection check.
        IsConnected.set(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnHeartBeatCallBackWeakReference.get() != null) {
                    ((OnHeartBeatCallBack) mOnHeartBeatCallBackWeakReference.get()).OnHeartBeatConnectOK();
                }
            }
        });
    }

    private static void CallJavaHeartBeatConnectFail()
    {
        // Clearing the flag makes thumbnail loops stop before their next request and new commands
        // fail fast.
        IsConnected.set(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnHeartBeatCallBackWeakReference.get() != null) {
                    ((OnHeartBeatCallBack) mOnHeartBeatCallBackWeakReference.get()).OnHeartBeatConnectFail();
                }
            }
        });
    }

    private static void CallJavaHeartBeatDisconnect()
    {
        IsConnected.set(false);
        // DeviceInfo is cleared immediately, before the listener runs, so values from the lost
        // device are not reused.
        DeviceInfo.reset();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnHeartBeatCallBackWeakReference.get() != null) {
                    ((OnHeartBeatCallBack) mOnHeartBeatCallBackWeakReference.get()).OnHeartBeatDisconnect();
                }
            }
        });
    }
    /**
     * Blocks until the device replies. This is why it runs only on the worker threads, never on
     * the handler's thread.
     */
    private native static int SendCommand(String ip, int port, int msg_id, String param1, String param2, String param3, byte[] data, int datalen, int[] outLen);
    private static void CallBindSocketToWifiNetwork(int socket_handler) {
        // Hands the native socket handle to SocketUtils.bindSocketToWifiNetwork.
        SocketUtils.bindSocketToWifiNetwork(socket_handler);
    }

    /**
     * Receives the native status code and parsed reply for each queued command, on the handler's
     * thread.
     */
    public static interface OnCarControlCallback {
        void OnCommandCallback(int code, CommandResponseInfo info);
    }

    /**
     * Receives connection errors and negative rval codes from replies.
     */
    public static interface OnCarErrorHandler {
        void OnError(int code);
    }

    /**
     * Receives notifications parsed by CallJavaNotification.
     */
    public static interface OnNotificationHandler {
        void OnNotication(NotificationInfo info);
    }

    /**
     * Reports heartbeat state changes after IsConnected has already been updated.
     */
    public static interface OnHeartBeatCallBack {

        void OnHeartBeatConnectOK();

        void OnHeartBeatConnectFail();

        void OnHeartBeatDisconnect();
    }

    /**
     * Receives the list index of each thumbnail whose cache file now exists.
     */
    public static interface OnCardvThumbnailCallback {
        void OnThumbnailGetted(int index);
    }
}
