package cn.renlario.httpcontrolutil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The recorder's setting items the app lists, and the display resources the GUI layer pushes for
 * them.
 */
public class CarControlSettings {

    /**
     * One shared list; callers add to this same instance.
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

    public static List<SettingItem> getAllSettingItems() {
        return allSettingItems;
    }

    /**
     * 用于存储设置数据的类
     */
    public static class SettingItem implements Serializable {
        public String settingItemKey = null;
        public String settingItemValue = null;
    }

    /**
     * 设置项GUI展示用资源文件类
     */
    public static class SettingItemGuiResource {
    }

    public interface onSetSettingItemGuiResource {
        public void pushSettingItemGuiResource(HashMap<String, CarControlSettings.SettingItemGuiResource> settingItemGuiResourceMap);
    }
}
