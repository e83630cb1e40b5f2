package jp.elvera.model.updater;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UpdaterService {

    String BASE_URL = "https://www.updates.example";
    /** System property that replaces BASE_URL, e.g. with a local stand-in's address. */
    String BASE_URL_PROPERTY = "elvera.updater.url";

    @GET("/products/desktop/updater.xml")
    Single<Updater> property(@Query("platform") String platform);

    @GET
    Single<ResponseBody> download(@Url String url);
}
