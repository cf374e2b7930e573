package com.crittercism.app;

public final class ErrorInfo {

    public int errorCode = ErrorClassifier.DEFAULT_TYPE - 1;
    public int category = ErrorCategory.OK.ordinal();

    public ErrorInfo(int errorCode, int category) {
        this.errorCode = errorCode;
        this.category = category;
    }

    public ErrorInfo(Throwable error) {
        // A null error keeps both field defaults.
        if (null != error) {
            errorCode = ErrorClassifier.classify(error);

            // the default type takes its category from the throwable, other types carry it in the message
            if (errorCode == (ErrorClassifier.DEFAULT_TYPE - 1)) {
                category = ErrorCategory.fromThrowable(error).code;
            } else {
                // A non-default type needs an integer message, or parseInt throws
                // NumberFormatException.
                category = Integer.parseInt(error.getMessage());
            }
        }
    }
}
