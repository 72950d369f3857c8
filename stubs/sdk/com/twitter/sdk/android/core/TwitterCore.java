// Plain stand-in for Twitter Kit's TwitterCore: the session manager and API clients.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;
    private final SessionManager sessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient();
    }
}
