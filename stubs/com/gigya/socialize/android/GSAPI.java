/*
 * Keeps all state in one process-wide instance guarded by its own lock. initialize() must run
 * before the other calls, since it loads the accounts and also wipes any session, regToken and
 * link.
 */
package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Gigya "socialize" Android SDK (GSAPI), which is not served. It reaches no host:
 * the site's accounts are kept on this machine, read at initialize() from the JSON file named by
 * the system property "gigya.accounts" (else stubs/data/accounts.json under the working dir),
 * a list of {"UID","email","password","nickname","providers":["site","facebook",...]}.
 * From them it answers accounts.login, accounts.getAccountInfo, socialize.logout,
 * accounts.getConflictingAccount, accounts.finalizeRegistration and login by provider, with the
 * service's error codes, and delivers every answer on the main thread. The UID it issues is the
 * account's UID.
 * There is no provider popup: the identity signed in at a provider is the email in the system
 * property "gigya.{provider}" (e.g. gigya.facebook), else that of the first account listing the
 * provider; with neither the login is cancelled (200001). An identity whose email belongs to an
 * account without that provider gets 403043 with a regToken; one with an unknown email gets
 * 206001. Links made through a regToken are kept in memory only.
 */
public class GSAPI {

    private static final String TAG = "GSAPI";

    private static GSAPI instance;

    private final List<JSONObject> accounts = new ArrayList<>();
    // regToken -> provider identity waiting for registration or linking
    private final Map<String, PendingIdentity> regTokens = new HashMap<>();
    // "provider:email" -> UID, for identities linked here
    private final Map<String, String> linkedIdentities = new HashMap<>();

    private GSSession session;
    private String sessionUID;
    private String sessionProvider;

    private static class PendingIdentity {
        String regToken;
        String provider;
        String email;
        String conflictUID;
        String linkedUID;
    }

    public static synchronized GSAPI getInstance() {
        if (instance == null) {
            instance = new GSAPI();
        }
        return instance;
    }

