package cn.renlario.aonicardv.module.map.location;

/**
 * Answer of MapView.mapSetting for a map that gets ready later (Google): completed once the map
 * can be used, error when it can't be had (no Play services).
 */
public interface MapSettingCompleteCallBack {
    void mapSettingCompleted();

    void mapSettingError();
}
