package cn.renlario.aonicardv.net.upload;

import rx.Subscriber;

/**
 * Callback of CustomFileUpload. onNext and onError come from the upload thread (onError may get
 * null), onProgress and onSuccess are posted to the thread that made the upload.
 */
public abstract class UploadSubscriber extends Subscriber<String> {

    public abstract void onProgress(long current, long total);

    public abstract void onSuccess();

    @Override
    public void onCompleted() {
    }
}
