/*
 * Builds a new Retrofit client for UpdaterService on each call. The base address comes from the
 * system property named by BASE_URL_PROPERTY if it is set, otherwise from BASE_URL. Requests use
 * one-minute connect and read timeouts and are logged at BASIC level.
 */
package jp.elvera.model.updater;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class UpdaterServiceFactory {

    public static UpdaterService create() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(UpdaterService.BASE_URL_PROPERTY, UpdaterService.BASE_URL))
                .client(new OkHttpClient().newBuilder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .addInterceptor(logging)
                        .build())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(UpdaterService.class);

    }
}
