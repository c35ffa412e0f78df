package cn.renlario.aonicardv.net;

import android.content.Context;

import cn.renlario.aonicardv.bean.ResponseResultBean;

import rx.Subscriber;

/**
 * Subscriber of a cloud request, made with the screen that asks. onCancel is the hook for a
 * request given up before it ends.
 */
public abstract class ProgressSubscriber extends Subscriber<ResponseResultBean> {
    protected Context context;

    public ProgressSubscriber(Context context) {
        this.context = context;
    }

    public abstract void onCancel();
}
