// Plain stand-in for Twitter Kit's TwitterAuthClient: authorize starts the network's sign-in activity for a
// result; a RESULT_OK answer with extras "user_name" and "user_id" (long) becomes the active session.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final String ACTION_AUTHORIZE = "com.twitter.standin.AUTHORIZE";
    public static final int REQUEST_CODE = 140;

    // Shared by all clients, as the result may reach another client than the one that asked.
    private static Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user_name")) {
            TwitterSession session = new TwitterSession(data.getLongExtra("user_id", 0), data.getStringExtra("user_name"));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<TwitterSession>(session, null));
        } else {
            callback.failure(new TwitterException("Authorization was not granted"));
        }
    }
}
