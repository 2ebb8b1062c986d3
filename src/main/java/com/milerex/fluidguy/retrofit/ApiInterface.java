/*
 * Retrofit interface for four backend calls, each sending the caller's access token in the
 * AccessToken header plus fixed app-id and app-key headers. Two multipart POSTs upload a single
 * "data" part, one to "question" and one to "draft/question", and both expect a SuccesMessage
 * reply. A GET sends latitude and longitude as text and returns Locations, and a user search GET
 * pages its results through skip and limit.
 */
package com.milerex.fluidguy.retrofit;

import com.milerex.fluidguy.model.Locations;
import com.milerex.fluidguy.model.SuccesMessage;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * The request body goes out as one multipart part named "data", so the caller must build the
     * whole payload into that one RequestBody.
     */
    @Headers({"support-app-id: appid", "support-app-key: appkey","enctype: multipart/form-data"})
    @Multipart
    @POST("question")
    Call<SuccesMessage> getUploadedStatus(@Header("AccessToken") String authorization, @Part("data") RequestBody data);

    @Headers({"support-app-id: appid", "support-app-key: appkey","enctype: multipart/form-data"})
    @Multipart
    @POST("draft/question")
    Call<SuccesMessage> getDraftUploadedStatus(@Header("AccessToken") String authorization, @Part("data") RequestBody data);

    @GET("location/getGeoLocation")
    @Headers({"support-app-id: appid", "support-app-key: appkey", "Content-Type: application/json"})
    Call<Locations> getlocationlistaddress(@Header("AccessToken") String authorization, @Query("latitude") String latitude, @Query("longitude") String longitude);

    /**
     * skip is the offset and limit the page size, so skip=20 with limit=10 asks for the third page
     * of ten results.
     */
    @GET("search/user")
    @Headers({"support-app-id: appid", "support-app-key: appkey", "Content-Type: application/json"})
    Call<JSONObject> repSearch(@Header("AccessToken") String authorization,
                               @Query("field") String fields,
                               @Query("query") String search,
                               @Query("skip") int skip,
                               @Query("limit") int limit, @Query("where") String userName);

}
