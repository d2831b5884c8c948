/*
 * Handles user login and logout through the Gigya SDK, then registers the result with the app
 * backend. A login starts in normalLogin or loginWithSocialService. A good answer leads to
 * getUserAccountDetails, which stores a User in SharedData and passes the raw account JSON to
 * loginResponse. loginResponse chains the backend login, deviceBind and deviceStatus on the
 * network executor, and each step returns to the UI thread. Error answers go to conflictHandler,
 * which uses the shared globalRegToken, conflictingLoginID and bundle fields to finalize a
 * registration or to link a conflicting account, sometimes by reopening the email sign-in. Logout
 * ends the SDK session and then calls deviceUnbind. Results reach the screen through
 * GigyaInterface, which must be set before any answer arrives, and through dialogs and toasts on
 * the current activity.
 */
package it.taldalor.gigya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;

import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.main.ServiceEnum;
import it.taldalor.edicola.views.LoginDialog;
import it.taldalor.gigya.model.User;
import it.taldalor.utility.AppExecutors;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.device_bind.DeviceBindResponse;
import it.telnomex.rest.model.device_status.DeviceStatus;
import it.telnomex.rest.model.login.LoginResponse;
import it.telnomex.rest.response.KabotoResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe che gestisce il login e logout tramite Gigya
 **/


public class GigyaHelper {

    /**
     * Callback the activity sets through setGigyaCallback. canClose(true) comes only at the end of
     * deviceStatus. canClose(false) comes when an account read or an email login fails.
     * canCloseFromError comes only on the wrong-credentials answer. canReloadEdicola comes only
     * after a successful device status.
     */
    public interface GigyaInterface {
        void canReloadEdicola();
        void canClose(boolean flag);
        void canCloseFromError();
    }

    /**
     * Data center host that the constructor passes, with the API key, to GSAPI.initialize.
     */
    private static String API_DOMAIN = "eu1.gigya.com";

    // Oggetto singleton
    private static GigyaHelper gigyaHelper;

    // activity con il dialog
    private Activity activity;

    // interfaccia per notificare all'activity
    private GigyaInterface gigyaInterface;

    /**
     * Key of the status text in an answer's data. Listeners either compare it with REQ_STATUS_OK,
     * ignoring case, or only check that it is present.
     */
    private static final String REQ_STATUS_KEY = "statusReason";

    /**
     * Read at the top level of the account data, not inside the profile object.
     */
    private static final String UID_KEY = "UID";

    private static final String REQ_STATUS_OK = "OK";

    /**
     * PROFILE_KEY names the nested object in the account answer that holds the nickname and email
     * keys.
     */
    private static final String PROFILE_KEY = "profile";
    private static final String NICKNAME_KEY = "nickname";
    private static final String EMAIL_KEY = "email";
    private static final String GIGYA_UID_KEY = "UID";
    private static final String GIGYA_NICKNAME_KEY = "nickname";

    /**
     * Registration token from the latest answer that carried one. Link-mode logins,
     * getConflictingAccount and finalizeRegistration all reuse it, so a later conflict overwrites
     * it for every one of these calls.
     */
    private String globalRegToken;
    /**
     * Login ID of the conflicting account, set by linkHandler only when the answer has one.
     * processLinking passes it on when the provider is site.
     */
    private String conflictingLoginID;
    private String loginProvider;

    // Se true finalizza la registrazione alla prossima risposta senza errori
    private boolean needToFinalize = false;

    /**
     * Holds the User from getUserAccountDetails. loginResponse later reads its email and nickname,
     * so it must be set before loginResponse runs; the order in the account listener ensures this.
     */
    private SharedData sharedData;

    /**
     * Social providers offered to loginWithSocialService. toString returns the lowercase value, so
     * loginProvider receives e.g. "googleplus" rather than GOOGLE_PLUS.
     */
    public enum Provider  {

        FACEBOOK("facebook"), TWITTER("twitter"), GOOGLE_PLUS("googleplus");

        private String value;

        Provider(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return this.getValue();
        }
    }

