/*
 * Constants for talking to the dashcam over Bluetooth LE. The three UUID strings pick the service
 * and its write and notify characteristics. The nested classes hold the short command tags that
 * BlueInstructionManager hands to BlueUtils.SplicingInstruction to build full frames.
 */
package cn.renlario.aonicardv.manager;

/**
 * <UUID,UUID>
 * c46b558b-8dbb-46a8-a991-d0b6ea0ddd60,b5e22df7-31ee-42ab-be6a-9be0837aa344
 * <p>
 * c46b558b-8dbb-46a8-a991-d0b6ea0ddd60,b5e22df8-31ee-42ab-be6a-9be0837aa344
 */

public class BlueCommand {

    /**
     * Service UUID. setInstruction requires this exact lowercase string to appear in
     * BlueInstructionManager.serverUuid.
     */
    public static final String seviceUUID = "c46b558b-8dbb-46a8-a991-d0b6ea0ddd60";
    /**
     * Characteristic that writeData writes command bytes to. It must be present in
     * characteristicList.
     */
    public static final String CharacteristicUUID = "b5e22df7-31ee-42ab-be6a-9be0837aa344";
    /**
     * Characteristic that setInstruction enables notifications on to receive replies. It must also
     * be present in characteristicList.
     */
    public static final String NotifyUUID = "b5e22df8-31ee-42ab-be6a-9be0837aa344";

    /**
     * SD card tags. The same info tag is sent by both doGetSettingItemValue and doGetSdCardSpace.
     */
    public static class SDCARD {
        /**
         * SD卡信息 ----  查看剩余空间
         */
        public static final String SDCARD_ITEM_INFO = "12";
        /**
         * 命令标签  --- 格式化SD卡
         */
        public static final String SDCARD_ITEM_FORMAT = "AA550100131300BB66";    //Aa 固定头, 55固定头,  0100 命令:   13:格式化sd卡   13:固定值   bb66固定尾
        /**
         * Tag that doFormatTFCard passes to SplicingInstruction, so the frame sent is built by
         * BlueUtils rather than taken from the prebuilt constant above.
         */
        public static final String SDCARD_ITEM_FORMAT_TAG = "13";
        /**
         * SD卡信息 ---- 格式化SD卡  成功
         */
        public static final String SDCARD_ITEM_FORMAT_SUCCESS = "aa55020013001300bb66";


        /**
         * SD卡信息 ---- 格式化SD卡  失败
         */
        public static final String SDCARD_ITEM_FORMAT_FAIL = "aa55020013011400bb66";

    }


    //--------------------------------------重置设置-----------------------------------------
    public static class SETTINGS {

        /**
         * 获取全部行车记录仪参数命令标签
         */
        public static final String SETTINGS_ITEM_ALL = "07";


        /**
         * 重置为默认命令标签
         */
        public static final String SETTINGS_ITEM_ALL_Default = "08";

        /**
         * 设置参数命令标签
         */
        public static final String SETTINGS_ITEM_SET_VALUES = "0a";

    }


    //---------------------------------------RTSP-----------------------------------------------
    public static class RTSP {
        /**
         * 开始rtsp拉流
         */
        public static final String RTSP_ITEM_START = "01";

        /**
         * 停止rtsp拉流
         */
        public static final String RTSP_ITEM_STOP = "00";

        /**
         * 开始/停止rtsp拉流命令标签
         */
        public static final String RTSP_ITEM = "0d";

    }


}
