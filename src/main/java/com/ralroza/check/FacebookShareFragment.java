/*
 * Asks Facebook for the publish_actions permission as soon as the fragment is created and records
 * a grant locally. onCreate starts the login and registers mCallBack on callbackManager; the login
 * activity's result reaches onActivityResult, which hands it to callbackManager so that mCallBack
 * runs. A success updates the share table and sets CrowdDataFile's share flag to 1, while cancel
 * and error are only logged.
 */
package com.ralroza.check;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.ShareDataBase;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class FacebookShareFragment extends Fragment {

    private LoginManager manager;
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();

        List<String> requestPermisions = Arrays.asList("publish_actions");
        manager = LoginManager.getInstance();
        // The request is launched from onCreate, so each new instance of this fragment asks again;
        // the callback is registered right after, before any result can come back.
        manager.logInWithPublishPermissions(this, requestPermisions);
        manager.registerCallback(callbackManager, mCallBack);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent i){
        super.onActivityResult(requestcode, resultcode, i);
        callbackManager.onActivityResult(requestcode,resultcode, i);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    private FacebookCallback<LoginResult> mCallBack = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            // getActivity() supplies the database's context, so the fragment has to be attached
            // when the result arrives.
            ShareDataBase sharedb = new ShareDataBase(getActivity());
            sharedb.updateFacebookShare("0", "1");
            CrowdDataFile.setFaceBoookShare_LoggedIn(1);
        }

        @Override
        public void onCancel() {
            Log.e("Permission Canceled", "Canceled");
            // On cancel, logs which permissions the current token already holds, if a token
            // exists.
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                Log.e("accesstokens", token.getPermissions().toString());
            }
        }

        @Override
        public void onError(FacebookException e) {
            Log.e("Permission Error", "Error");
        }
    };

}
