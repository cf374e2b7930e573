/*
 * Runs reporting end to end against a mock HTTP server whose URL goes in the endpoint system
 * property. It checks what the app sends on start, and that a crash is stored and then sent on the
 * next start. Each test resets the once-per-process flag first, and afterwards restores the host's
 * uncaught-exception handler, since initialize replaces it for the whole process.
 */
package com.crittercism.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.solriria.android.stox.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Reporting as the app starts it: MainActivity calls Crittercism.initialize.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Saved at construction, before any initialize in this test replaces it.
     */
    private final Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before any initialize, which reads it once when it builds the sender.
        System.setProperty("crittercism.endpoint", server.url("/reports").toString());
        // Once per process: each test here stands for a new process.
        Crittercism.initialized = false;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        System.clearProperty("crittercism.endpoint");
        server.shutdown();
    }

    /** Collects the bodies of the requests that arrive until all the given texts have been seen. */
    private String receive(String... expected) throws InterruptedException {
        // Bodies from all requests are joined, since the expected texts may arrive in separate
        // sends.
        StringBuilder bodies = new StringBuilder();
        while (true) {
            boolean all = true;
            for (String text : expected) {
                // Checked before each wait, so the loop returns as soon as every text has been
                // seen, and at once if nothing is expected.
                all &= bodies.indexOf(text) >= 0;
            }
            if (all) {
                return bodies.toString();
            }
            // Waits up to 10 seconds for the next request; a null result fails with the texts
            // still expected and the bodies so far.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("missing " + String.join(", ", expected) + " in " + bodies, request);
            assertEquals("POST", request.getMethod());
            assertEquals("/reports", request.getPath());
            // Every request must be a multipart POST to /reports.
            assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
            bodies.append(request.getBody().readUtf8());
        }
    }

    @Test
    public void appStartSendsViewForegroundAndSessionReports() throws Exception {
        // Five answers are queued so that each send during start-up has a 200 ready.
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setResponseCode(200));
        }
        // setup creates, starts and resumes the activity, firing the start callbacks that produce
        // the view and foreground events.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Waits for the view event naming the activity, the foreground event and the session part,
        // whichever requests they come in.
        String bodies = receive("\"viewName\":\"com.solriria.android.stox.MainActivity\"", "\"foregrounded\"", "name=\"session\"");
        assertTrue(bodies.contains("Content-Disposition: form-data; name=\"event\"; filename=\"event.json\"\r\nContent-Type: application/json"));
        // The app id is the one MainActivity passes to initialize.
        assertTrue(bodies.contains("\"appId\":\"YOUR_CRITTERCISM_APP_ID\""));
    }

    @Test
    public void crashIsSavedKeptAndSentOnTheNextStart() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // Installed before initialize, so Crittercism captures it as the earlier handler and hands
        // the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
        // Sending is off in this first run, so the crash payload stays in the store.
        SharedPreferences settings = context.getSharedPreferences("com.crittercism.settings", Context.MODE_PRIVATE);
        settings.edit().putBoolean(Settings.SENDING.getName(), false).commit();
        Crittercism.initialize(context, "app");

        IllegalStateException crash = new IllegalStateException("boom");
        // The handler is called directly on this thread instead of letting an exception escape, so
        // the test thread survives.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // The crash reaches the earlier handler unchanged, after being recorded.
        assertSame(crash, handedOn[0]);
        SharedPreferences state = context.getSharedPreferences("com.crittercism.usersettings", Context.MODE_PRIVATE);
        assertTrue(state.getBoolean("crashedOnLastLoad", false));
        assertEquals("java.lang.IllegalStateException", state.getString("crashName", null));
        assertEquals("boom", state.getString("crashReason", null));
        assertTrue(state.getLong("crashDate", 0) > 0);
        // A new store on the same file sees the crash payload, because recording commits it to
        // disk.
        assertTrue(new ResultListener<Payload>(context).hasPending());

        // The next start sends it.
        settings.edit().putBoolean(Settings.SENDING.getName(), true).commit();
        // Resetting the flag makes the next initialize behave as a new process; this second run
        // captures the first run's handler as its earlier one.
        Crittercism.initialized = false;
        server.enqueue(new MockResponse().setResponseCode(200));
        // The stored crash payload goes out in this run's sends.
        Crittercism.initialize(context, "app");
        String bodies = receive("name=\"crash\"");
        assertTrue(bodies.contains("\"reason\":\"boom\""));
    }
}
