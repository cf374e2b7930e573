/*
 * Runs one HTTP request synchronously over HttpURLConnection and reports the outcome as an
 * HttpResponse: a status code and body when the exchange completes, or the caught exception when
 * it fails. HTTPS connections use the sslSocketFactory field, both timeouts are 2.5 seconds, and a
 * request body is written only for POST. The static helper builds a default TLS socket factory
 * that callers can assign to that field.
 */
package com.crittercism.app;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * A transport layer for sending HTTP requests
 *
 */
public final class HttpTransport {
    public SSLSocketFactory sslSocketFactory;

    /**
     * Executes an HTTP transaction for the given request
     *
     * @param input
     *            request data
     * @return result data
     */
    public final HttpResponse execute(HttpRequest input) {
        // Log request to be sent
        Logger.logRequest(input);

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        HttpResponse output = null;

        try {
            SSLSocketFactory socketFactory = this.sslSocketFactory;
            HttpURLConnection newConnection = (HttpURLConnection)input.url.openConnection();

            for (Map.Entry<String, String> header : input.headers.entrySet()) {
                newConnection.addRequestProperty(header.getKey(), header.getValue());
            }

            newConnection.setConnectTimeout(2500);
            newConnection.setReadTimeout(2500);
            // Output must be enabled before getOutputStream is called below, so it is switched on
            // only for POST, the one method that gets a body.
            newConnection.setDoOutput("POST".equals(input.method));
            newConnection.setRequestMethod(input.method);

            // HttpsURLConnection rejects a null factory with IllegalArgumentException, so an unset
            // sslSocketFactory ends up as an exception response through the catch below.
            if (newConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) newConnection).setSSLSocketFactory(socketFactory);
            }

            // Only a fully configured connection is disconnected afterwards
            connection = newConnection;

            // Write the request body
            if ("POST".equalsIgnoreCase(input.method)) {
                byte[] body = input.toBody();
                OutputStream stream = connection.getOutputStream();
                stream.write(body);
            }

            int statusCode = connection.getResponseCode();
            // Only 2xx codes read the normal stream; a 404 or 500, for example, reads
            // getErrorStream instead, which can be null when the server sent no body.
            boolean validResponse = (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE);
            inputStream = validResponse ? connection.getInputStream() : connection.getErrorStream();
            byte[] responseBody = StreamUtils.readFully(inputStream);

            output = new HttpResponse(statusCode, responseBody);
        } catch (Exception e) {
            output = new HttpResponse(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Log response received
        Logger.logResponse(input.url, output);

        return output;
    }

    /**
     * Creates a {@link javax.net.ssl.SSLSocketFactory} from a "TLS" {@link SSLContext}.
     * If the {@link javax.net.ssl.SSLSocketFactory} cannot be built, this returns null.
     * @return a {@link javax.net.ssl.SSLSocketFactory}
     */
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null key managers, trust managers and random source makes the context use
            // the platform defaults.
            sslContext.init(null, null, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            Logger.log(LogMessage.NoTLSContext.getMessage());
            Logger.error("Error retrieving SSLSocketFactory", e);
        } catch (KeyManagementException e) {
            Logger.log(LogMessage.TLSContextInit.getMessage());
            Logger.error("Error retrieving SSLSocketFactory", e);
        }

        if (sslSocketFactory == null) {
            return null;
        }

        // When the default factory is a WrappedSocketFactory, the wrapper's delegate is returned
        // instead of the wrapper itself.
        if (sslSocketFactory instanceof WrappedSocketFactory) {
            return ((WrappedSocketFactory) sslSocketFactory).getDelegate();
        } else {
            return sslSocketFactory;
        }
    }
}
