/*
 * Declares the Retrofit endpoints used to sync agent listings. Calls under the /en and /listing
 * paths log in and fetch pages of listings or single listings, and calls under /api/v1 post those
 * results and the connect request. Every path has an Observable form for RxJava chains and a form
 * that reports through a Callback. getListing also has a blocking form. The fetch and login calls
 * send fixed Connection and User-Agent headers, while the posting calls send no fixed headers.
 */
package co.syriren.android.service;

import co.syriren.android.model.Connect;
import co.syriren.android.model.ListingP;
import co.syriren.android.model.Result;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface SyncApi {

    @GET("/en/agent/getAgentListing/{id}")
    @Headers({"Proxy-Connection: keep-alive", "Connection: keep-alive", "User-Agent: PropertyGuruSG/4.19 CFNetwork/711.1.16 Darwin/14.0.0"})
    Observable<Result> getAllListing(@Path("id") String id, @Query("smm") int smm, @Query("items_per_page") int items_per_page, @Query("src") String src, @Query("order") String order);

    @GET("/en/agent/getAgentListing/{id}")
    @Headers({"Proxy-Connection: keep-alive", "Connection: keep-alive", "User-Agent: PropertyGuruSG/4.19 CFNetwork/711.1.16 Darwin/14.0.0"})
    void getListing(@Path("id") String id, @Query("smm") int smm, @Query("items_per_page") int items_per_page, @Query("src") String src, @Query("order") String order, Callback<Result> cb);

    /**
     * Blocking form of the same request. It runs on the calling thread and returns the parsed
     * Result, so it must not be called on Android's main thread.
     */
    @GET("/en/agent/getAgentListing/{id}")
    @Headers({"Proxy-Connection: keep-alive", "Connection: keep-alive", "User-Agent: PropertyGuruSG/4.19 CFNetwork/711.1.16 Darwin/14.0.0"})
    Result getListing(@Path("id") String id, @Query("smm") int smm, @Query("items_per_page") int items_per_page, @Query("src") String src, @Query("order") String order);

    /**
     * Returns the raw JsonElement instead of a model, so callers pick fields out of the
     * single-listing response themselves.
     */
    @GET("/listing/view/{id}")
    @Headers({"Proxy-Connection: keep-alive", "Connection: keep-alive", "User-Agent: PropertyGuruSG/4.19 CFNetwork/711.1.16 Darwin/14.0.0"})
    Observable<JsonElement> getIndividual(@Path("id") String id, @Query("src") String src);

    @GET("/listing/view/{id}")
    @Headers({"Proxy-Connection: keep-alive", "Connection: keep-alive", "User-Agent: PropertyGuruSG/4.19 CFNetwork/711.1.16 Darwin/14.0.0"})
    void getIndividualList(@Path("id") String id, @Query("src") String src, Callback<JsonElement> cb);

    /**
     * The Observable form yields a JsonElement, while the Callback form below receives a
     * JsonObject for the same endpoint.
     */
    @POST("/api/v1/data/individual")
    Observable<JsonElement> sendIndividual(@Body JsonObject result);

    @POST("/api/v1/data/individual")
    void sendIndividual(@Body JsonObject result, Callback<JsonObject> cb);

    /**
     * Posts a whole ListingP, user plus listings, as one JSON body.
     */
    @POST("/api/v1/data/all")
    Observable<JsonObject> sendAllListing(@Body ListingP listings);

    /**
     * FormUrlEncoded sends email and password as form fields, not a JSON body. The close headers
     * ask that no connection stay open after login.
     */
    @FormUrlEncoded
    @Headers({"Proxy-Connection: close", "Connection: close", "User-Agent: AgentNet SG 2.7 (iPhone; iPhone OS 8.1.3; en_SG)"})
    @POST("/en/user/loginAgent")
    Observable<JsonObject> loginRx(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @Headers({"Proxy-Connection: close", "Connection: close", "User-Agent: AgentNet SG 2.7 (iPhone; iPhone OS 8.1.3; en_SG)"})
    @POST("/en/user/loginAgent")
    void login(@Field("email") String email, @Field("password") String password, Callback<JsonElement> cb);

    @POST("/api/v1/data/all")
    void sendAll(@Body ListingP listings, Callback<JsonObject> cb);

    /**
     * The body is a Connect, so the credentials travel inside the JSON request body alongside the
     * user.
     */
    @POST("/api/v1/connect/pg")
    Observable<JsonObject> connectRx(@Body Connect connect);

    @POST("/api/v1/connect/pg")
    void connect(@Body Connect connect, Callback<JsonObject> cb);
}
