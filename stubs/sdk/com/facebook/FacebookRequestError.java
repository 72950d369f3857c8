// Plain stand-in for the Facebook SDK's FacebookRequestError: the error of a Graph response.
package com.facebook;

public class FacebookRequestError {

    public enum Category {
        LOGIN_RECOVERABLE,
        OTHER,
        TRANSIENT
    }

    private final Category category;
    private final String errorType;
    private final String errorUserMessage;

    public FacebookRequestError(Category category, String errorType, String errorUserMessage) {
        this.category = category;
        this.errorType = errorType;
        this.errorUserMessage = errorUserMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }
}
