/*
 * Fragment that shares a link to the current review on Facebook as soon as it is created, without
 * showing a dialog. onCreate makes a CallbackManager and calls ShareApi.share with link content
 * built from CrowdDataFile. The outcome arrives in shareCallback, which shows a toast for failures
 * that are not Graph errors and hands Graph errors that carry a response to handleFacebookError.
 * When that asks LoginManager to resolve a recoverable login error, the resulting activity result
 * comes back through onActivityResult to the CallbackManager.
 */
package com.ralroza.check.socialmedia;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ralroza.check.library.CrowdDataFile;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookGraphResponseException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class PostToFacebook extends Fragment {

    private CallbackManager callbackManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so SDK flows started from this fragment can complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        // Posting happens each time onCreate runs, with no user step in between.
        publishToFacebook();
    }

    /**
     * Publishes to Facebook wall.
     */
    private void publishToFacebook() {
        // ShareApi posts directly with the signed-in user's access token; the outcome is reported
        // only to shareCallback.
        ShareApi.share(buildLinkContent(), shareCallback);
    }

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            // Graph errors that carry a response are handled; any other failure is shown.
            if (error instanceof FacebookGraphResponseException) {
                FacebookGraphResponseException graphError = (FacebookGraphResponseException) error;
                GraphResponse response = graphError.getGraphResponse();
                // A Graph exception without a response is dropped without any feedback to the
                // user.
                if (response != null) {
                    handleFacebookError(response);
                }
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), "Sorry, your update could not be shared on Facebook", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            // Success shows nothing; this check only returns early when the fragment is detached.
            if (getActivity() == null) {
                return;
            }
        }
    };

    /**
     * Creates link content pointing at the current review.
     *
     * @return ShareLinkContent
     */
    private ShareLinkContent buildLinkContent() {
        // With social id 3 and review number 12 the link ends in ?est=3&rev=12; both values are
        // concatenated as they are.
        return new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://share.example/update/?est=" + CrowdDataFile.getEstablishmentTypeSocialId() + "&rev=" + CrowdDataFile.getReviewNumber()))
                .build();
    }

    private void handleFacebookError(GraphResponse graphResponse) {
        FacebookRequestError error = graphResponse != null
                ? graphResponse.getError()
                : null;

        if (error != null) {
            // Only LOGIN_RECOVERABLE errors are acted on; every other category, and a null error,
            // end without feedback.
            switch (error.getCategory()) {
                case LOGIN_RECOVERABLE:
                    // let the SDK resolve the login error
                    LoginManager.getInstance().resolveError(this, graphResponse);
                    return;
                default:
                    break;
            }
        }
    }

}
