/*
 * Small Android helpers: checking whether a package is installed, switching the resource locale,
 * and a filter that blocks typing a space. The addSetting methods register fixed setting items on
 * CarControlSettings' item list, and the append order decides their order in that list.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.EditText;

import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;

import java.util.Locale;

public class AppUtils {

    /**
     * 判断应用是否安装
     */
    public static boolean appIsInstall(Context context, String pkgname) {
        // A NameNotFoundException leaves this null, so a missing package yields false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    public static void updateAppLanguage(Context context, Locale locale) {
        // Mutates the resources' live Configuration in place and pushes it back, so this context's
        // resources switch locale immediately.
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(config, dm);
    }

    public static Context updateResources(Context context, Locale locale) {
        // Works on a copy and returns a new Context; the passed context is unchanged, so callers
        // must use the returned one. LocaleList requires API 24.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }


    /**
     * Resulting order: format, factory restore, SD size, firmware version, serial number, firmware
     * update, then Wi-Fi password.
     */
    public static void addSetting() {
        addSystemSetting();
        addRecorderMsgSetting();
        addWifiSetting();
    }

    public static void addSystemSetting() {
        CarControlSettings.SettingItem systemSettingItem = new CarControlSettings.SettingItem();
        systemSettingItem.settingItemKey = "format_sd_card";

        CarControlSettings.SettingItem restoreSettingItem = new CarControlSettings.SettingItem();
        restoreSettingItem.settingItemKey = "restore_factory_settings";

        CarControlSettings.getAllSettingItems().add(systemSettingItem);
        CarControlSettings.getAllSettingItems().add(restoreSettingItem);
    }

    public static void addRecorderMsgSetting() {
        //版本号
        CarControlSettings.SettingItem recorderVersionItem = new CarControlSettings.SettingItem();
        recorderVersionItem.settingItemKey = "fw_version";
        // Copies the current DeviceInfo references, so later reassignment of those fields is not
        // reflected in these items.
        recorderVersionItem.settingItemValue = CarControl.DeviceInfo.fw_version;

        //序列号
        CarControlSettings.SettingItem snItem = new CarControlSettings.SettingItem();
        snItem.settingItemKey = "sn";
        snItem.settingItemValue = CarControl.DeviceInfo.device_sn;

        //sd卡容量
        CarControlSettings.SettingItem sdItem = new CarControlSettings.SettingItem();
        sdItem.settingItemKey = "sd_card_size";
        sdItem.settingItemValue = "";

        // The SD item is appended before version and serial even though it is built after them,
        // which sets its position in the list.
        CarControlSettings.getAllSettingItems().add(sdItem);
        CarControlSettings.getAllSettingItems().add(recorderVersionItem);
        CarControlSettings.getAllSettingItems().add(snItem);

        //固件更新
        CarControlSettings.SettingItem firmwareUpdateItem = new CarControlSettings.SettingItem();
        firmwareUpdateItem.settingItemKey = "setting_item_firmware_update";
        firmwareUpdateItem.settingItemValue = "";
        CarControlSettings.getAllSettingItems().add(firmwareUpdateItem);
    }

    public static void addWifiSetting() {
        CarControlSettings.SettingItem wifiSettingItem = new CarControlSettings.SettingItem();
        wifiSettingItem.settingItemKey = "wifi_password_modify";
        wifiSettingItem.settingItemValue = "";
        CarControlSettings.getAllSettingItems().add(wifiSettingItem);
    }


    public static void setEditTextInhibitInputSpace(EditText editText) {
        // setFilters replaces any filters already on the field, including length limits.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space is dropped (returning "" rejects it,
                // null keeps the input); pasted or committed text that contains spaces among other
                // characters passes.
                if (" ".equals(source.toString())) {//不能输入空格
                    return "";
                }
                return null;
            }
        }});
    }

}
