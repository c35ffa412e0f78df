package cn.renlario.httpcontrolutil;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recorder's settings as doGetAllSettings (msg 6) returns them: param is a JSON array of
 * objects {"<item>":"<value>","options":"a,b,c"}.
 */
public class CarControlSettings {

    private static String TAG = CarControlSettings.class.getSimpleName();

    /**
     * One shared list; every parse clears and refills it, and callers get this same instance back.
     */
    private static List<CarControlSettings.SettingItem> allSettingItems = new ArrayList<>();

    /***设置项的显示资源，由GUI层推送***/
    private static HashMap<String, SettingItemGuiResource> settingItemGuiResourceMap = new HashMap<>();

    /**
     * 设置GUI资源提供者，立即推送一次资源表。
     */
    public static void setSetSettingItemGuiResource(onSetSettingItemGuiResource guiResource) {
        if (guiResource == null) return;
        guiResource.pushSettingItemGuiResource(settingItemGuiResourceMap);
    }

    /**
     * 从json格式的json文本中解析出配置信息
     *
     * @param jsonStr
     * @return List<CarControlSettings.SettingItem>, null on empty or malformed input
     */
    public static List<CarControlSettings.SettingItem> parseAllSettings(String jsonStr) {
        try {
            allSettingItems.clear();
            if (jsonStr == null || jsonStr.length() <= 0) return null;
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonSetting = jsonArray.getJSONObject(i);
                Iterator iteratorSetting = jsonSetting.keys();

                String settingItemKey = null;
                String settingItemValue = null;
                String settingItemOptionStr = null;

                while (iteratorSetting.hasNext()) {
                    String key = (String) iteratorSetting.next();
                    if (key.equals("options")) {
                        settingItemOptionStr = jsonSetting.getString(key);
                    } else {
                        settingItemValue = jsonSetting.getString(key);
                        settingItemKey = key;
                    }
                }

                if (settingItemKey != null) {
                    addSettingItem(settingItemKey, settingItemValue, parseSettingOptions(settingItemOptionStr));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseAllSettings: " + e.getMessage());
            return null;
        }
        return allSettingItems;
    }

    /**
     * 从一条配置的选项中解析出所有选项列表
     */
    private static List<String> parseSettingOptions(String optionsStr) {
        if (optionsStr == null || optionsStr.length() <= 0) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(optionsStr.split(",")));
    }

    public static List<SettingItem> getAllSettingItems() {
        return allSettingItems;
    }

    private static void addSettingItem(String settingItemKey, String settingItemValue, List<String> settingItemOptions) {
        SettingItem settingItem = new SettingItem();
        settingItem.settingItemKey = settingItemKey;
        settingItem.settingItemValue = settingItemValue;
        settingItem.settingItemOptions = settingItemOptions;
        allSettingItems.add(settingItem);
    }

    /**
     * 用于存储设置数据的类
     */
    public static class SettingItem implements Serializable {
        public String settingItemKey = null;
        public String settingItemValue = null;
        public List<String> settingItemOptions = new ArrayList<String>();
    }

    /**
     * 设置项GUI展示用资源文件类
     */
    public static class SettingItemGuiResource {
        public int settingItemGroupId = -1;
        public int settingItemDisplayStrId = -1;
        public int settingItemDisplayIconId = -1;

        public SettingItemGuiResource(int settingItemGroupId, int settingItemDisplayStrId, int settingItemDisplayIconId) {
            this.settingItemGroupId = settingItemGroupId;
            this.settingItemDisplayStrId = settingItemDisplayStrId;
            this.settingItemDisplayIconId = settingItemDisplayIconId;
        }
    }

    public interface onSetSettingItemGuiResource {
        public void pushSettingItemGuiResource(HashMap<String, CarControlSettings.SettingItemGuiResource> settingItemGuiResourceMap);
    }
}
