// Stand-in for the Facebook SDK's LoginManager: signs in with the account the system properties name.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Arrays;
import java.util.Collection;

public class LoginManager {
    /** The Facebook account to sign in with, as the backend stand-in's data knows it. */
    private static final String TOKEN_PROPERTY = "bririnix.facebook.token";
    private static final String USER_ID_PROPERTY = "bririnix.facebook.userid";
    /** Permissions the user refuses (comma-separated), and the error the sign-in fails with, if any. */
    private static final String DECLINED_PROPERTY = "bririnix.facebook.declined";
    private static final String ERROR_PROPERTY = "bririnix.facebook.error";

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Grants the asked permissions, but those the properties say are refused, to the account named by the
     * properties, read now, and answers the registered callback on the main thread; with an error set the sign-in
     * fails with it, and with no token set the user is taken to have cancelled.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String token = System.getProperty(TOKEN_PROPERTY);
        String declined = System.getProperty(DECLINED_PROPERTY);
        final String error = System.getProperty(ERROR_PROPERTY);
        final AccessToken accessToken = token == null ? null : new AccessToken(token, null,
                System.getProperty(USER_ID_PROPERTY), permissions,
                declined == null ? null : Arrays.asList(declined.split(",")), null, null, null, null, null);
        AccessToken.setCurrentAccessToken(accessToken);
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    answer.onError(new FacebookException(error));
                } else if (accessToken == null) {
                    answer.onCancel();
                } else {
                    answer.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
