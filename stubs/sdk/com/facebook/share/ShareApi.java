// Plain stand-in for the Facebook SDK's ShareApi: logs the link it posts and succeeds.
package com.facebook.share;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

public class ShareApi {

    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        Log.i("FacebookStandIn", "share " + content.getContentUrl());
        callback.onSuccess(new Sharer.Result());
    }
}
