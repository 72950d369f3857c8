// Plain stand-in for the Facebook SDK's LoginManager: a login starts the network's login activity for a
// result; a RESULT_OK answer whose extras carry the account ("id", "first_name", "last_name", "email",
// "birthday" as MM/DD/YYYY) signs that account in with the asked permissions, anything else cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphResponse;

import java.util.Collection;
import java.util.Collections;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;
    private Collection<String> permissions = Collections.emptySet();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        this.permissions = permissions;
        fragment.startActivityForResult(loginIntent(), REQUEST_CODE);
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        this.permissions = permissions;
        fragment.startActivityForResult(loginIntent(), REQUEST_CODE);
    }

    public void resolveError(android.app.Fragment fragment, GraphResponse response) {
        fragment.startActivityForResult(loginIntent(), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    /**
     * Only the token is cleared; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * onError is never called here: anything but RESULT_OK with an "id" extra counts as a cancel,
     * while the SDK reports login failures through onError.
     */
    public void onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("id")) {
            AccessToken token = new AccessToken(data.getExtras(), permissions);
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        } else if (callback != null) {
            callback.onCancel();
        }
    }

    private Intent loginIntent() {
        return new Intent(ACTION_LOGIN).putExtra("permissions", permissions.toArray(new String[0]));
    }
}
