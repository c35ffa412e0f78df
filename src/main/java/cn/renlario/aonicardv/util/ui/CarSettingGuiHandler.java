package cn.renlario.aonicardv.util.ui;

import java.util.HashMap;

import cn.renlario.httpcontrolutil.CarControlSettings;

/**
 * The display resources of setting items that MyApplication.init hands to CarControlSettings at
 * start. The app shows no setting item by these, so it adds none.
 */
public class CarSettingGuiHandler {

    public static CarControlSettings.onSetSettingItemGuiResource carSettingGuiResourceHandler = new CarControlSettings.onSetSettingItemGuiResource() {
        @Override
        public void pushSettingItemGuiResource(HashMap<String, CarControlSettings.SettingItemGuiResource> map) {
        }
    };
}
