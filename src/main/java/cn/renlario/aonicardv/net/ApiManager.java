package cn.renlario.aonicardv.net;

import cn.renlario.aonicardv.bean.FirmwareBean;

import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Retrofit interface of the cloud requests.
 */
public interface ApiManager {
    // The firmware config.json of one model, by its full url.
    @GET
    Observable<FirmwareBean> checkFirmwareUpdate(@Url String url);
}
