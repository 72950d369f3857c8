// Plain stand-in for the Facebook SDK's GraphRequest: a /me request answered from the token's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Nothing is sent to Graph: the answer is built from the token's account extras and posted to
     * the main thread, and its response never carries an error, unlike the SDK's.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    // Only the asked fields the account holds, as Graph answers /me.
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        String value = token.account.getString(field.trim());
                        if (value != null) {
                            me.put(field.trim(), value);
                        }
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
