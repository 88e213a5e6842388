/*
 * Base for screen tests under Robolectric. Before each test it starts a new MockWebServer, points
 * ServerUtil's base URL at it, clears the token and the app-wide request and error statics, and
 * grants every permission the manifest requests; after each test it shuts the server down.
 * Subclasses queue replies, open activities, and type and tap, then call settle() so that network
 * replies and posted main-thread work land before they read views or dialogs.
 */
package fenrovan.com.onisplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.app.App;
import fenrovan.com.onisplus.utils.ServerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/** Screens run as the app joins them, against a MockWebServer that answers as the backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenCase {

    /**
     * A new server is made for every test, so queued replies and recorded requests never cross
     * from one test to another.
     */
    protected MockWebServer server;
    protected App app;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Each server listens on its own free port, so the URL changes from test to test and is
        // set before updateService() is called.
        ServerUtil.BASE_URL = server.url("/").toString();
        // Each test begins with no login token.
        ServerUtil.token = null;
        // The app's statics outlive a test: no earlier test's requests or error flags carry over.
        App.requestUrls.clear();
        App.unauthorized_error = App.connection_error = false;
        app = App.getInstance();
        app.updateService();
        // Grants every permission the manifest asks for, so camera and similar checks pass; a test
        // that needs a refusal denies the permission afterwards.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Queues the backend's answer {success, message, value}. */
    protected void reply(boolean success, String message, Object value) {
        // Builds the {success, message, value} object that the screens read; value goes through
        // Gson, so maps and arrays nest, and the server hands out queued replies in order, one per
        // request.
        Map<String, Object> body = new HashMap<>();
        body.put("success", success);
        body.put("message", message);
        body.put("value", value);
        server.enqueue(new MockResponse().setBody(new Gson().toJson(body)));
    }

    protected RecordedRequest request() throws InterruptedException {
        // Waits at most five seconds and returns null if no request came, instead of blocking
        // forever.
        return server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    protected static JsonObject json(RecordedRequest r) {
        // Reading the body drains its buffer, so a second call on the same RecordedRequest sees no
        // body.
        return new Gson().fromJson(r.getBody().readUtf8(), JsonObject.class);
    }

    /** Lets replies arrive and the main looper, with its clock, run. */
    protected static void settle() throws InterruptedException {
        // Fifteen rounds give about 300 ms of real time for background HTTP threads to deliver,
        // and 1.5 s on the main looper's clock for delayed posts and timers.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Sets the text directly with no settle, so text listeners run at once, but any work they post
     * waits for the next tap or settle().
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void tap(View root, int id) throws InterruptedException {
        root.findViewById(id).performClick();
        settle();
    }

    protected static void tap(Activity a, int id) throws InterruptedException {
        // Searching from the decor view finds an id anywhere in the window, not just inside the
        // content view.
        tap(a.getWindow().getDecorView(), id);
    }

    /** The message of the dialog on top, or null when none shows. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so a dialog that was dismissed reads as null.
        if (d == null || !d.isShowing()) return null;
        View v = d.findViewById(R.id.alertMessage);
        // A showing dialog with no alertMessage view, such as an input dialog, gives "" so callers
        // can tell it apart from no dialog at all.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    protected static Intent started(Activity a) {
        // Takes the next started intent off the shadow's queue, or null if there is none, so two
        // calls read two successive starts.
        return shadowOf(a).getNextStartedActivity();
    }
}
