package com.crittercism.app;

/**
 * A response returned from an HTTP transaction
 *
 */
public final class HttpResponse {
    /**
     * The HTTP status code
     */
    public int statusCode = -1;

    /**
     * The response body
     */
    public byte[] body;

    /**
     * The exception raised if an HTTP transaction could not be completed
     */
    public Exception exception;

    /**
     * Creates an HttpResponse from a statuscode and body
     *
     * @param statusCode response code
     * @param body response body
     */
    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * Creates an HttpResponse from exception
     *
     * @param e exception raised during response to HTTPRequest
     */
    public HttpResponse(Exception e) {
        // statusCode stays -1 and body stays null, so this response falls in neither the 2xx nor
        // the 5xx range that callers test.
        this.exception = e;
    }
}
