package fenrovan.com.onisplus;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.entity.UserData;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/** The drawer's sale page, logged in, against a backend that answers by path, with Bluetooth printers at hand. */
public abstract class SaleCase extends ScreenCase {

    static final String ITEMS = "[{barcode:'8650000000017',invName:'Кока кола',price:2500,categoryId:1,isCityTax:1},"
            + "{barcode:'8650000000024',invName:'Ус',price:1000,categoryId:1},{barcode:'8650000000031',invName:'Боорцог',price:3000,categoryId:2},"
            + "{barcode:'8650000000048',invName:'Чихэр',price:0,categoryId:0}]";
    private final Map<String, String> answers = new LinkedHashMap<>();
    private final Set<BluetoothDevice> printers = new LinkedHashSet<>();
    protected final ByteArrayOutputStream paper = new ByteArrayOutputStream();
    private final Map<Activity, Intent> opened = new java.util.HashMap<>();
    private volatile boolean opening = true;

    @Before
    public void loggedIn() {
        UserData user = new UserData();
        user.setUserId(2);
        user.setStoreId(1);
        user.setUsername("577130");
        user.setRegnum("1234567");
        app.setUserData(user);
        answer("/api/License/getDuration", true, "", "0");
        answer("/api/User/CheckUserInfo/", true, "", "{address:'1-р хороо',district:'02',classcode:'001'}");
        answer("/api/Inventory/GetCategories", true, "", "[{categoryid:0,categoryname:'Ангилалгүй'},{categoryid:1,categoryname:'Ундаа'},{categoryid:2,categoryname:'Талх'}]");
        answer("/api/Inventory/GetInventoryList", true, "", ITEMS);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // While the page opens its item list comes well after the categories, as a slower reply would: the page keeps both.
                for (Map.Entry<String, String> a : answers.entrySet())
                    if (r.getPath().startsWith(a.getKey())) return new MockResponse().setBody(a.getValue())
                            .setHeadersDelay(opening && r.getPath().startsWith("/api/Inventory/GetInventoryList") ? 300 : 0, TimeUnit.MILLISECONDS);
                return new MockResponse().setBody("{success:false}");
            }
        });
    }

    /** What the backend answers to paths starting with path; value is lenient JSON. */
    protected void answer(String path, boolean success, String message, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.add("value", JsonParser.parseString(value));
        answers.put(path, o.toString());
    }

    /** The next request the app sent to a path starting with path. */
    protected RecordedRequest sent(String path) throws InterruptedException {
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; )
            if (r.getPath().startsWith(path)) return r;
        throw new AssertionError("nothing sent to " + path);
    }

    protected MainActivity salePage() throws InterruptedException {
        MainActivity main = open(MainActivity.class);
        for (int i = 0; i < 10 && ((ListView) main.findViewById(R.id.saleInventoryList)).getAdapter() == null; i++) settle();
        opening = false;
        return main;
    }

    protected static void keys(Activity a, int... ids) throws InterruptedException {
        for (int id : ids) a.findViewById(id).performClick();
        settle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view id in row position of a list, as the row's adapter builds it. */
    protected static void tapRow(Activity a, int list, int position, int id) throws InterruptedException {
        ListView l = a.findViewById(list);
        tap(l.getAdapter().getView(position, null, l), id);
    }

    /** The texts of a list's rows, each row's name and price. */
    protected static String rows(Activity a, int list, int name, int price) {
        return rows((ListView) a.findViewById(list), name, price);
    }

    protected static String rows(ListView l, int name, int price) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            b.append(((TextView) v.findViewById(name)).getText()).append(' ').append(((TextView) v.findViewById(price)).getText()).append(';');
        }
        return b.toString();
    }

    protected static void tapDialog(int id) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** Opens the screen the parent started for a result, as the program would. */
    protected <T extends Activity> T follow(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
        if (r == null || !r.intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("did not open " + type.getSimpleName());
        T child = Robolectric.buildActivity(type, r.intent).setup().get();
        opened.put(child, r.intent);
        return child;
    }

    /** Hands the finished screen's result back to the parent that opened it. */
    protected void back(Activity parent, Activity child) throws InterruptedException {
        if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " did not close");
        shadowOf(parent).receiveResult(opened.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Bluetooth on and a paired printer (class 1664); every printer shares Robolectric's one socket, whose bytes go on paper. */
    protected BluetoothDevice printer(String name, String mac) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Parcel c = Parcel.obtain();
        c.writeInt(1664);
        c.setDataPosition(0);
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(dev).setName(name);
        shadowOf(dev).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(dev).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(c));
        printers.add(dev);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(printers));
        ShadowBluetoothDevice.reset();
        shadowOf(dev.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream() {
            @Override public void write(int b) { paper.write(b); }
            @Override public void write(byte[] b, int off, int len) { paper.write(b, off, len); }
            @Override public void close() {}
        });
        return dev;
    }

    /** No paired printer answers. */
    protected void unplug() throws Exception {
        printers.iterator().next().createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
    }

    /** The printer's bytes read in its code page; the ESC/POS commands show as stray characters between the texts. */
    protected String printed() {
        return new String(paper.toByteArray(), Charset.forName("IBM866"));
    }

    /** Lets the printer's connection thread and the replies after it run. */
    protected static void settleLong() throws InterruptedException {
        for (int i = 0; i < 4; i++) settle();
    }
}
