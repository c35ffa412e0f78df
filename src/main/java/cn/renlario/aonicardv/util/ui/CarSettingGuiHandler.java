package cn.renlario.aonicardv.util.ui;

import java.util.HashMap;

import cn.renlario.aonicardv.R;
import cn.renlario.httpcontrolutil.CarControlSettings;

/**
 * Display names of the setting items the app adds itself (AppUtils.addSetting); pushed into
 * CarControlSettings at start (MyApplication.init).
 */
public class CarSettingGuiHandler {
    /***设置项分组***/
    public static final int GROUP_SYSTEM = 0;
    public static final int GROUP_RECORDER = 1;
    public static final int GROUP_WIFI = 2;

    public static CarControlSettings.onSetSettingItemGuiResource carSettingGuiResourceHandler = new CarControlSettings.onSetSettingItemGuiResource() {
        @Override
        public void pushSettingItemGuiResource(HashMap<String, CarControlSettings.SettingItemGuiResource> map) {
            map.put("format_sd_card", new CarControlSettings.SettingItemGuiResource(GROUP_SYSTEM, R.string.setting_format_sd_card, -1));
            map.put("restore_factory_settings", new CarControlSettings.SettingItemGuiResource(GROUP_SYSTEM, R.string.setting_restore_factory, -1));
            map.put("sd_card_size", new CarControlSettings.SettingItemGuiResource(GROUP_RECORDER, R.string.setting_sd_card_size, -1));
            map.put("fw_version", new CarControlSettings.SettingItemGuiResource(GROUP_RECORDER, R.string.setting_fw_version, -1));
            map.put("sn", new CarControlSettings.SettingItemGuiResource(GROUP_RECORDER, R.string.setting_sn, -1));
            map.put("setting_item_firmware_update", new CarControlSettings.SettingItemGuiResource(GROUP_RECORDER, R.string.setting_firmware_update, -1));
            map.put("wifi_password_modify", new CarControlSettings.SettingItemGuiResource(GROUP_WIFI, R.string.setting_wifi_password_modify, -1));
        }
    };
}
