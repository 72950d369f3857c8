// Plain stand-in for Twitter Kit's StatusesService: an update logs the status it tweets and succeeds.
package com.twitter.sdk.android.core.services;

import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Tweet;

/**
 * update keeps only the status text, and enqueue logs it and succeeds at once instead of posting
 * to Twitter.
 */
public class StatusesService {

    public UpdateCall update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
            Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser, String mediaIds) {
        return new UpdateCall(status);
    }

    public static class UpdateCall {
        private final String status;

        UpdateCall(String status) {
            this.status = status;
        }

        public void enqueue(Callback<Tweet> callback) {
            Log.i("TwitterStandIn", "tweet " + status);
            callback.success(new Result<Tweet>(new Tweet(status), null));
        }
    }
}
