package cn.renlario.aonicardv.module.map.traffic;

/**
 * The real-time traffic layer of a map, shown as the is_open_real_time_traffic setting says
 * (MyApplication.isOpenRealTimeTraffic).
 */
public abstract class BaseRealTimeTrafficOption {
}
