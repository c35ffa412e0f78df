/*
 * Read-only holder for one firmware release: target model, build time, firmware file name and its
 * MD5 digest, upgrade notes and version string. Nothing here assigns the private fields; the class
 * offers only getters.
 */
package cn.renlario.aonicardv.bean;

/**
 * The cloud's config.json of one model's firmware. build_time is "yyyy-MM-dd HH:mm:ss".
 */
public class FirmwareBean extends ResponseResultBean {
    private String model;
    private String build_time;
    private String firmware_name;
    private String firmware_md5;
    private String upgrade_log;
    private String version;

    public String getModel() {
        return model;
    }

    public String getBuild_time() {
        return build_time;
    }

    public String getFirmware_name() {
        return firmware_name;
    }

    public String getFirmware_md5() {
        return firmware_md5;
    }

    public String getUpgrade_log() {
        return upgrade_log;
    }

    public String getVersion() {
        return version;
    }
}
