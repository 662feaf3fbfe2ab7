/*
 * Runs the app's network features against a local MockWebServer that picks each answer by the
 * request=name field in the form body, falling back to a status 0 reply. Before each test the
 * RetrofitProvider base URL property is pointed at the server, and afterwards the earlier value is
 * put back. Tests wait for results in two ways: takeRequest checks what was sent, and awaitLog
 * idles the main looper until the feature logs a matching line. answerWithErrors then checks that
 * a status 0 reply and an HTTP 500 both leave stored values as they were.
 */
package app.lorvetra.sanjaqhamkar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.lorvetra.sanjaqhamkar.R;
import app.lorvetra.sanjaqhamkar.connection.retrofit.RetrofitProvider;
import app.lorvetra.sanjaqhamkar.push.MyFirebaseMessagingService;
import app.lorvetra.sanjaqhamkar.utils.App;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Features that talk to the shop API, answered per "request" field by a local MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and answer map.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Concurrent map because the dispatcher reads it on the server thread while the test thread
     * writes it.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Holds the property value that setProperty replaced, so stopServer can restore it.
     */
    private String closedUrl;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The whole-body pattern keeps only the captured name, e.g.
                // "token=x&request=get_cart_badge" becomes "get_cart_badge"; a body with no
                // request field stays unchanged and gets the default answer. The clone leaves the
                // recorded body unread.
                String name = request.getBody().clone().readUtf8().replaceAll(".*request=([a-z_]+).*", "$1");
                return answers.getOrDefault(name, json("{\"status\":0,\"response\":null}"));
            }
        });
        server.start();
        // Set before the test body runs, so requests made by screens built inside the test reach
        // this server.
        closedUrl = System.setProperty(RetrofitProvider.BASE_URL_PROPERTY, server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        System.setProperty(RetrofitProvider.BASE_URL_PROPERTY, closedUrl);
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    /** The form body of the next request of the given name. */
    private String takeRequest(String name) throws InterruptedException {
        // Waits up to 5 s for each recorded request and skips those of other names; a timeout
        // returns null, ends the loop and fails.
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            // clone: the dispatcher may still be reading the same body.
            String body = r.getBody().clone().readUtf8();
            if (body.contains("request=" + name)) {
                return body;
            }
        }
        throw new AssertionError("no " + name + " request");
    }

    /** Runs main-looper callbacks until a log line under tag contains text. */
    private static void awaitLog(String tag, String text) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s, before failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text))) {
                // Clearing the log stops a later await from matching this same line.
                ShadowLog.clear();
                return;
            }
            Thread.sleep(50);
        }
        fail("no log: " + text);
    }

    /** Asks again twice, answered first with status 0, then with HTTP 500. */
    private void answerWithErrors(String name, Runnable ask, String tag) throws InterruptedException {
        // The status 0 answer must come first: its log line is cleared before the HTTP 500 round
        // is awaited.
        answers.put(name, json("{\"status\":0,\"response\":null}"));
        ask.run();
        awaitLog(tag, "status !=1");
        answers.put(name, new MockResponse().setResponseCode(500));
        ask.run();
        awaitLog(tag, "responseCode: 500");
    }

    @Test
    public void appStartSendsStoredPushToken() throws Exception {
        // Stored before onCreate runs again, so app start finds the token to send.
        App.getShared().edit().putString(KeyWords.FIREBASE_TOKEN.name(), "token-1").commit();
        ((App) RuntimeEnvironment.getApplication()).onCreate();

        assertTrue(takeRequest("set_firebase_token").contains("token=token-1"));
    }

    @Test
    public void newPushTokenIsStoredAndSent() throws Exception {
        // A status 1 reply lets the service log "token sent", which the test awaits at the end.
        answers.put("set_firebase_token", json("{\"status\":1,\"response\":null}"));
        new MyFirebaseMessagingService().onNewToken("token-2");

        // Checked right after the call with no wait, so the token is stored before onNewToken
        // returns.
        assertEquals("token-2", App.getShared().getString(KeyWords.FIREBASE_TOKEN.name(), ""));
        assertTrue(takeRequest("set_firebase_token").contains("token=token-2"));
        awaitLog("test-firebase", "token sent");
    }

    @Test
    public void cartBadgeStoresCountAndKeepsItOnErrors() throws Exception {
        answers.put("get_cart_badge", json("{\"status\":1,\"response\":{\"total\":5}}"));
        MainWeb activity = Robolectric.buildActivity(MainWeb.class).setup().get();
        // The stored count is read only after the response has been logged.
        awaitLog("test-badge", "jsonResponse");
        assertEquals(5, App.getShared().getInt(KeyWords.BADGE_CART.name(), 0));
        assertEquals("5", ((TextView) activity.findViewById(R.id.text_badge)).getText().toString());

        answerWithErrors("get_cart_badge", activity::getBadgeCounter, "test-badge");
        assertEquals(5, App.getShared().getInt(KeyWords.BADGE_CART.name(), 0));
    }

    @Test
    public void emptyCategoryCacheIsFetchedAndKeptOnErrors() throws Exception {
        String categories = "[{\"id\":\"7\",\"name\":\"دستبند\"}]";
        answers.put("get_categories", json("{\"status\":1,\"response\":{\"categories\":" + categories + "}}"));
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // With an empty cache, setup shows the try-again toast before the fetch finishes.
        assertEquals(activity.getString(R.string.tryAgain), ShadowToast.getTextOfLatestToast());
        takeRequest("get_categories");
        awaitLog("test-category", "jsonResponse");
        // Only the categories array is cached, not the whole response object.
        assertEquals(categories, App.getShared().getString(KeyWords.JSON_CATEGORIES.name(), ""));

        answerWithErrors("get_categories", activity::getCategories, "test-category");
        assertEquals(categories, App.getShared().getString(KeyWords.JSON_CATEGORIES.name(), ""));
    }
}
