package it.taldalor.edicola.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.gigya.GigyaHelper;
import it.telnomex.cache.AppSettings;

/**
 * Profile dialog: email and password login and the social logins while logged out; the user's
 * name, logout and restore purchases while logged in (AppSettings). It registers itself as the
 * GigyaHelper callback, so a finished login closes it and reloads the newsstand.
 */
public class LoginDialog extends DialogFragment implements GigyaHelper.GigyaInterface {

    public interface LoginUserInterface {
        void onLoginDone(String username, String password);

        void onFBLoginDone();

        void onTwitterLoginDone();

        void onGoogleLoginDone();

        void onDoLogout(LogoutUserInterface logout);

        void onRestorePurchase();
    }

    public interface LogoutUserInterface {
        void onLogoutDone();

        void onLogoutError();
    }

    private LoginUserInterface loginCallback;
    private EdicolaContainer container;

    private View loginForm;
    private View loggedForm;
    private EditText editEmail;
    private EditText editPassword;
    private TextView textUsername;

    /**
     * True while an email login or a logout started here is running, i.e. while this dialog keeps
     * the container's progress bar up.
     */
    private boolean inProgress = false;

    public void setLoginCallback(LoginUserInterface loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be an EdicolaContainer; any other host makes this cast throw.
        container = (EdicolaContainer) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The callback is set by a setter, so the instance is kept across re-creation.
        setRetainInstance(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_login, null);
        dialog.setContentView(view);

        loginForm = view.findViewById(R.id.login_form);
        loggedForm = view.findViewById(R.id.logged_form);
        editEmail = (EditText) view.findViewById(R.id.login_email);
        editPassword = (EditText) view.findViewById(R.id.login_password);
        textUsername = (TextView) view.findViewById(R.id.login_username);

        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCallback != null) {
                    // The flag is set before the call, so an answer that arrives at once through
                    // canClose or canCloseFromError still takes the progress bar down.
                    showProgress();
                    // The email is trimmed; the password is passed exactly as typed.
                    loginCallback.onLoginDone(editEmail.getText().toString().trim(), editPassword.getText().toString());
                }
            }
        });
        view.findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Social logins show no progress bar here; their result comes back through
                // canClose.
                if (loginCallback != null) loginCallback.onFBLoginDone();
            }
        });
        view.findViewById(R.id.btn_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCallback != null) loginCallback.onTwitterLoginDone();
            }
        });
        view.findViewById(R.id.btn_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCallback != null) loginCallback.onGoogleLoginDone();
            }
        });
        view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCallback != null) {
                    showProgress();
                    // The logout result comes through this callback, not through GigyaHelper.
                    loginCallback.onDoLogout(new LogoutUserInterface() {
                        @Override
                        public void onLogoutDone() {
                            hideProgress();
                            // The container checks the username first, then the view switches to
                            // the login form.
                            container.checkUsername();
                            updateView();
                        }

                        @Override
                        public void onLogoutError() {
                            hideProgress();
                        }
                    });
                }
            }
        });
        view.findViewById(R.id.btn_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCallback != null) loginCallback.onRestorePurchase();
            }
        });

        // Registered on every creation of the dialog, so a re-created dialog gets the login
        // results.
        GigyaHelper.getInstance(getActivity()).setGigyaCallback(this);

        updateView();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing the dialog during a login or logout still removes the progress bar.
        // hideProgress does nothing if this dialog did not show it.
        hideProgress();
    }

    /**
     * Shows the login form or, when logged in, the nickname (the username if there is none) with
     * logout and restore purchases.
     */
    private void updateView() {
        // canClose can call this before onCreateDialog has built the views.
        if (loginForm == null) return;
        if (AppSettings.isLogged(container)) {
            String nickname = AppSettings.getNickname(container);
            // An empty nickname counts as missing.
            textUsername.setText(nickname != null && nickname.length() > 0 ? nickname : AppSettings.getUsername(container));
            loginForm.setVisibility(View.GONE);
            loggedForm.setVisibility(View.VISIBLE);
        } else {
            // The password is cleared whenever the logged-out form is shown.
            editPassword.setText("");
            loginForm.setVisibility(View.VISIBLE);
            loggedForm.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        inProgress = true;
        container.showProgressBar();
    }

    private void hideProgress() {
        // Hides the bar at most once per showProgress, and only a bar this dialog put up.
        if (inProgress) {
            inProgress = false;
            container.hideProgressBar();
        }
    }

    /**
     * Device status is OK after a login: the newsstand is reloaded for the new account.
     */
    @Override
    public void canReloadEdicola() {
        container.reloadEdicola();
    }

    /**
     * true: the login flow is over (done or rolled back), so the dialog closes; false: the email
     * login was refused and the form stays open.
     */
    @Override
    public void canClose(boolean flag) {
        hideProgress();
        if (flag) {
            // The state-loss variant allows the close to run even after the host has saved its
            // state.
            dismissAllowingStateLoss();
        } else {
            updateView();
        }
    }

    /**
     * Wrong email or password: the form stays open for another try.
     */
    @Override
    public void canCloseFromError() {
        hideProgress();
        // The views may not exist yet when the result arrives.
        if (editPassword != null) editPassword.setText("");
    }
}
