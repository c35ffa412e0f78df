/*
 * Defines the integer command IDs the app uses to control the recorder over HTTP, plus nested
 * groups of constants for error codes, the platform name, media file types and notification event
 * names. It holds only constants, and nothing here sends a command.
 */
package cn.renlario.httpcontrolutil;

public class CarControlCommand {
    /**
     * The IDs cover every value from 0 to 25 exactly once, but not in numeric order: 25 is
     * declared before 24 and 14 comes last. Check the whole list before picking a new value; the
     * next unused one below the test ID is 26.
     */
    public static final int CAR_CONTROL_COMMAND_ID_NOTIFICATION = 0;//手机或PC主动获取设备通知信息
    public static final int CAR_CONTROL_COMMAND_ID_GET_DEVICE_INFO = 1;//获取设备基本信息
    public static final int CAR_CONTROL_COMMAND_ID_TAKE_PHOTO = 2;//拍照
    public static final int CAR_CONTROL_COMMAND_ID_RECORD_SMALL_VIDEO = 3;//开启停止小视频录制
    public static final int CAR_CONTROL_COMMAND_ID_FORMAT = 4;//格式化Micro SD卡
    public static final int CAR_CONTROL_COMMAND_ID_DEFAULT_SETTING = 5;//恢复出厂设置
    public static final int CAR_CONTROL_COMMAND_ID_GET_ALL_SETTINGS = 6;//获取所有配置项
    public static final int CAR_CONTROL_COMMAND_ID_GET_SETTING_ITEM = 7;//查询指定配置项的配置值
    public static final int CAR_CONTROL_COMMAND_ID_SET_SETTING_ITEM = 8;//设置指定配置项
    public static final int CAR_CONTROL_COMMAND_ID_GET_FILE_LIST = 9;//获取文件列表
    public static final int CAR_CONTROL_COMMAND_ID_GET_THUMB = 10;//获取缩略图
    public static final int CAR_CONTROL_COMMAND_ID_DELETE_FILE = 11;//删除指定文件
    public static final int CAR_CONTROL_COMMAND_ID_GET_FILE_AMOUNT = 12;//根据文件时间获取文件数量
    public static final int CAR_CONTROL_COMMAND_ID_START_RTSP = 13;//开启rtsp服务
    public static final int CAR_CONTROL_COMMAND_BEGIN_FWUPDATE = 15;//开始固件升级，通知Car可以下载升级文件
    public static final int CAR_CONTROL_COMMAND_BEGIN_UPLOAD_FILE = 16;//开始上传指定文件
    public static final int CAR_CONTROL_COMMAND_CANCEL_UPLOAD_FILE = 17;//取消上传指定文件
    public static final int CAR_CONTROL_COMMAND_SET_WIFI_SETTING = 18;//设置WIFI设置
    public static final int CAR_CONTROL_COMMAND_GET_CARD_SPACE = 19;//获取卡内存信息
    public static final int CAR_CONTROL_COMMAND_GET_WIFI_PASSWORD = 20;//获取WIFI信息
    /**
     * Shares the number space of the CAR_CONTROL_COMMAND IDs despite its different prefix.
     */
    public static final int APPHTTP_CONTROL_ID_GET_SMALL_RECORD_STATUS = 21;//获取录制小视频信息
    public static final int CAR_CONTROL_COMMAND_ID_SEND_FIREWARE_MD5 = 22;//发送固件的md5码
    public static final int CAR_CONTROL_COMMAND_ID_STOP_RTSP = 23;//停止rtsp服务
    public static final int CAR_CONTROL_COMMAND_ID_GET_DEVICE_CONNECT_INFO = 25;//是否有设备连接到wifi
    public static final int CAR_CONTROL_COMMAND_END_ACCESS_FILES = 24;//app退出
    public static final int CAR_CONTROL_COMMAND_GET_MEDIA_INFO = 14;//获取mp4文件信息

    /**
     * Placed well apart from the 0 to 25 command range, so it does not collide with a device
     * command.
     */
    public static final int APP_SEND_SOCKET_TEST = 99;//socket测试

    /**
     * Error codes form their own number space, so ERROR_CODE_APP_NOT_CONNECTED being 0 does not
     * tie it to notification command ID 0.
     */
    public static class CarControlErrorCode {//手机通过HTTP控制机器，当相应的命令设置失败时的错误代码

        public static final int ERROR_CODE_APP_NOT_CONNECTED = 0;//需要手机连接才可以操作的命令，此时手机未连接
    }

    public static class CarPlatform {//行车记录仪所使用的平台定义
        public static final String AMBA_A12 = "A12";  //AMBA A12平台
    }

    /**
     * Media types, like the platform name and the notification events, are string tokens rather
     * than numbers.
     */
    public static class CarMediaType {//影音文件类型定义
        public static final String CAR_MEDIA_TYPE_NORMAL_VIDEO = "normal";  //普通巡航记录视频
        public static final String CAR_MEDIA_TYPE_EVENT_VIDEO = "event";  //事件触发记录视频
        public static final String CAR_MEDIA_TYPE_PHOTO = "photo"; //抓拍照片文件
    }

    /**
     * 行车记录仪产生的通知事件类型
     */
    public static class CarNotify {
        //小视频录制短视频生成通知
        public static final String CAR_NOTIFY_SHORT_VIDEO_RECORD_COMPLETE = "small_video_end";
        //停车录影视频生成通知
        public static final String CAR_NOTIFY_PARKING_VIDEO_RECORD_COMPLETE = "parking_record_end";
        //行车录影事件视频生成通知
        public static final String CAR_NOTIFY_EVENT_VIDEO_RECORD_COMPLETE = "event_record_end";
        //驾驶时间過長通知
        public static final String CAR_NOTIFY_DRIVER_TIME_LONG = "driver_time_long";
        //关机通知
        public static final String CAR_NOTIFY_POWER_OFF = "power_off";
        //低电量通知
        public static final String CAR_NOTIFY_LOW_BATTERY = "low_battery";
        //静止续航-移动侦测触发通知
        public static final String CAR_NOTIFY_MOTION_DETECT = "motion_detected";
        //打开补光灯
        public static final String CAR_NOTIFY_OPEN_LIGHT = "open_light";
    }
}
