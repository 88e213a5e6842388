/*
 * Routes every request that reaches the mock server through a table that maps path fragments to
 * canned answers. Each test fills the table through answer(). Helpers build the logged-in user,
 * start MainActivity with its startup requests answered, follow activity starts and results, and
 * read views and dialogs. Requests are read back from the server's queue with sent() and
 * notSent(), and both consume every request they take.
 */
package fenrovan.com.onisplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.app.App;
import fenrovan.com.onisplus.entity.UserData;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account, settings and help screens: the backend answers by path, screens are joined as the app starts them. */
public abstract class AccountCase extends ScreenCase {

    /**
     * Insertion order decides matching: when two fragments both occur in a path, the one
     * registered first answers. Re-registering a key replaces its answer but keeps its original
     * position.
     */
    private final Map<String, MockResponse> answers = new LinkedHashMap<>();

    @Before
    public void answerByPath() {
        // App keeps the recorded URLs and both error flags in static fields, so they are cleared
        // before each test so that one test's failures are not seen by the next.
        App.requestUrls.clear();
        App.unauthorized_error = App.connection_error = false;
        dispatch();
    }

    /**
     * Protected so that a test which replaces the MockWebServer can install the same dispatcher on
     * the new instance. The answers table is shared, so earlier answer() calls still apply.
     */
    protected void dispatch() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Each match is cloned so the same registered answer can be served to repeated
                // requests. A path that matches no fragment gets a 404.
                for (Map.Entry<String, MockResponse> a : answers.entrySet())
                    if (r.getPath().contains(a.getKey())) return a.getValue().clone();
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** The backend's answer {success, message, value} to every request whose path holds this part. */
    protected void answer(String path, boolean success, String message, Object value) {
        // With Gson's defaults, a null message or value leaves that key out of the JSON body
        // entirely.
        Map<String, Object> body = new HashMap<>();
        body.put("success", success);
        body.put("message", message);
        body.put("value", value);
        answers.put(path, new MockResponse().setBody(new Gson().toJson(body)));
    }

    protected void answer(String path, MockResponse response) { answers.put(path, response); }

    /** The next request sent to this path. */
    protected RecordedRequest sent(String path) throws InterruptedException {
        // Each poll waits up to 5 seconds. Requests whose path lacks the fragment are taken off
        // the queue and dropped, so a later sent() for one of them fails.
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; )
            if (r.getPath().contains(path)) return r;
        throw new AssertionError("nothing sent to " + path);
    }

    protected void notSent(String path) throws InterruptedException {
        // Drains the queue until nothing arrives for 300 ms and fails on the first drained path
        // that holds the fragment.
        for (RecordedRequest r; (r = server.takeRequest(300, TimeUnit.MILLISECONDS)) != null; ) assertFalse(r.getPath(), r.getPath().contains(path));
    }

    protected static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments are read as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The logged-in user (licensed, same app version), with changes given as key, value. */
    protected UserData user(Object... kv) {
        // The defaults go in first and the caller's pairs override them. For example,
        // user("android", "1.1") keeps userID 2 but changes the version. The JSON round trip lets
        // Gson map the keys onto UserData.
        Map<String, Object> u = map("userID", 2, "storeId", 5, "username", "749989", "token", "t-1", "isLicensed", true, "android", "1.0");
        u.putAll(map(kv));
        UserData data = new Gson().fromJson(new Gson().toJson(u), UserData.class);
        app.setUserData(data);
        return data;
    }

    /** MainActivity after login, its start requests answered with a complete profile. */
    protected MainActivity main() throws InterruptedException {
        // A user the test set earlier, such as an unlicensed one, is kept; only a missing user is
        // replaced by the default.
        if (app.getUserData() == null) user();
        answer("/api/License/getDuration", true, "", 0);
        // A profile answer the test registered before calling main() is left in place; otherwise a
        // complete profile is used.
        if (!answers.containsKey("/api/User/CheckUserInfo/"))
            answer("/api/User/CheckUserInfo/", true, "", map("address", "Баянгол", "district", "01", "classcode", "001"));
        answer("/api/Inventory/", true, "", new Object[0]);
        MainActivity main = open(MainActivity.class);
        settle();
        return main;
    }

    /** Opens the drawer, taps the item and lets the drawer close, drawing frames as the screen does. */
    protected static void drawer(MainActivity main, int item) throws InterruptedException {
        ((DrawerLayout) main.findViewById(R.id.main_parent)).openDrawer(GravityCompat.START, false);
        main.findViewById(item).performClick();
        View screen = main.getWindow().getDecorView();
        // The bitmap matches the decor view's size, and a zero width or height makes createBitmap
        // throw. Drawing into it after each of 20 steps of 50 ms gives one second of main-looper
        // time with a draw pass per step.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(new Canvas(frame));
        }
        settle();
    }

    /** Opens the screen the activity started, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Intent next = started(from);
        assertNotNull("nothing started", next);
        // getComponent() is dereferenced, so an implicit intent fails here with a
        // NullPointerException rather than an assertion.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = open(type, next);
        settle();
        return screen;
    }

    /** Closes a screen started for a result and hands the result back to its opener. */
    protected static void back(Activity opener, Activity done) throws InterruptedException {
        done.onBackPressed();
        assertTrue(done.isFinishing());
        // done.getIntent() identifies the original request, so the opener's onActivityResult gets
        // the result code and intent the finished screen set.
        shadowOf(opener).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle();
    }

    /** A tap on a view of the dialog on top. */
    protected static void tapDialog(int id) throws InterruptedException {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    protected static void typeDialog(int id, String text) { ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text); }

    /** The view showing this text. */
    protected static View find(View v, String text) {
        // Searches depth first, parent before children, and returns the first match in child
        // order, or null. contentEquals compares against any CharSequence, including styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    protected static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * String.valueOf turns a field with no error into the text "null".
     */
    protected static String error(Activity a, int id) { return String.valueOf(((TextView) a.findViewById(id)).getError()); }
}