    /**
     * Recupero singleton
     * @return
     */
    public static synchronized GigyaHelper getInstance(Activity act) {
        // The singleton follows the Activity of the latest call, so dialogs, toasts and
        // AppSettings use the current container after a reload.
        if (GigyaHelper.gigyaHelper == null) {
            // The first call creates the instance, and with it initializes the SDK; later calls
            // only swap the activity.
            synchronized (GigyaHelper.class) {
                if (GigyaHelper.gigyaHelper == null) {
                    GigyaHelper.gigyaHelper = new GigyaHelper(act);
                }
            }
        }
        gigyaHelper.activity = act;
        return gigyaHelper;
    }

    /**
     * Costruttore, inizializza l'gigyaHelper
     */
    private GigyaHelper(Activity activity){
        // Va nel string xml
        this.activity = activity;
        // Runs once, when the singleton is built, with the API key from the string resources.
        // Every GSAPI call in this class depends on this initialization.
        GSAPI.getInstance().initialize(this.activity, this.activity.getResources().getString(R.string.key_gigya), API_DOMAIN);
        sharedData = SharedData.getInstance();
    }

    /**
     * Setta il callback a cui notificare l'esito del login
     * @param gigyaInterface
     */
    public void setGigyaCallback(GigyaInterface gigyaInterface) {
        // Replaces the previous callback, so only the latest one receives results, including those
        // of requests sent before the change.
        this.gigyaInterface = gigyaInterface;
    }

    /**
     * Controlla se la sessione é valida, se valida il login é stato effettuato e vengono recuperati i dati dell'utente
     */
    public void checkIfUserLoggedIn(){
        // A stored valid session triggers the same account read as a fresh login, so the backend
        // login and device bind run again. With no valid session, no callback fires.
        GSSession session = GSAPI.getInstance().getSession();
        if (session != null && session.isValid()) {
            Log.d("Gigya session", "session.isValid() true");
            getUserAccountDetails();
        } else {
            Log.d("Gigya session", "session.isValid() false");
        }
    }

