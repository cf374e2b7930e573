/*
 * Drives a DataSender against a local mock HTTP server, recording events straight into the
 * preferences-backed store. It checks when data is kept or dropped, how the delay between sends
 * survives a new sender, and what holds sending back. Each test builds its own sender, and
 * awaitIdle polls the sender's future fields because sends run on the sender's own threads.
 */
package com.crittercism.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataSenderTest {

    private final MockWebServer server = new MockWebServer();
    private Context context;
    private SharedPreferences prefs;
    private Settings settings;
    private ResultListener<Payload> store;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("com.crittercism.settings", Context.MODE_PRIVATE);
        // Written before Settings is built, so every send in these tests goes out at once unless a
        // test stores a longer delay.
        prefs.edit().putLong(Settings.SEND_DELAY.getName(), 0).commit();
        settings = new Settings(context);
        store = new ResultListener<Payload>(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private DataSender sender() {
        // Each sender gets fresh executors and the mock server's root as its endpoint; it starts
        // paused until setPaused(false) is called.
        return new DataSender(new AppConfig("app"), Executors.newSingleThreadScheduledExecutor(),
                Executors.newSingleThreadExecutor(), new HttpTransport(), store,
                new MultipartPayloadBuilder(new EndpointConfig(server.url("/").toString())), "test", settings,
                Settings.SENDING, Settings.SEND_DELAY, Settings.LAST_SEND);
    }

    private Payload record() {
        Payload payload = new Event(Event.EventType.VIEW, new JSONObject());
        // Recording is what prompts an unpaused sender to schedule a send.
        store.onResult(payload);
        return payload;
    }

    private static boolean busy(Future future) {
        return future != null && !future.isDone();
    }

    /**
     * Polls every 20 ms until no scheduled, running or retry future is pending, and gives up after
     * 10 seconds without failing, so the asserts after it report the actual state.
     */
    private static void awaitIdle(DataSender sender) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((busy(sender.scheduledSend) || busy(sender.sendFuture) || busy(sender.retryFuture))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void serverErrorsAndTimeoutsKeepTheDataOtherAnswersDropIt() throws Exception {
        DataSender sender = sender();
        final List<Integer> statuses = new ArrayList<Integer>();
        // Collects each response's status code in order; a request that gets no answer reports -1.
        sender.callback = response -> statuses.add(response.statusCode);
        sender.setPaused(false);

        server.enqueue(new MockResponse().setResponseCode(503));
        Payload kept = record();
        awaitIdle(sender);
        assertEquals(1, server.getRequestCount());
        // The 503 answer leaves the payload pending under its original id.
        assertEquals(kept.getId(), store.getPending().get(0).getId());

        // The next send carries the kept payload with the new one, and a 2xx drops both.
        server.enqueue(new MockResponse().setResponseCode(201));
        record();
        awaitIdle(sender);
        // Takes the first request, the one answered 503, off the queue, so the next takeRequest
        // returns the second send.
        server.takeRequest();
        // Splitting on the part name gives one more piece than there are parts, so 2 means both
        // the kept event and the new one were sent.
        assertEquals(2, server.takeRequest().getBody().readUtf8().split("name=\"event\"").length - 1);
        assertFalse(store.hasPending());

        // NO_RESPONSE leaves the request unanswered, so the send ends without a status and the
        // payload stays.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        record();
        awaitIdle(sender);
        assertEquals(1, store.getPending().size());

        // A 404 is neither a server error nor a lost answer, so both the payload kept from the
        // last send and the new one are dropped.
        server.enqueue(new MockResponse().setResponseCode(404));
        record();
        awaitIdle(sender);
        assertFalse(store.hasPending());
        assertEquals(4, server.getRequestCount());
        assertEquals(503, (int) statuses.get(0));
        assertEquals(201, (int) statuses.get(1));
        assertEquals(-1, (int) statuses.get(2));
        assertEquals(404, (int) statuses.get(3));
    }

    @Test
    public void delayBetweenSendsHoldsAcrossRestarts() throws Exception {
        // A 60-second delay, stored before the sender is built.
        prefs.edit().putLong(Settings.SEND_DELAY.getName(), 60000).commit();
        DataSender sender = sender();
        sender.setPaused(false);
        server.enqueue(new MockResponse());
        record();
        awaitIdle(sender);
        assertEquals(1, server.getRequestCount());

        record();
        // A send has just happened, so the next one is scheduled close to 60 seconds away.
        assertTrue(sender.scheduledSend.getDelay(TimeUnit.MILLISECONDS) > 50000);

        // A new sender on the same settings stands for a restart; it reads the time of the last
        // send from the settings, so its first send is also held back.
        DataSender restarted = sender();
        restarted.setPaused(false);
        record();
        assertTrue(restarted.scheduledSend.getDelay(TimeUnit.MILLISECONDS) > 50000);
    }

    @Test
    public void pausedOrDisabledSenderSendsNothingUntilEnabled() throws Exception {
        DataSender paused = sender();
        record();
        // A sender that was never unpaused schedules nothing, even with data stored.
        assertNull(paused.scheduledSend);

        prefs.edit().putBoolean(Settings.SENDING.getName(), false).commit();
        DataSender disabled = sender();
        disabled.setPaused(false);
        record();
        // Unpaused, but with SENDING false, it still schedules nothing.
        assertNull(disabled.scheduledSend);
        assertEquals(0, server.getRequestCount());

        // Turning the setting on reaches the sender through the settings' listeners.
        server.enqueue(new MockResponse());
        prefs.edit().putBoolean(Settings.SENDING.getName(), true).commit();
        // Preference changes are delivered on the main looper, so it must be idled before the
        // sender hears that sending is on.
        shadowOf(getMainLooper()).idle();
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
    }

    @Test
    public void networkComingBackSchedulesASend() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        DataSender sender = sender();
        sender.connectivityManager = connectivity;
        sender.setPaused(false);

        // With no active network, the sender skips scheduling.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        record();
        assertNull(sender.scheduledSend);

        server.enqueue(new MockResponse());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Calls the network callback directly, as the connectivity manager would when a network
        // comes up.
        new DataSenderNetworkCallback(sender).onAvailable(null);
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
    }
}
