// Plain stand-in for the Facebook SDK's AccessToken: the signed-in account and its granted permissions.
package com.facebook;

import android.os.Bundle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    /**
     * The current token is held only in this static field, so it is lost when the process ends,
     * unlike the SDK, which caches it in shared preferences.
     */
    private static AccessToken current;

    final Bundle account;
    private final Set<String> permissions;

    public AccessToken(Bundle account, Collection<String> permissions) {
        this.account = account;
        this.permissions = new HashSet<String>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
