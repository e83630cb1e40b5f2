/*
 * Builds a GdcService client whose base address is the system property named by
 * GDC_API_BASE_URL_PROPERTY, or GDC_API_BASE_URL when that property is unset. JSON bodies go
 * through Gson and calls return RxJava 2 types.
 */
package jp.elvera.model.gdc;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GdcServiceFactory {
    public static GdcService create() {
        // The one-hour read timeout replaces OkHttp's ten-second default, so slow responses such
        // as large downloads are not cut off.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(GdcService.GDC_API_BASE_URL_PROPERTY, GdcService.GDC_API_BASE_URL))
                .client(new OkHttpClient()
                        .newBuilder()
                        .readTimeout(1, TimeUnit.HOURS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GdcService.class);
    }
}
