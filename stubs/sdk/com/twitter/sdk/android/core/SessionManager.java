// Plain stand-in for Twitter Kit's SessionManager: holds the active session.
package com.twitter.sdk.android.core;

public class SessionManager {

    private TwitterSession activeSession;

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }
}
