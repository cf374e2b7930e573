/*
 * Checks smaller pieces of the package on their own: the wire format of a multipart request, how
 * connection status codes and errors are classified, how typed throwables print and keep their
 * causes, and that the session store and TLS setup work under Robolectric.
 */
package com.crittercism.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PackageCallsTest {

    @Test
    public void multipartRequestFramesEachJsonPartWithItsBoundary() throws Exception {
        MultipartRequest.Builder builder = new MultipartRequest.Builder();
        builder.url = new URL("http://localhost/reports");
        MultipartRequest request = builder.addJsonPart("crash", "{\"a\":1}").addJsonPart("event", "{}").build();

        assertEquals("POST", request.method);
        String type = request.headers.get("Content-Type");
        // The boundary is read back from the header because the builder picks it; the whole body
        // is then checked against it.
        String boundary = type.substring("multipart/form-data; boundary=".length());
        assertEquals("multipart/form-data; boundary=" + boundary, type);
        // Each part is a boundary line, a Content-Disposition with the part name and name.json as
        // file name, a JSON content type, a blank line, the JSON and a CRLF; the body ends with
        // the boundary followed by two dashes.
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"crash\"; filename=\"crash.json\"\r\n"
                + "Content-Type: application/json\r\n\r\n{\"a\":1}\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"event\"; filename=\"event.json\"\r\n"
                + "Content-Type: application/json\r\n\r\n{}\r\n"
                + "--" + boundary + "--\r\n", new String(request.toBody()));
    }

    @Test
    public void connectionTypesAndErrorsAreClassified() {
        try {
            assertSame(ConnectionType.MOBILE, ConnectionType.fromCode(0));
            assertSame(ConnectionType.NOT_CONNECTED, ConnectionType.fromCode(3));
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
        try {
            ConnectionType.fromCode(4);
            fail();
        } catch (ParseException e) {
            // An unknown code is reported as a ParseException that names the code, with error
            // offset 0.
            assertEquals("Unknown status code: 4", e.getMessage());
            assertEquals(0, e.getErrorOffset());
        }

        ErrorInfo network = new ErrorInfo(new IOException("refused"));
        // An IOException gets error code 0 and the NETWORK category, whose code is 2.
        assertEquals(0, network.errorCode);
        assertEquals(ErrorCategory.NETWORK.code, network.category);
        assertEquals(ErrorCategory.UNKNOWN.code, new ErrorInfo(new RuntimeException()).category);
        // A CrittercismException gets error code 1, and its message is parsed as the category, so
        // a message of 7 gives category 7.
        ErrorInfo typed = new ErrorInfo(new CrittercismException("7"));
        assertEquals(1, typed.errorCode);
        assertEquals(7, typed.category);
        // No error at all gives code 0 and category 0, the ordinal of OK.
        ErrorInfo none = new ErrorInfo(null);
        assertEquals(0, none.errorCode);
        assertEquals(ErrorCategory.OK.ordinal(), none.category);

        TypedThrowable named = new TypedThrowable();
        named.name = "Timeout";
        // With no localized message toString is the name alone; with one it is the name, a colon,
        // a space and the message.
        assertEquals("Timeout", named.toString());
        TypedThrowable withMessage = new TypedThrowable() {
            @Override
            public String getLocalizedMessage() {
                return "after 2500 ms";
            }
        };
        withMessage.name = "Timeout";
        assertEquals("Timeout: after 2500 ms", withMessage.toString());

        // A CrittercismException built from a message alone has no cause, while
        // WrappedRuntimeException keeps the exact cause it wraps.
        assertNull(new CrittercismException("no cause").getCause());
        IOException cause = new IOException();
        assertSame(cause, new WrappedRuntimeException(cause).getCause());
    }

    @Test
    public void sessionStoreKeepsAnExistingSessionIdAndTlsIsAvailable() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("com.crittercism.usersettings", Context.MODE_PRIVATE);
        // Opening the store writes session id 0 when none is stored.
        new SessionStore(context);
        assertEquals(0, prefs.getInt("sessionIDSetting", -1));
        prefs.edit().putInt("sessionIDSetting", 5).commit();
        // Opening it again keeps the stored id 5 rather than resetting it.
        new SessionStore(context);
        assertEquals(5, prefs.getInt("sessionIDSetting", -1));

        assertNotNull(HttpTransport.createSslSocketFactory());
    }
}
