/*
 * Builds Retrofit services for ApiEndpointInterfaces, plus the device parameter maps that CallAPI
 * attaches to its calls. getApiService reads the saved token from AppSettings once. It then
 * installs an OkHttp interceptor that adds the token as a bearer header and logs each request, and
 * on request it adds scalar, Gson and RxJava2 support. The four map builders describe the app and
 * the device: package, version, device id, model, and phone or tablet. They differ only in a few
 * extra keys and in the case of one value.
 */
package it.telnomex.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;
import it.telnomex.cache.AppSettings;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiEndPointHandler {

    /**
     * Sent as the "environment" value in every parameter map below.
     */
    public static final int ENVIRONMENT = 1;
    public static final String DEVICE_TYPE_TABLET = "TABLET";
    public static final String DEVICE_TYPE_PHONE = "MOBILE";

    private static final String TAG = "ApiEndPointHandler";

    /****************************************************************************************/

    public static ApiEndpointInterfaces getApiService(Context context) {
        // The default service: token header, both converters and the RxJava2 adapter, aimed at
        // Params.ENDPOINT.
        return getApiService(context, true, Params.ENDPOINT);
    }

    /****************************************************************************************/

    public static ApiEndpointInterfaces getApiService(Context context, boolean addHeaderInfo, String baseUrl) {

        // Read once here and captured by the interceptor, so a token saved later is not sent by
        // this service until a new service is built. A service built while no token is saved sends
        // no Authorization header.
        final String token = AppSettings.getToken(context);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request.Builder builder = chain.request().newBuilder();
                        // Only null skips the header. An empty saved token still produces "Bearer
                        // " with nothing after it.
                        if (!(token == null)) {
                            DSLog.v(TAG, "TOKEN USED LOGIN");
                            builder.header("Authorization", "Bearer " + token);
                        }

                        Request request = builder.build();
                        Log.d(TAG, request.toString());

                        return chain.proceed(request);
                    }
                });

        // Each call of getApiService builds a new OkHttpClient and Retrofit instead of reusing
        // one. Retrofit rejects a base URL whose path does not end in "/".
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build());

        // Without this block, only Retrofit's built-in ResponseBody handling and plain Call return
        // types are available. With it, the scalars converter is tried before Gson, so String and
        // primitive bodies are read as raw text and every other type goes to Gson.
        if (addHeaderInfo) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new WorkaroundGson())
                    .create();

            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            // Lets interface methods return RxJava2 types as well as Call.
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }

        Retrofit retrofit = builder.build();
        return retrofit.create(ApiEndpointInterfaces.class);
    }

    /**
     * Returns eight keys, the same keys and values as getParamsAuth. devicetype is MOBILE when
     * Utility.isNormalScreen is true and TABLET otherwise.
     */
    public static HashMap<String, String> getDefaultParams(Context context) {

        HashMap<String, String> params = new HashMap<>();
        params.put("appid", context.getPackageName());
        params.put("appversion", Utility.getAppVersion(context));
        params.put("devicetype", (Utility.isNormalScreen(context)) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET);
        params.put("environment", String.valueOf(ENVIRONMENT));
        params.put("device_id", UUIDHandler.getDeviceId(context));
        params.put("marketplace", "google");
        params.put("device_platform", "android");
        params.put("devicemodel", Utility.getDeviceName());

        return params;
    }

    public static HashMap<String, String> getParamsAuth(Context context) {

        HashMap<String, String> paramsAuth = new HashMap<>();
        paramsAuth.put("appid", context.getPackageName());
        paramsAuth.put("appversion", Utility.getAppVersion(context));
        paramsAuth.put("environment", String.valueOf(ENVIRONMENT));
        paramsAuth.put("device_id", UUIDHandler.getDeviceId(context));
        paramsAuth.put("devicetype", (Utility.isNormalScreen(context)) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET);
        paramsAuth.put("marketplace", "google");
        paramsAuth.put("device_platform", "android");
        paramsAuth.put("devicemodel", Utility.getDeviceName());

        return paramsAuth;
    }

    /**
     * Adds appname, which holds the package name again, to the eight device keys.
     */
    public static HashMap<String, String> getParamsPush(Context context, String token) {

        HashMap<String, String> paramsPush = new HashMap<>();
        paramsPush.put("appid", context.getPackageName());
        paramsPush.put("appname", context.getPackageName());
        paramsPush.put("appversion", Utility.getAppVersion(context));
        paramsPush.put("device_id", UUIDHandler.getDeviceId(context));
        paramsPush.put("device_platform", "android");
        paramsPush.put("devicemodel", Utility.getDeviceName());
        paramsPush.put("devicetype", (Utility.isNormalScreen(context)) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET);
        paramsPush.put("environment", String.valueOf(ENVIRONMENT));
        paramsPush.put("marketplace", "google");

        return paramsPush;
    }

    /**
     * Adds appname and cntrlcd to the eight device keys. It sends marketplace as "Google" with a
     * capital G, where the other maps send "google".
     */
    public static HashMap<String, String> getParamsBuy(Context context) {

        HashMap<String, String> paramsBuy = new HashMap<>();
        paramsBuy.put("appid", context.getPackageName());
        paramsBuy.put("appname", context.getPackageName());
        paramsBuy.put("appversion", Utility.getAppVersion(context));
        paramsBuy.put("cntrlcd", UUIDHandler.getCntrlcd());
        paramsBuy.put("device_id", UUIDHandler.getDeviceId(context));
        paramsBuy.put("device_platform", "android");
        paramsBuy.put("devicemodel", Utility.getDeviceName());
        paramsBuy.put("devicetype", (Utility.isNormalScreen(context)) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET);
        paramsBuy.put("environment", String.valueOf(ENVIRONMENT));
        paramsBuy.put("marketplace", "Google");

        return paramsBuy;
    }
}
