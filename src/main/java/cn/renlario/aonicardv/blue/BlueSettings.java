/*
 * Parses a JSON array of settings into SettingItem records kept in one static list. Each object in
 * the array maps a setting key to its value and may add a comma-separated "options" string.
 * parseAllSettings empties that list, walks the array, splits the options with parseSettingOptions
 * and appends each item through addSettingItem. getAllSettingItems hands back that same shared
 * list, so its contents change whenever parsing runs again. The nested resource classes only hold
 * display ids, and the interface lets an implementer receive maps of them.
 */
package cn.renlario.aonicardv.blue;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlueSettings {

    private static String TAG = BlueSettings.class.getSimpleName();

    /**
     * One list shared by all callers and never replaced; parseAllSettings clears it and refills it
     * in place, and nothing here synchronizes access to it.
     */
    private static List<BlueSettings.SettingItem> allSettingItems = new ArrayList<>();

    /**
     * 从json格式的json文本中解析出配置信息
     *
     * @param jsonStr
     * @return List<BlueSettings.SettingItem>
     */
    public static List<BlueSettings.SettingItem> parseAllSettings(String jsonStr) {
        try {
            // Cleared before the input check, so null or empty input leaves the list empty and
            // returns null instead of the previous items.
            allSettingItems.clear();
            if (jsonStr == null || jsonStr.length() <= 0) return null;
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonSetting = jsonArray.getJSONObject(i);
                Iterator iteratorSetting = jsonSetting.keys();

                String settingItemKey = null;
                String settingItemValue = null;
                String settingItemOptionStr = null;

                // Every key except "options" is taken as the setting's key and value; if an object
                // has several such keys, the one the iterator yields last wins.
                while (iteratorSetting.hasNext()) {
                    String key = (String) iteratorSetting.next();
                    if (key.equals("options")) {
                        settingItemOptionStr = jsonSetting.getString(key);
                    } else {
                        settingItemValue = jsonSetting.getString(key);
                        settingItemKey = key;
                    }
                }

                // Objects that hold only "options", or no keys at all, add nothing.
                if (settingItemKey != null) {
                    BlueSettings.addSettingItem(settingItemKey,
                            settingItemValue,
                            parseSettingOptions(settingItemOptionStr));
                }
            }
        } catch (Exception e) {
            // On a parse error the list keeps whatever items were added before the failure, while
            // the caller gets null.
            Log.e(TAG, "parseAllSettings: " + e.getMessage());
            return null;
        }
        return allSettingItems;
    }

    /**
     * 从一条配置的选项中解析出所有选项列表
     *
     * @param optionsStr
     * @return List<String>
     */
    public static List<String> parseSettingOptions(String optionsStr) {
        // Null or empty input gives null rather than an empty list, and addSettingItem stores that
        // null in place of SettingItem's default empty list.
        if (optionsStr == null || optionsStr.length() <= 0) {
            return null;
        }

        // Without a comma the whole string is a single option, returned in a modifiable ArrayList.
        if (!optionsStr.contains(",")) {
            List<String> optionLst = new ArrayList<String>();
            optionLst.add(optionsStr);
            return optionLst;
        }

        // Arrays.asList gives a fixed-size list. split keeps inner empty entries but drops
        // trailing ones, so "a,,b," yields [a, , b].
        return Arrays.asList(optionsStr.split(","));
    }

    /**
     * Returns the live static list, not a copy; a later parse changes what earlier callers already
     * hold.
     */
    public static List<SettingItem> getAllSettingItems() {
        return allSettingItems;
    }

    private static void addSettingItem(String settingItemKey,
                                       String settingItemValue,
                                       List<String> settingItemOptions) {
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
        public SettingItem() {
        }

        public String settingItemKey = null;
        public String settingItemValue = null;
        /**
         * Defaults to an empty list, but items built by addSettingItem replace it with
         * parseSettingOptions' result, which may be null.
         */
        public List<String> settingItemOptions = new ArrayList<String>();

        @Override
        public String toString() {
            return "SettingItem{" +
                    "settingItemKey='" + settingItemKey + '\'' +
                    ", settingItemValue='" + settingItemValue + '\'' +
                    ", settingItemOptions=" + settingItemOptions +
                    '}';
        }
    }


    /**
     * 设置设置选项的GUI展示用资源文件类
     */
    public static class SettingOptionGuiResource {
        public int settingOptionDisplayStrId = -1;
        public int settingOptionDisplayIconId = -1;
        public String settingOptionKey = null;

        public SettingOptionGuiResource(String settingOptionKey,
                                        int settingOptionDisplayStrId,
                                        int settingOptionDisplayIconId) {
            this.settingOptionDisplayStrId = settingOptionDisplayStrId;
            this.settingOptionDisplayIconId = settingOptionDisplayIconId;
            this.settingOptionKey = settingOptionKey;
        }
    }

    /**
     * 设置项GUI展示用资源文件类
     */
    public static class SettingItemGuiResource {
        public int settingItemGroupId = -1;
        public int settingItemDisplayStrId = -1;
        public int settingItemDisplayIconId = -1;

        public SettingItemGuiResource(int settingItemGroupId,
                                      int settingItemDisplayStrId,
                                      int settingItemDisplayIconId) {
            this.settingItemGroupId = settingItemGroupId;
            this.settingItemDisplayStrId = settingItemDisplayStrId;
            this.settingItemDisplayIconId = settingItemDisplayIconId;
        }
    }

    /**
     * An implementer receives GUI resources keyed by string: one SettingItemGuiResource per key in
     * the first map, and a list of SettingOptionGuiResource per key in the second.
     */
    public interface onSetSettingItemGuiResource {
        public void pushSettingItemGuiResource(HashMap<String, BlueSettings.SettingItemGuiResource> settingItemGuiResourceMap);

        public void pushSettingOptionGuiResource(HashMap<String, List<BlueSettings.SettingOptionGuiResource>> settingOptionGuiResourceMap);
    }


}
