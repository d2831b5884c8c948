package it.telnomex.rest;

import it.telnomex.rest.model.arretrati.ArretratiResponse;
import it.telnomex.rest.model.arricchimenti.EnrichmentsResponse;
import it.telnomex.rest.model.articles.ArticlesResponse;
import it.telnomex.rest.model.auth.AuthIssueResponse;
import it.telnomex.rest.model.device_bind.DeviceBindResponse;
import it.telnomex.rest.model.device_status.DeviceStatus;
import it.telnomex.rest.model.edicola.EdicolaResponse;
import it.telnomex.rest.model.login.LoginResponse;
import it.telnomex.rest.model.menu.MenuResponse;
import it.telnomex.rest.model.paywall.PaywallResponse;
import it.telnomex.rest.model.scalare.ScalareResponse;
import it.telnomex.rest.response.KabotoResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit description of the backend. Paths are relative to Params.ENDPOINT; the parameter maps
 * come from ApiEndPointHandler.
 */
public interface ApiEndpointInterfaces {

    @GET("device/status")
    Call<DeviceStatus> getDeviceStatus(@QueryMap Map<String, String> p);

    @GET("conf/services/{devicetype}")
    Call<KabotoResponse> getConfServiceDevice(@Path("devicetype") String deviceType, @QueryMap Map<String, String> p);

    @GET("conf/service/{service}")
    Call<KabotoResponse> getServiceUrl(@Path("service") String service, @QueryMap Map<String, String> p);

    @GET("menu")
    Call<MenuResponse> getMenu(@QueryMap Map<String, String> p);

    /**
     * The boolean is sent as the text "true" or "false".
     */
    @GET("newsstand")
    Call<EdicolaResponse> getNewsstand(@Query("subscribed") boolean subscribed, @QueryMap Map<String, String> p);

    @GET("archive")
    Call<ArretratiResponse> getArretrati(@QueryMap Map<String, String> p);

    @FormUrlEncoded
    @POST("device/bind")
    Call<DeviceBindResponse> bindDevice(@Field("username") String username, @FieldMap Map<String, String> p);

    @FormUrlEncoded
    @POST("device/unbind")
    Call<KabotoResponse> unbindDevice(@FieldMap Map<String, String> p);

    /**
     * The credentials go in the single form field "data".
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<LoginResponse> userLogin(@Field("data") String credentials, @FieldMap Map<String, String> p);

    @FormUrlEncoded
    @POST("device/buy")
    Call<PaywallResponse> deviceBuy(@Field("userid") String userid, @Field("tkreal") String tkreal,
                                    @Field("devid") String devid, @Field("transaction_id") String transactionId,
                                    @FieldMap Map<String, String> p);

    @FormUrlEncoded
    @POST("scalare")
    Call<ScalareResponse> scalare(@Field("data") String data, @Field("token") String token, @FieldMap Map<String, String> p);

    /**
     * The Retrofit instance needs a converter that can produce a String body.
     */
    @GET("loyalty")
    Call<String> getLoyalty(@QueryMap Map<String, String> p);

    /**
     * Path names differ from the parameter names: brand fills {newspaper}, devicetype fills
     * {edition} and id fills {issue}.
     */
    @GET("auth/issue/{newspaper}/{edition}/{issue}")
    Call<AuthIssueResponse> authIssue(@Path("newspaper") String brand, @Path("edition") String devicetype,
                                      @Path("issue") String id, @QueryMap Map<String, String> p);

    /**
     * Typed as Object, so the converter yields a generic structure that the caller must interpret.
     */
    @GET("timone/{newspaper}/{edition}/{issue}")
    Call<Object> getTimone(@Path("newspaper") String newspaper, @Path("edition") String edition,
                           @Path("issue") String issue, @QueryMap Map<String, String> p);

    /**
     * Retrofit leaves out the version parameter when it is null.
     */
    @GET("enrichments/{newspaper}/{edition}/{issue}")
    Call<EnrichmentsResponse> getEnrichments(@Path("newspaper") String newspaper, @Path("edition") String edition,
                                             @Path("issue") String issue, @Query("version") String version,
                                             @QueryMap Map<String, String> p);

    @GET
    Call<ArticlesResponse> getArticles(@Url String url, @QueryMap Map<String, String> p);
}
