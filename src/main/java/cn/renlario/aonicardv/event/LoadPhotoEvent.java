/*
 * Event object that carries no data and is used to request loading photos.
 */
package cn.renlario.aonicardv.event;

/**
 * 获取图片的Event
 */
public class LoadPhotoEvent {
    public LoadPhotoEvent() {
    }
}
