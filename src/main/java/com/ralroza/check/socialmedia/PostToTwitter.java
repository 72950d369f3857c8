package com.ralroza.check.socialmedia;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.ShareDataBase;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;

/**
 * Tweets the current review link as soon as the fragment is created, and again each time it is
 * created.
 */
public class PostToTwitter extends Fragment {

    private TwitterAuthClient authClient;
    private TwitterApiClient twitterApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the authClient
        authClient = new TwitterAuthClient();
        twitterApiClient = new TwitterApiClient();

        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // With no account signed in there is no one to post as: the share is switched off, so
        // switching it on again on the update screen asks for authorization.
        if (session == null) {
            new ShareDataBase(getActivity()).updateTwitterShare("0", "0");
            CrowdDataFile.setTwitterShare_LoggedIn(0);
            return;
        }
        // The client posts as whichever session is active at this moment.
        twitterApiClient = TwitterCore.getInstance().getApiClient(session);

        publishToTwitter();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Authorization results reach the auth client only through this forward.
        authClient.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * Posts the review link as a tweet.
     */
    private void publishToTwitter() {
        // Only the status text is set; the other arguments are optional tweet fields left empty.
        // Success is not shown; a failure is, while the fragment's screen is still there.
        twitterApiClient.getStatusesService().update("https://share.example/update/?est=" + CrowdDataFile.getEstablishmentTypeSocialId() + "&rev=" + CrowdDataFile.getReviewNumber(),
                null, null, null, null, null, null, null, null)
                .enqueue(new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Sorry, your update could not be shared on Twitter", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