    /** The key and domain are not used: nothing leaves this machine. */
    public synchronized void initialize(Context context, String apiKey, String apiDomain) {
        accounts.clear();
        regTokens.clear();
        linkedIdentities.clear();
        session = null;
        sessionUID = null;
        sessionProvider = null;
        File file = new File(System.getProperty("gigya.accounts", "stubs/data/accounts.json"));
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject account = list.getJSONObject(i);
                if (account.optJSONArray("providers") == null) {
                    account.put("providers", new JSONArray());
                }
                accounts.add(account);
            }
        } catch (Exception e) {
            Log.e(TAG, "accounts not read from " + file.getAbsolutePath(), e);
        }
    }

    public synchronized GSSession getSession() {
        return session;
    }

    public synchronized void sendRequest(String method, GSObject params, GSResponseListener listener, Object context) {
        GSResponse response;
        switch (method) {
            case "accounts.login":
                response = accountsLogin(method, params);
                break;
            case "accounts.getAccountInfo":
                response = accountInfo(method);
                break;
            case "socialize.logout":
                response = logout(method);
                break;
            case "accounts.getConflictingAccount":
                response = conflictingAccount(method, params);
                break;
            case "accounts.finalizeRegistration":
                response = finalizeRegistration(method, params);
                break;
            default:
                // Any method other than the five above gets 500001 here, whereas the real SDK
                // passes any method name on to the service.
                response = answer(method, 500001, "Method not supported: " + method, null);
                break;
        }
        deliver(method, response, listener, context);
    }

    public void login(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        login(activity, params, listener, false, context);
    }

    /** forceAuthentication changes nothing here: there is no provider popup to show again. */
    public synchronized void login(Activity activity, GSObject params, GSResponseListener listener, boolean forceAuthentication, Object context) {
        // No provider screen is shown and the activity is unused. The answer still arrives later
        // on the main thread, never during this call.
        deliver("socialize.login", socialLogin("socialize.login", params), listener, context);
    }

    private GSResponse accountsLogin(String method, GSObject params) {
        JSONObject account = findByEmail(opt(params, "loginID"));
        String password = account == null ? "" : account.optString("password");
        if (password.isEmpty() || !password.equals(opt(params, "password"))) {
            return answer(method, 403042, "Invalid LoginID", null);
        }
        if ("link".equals(opt(params, "loginMode"))) {
            return linkTo(method, regTokens.get(opt(params, "regToken")), account, "site");
        }
        startSession(account, "site");
        return answer(method, 0, null, accountData(account));
    }

    private GSResponse socialLogin(String method, GSObject params) {
        String provider = opt(params, "provider");
        String email = identityEmail(provider);
        if (email == null) {
            return answer(method, 200001, "Operation canceled", null);
        }
        JSONObject owner = identityOwner(provider, email);
        if (owner != null && "link".equals(opt(params, "loginMode"))) {
            return linkTo(method, regTokens.get(opt(params, "regToken")), owner, provider);
        }
        if (owner != null) {
            startSession(owner, provider);
            return answer(method, 0, null, accountData(owner));
        }
        PendingIdentity pending = new PendingIdentity();
        pending.provider = provider;
        pending.email = email;
        pending.regToken = newId();
        regTokens.put(pending.regToken, pending);
        GSObject data = new GSObject();
        data.put("regToken", pending.regToken);
        JSONObject holder = findByEmail(email);
        if (holder != null) {
            pending.conflictUID = holder.optString("UID");
            return answer(method, 403043, "Login identifier exists", data);
        }
        return answer(method, 206001, "Account Pending Registration", data);
    }

    /** The identity held by the regToken is linked to the account the user has just proved. */
    private GSResponse linkTo(String method, PendingIdentity pending, JSONObject account, String loginProvider) {
        if (pending == null) {
            return answer(method, 400006, "Invalid parameter value", null);
        }
        if (!hasProvider(account, pending.provider)) {
            account.optJSONArray("providers").put(pending.provider);
        }
        pending.linkedUID = account.optString("UID");
        linkedIdentities.put(pending.provider + ":" + pending.email.toLowerCase(Locale.ROOT), pending.linkedUID);
        startSession(account, loginProvider);
        GSObject data = accountData(account);
        data.put("regToken", pending.regToken);
        return answer(method, 200009, "Accounts linked", data);
    }

    private GSResponse accountInfo(String method) {
        JSONObject account = findByUID(sessionUID);
        if (account == null) {
            return answer(method, 403005, "Unauthorized user", null);
        }
        return answer(method, 0, null, accountData(account));
    }

    private GSResponse logout(String method) {
        if (session == null) {
            return answer(method, 403005, "Unauthorized user", null);
        }
        session = null;
        sessionUID = null;
        sessionProvider = null;
        return answer(method, 0, null, null);
    }

    private GSResponse conflictingAccount(String method, GSObject params) {
        PendingIdentity pending = regTokens.get(opt(params, "regToken"));
        if (pending == null) {
            return answer(method, 400006, "Invalid parameter value", null);
        }
        GSObject data = new GSObject();
        JSONObject holder = findByUID(pending.conflictUID);
        if (holder != null) {
            GSArray loginProviders = new GSArray();
            JSONArray providers = holder.optJSONArray("providers");
            for (int i = 0; i < providers.length(); i++) {
                loginProviders.add(providers.optString(i));
            }
            GSObject conflicting = new GSObject();
            conflicting.put("loginProviders", loginProviders);
            conflicting.put("loginID", holder.optString("email"));
            data.put("conflictingAccount", conflicting);
        }
        return answer(method, 0, null, data);
    }

    private GSResponse finalizeRegistration(String method, GSObject params) {
        PendingIdentity pending = regTokens.get(opt(params, "regToken"));
        if (pending == null) {
            return answer(method, 400006, "Invalid parameter value", null);
        }
        if (pending.linkedUID != null) {
            JSONObject account = findByUID(pending.linkedUID);
            startSession(account, pending.provider);
            return answer(method, 0, null, accountData(account));
        }
        GSObject data = new GSObject();
        data.put("regToken", pending.regToken);
        if (pending.conflictUID != null) {
            return answer(method, 403043, "Login identifier exists", data);
        }
        return answer(method, 206001, "Account Pending Registration", data);
    }

    /**
     * Only UID, isRegistered, loginProvider, socialProviders and a profile of email and nickname
     * are returned, far less than the service's account data. isRegistered is always true.
     */
    private GSObject accountData(JSONObject account) {
        GSObject profile = new GSObject();
        profile.put("email", account.optString("email"));
        profile.put("nickname", account.optString("nickname"));
        JSONArray providers = account.optJSONArray("providers");
        StringBuilder socialProviders = new StringBuilder();
        for (int i = 0; i < providers.length(); i++) {
            socialProviders.append(i > 0 ? "," : "").append(providers.optString(i));
        }
        GSObject data = new GSObject();
        data.put("UID", account.optString("UID"));
        data.put("isRegistered", true);
        data.put("loginProvider", sessionProvider);
        data.put("socialProviders", socialProviders.toString());
        data.put("profile", profile);
        return data;
    }

    /** statusCode is the code's first three digits, so the 2000xx codes still say "OK". */
    private GSResponse answer(String method, int errorCode, String errorMessage, GSObject data) {
        GSObject d = data != null ? data : new GSObject();
        int statusCode = errorCode == 0 ? 200 : errorCode / 1000;
        String statusReason;
        switch (statusCode) {
            case 200: statusReason = "OK"; break;
            case 206: statusReason = "Partial Content"; break;
            case 400: statusReason = "Bad Request"; break;
            case 403: statusReason = "Forbidden"; break;
            default: statusReason = "Internal Server Error"; break;
        }
        d.put("errorCode", errorCode);
        d.put("statusCode", statusCode);
        d.put("statusReason", statusReason);
        if (errorMessage != null) {
            d.put("errorMessage", errorMessage);
        }
        d.put("callId", newId());
        return new GSResponse(method, errorCode, errorMessage, d);
    }

    private void deliver(final String method, final GSResponse response, final GSResponseListener listener, final Object context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse(method, response, context);
            }
        });
    }

    private void startSession(JSONObject account, String provider) {
        session = new GSSession(newId());
        sessionUID = account.optString("UID");
        sessionProvider = provider;
    }

    private String identityEmail(String provider) {
        if (provider == null) {
            return null;
        }
        String email = System.getProperty("gigya." + provider);
        if (email != null) {
            return email;
        }
        for (JSONObject account : accounts) {
            if (hasProvider(account, provider)) {
                return account.optString("email");
            }
        }
        return null;
    }

    private JSONObject identityOwner(String provider, String email) {
        String uid = linkedIdentities.get(provider + ":" + email.toLowerCase(Locale.ROOT));
        if (uid != null) {
            return findByUID(uid);
        }
        JSONObject account = findByEmail(email);
        return account != null && hasProvider(account, provider) ? account : null;
    }

    private static boolean hasProvider(JSONObject account, String provider) {
        JSONArray providers = account.optJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            if (provider.equals(providers.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject findByEmail(String email) {
        for (JSONObject account : accounts) {
            if (email != null && email.equalsIgnoreCase(account.optString("email"))) {
                return account;
            }
        }
        return null;
    }

    private JSONObject findByUID(String uid) {
        for (JSONObject account : accounts) {
            if (uid != null && uid.equals(account.optString("UID"))) {
                return account;
            }
        }
        return null;
    }

    private static String opt(GSObject params, String key) {
        try {
            return params.getString(key);
        } catch (GSKeyNotFoundException e) {
            return null;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
