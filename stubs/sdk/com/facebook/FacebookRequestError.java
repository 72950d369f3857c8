// Plain stand-in for the Facebook SDK's FacebookRequestError: the error of a Graph response.
package com.facebook;

public class FacebookRequestError {

    public enum Category {
        LOGIN_RECOVERABLE,
        OTHER,
        TRANSIENT
    }

    private final Category category;

    public FacebookRequestError(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
