package jp.elvera.model.gdc;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.elvera.model.gdc.request.Filter;
import jp.elvera.model.gdc.response.Files;
import jp.elvera.model.gdc.response.Status;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit interface for the GDC REST API. Paths are resolved against GDC_API_BASE_URL, or against
 * the address in the system property GDC_API_BASE_URL_PROPERTY when that is set.
 */
public interface GdcService {
    String GDC_API_BASE_URL = "https://gdc-api.nci.nih.gov";
    String GDC_API_BASE_URL_PROPERTY = "elvera.gdc.url";

    @GET("status")
    Single<Status> status();

    @POST("files")
    Flowable<Files> files(@Body Map<String, Object> requestBody);
    /**
     * Fetches one page starting at result offset from. buildRequestBody always adds the
     * open-access filter.
     */
    default Flowable<Files> files(Set<Filter> filters, int from) {
        return files(Files.buildRequestBody(filters, from));
    }

    @POST ("data")
    Single<Response<ResponseBody>> download(@Body Map<String, Set<String>> requestBody);
    /**
     * Wraps the ids as {"ids": [...]}. The raw response is returned so the caller reads the body
     * stream itself.
     */
    default Single<Response<ResponseBody>> download(Set<String> ids) {
        Map<String, Set<String>> requestBody = new HashMap<>();
        requestBody.put("ids", ids);
        return download(requestBody);
    }
}
