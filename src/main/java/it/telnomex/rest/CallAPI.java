/*
 * Wraps each remote endpoint in a blocking static method that returns the parsed model or null.
 * Every method builds a fresh service through ApiEndPointHandler, so it picks up the token saved
 * at that moment, and attaches one of the parameter maps. The request then runs through the shared
 * call helper. That helper returns the body on success, the error body's text on an HTTP error, or
 * null when execution throws. Because the text comes back under the model's generic type, most
 * model-typed methods catch the ClassCastException raised when it is assigned, turning an HTTP
 * error into null. getAuthIssue filters the text out with instanceof, while getLoyalty and
 * getTimone hand it back to the caller.
 */
package it.telnomex.rest;

import android.content.Context;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CallAPI {

    private static final String TAG = "CallAPI";

    /**
     * Runs the request synchronously on the calling thread, so it must not be called from
     * Android's main thread. Because T is erased, the error text is returned under type T without
     * a check. The ClassCastException only appears where a caller assigns the result to a concrete
     * type.
     */
    private static <T> T call(Call<T> call) {

        DSLog.d(TAG, "URL: " + call.request().url());
        T response = null;

        try {
            Response<T> exec = call.execute();

            if (exec.isSuccessful()) {
                // May be null for a successful response with no content, such as a 204, and
                // callers then return null.
                response = exec.body();
            } else {
                response = (T) exec.errorBody();
            }

            // error bodies are returned as their raw text
            if (response instanceof ResponseBody) {
                // string() reads the whole body into memory and closes it. It would also turn a
                // successful body of type ResponseBody into text.
                response = (T) ((ResponseBody) response).string();
            }

        } catch (Exception e) {
            e.printStackTrace();
            DSLog.e(TAG, "URL: " + call.request().url());
        }

        return response;
    }

    /**
     * Returns null on a network failure or an HTTP error, whose text fails the cast to DeviceStatus.
     */
    public static DeviceStatus getDeviceStatus(Context activity) {

        // The saved token is read now, as this call builds its service.
        Call<DeviceStatus> call = ApiEndPointHandler.getApiService(activity).getDeviceStatus(ApiEndPointHandler.getDefaultParams(activity));
        DeviceStatus response = null;

        try {
            DeviceStatus r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Sends the phone or tablet type both as its own argument and inside the default params.
     */
    public static KabotoResponse getConfServiceDevice(Context activity) {

        Call<KabotoResponse> call = ApiEndPointHandler.getApiService(activity).getConfServiceDevice((Utility.isNormalScreen(activity)) ? ApiEndPointHandler.DEVICE_TYPE_PHONE : ApiEndPointHandler.DEVICE_TYPE_TABLET, ApiEndPointHandler.getDefaultParams(activity));

        KabotoResponse response = null;

        try {
            // The assignment inserts a cast to KabotoResponse. The text of an HTTP error fails
            // that cast and the catch returns null, so a 401 with a text body yields null, not the
            // text.
            KabotoResponse r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static KabotoResponse getServiceUrl(Context activity, String service) {

        Call<KabotoResponse> call = ApiEndPointHandler.getApiService(activity).getServiceUrl(service, ApiEndPointHandler.getDefaultParams(activity));

        KabotoResponse response = null;

        try {
            KabotoResponse r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static MenuResponse getMenu(Context activity) {

        Call<MenuResponse> call = ApiEndPointHandler.getApiService(activity).getMenu(ApiEndPointHandler.getDefaultParams(activity));
        MenuResponse response = null;

        try {
            MenuResponse r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Passes subscribed through as given. The result is null after a network failure, an HTTP
     * error or an empty body.
     */
    public static EdicolaResponse getNewsstand(Context activity, boolean subscribed) {

        Call<EdicolaResponse> call = ApiEndPointHandler.getApiService(activity).getNewsstand(subscribed, ApiEndPointHandler.getDefaultParams(activity));
        EdicolaResponse response = null;

        try {
            EdicolaResponse r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static ArretratiResponse getArretrati(Context activity) {

        Call<ArretratiResponse> call = ApiEndPointHandler.getApiService(activity).getArretrati(ApiEndPointHandler.getDefaultParams(activity));
        ArretratiResponse response = null;

        try {
            ArretratiResponse r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Forwards username to bindDevice with the default params.
     */
    public static DeviceBindResponse getBindDevice(Context activity, String username) {

        Call<DeviceBindResponse> call = ApiEndPointHandler.getApiService(activity).bindDevice(username, ApiEndPointHandler.getDefaultParams(activity));
        DeviceBindResponse response = null;

        try {
            DeviceBindResponse r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static KabotoResponse getUnbindDevice(Context activity) {

        Call<KabotoResponse> call = ApiEndPointHandler.getApiService(activity).unbindDevice(ApiEndPointHandler.getDefaultParams(activity));
        KabotoResponse response = null;

        try {
            KabotoResponse r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * credentials are forwarded exactly as the caller built them. Nothing is saved to AppSettings
     * here, so the caller must store the token before later services can send it.
     */
    public static LoginResponse getLogin(Context activity, String credentials) {

        Call<LoginResponse> call = ApiEndPointHandler.getApiService(activity).userLogin(credentials, ApiEndPointHandler.getDefaultParams(activity));
        LoginResponse response = null;

        try {
            LoginResponse logResp = call(call);
            if (logResp != null) {
                response = logResp;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The only method that uses getParamsBuy, which adds cntrlcd and appname.
     */
    public static PaywallResponse getDeviceBuy(Context activity, String userid, String tkreal, String devid, String transactionId) {

        Call<PaywallResponse> call = ApiEndPointHandler.getApiService(activity).deviceBuy(userid, tkreal, devid, transactionId, ApiEndPointHandler.getParamsBuy(activity));
        PaywallResponse response = null;

        try {
            PaywallResponse logResp = call(call);
            if (logResp != null) {
                response = logResp;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The token argument is passed to the endpoint method separately from the saved token, which
     * the interceptor adds as a header. This method uses getParamsAuth.
     */
    public static ScalareResponse getScalare(Context activity, String data, String token) {

        Call<ScalareResponse> call = ApiEndPointHandler.getApiService(activity).scalare(data, token, ApiEndPointHandler.getParamsAuth(activity));
        ScalareResponse response = null;

        try {
            ScalareResponse logResp = call(call);
            if (logResp != null) {
                response = logResp;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The result type is String, so the error text passes the cast and is returned just like a
     * success body. Callers cannot tell the two apart by type, and only NullPointerException is
     * caught.
     */
    public static String getLoyalty(Context activity) {

        Call<String> call = ApiEndPointHandler.getApiService(activity).getLoyalty(ApiEndPointHandler.getDefaultParams(activity));
        String response = null;

        try {
            String r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Assigning the result to Object keeps the compiler from inserting a cast, so an HTTP error
     * never throws here. The instanceof test then returns null for it.
     */
    public static AuthIssueResponse getAuthIssue(Context activity, String brand, String devicetype, String id) {

        Call<AuthIssueResponse> call = ApiEndPointHandler.getApiService(activity).authIssue(brand, devicetype, id, ApiEndPointHandler.getParamsAuth(activity));

        AuthIssueResponse response = null;

        try {
            // an error response comes back as a String, not as AuthIssueResponse
            Object r = call(call);
            if (r instanceof AuthIssueResponse) {
                response = (AuthIssueResponse) r;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns call's result unchanged, with no try. That is the converted body on success, the
     * error text as a String on an HTTP error, or null on failure, so callers must check the
     * runtime type.
     */
    public static Object getTimone(Context context, String newspaper, String edition, String issue) {

        Call<Object> call = ApiEndPointHandler.getApiService(context).getTimone(newspaper, edition, issue, ApiEndPointHandler.getDefaultParams(context));
        return call(call);
    }

    /**
     * Forwards newspaper, edition, issue and version unchanged. The result is null after a network
     * failure, an HTTP error or an empty body.
     */
    public static EnrichmentsResponse getEnrichments(Context activity, String newspaper, String edition, String issue, String version) {

        Call<EnrichmentsResponse> call = ApiEndPointHandler.getApiService(activity).getEnrichments(newspaper, edition, issue, version, ApiEndPointHandler.getDefaultParams(activity));

        EnrichmentsResponse response = null;

        try {
            EnrichmentsResponse r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Hands url to the endpoint method as given, with getParamsAuth instead of the default map.
     */
    public static ArticlesResponse getArticles(Context activity, String url) {

        Call<ArticlesResponse> call = ApiEndPointHandler.getApiService(activity).getArticles(url, ApiEndPointHandler.getParamsAuth(activity));

        ArticlesResponse response = null;

        try {
            ArticlesResponse r = call(call);
            if (r != null) {
                response = r;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return response;
    }

}//end class
