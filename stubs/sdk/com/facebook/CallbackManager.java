// Plain stand-in for the Facebook SDK's CallbackManager: hands login results to the registered callback.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Only the login request code is handled; the SDK dispatches to any callback registered for a
     * request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) {
            return false;
        }
        LoginManager.getInstance().onActivityResult(resultCode, data, loginCallback);
        return true;
    }
}
