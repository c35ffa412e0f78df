package cn.renlario.aonicardv.event;

/**
 * Asks the main screen to request the cellular network (kept in SocketUtils.mobileNetwork), so
 * uploads can go out while the phone is on the recorder's Wi-Fi.
 */
public class RequestMobileNetworkEvent {
}
