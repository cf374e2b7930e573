package com.crittercism.app;

/**
 * Unchecked exception that wraps an underlying error.
 */
public final class WrappedRuntimeException extends RuntimeException {

    /**
     * Lets a checked cause travel through code that cannot declare it.
     */
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
