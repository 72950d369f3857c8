// Plain stand-in for Twitter Kit's TwitterApiClient: the API services.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {
    public StatusesService getStatusesService() {
        return new StatusesService();
    }
}