    /**
     * Recupera tutti i dettagli dell'utente loggato in caso di successio
     */
    public void getUserAccountDetails(){
        // The request is sent without parameters, so it reads the account of the current session.
        GSObject params = new GSObject();
        GSResponseListener loginResponseListener = new GSResponseListener(){
            public void onGSResponse(String method, GSResponse response, Object context){
                try{
                    // getString can throw GSKeyNotFoundException when statusReason is absent. The
                    // catch below only prints it, and no callback fires.
                    if (response.getData().getString(REQ_STATUS_KEY).equalsIgnoreCase(REQ_STATUS_OK)){
                        User gUser = parseUserAccountDetails(response.getData());
                        // A null user means profile, nickname, email or UID was missing; then the
                        // backend login is skipped and the dialog stops waiting.
                        if (gUser != null){
                            //abbiamo l'utente viene impostato e aggiornato l'utente
                            sharedData.setUser(gUser);
                            // The whole account answer, not the parsed User, is sent to the
                            // backend login.
                            loginResponse(response.getData());
                        }else {
                            gigyaInterface.canClose(false);
                        }
                        logResponse(response);
                    }else {
                        gigyaInterface.canClose(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        GSAPI.getInstance().sendRequest("accounts.getAccountInfo", params, loginResponseListener, null);
    }

    /**
     * Recupera Le info Dell'utente loggato
     * @param data
     * @return User
     */
    private User parseUserAccountDetails(GSObject data){
        Log.d("Parsing GSObject", "data: " + data.toString());
        try{
            // Both profile fields and the UID must exist. A missing key jumps to the catch and the
            // method returns null, which the caller treats as a failed read.
            String nickname = data.getObject(PROFILE_KEY).getString(NICKNAME_KEY);
            String email = data.getObject(PROFILE_KEY).getString(EMAIL_KEY);
            String UID = data.getString(UID_KEY);
            return new User(nickname,email,UID);
        }catch (GSKeyNotFoundException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Login con email e password
     * @param email
     * @param password
     * @param context
     */
    public void normalLogin(final String email, final String password, final Context context){
        GSObject params = new GSObject();
        params.put("loginID", email);
        params.put("password", password);

        // The bundle is set only by displayEmailSigninView; while it says forLinkingAccounts, the
        // email login is sent in link mode with the stored regToken, until an answer other than a
        // wrong password ends the linking.
        if (bundle != null && bundle.getBoolean("forLinkingAccounts")){
            params.put("loginMode", "link");
            params.put("regToken", globalRegToken);
        }else {
            params.put("loginMode", "standard");
        }

        try{
            GSResponseListener loginResponseListener = new GSResponseListener(){
                public void onGSResponse(String method,GSResponse response, Object context){
                    try{
                        if (response.getErrorCode() != 403042) {
                            bundle = null;
                        }
                        // statusReason is checked for null before the comparison. On anything but
                        // OK, the answer goes to conflictHandler and the dialog is told to stop
                        // waiting, even when conflictHandler starts a linking or finalizing step.
                        if (response.getData().getString(REQ_STATUS_KEY) != null && response.getData().getString(REQ_STATUS_KEY).equalsIgnoreCase(REQ_STATUS_OK)) {
                            getUserAccountDetails();
                        }else {
                            conflictHandler(response);
                            gigyaInterface.canClose(false);
                        }
                        logResponse(response);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            // The caller's context is passed as the SDK context argument. The listener's own
            // context parameter hides it and is not used.
            GSAPI.getInstance().sendRequest("accounts.login", params, loginResponseListener, context);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a popup login for the provider on the given activity, which may differ from the
     * stored one. Success leads to the account read; an error goes to conflictHandler, and no
     * canClose(false) is sent here.
     */
    public void loginWithSocialService(Provider provider, Activity activity){
        GSObject params = new GSObject();
        params.put("provider", provider);
        params.put("authFlow", "popup");
        loginProvider = provider.toString();
        try{
            GSResponseListener loginResponseListener = new GSResponseListener(){
                public void onGSResponse(String method,GSResponse response, Object context){
                    try{
                        // Success is judged here by error code 0, not by statusReason.
                        if (response.getErrorCode() == 0) {
                            getUserAccountDetails();
                        }else {
                            // The regToken is read before conflictHandler, when the error carries
                            // one.
                            if (response.getData().containsKey("regToken")) {
                                globalRegToken = response.getData().getString("regToken");
                            }
                            conflictHandler(response);
                        }
                        logResponse(response);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            GSAPI.getInstance().login(activity, params, loginResponseListener, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void accountConflictLogin(final String regToken){
        GSObject params = new GSObject();
        params.put("regToken", regToken);
        try{
            GSResponseListener loginResponseListener = new GSResponseListener(){
                public void onGSResponse(String method,GSResponse response, Object context){
                    try{
                        if (response.getData().getString(REQ_STATUS_KEY).equalsIgnoreCase(REQ_STATUS_OK)) {
                            String conflictingJson = response.getData().get("conflictingAccount").toString();

                            JSONObject conflictingAccount = new JSONObject(conflictingJson);
                            JSONArray loginProviders = (JSONArray)conflictingAccount.get("loginProviders");

                            //TODO: si prende solo il primo provider. Quindi piu di un linkAccount Non é supportato
                            String provider = loginProviders.getString(0);
                            conflictLogin(regToken, provider);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            GSAPI.getInstance().sendRequest("accounts.getConflictingAccount", params, loginResponseListener, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs in with the provider in link mode, attaching it to the registration identified by
     * regToken. Any answer that carries a statusReason, successful or not, leads to the account
     * read.
     */
    public void conflictLogin(String regToken, String provider){
        GSObject params = new GSObject();
        params.put("regToken", regToken);
        params.put("loginMode", "link");
        params.put("provider", provider);
        try{
            GSResponseListener loginResponseListener = new GSResponseListener(){
                public void onGSResponse(String method,GSResponse response, Object context){
                    try{
                        if (response.getData().getString(REQ_STATUS_KEY) != null) {
                            getUserAccountDetails();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            // Uses the stored activity, not one supplied by the caller.
            GSAPI.getInstance().login(activity, params, loginResponseListener, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ends the SDK session for the UID stored in AppSettings and then unbinds the device, whatever
     * the SDK answers. logoutUser may be null, as in the internal calls after a failed login.
     */
    public void logout(Context context,final LoginDialog.LogoutUserInterface logoutUser) {
        GSObject params = new GSObject();
        params.put("UID", AppSettings.getUserID(activity));

        try{
            GSResponseListener loginResponseListener = new GSResponseListener(){
                public void onGSResponse(String method,GSResponse response, Object context){
                    deviceUnbind(logoutUser);
                    logResponse(response);
                }
            };
            GSAPI.getInstance().sendRequest("socialize.logout", params, loginResponseListener, context);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the account JSON to the backend on the network executor and handles the answer on the
     * UI thread, where toasts and dialogs must be shown.
     */
    private void loginResponse (GSObject responseObject) {

        // Serialized before leaving the UI thread, so the background task carries only a string.
        final String paramsData = responseObject.toJsonString();
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final LoginResponse response = CallAPI.getLogin(activity, paramsData);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(response != null) {
                            // OK stores the email, nickname, backend token and UID, then starts
                            // deviceBind with the nickname. Any other status clears these values
                            // and logs out.
                            if ("OK".equals(response.getStatus())) {
                                AppSettings.setUsername(activity,sharedData.getUser().getEmail());
                                AppSettings.setNickname(activity,sharedData.getUser().getNickName());
                                AppSettings.setToken(activity, response.getResult().getData().getToken());
                                AppSettings.setUserID(activity, response.getResult().getData().getUID());
                                deviceBind(sharedData.getUser().getNickName());
                            } else {
                                // MISSING_PARAM and unknown codes show an alert. TIMONE_KO_GENERIC
                                // shows one only with the MAX_DEVICES_EXCEEDED message; with
                                // another message it shows none but still clears the stored values
                                // and logs out.
                                if ("MISSING_PARAM".equals(response.getResult().getCode())) {
                                    alert("Si è verificato un errore interno, riprova più tardi");
                                } else if ("TIMONE_KO_GENERIC".equals(response.getResult().getCode())) {
                                    if ("MAX_DEVICES_EXCEEDED".equals(response.getResult().getMsg())) {
                                        alert("Hai raggiunto il numero massimo di dispositivi associati!");
                                    }
                                } else {
                                    alert("Si è verificato un errore riprova più tardi");
                                }
                                // The four stored values are cleared before logout, which then
                                // also unbinds the device on the backend.
                                AppSettings.setToken(activity, null);
                                AppSettings.setUsername(activity,null);
                                AppSettings.setNickname(activity,null);
                                AppSettings.setUserID(activity, null);
                                logout(activity,null);
                            }
                        }else {
                            // A null answer (no usable backend reply) gets a short toast instead
                            // of an alert, then the same clearing and logout.
                            AppSettings.setToken(activity,null);
                            AppSettings.setUsername(activity,null);
                            AppSettings.setNickname(activity,null);
                            AppSettings.setUserID(activity,null);
                            Toast.makeText(activity, "Si è verificato un problema, riprovare più tardi", Toast.LENGTH_SHORT).show();
                            logout(activity,null);
                        }
                    };
                });
            }
        });
    }

    /**
     * Binds this device on the backend under the nickname. Success continues to deviceStatus; any
     * failure clears the stored login, logs out and alerts.
     */
    private void deviceBind(final String nickName) {

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                DeviceBindResponse response = CallAPI.getBindDevice(activity, nickName);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(response != null && "OK".equals(response.getStatus())) {
                            deviceStatus();
                        } else if(response != null && "DEVICE_BIND_KO_MAX_DEVICES".equals(response.getResult().getMsg())) {
                            AppSettings.setToken(activity,null);
                            AppSettings.setUsername(activity,null);
                            AppSettings.setNickname(activity,null);
                            AppSettings.setUserID(activity,null);
                            logout(activity,null);
                            alert("E' stato raggiunto il numero massimo di device");
                        }else {
                            AppSettings.setToken(activity,null);
                            AppSettings.setUsername(activity,null);
                            AppSettings.setNickname(activity,null);
                            AppSettings.setUserID(activity,null);
                            logout(activity,null);
                            alert("Si è verificato un errore riprova più tardi");
                        }
                    };
                });
            }
        });
    }

    /**
     * Last step of a login. On OK it saves the device status, reloads the main screen and logs the
     * analytics event. canClose(true) follows both branches, so the dialog closes even after a
     * failure.
     */
    private void deviceStatus() {

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                DeviceStatus response = CallAPI.getDeviceStatus(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(response != null && "OK".equals(response.getStatus())) {
                            AppSettings.saveDeviceStatus(activity,response);
                            gigyaInterface.canReloadEdicola();
                            Toast.makeText(activity, "Login avvenuto con successo!", Toast.LENGTH_SHORT).show();
                            // A null token keeps the one that loginResponse already saved.
                            if(response.getResult().getData().getToken() != null) {
                                AppSettings.setToken(activity,response.getResult().getData().getToken());
                            }
                            DSAnalyticsFirebase.login(activity);
                        } else {
                            AppSettings.setToken(activity,null);
                            AppSettings.setUsername(activity,null);
                            AppSettings.setNickname(activity,null);
                            AppSettings.setUserID(activity,null);
                            logout(activity,null);
                            alert("Si è verificato un errore riprova più tardi");
                        }
                        gigyaInterface.canClose(true);
                    };
                });
            }
        });
    }

    /**
     * Unbinds the device on the backend. Only an OK answer clears the four stored values and calls
     * onLogoutDone; a failure keeps them and calls onLogoutError, when a listener was given.
     */
    private void deviceUnbind(final LoginDialog.LogoutUserInterface logoutUser) {

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                KabotoResponse response = CallAPI.getUnbindDevice(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(response != null && "OK".equals(response.getStatus())) {
                            AppSettings.setToken(activity,null);
                            AppSettings.setUsername(activity,null);
                            AppSettings.setNickname(activity,null);
                            AppSettings.setUserID(activity,null);
                            Toast.makeText(activity, "Logout avvenuto con successo!", Toast.LENGTH_SHORT).show();
                            if(logoutUser != null) {
                                logoutUser.onLogoutDone();
                            }
                            DSAnalyticsFirebase.logout(activity);
                        } else {
                            Toast.makeText(activity, "Si è verificato un errore riprova più tardi", Toast.LENGTH_SHORT).show();
                            if(logoutUser != null) {
                                logoutUser.onLogoutError();
                            }
                        }
                    };
                });
            }
        });
    }


    /**
     * Picks the next step for an SDK error answer by its error code, and stores any regToken in
     * globalRegToken on the way. It throws GSKeyNotFoundException when a branch reads a regToken
     * the answer lacks, leaving the caller's catch to print it.
     */
    private void conflictHandler(GSResponse response) throws GSKeyNotFoundException{
        Log.d(activity.getCallingPackage(), "loginHandler");
        Log.d(activity.getCallingPackage(), response.toString());
        if (response.getErrorCode() != 0) {
            needToFinalize = false;
            switch (response.getErrorCode()) {
                // Stores the token and, when it is non-empty, finalizes the registration. The
                // answer to that call leads to the prompt that sends the user to the web
                // registration page.
                case 206001:
                    globalRegToken = response.getData().getString("regToken");

                    System.out.println("globalRegToken");
                    System.out.println(globalRegToken);

                    if(globalRegToken != null && !globalRegToken.isEmpty()) {
                        tryToFinalize();
                    }else{
                        Log.d(activity.getCallingPackage(), "No regToken");
                    }
                    break;

                // The only branch that shows the wrong-credentials toast and calls
                // canCloseFromError.
                case 403042:
                    Toast.makeText(activity, "Email o password non corretta", Toast.LENGTH_LONG).show();
                    gigyaInterface.canCloseFromError();
                    break;

                // The token is checked with containsKey first, so an answer without one only logs
                // instead of throwing. With a token, linkAccounts looks up the conflicting
                // account.
                case 403043:

                    if(response.getData().containsKey("regToken")) {
                        globalRegToken =  response.getData().getString("regToken");

                        System.out.println("globalRegToken");
                        System.out.println(globalRegToken);

                        linkAccounts();
                    } else{
                        Log.d(activity.getCallingPackage(), "No regToken");
                    }
                    break;

                // Finalizes with the token from this answer, not globalRegToken, and allows
                // account linking. On success the account is read as after a normal login; errors
                // are only printed.
                case 200009:
                    System.out.println("Successful linked");
                    GSObject params = new GSObject();

                    params.put("regToken",response.getData().getString("regToken"));
                    params.put("allowAccountsLinking", true);

                    GSResponseListener finalizeResponse = new GSResponseListener() {
                        @Override
                        public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                            try {
                                Log.d(activity.getCallingPackage(), gsResponse.toString());
                                if(gsResponse.getErrorCode() == 0){
                                    System.out.println("Successful linking and login");
                                    getUserAccountDetails();
                                }else{
                                    System.out.println("Got error : " + gsResponse.getLog());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    GSAPI.getInstance().sendRequest("accounts.finalizeRegistration", params, finalizeResponse, null);
                    break;

                // Goes to linkAccounts with the token already stored, without reading one from
                // this answer.
                case 200010:
                    linkAccounts();
                    break;

                // Other codes are only logged, and no callback fires from here.
                default:
                    Log.d("GIGYAHELPER", response.getErrorMessage());
                    break;
            }
        }else {
            if (needToFinalize) {
                needToFinalize = false;
                GSObject params = new GSObject();
                params.put("regToken", globalRegToken);
                GSResponseListener finalizeResponseListener = new GSResponseListener() {
                    @Override
                    public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                        try {
                            Log.d(activity.getCallingPackage(), gsResponse.toString());
                            if (gsResponse.getData().getString("statusReason") != null) {
                                getUserAccountDetails();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                GSAPI.getInstance().sendRequest("accounts.finalizeRegistration", params, finalizeResponseListener, null);
            }
        }
    }


    /**
     * Asks the SDK for the account that conflicts with globalRegToken and passes the answer to
     * linkHandler, so the token must be stored before this call.
     */
    private void linkAccounts() {
        Log.d(activity.getCallingPackage(), "linkAccounts");
        GSObject params = new GSObject();
        params.put("regToken", globalRegToken);
        GSResponseListener linkAccountsResponseListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                Log.d(activity.getCallingPackage(), gsResponse.toString());
                try {
                    Log.d(activity.getCallingPackage(), gsResponse.toString());
                    linkHandler(gsResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        GSAPI.getInstance().sendRequest("accounts.getConflictingAccount", params, linkAccountsResponseListener, null);
    }

    /**
     * Reads the providers and the optional loginID of the conflicting account, then links through
     * the first provider. Error answers are only printed, and key lookup failures are caught here
     * and printed.
     */
    private void linkHandler(GSResponse gsResponse) {

        Log.d(activity.getCallingPackage(), "==> linkHandler");
        Log.d(activity.getCallingPackage(), gsResponse.toString());
        logResponse(gsResponse);

        if (gsResponse.getErrorCode() == 0) {
            try {
                GSObject conflictingAccount = gsResponse.getData().getObject("conflictingAccount");
                GSArray providers = conflictingAccount.getArray("loginProviders");
                // loginID is replaced only when present, so a value from an earlier conflict can
                // remain.
                if(conflictingAccount.containsKey("loginID")){
                    conflictingLoginID = conflictingAccount.getString("loginID");
                }

                System.out.println(providers.toString());
                System.out.println(providers.length());
                System.out.println(providers.getString(0));

                if(providers.length()>1) {
                    // con più provider si usa comunque il primo
                    processLinking(providers.getString(0));
                } else {
                    processLinking(providers.getString(0));
                }
            } catch (GSKeyNotFoundException e) {
                e.printStackTrace();
            }
        }else {
            System.out.println("Got error on linkAccounts: " + gsResponse.getLog());
        }
    }

    /**
     * Chooses how the user proves ownership of the conflicting account. site reopens the email
     * sign-in in link mode, with conflictingLoginID in the bundle. email reopens it in standard
     * mode. The social providers start an SDK login in link mode with globalRegToken. Provider
     * names not listed do nothing.
     */
    private void processLinking(String provider) {
        if (provider.equals("site")) {
            displayEmailSigninView(true, conflictingLoginID);
        } else {

            GSObject params = new GSObject();
            params.put("loginMode", "link");
            params.put("regToken",globalRegToken);

            switch (provider) {
                case "email":
                    displayEmailSigninView(false, "");
                    break;

                // Both names map to the googleplus provider value.
                case "googleplus":
                case "google":
                    params.put("provider", "googleplus");

                    try {
                        // The answer returns to conflictHandler, so a further conflict or a link
                        // code can continue the chain.
                        GSAPI.getInstance().login(activity, params, new GSResponseListener() {
                            @Override
                            public void onGSResponse(String method, GSResponse response, Object context) {
                                try {
                                    conflictHandler(response);
                                } catch (GSKeyNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, false, null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;

                case "facebook":

                    params.put("provider", "facebook");

                    try {
                    GSAPI.getInstance().login(activity, params, new GSResponseListener() {
                        @Override
                        public void onGSResponse(String method, GSResponse response, Object context) {
                            try {
                                conflictHandler(response);
                            } catch (GSKeyNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }, false, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                    break;

                case "twitter":

                    params.put("provider", "twitter");

                    try{
                    GSAPI.getInstance().login(activity, params, new GSResponseListener() {
                        @Override
                        public void onGSResponse(String method, GSResponse response, Object context) {
                            try {
                                conflictHandler(response);
                            } catch (GSKeyNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }, false, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                    break;
            }
        }
    }

    /**
     * Sends finalizeRegistration with the stored token. Any answer that carries a statusReason,
     * whatever its error code, shows the prompt to finish sign-up on the web site.
     */
    private void tryToFinalize() {
        GSObject params = new GSObject();
        params.put("regToken", globalRegToken);

        try{
            GSResponseListener finalizeResponseListener = new GSResponseListener() {
                @Override
                public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                    try {
                        if (gsResponse.getData().getString("statusReason") != null) {
                            showInputAlertAndContinue();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            GSAPI.getInstance().sendRequest("accounts.finalizeRegistration", params, finalizeResponseListener, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requires the activity to be an EdicolaContainer, because both buttons cast it to hide the
     * progress bar and dismiss its login dialog. OK also opens the registration page in a browser.
     */
    public void showInputAlertAndContinue(){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Completa l'accesso sul nostro sito");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((EdicolaContainer) activity).hideProgressBar();
                // apre la pagina di registrazione nel browser
                ApplicationDS applicationDS = ((EdicolaContainer) activity).applicationDS;
                // The URL is looked up in the container's service map under the REGISTRAZIONE
                // name.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationDS.getServiceMap().get(ServiceEnum.REGISTRAZIONE.getName())));
                activity.startActivity(browserIntent);
                dialog.dismiss();
                ((EdicolaContainer) activity).loginDialog.dismiss();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((EdicolaContainer) activity).hideProgressBar();
                dialog.dismiss();
                ((EdicolaContainer) activity).loginDialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Link-mode state for the next email login. displayEmailSigninView sets it and normalLogin
     * clears it; normalLogin reads only forLinkingAccounts, while the token and login ID travel
     * along unused there.
     */
    private Bundle bundle;

    /**
     * Stores the linking state, opens the container's login view through apriLogin and asks the
     * user for credentials. The bundle is set before the user can submit, so normalLogin sees it.
     */
    private void displayEmailSigninView(boolean forLinking, String linkedID) {

        bundle = new Bundle();
        bundle.putBoolean("forLinkingAccounts", forLinking);
        bundle.putString("globalRegToken", globalRegToken);
        bundle.putString("conflictingLoginID",linkedID);

        EdicolaContainer container = (EdicolaContainer) activity;
        container.apriLogin();
        alert("Inserire le credenziali d'accesso");
    }

    /**
     * One-button dialog on the current activity, titled with the app name, that only dismisses
     * itself.
     */
    private void alert(String text){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(text);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Prints the response text as the message of a stack trace. The exception is thrown and caught
     * at once, so nothing reaches the caller.
     */
    private void logResponse(Object response) {
        try {
            throw new Exception(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
