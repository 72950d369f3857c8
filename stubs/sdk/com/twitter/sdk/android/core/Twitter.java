// Plain stand-in for Twitter Kit's Twitter entry point: the stand-in needs no keys or set-up.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static void initialize(Context context) {
    }
}
