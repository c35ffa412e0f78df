package cn.renlario.aonicardv.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Retrofit client with the RxJava 1 call adapter. Requests run on the io scheduler and their
 * results come back on the main thread.
 */
public class NetRequestClient {
    // Used when the base url is not set yet; the firmware requests pass a full @Url anyway.
    private static final String DEFAULT_BASE_URL = "http://localhost/";

    // Runs the results on the main thread (RxAndroid is not in the build).
    public static final Scheduler mainThread = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    private Retrofit retrofit;

    private NetRequestClient(Builder builder) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .client(client)
                .baseUrl(builder.baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        if (builder.converterFactory != null) {
            retrofitBuilder.addConverterFactory(builder.converterFactory);
        }
        retrofit = retrofitBuilder.build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Subscribes on io and delivers onStart/onNext/onError/onCompleted on the main thread.
     */
    @SuppressWarnings("unchecked")
    public void execute(Observable observable, ProgressSubscriber subscriber) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe(subscriber);
    }

    public static class Builder {
        private String baseUrl = DEFAULT_BASE_URL;
        private Converter.Factory converterFactory;

        public Builder addConverterFactory(Converter.Factory factory) {
            this.converterFactory = factory;
            return this;
        }

        // Retrofit needs a base url ending in '/'.
        public Builder baseUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                this.baseUrl = url.endsWith("/") ? url : url + "/";
            }
            return this;
        }

        public NetRequestClient build() {
            return new NetRequestClient(this);
        }
    }
}
