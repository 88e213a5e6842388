/*
 * Serves as the base for the drawer's transaction and report screen tests. Its setup logs in a
 * fixed user with a fixed ANDROID_ID, then routes MockWebServer requests to JSON envelopes
 * registered by path prefix. `answer` adds or replaces an envelope, and the dispatcher returns the
 * first one, in registration order, whose path matches under `at`; any other path gets a 404.
 * `sent` drains recorded requests in order until one matches. `page` opens MainActivity on a
 * drawer item. `row` and `texts` flatten list rows into strings, and `pairPrinter` with `printed`
 * captures and decodes what the app sends to a fake Bluetooth printer.
 */
package fenrovan.com.onisplus;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.entity.UserData;

import org.junit.Before;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/** The drawer's transaction and report pages, logged in, against a backend that answers by path. */
public abstract class TransactionReportCase extends ScreenCase {

    /**
     * Becomes the device's ANDROID_ID in `loggedIn`, and tests expect it at the end of return
     * request paths.
     */
    static final String DEVICE_ID = "5f2c9a71d3e8b046";
    /**
     * Insertion order decides which prefix wins when two match. Replacing an existing key keeps
     * its original position but swaps in the new body.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void loggedIn() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        UserData user = new UserData();
        user.setUserId(2);
        user.setUsername("577130");
        user.setRegnum("АБ12345678");
        app.setUserData(user);
        // Answers for the calls the app makes once logged in, so they get envelopes instead of
        // 404s.
        answer("/api/License/getDuration", true, "", "0");
        answer("/api/User/CheckUserInfo/", true, "", "{address:'1-р хороо',district:'02',classcode:'001'}");
        answer("/api/Inventory/", true, "", "[]");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The first matching entry wins, so a broader path registered earlier shadows a
                // narrower one registered later.
                for (Map.Entry<String, String> a : answers.entrySet())
                    if (at(r, a.getKey())) return new MockResponse().setBody(a.getValue());
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** What the backend answers to paths starting with path; value is lenient JSON. */
    protected void answer(String path, boolean success, String message, String value) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        // Gson's parseString reads leniently, so single quotes and unquoted keys are accepted, and
        // "null" becomes JSON null. toString then writes standard JSON.
        o.add("value", JsonParser.parseString(value));
        answers.put(path, o.toString());
    }

    /** The next request the app sent to a path starting with path. */
    protected RecordedRequest sent(String path) throws InterruptedException {
        // Waits up to 5 s for each request. Requests to other paths are consumed and dropped, so a
        // later `sent` cannot find them.
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; )
            if (at(r, path)) return r;
        throw new AssertionError("nothing sent to " + path);
    }

    /** Whether the request went to path or below it (so /api/Report/sale is not /api/Report/saledashboard). */
    private static boolean at(RecordedRequest r, String path) {
        // A path ending in "/" matches anything below it. Otherwise the next character must not be
        // a letter: "/api/Report/sale" matches "/api/Report/sale?x" ('?') but not
        // "/api/Report/saledashboard" ('d').
        return r.getPath().startsWith(path) && (path.endsWith("/") || r.getPath().length() == path.length() || !Character.isLetter(r.getPath().charAt(path.length())));
    }

    /** MainActivity with a drawer item picked: the drawer opens, the item is tapped, the drawer closes. */
    protected MainActivity page(int item) throws InterruptedException {
        MainActivity main = open(MainActivity.class);
        settle();
        DrawerLayout drawer = main.findViewById(R.id.main_parent);
        // Opening and closing happen without animation, so the drawer item can be tapped at once
        // and the page is shown right after.
        drawer.openDrawer(GravityCompat.START, false);
        tap(main, item);
        drawer.closeDrawer(GravityCompat.START, false);
        settle();
        return main;
    }

    protected static void tapDialog(int id) throws InterruptedException {
        // Taps inside the most recently shown dialog's window instead of the activity.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** The shown texts of a list's row (a group's row for an expandable list), space separated. */
    protected static String row(AdapterView<?> list, int position) {
        // Builds a fresh view from the adapter with no convert view, so the text comes from the
        // adapter's data at that position, not from a row on screen.
        View v = list instanceof ExpandableListView
                ? ((ExpandableListView) list).getExpandableListAdapter().getGroupView(position, false, null, list)
                : list.getAdapter().getView(position, null, list);
        return texts(v).trim();
    }

    protected static String texts(View v) {
        // Hidden or gone subtrees add nothing, so fields a screen hides never appear in row
        // strings.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Every text gets a trailing space, and `row` trims the last one: "A" and "B" give "A B".
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Bluetooth on and one paired printer (device class 1664); what it prints lands in the returned buffer. */
    protected ByteArrayOutputStream pairPrinter() throws Exception {
        // Without these runtime permissions, the app's Bluetooth calls would be refused on newer
        // APIs.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        // BluetoothClass has no public constructor, so one is read from a parcel holding the int
        // 1664. The position is rewound first, so createFromParcel reads from the start.
        Parcel c = Parcel.obtain();
        c.writeInt(1664);
        c.setDataPosition(0);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(printer).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(c));
        shadowOf(bt).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        final ByteArrayOutputStream paper = new ByteArrayOutputStream();
        // Both write methods go straight to `paper`, so the piped stream never needs a connected
        // reader.
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream() {
            @Override public void write(int b) { paper.write(b); }
            @Override public void write(byte[] b, int off, int len) { paper.write(b, off, len); }
        });
        return paper;
    }

    /** The printer's bytes read as its code page (PC866). */
    protected static String printed(ByteArrayOutputStream paper) {
        // Reading the bytes back in IBM866 lets assertions compare them with Cyrillic strings.
        return new String(paper.toByteArray(), Charset.forName("IBM866"));
    }
}
