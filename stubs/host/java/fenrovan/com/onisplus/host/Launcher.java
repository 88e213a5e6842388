// Stand-in for the Android device that hosts the app: Robolectric opens the manifest's launcher
// Activity and plays a script of user steps on it (one step a line), writing screens to PNG files.
// Steps: type <id> <text> | tap <id> | tapText <text or description> | item <listId> <position> | back
//        | wait <ms> | scan <code> | shot <file.png>   ('#' starts a comment)
//        | allow (grants what the screen asked for) | terminal (binds the POS terminal's service stand-in)
//        | open <Activity class> (starts an exported Activity by intent, as the terminal does) | printed (shows and clears the printer's output)
//        | sms <id> (types the code of the backend's last SMS, from target/backend.log)
//        | pull <id> (pull to refresh) | printer <file>|off|unplug [<name> <mac>] (a paired Bluetooth printer, "Printer" unless named, whose
//          bytes go to the file; off: Bluetooth off; unplug: no printer answers)
//        | item <listId> <position> <id> (a tap on that view in the row) | swipe <listId> <position> (row to the left)
//        | photo | pick (the camera app or the gallery hands a picture back) | scan also feeds the code to the zxing camera view on screen
package fenrovan.com.onisplus.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import fenrovan.com.onisplus.app.App;

import jalrarix.sdk4.base.service.BinderPoolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Launcher.GalleryMedia.class, qualifiers = "w360dp-h640dp")
public class Launcher {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requests = new ArrayDeque<>();
    private Bitmap frame;
    private final Set<BluetoothDevice> printers = new LinkedHashSet<>();
    private ShadowActivity.IntentForResult outside;

    @Test
    public void run() throws Exception {
        // Every run reads back the same fixed ANDROID_ID, whereas on a device the value differs
        // from one device to another.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a71d3e8b046");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        open(main.setClassName(info.activityInfo.packageName, info.activityInfo.name), -1);
        String file = System.getProperty("onisplus.script", "");
        List<String> steps = file.isEmpty() ? Arrays.asList("wait 500", "shot start.png") : Files.readAllLines(Paths.get(file));
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split(" ", 3);
            System.out.println("> " + line);
            step(w[0], w.length > 1 ? w[1] : "", w.length > 2 ? w[2] : "");
            settle(300);
            follow();
        }
    }

    private void step(String what, String a, String b) throws Exception {
        switch (what) {
            // The text goes in with one setText call, so text watchers fire once with the whole
            // string. A keyboard on a device commits text in pieces and fires them on each change.
            case "type": { EditText e = (EditText) find(a); e.requestFocus(); e.setText(b); break; }
            case "tap": find(a).performClick(); break;
            case "tapText": clickable(findText(root(), b.isEmpty() ? a : a + " " + b)).performClick(); break;
            case "item": { AdapterView<?> l = (AdapterView<?>) find(a); String[] w = b.split(" "); int p = Integer.parseInt(w[0]);
                if (l instanceof Spinner) { l.setSelection(p); break; }
                if (w.length > 1) { row(l, p).findViewById(id(w[1])).performClick(); break; }
                l.performItemClick(l.getAdapter().getView(p, null, l), p, l.getAdapter().getItemId(p)); break; }
            // Back calls onBackPressed directly on the dialog or screen instead of delivering the
            // back key as a key event, so key listeners and onKeyDown overrides on the screen
            // never see it.
            case "back": { Dialog d = dialog(); if (d != null) d.onBackPressed(); else top().onBackPressed(); break; }
            case "wait": settle(Integer.parseInt(a)); break;
            case "scan": MaterialBarcodeScanner.nextCode = a; camera(root(), a); break;
            case "shot": shot(a); break;
            case "allow": { ShadowActivity.PermissionsRequest p = shadowOf(top()).getLastRequestedPermission();
                shadowOf(top().getApplication()).grantPermissions(p.requestedPermissions);
                // Every requested permission is granted: each result is 0, which is
                // PERMISSION_GRANTED. On a device the user may deny any of them, and no step here
                // denies one.
                top().onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[p.requestedPermissions.length]); break; }
            case "terminal": { Application app = RuntimeEnvironment.getApplication();
                Intent i = new Intent("jalrarix.sdk4.base.service.BinderPoolService").setPackage("jalrarix.sdk4.base");
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName("jalrarix.sdk4.base", BinderPoolService.class.getName()), Robolectric.setupService(BinderPoolService.class).onBind(i));
                shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true); break; }
            case "open": { Intent i = new Intent().setClassName(top().getPackageName(), a).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ResolveInfo r = top().getPackageManager().resolveActivity(i, 0);
                if (r == null || !r.activityInfo.exported) throw new IllegalStateException(a + " is not declared in the manifest for others to start");
                stack.peek().pause().stop(); open(i, -1); break; }
            case "printed": { List<String> out = new ArrayList<>(BinderPoolService.printed); BinderPoolService.printed.clear();
                System.out.println("printer got " + out.size() + " lines, " + out.stream().filter(l -> l.startsWith("[feed")).count() + " paper feeds; the first receipt:");
                for (String l : out) { System.out.println("  | " + l); if (l.startsWith("[feed")) break; } break; }
            case "sms": { List<String> log = Files.readAllLines(Paths.get("target/backend.log"));
                for (int i = log.size() - 1; i >= 0; i--) if (log.get(i).contains("SMS")) { step("type", a, log.get(i).replaceAll(".*\\s", "")); break; }
                break; }
            case "pull": pull(find(a)); break;
            case "printer": printer(a, b); break;
            case "swipe": { AdapterView<?> l = (AdapterView<?>) find(a); View r = row(l, Integer.parseInt(b));
                drag(l, l.getWidth() * 0.9f, r.getTop() + r.getHeight() / 2f, -l.getWidth() * 0.6f, 0); break; }
            case "photo": outside(new Intent().putExtra("data", picture(Color.rgb(230, 120, 30)))); break;
            case "pick": outside(new Intent().setData(gallery(top(), picture(Color.rgb(40, 160, 80))))); break;
            default: throw new IllegalArgumentException(what);
        }
    }

    /** What a pull-down ends in: the spinner shows and the layout's listener runs (Robolectric never ends the spinner's view animation that would call it). */
    private static void pull(View v) {
        ((SwipeRefreshLayout) v).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(v, "mListener")).onRefresh();
    }

    /** Bluetooth on with the paired printers (device class 1664; "Printer" unless named), all answering on Robolectric's one socket, which writes to the file; "off" turns Bluetooth off. */
    private void printer(String file, String named) throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        System.out.println("printer saved by the app: " + App.getInstance().getDeviceMacAddress());
        if (file.equals("unplug")) { printers.iterator().next().createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); return; }
        shadowOf(bt).setEnabled(!file.equals("off"));
        if (file.equals("off")) return;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Parcel c = Parcel.obtain();
        c.writeInt(1664);
        c.setDataPosition(0);
        String[] n = named.isEmpty() ? new String[]{"Printer", "00:11:22:33:44:55"} : named.split(" ");
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance(n[1]);
        shadowOf(dev).setName(n[0]);
        shadowOf(dev).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(dev).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(c));
        printers.add(dev);
        shadowOf(bt).setBondedDevices(new LinkedHashSet<>(printers));
        ShadowBluetoothDevice.reset();
        final FileOutputStream out = new FileOutputStream(file, true);
        shadowOf(dev.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream() {
            @Override public void write(int b) throws IOException { out.write(b); }
            @Override public void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); out.flush(); }
            @Override public void close() {}
        });
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static View row(AdapterView<?> l, int position) {
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    /** The zxing camera view on screen decodes the code, as its decoder thread reports a read. */
    private void camera(View v, String code) {
        if (v instanceof BarcodeView)
            Message.obtain((Handler) ReflectionHelpers.getField(v, "resultHandler"), id("zxing_decode_succeeded"),
                    new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null)).sendToTarget();
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) camera(((ViewGroup) v).getChildAt(i), code);
    }

    /** A camera or gallery app answers the request the top screen sent outside the app. */
    private void outside(Intent data) {
        shadowOf(top()).receiveResult(outside.intent, Activity.RESULT_OK, data);
    }

    private static Bitmap picture(int colour) {
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    /** The gallery holds one picture; its address, as the gallery app hands it back. */
    public static Uri gallery(Activity a, Bitmap picture) {
        Uri u = Uri.parse("content://media/external/images/media/1");
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStream(u, new ByteArrayInputStream(png.toByteArray()));
        return u;
    }

    /** MediaStore reads the picture itself (Robolectric's own answers a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The gallery's media provider: one picture. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same single row whatever the uri, selection or order. Insert,
         * delete and update change nothing and only return null or 0, unlike the platform's media
         * provider, which stores, finds and removes each picture.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"/sdcard/DCIM/1.png"});
            return c;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private void open(Intent intent, int request) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(c, intent).setup());
        requests.push(request);
        System.out.println("screen: " + c.getSimpleName());
    }

    /** Opens what the top screen started, and closes what finished, handing results back. */
    private void follow() throws Exception {
        for (boolean moved = true; moved; ) {
            moved = false;
            ShadowActivity top = shadowOf(top());
            ShadowActivity.IntentForResult r = top.getNextStartedActivityForResult();
            Intent next = top.getNextStartedActivity();
            // An intent without a component, such as a camera or gallery request, opens nothing
            // here, where a device would start the other app. It is only kept in outside, and the
            // screen gets no answer until a later photo or pick step supplies one.
            if (next != null && next.getComponent() == null) {
                System.out.println("opened by intent: " + next.getAction() + " " + next.getData());
                outside = r;
                moved = true;
            } else if (next != null) {
                stack.peek().pause().stop();
                open(next, r != null ? r.requestCode : -1);
                moved = true;
            } else if (top().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                int request = requests.pop();
                done.pause().stop().destroy();
                if (request >= 0) shadowOf(top()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                stack.peek().restart().resume();
                System.out.println("screen: " + top().getClass().getSimpleName());
                moved = true;
                settle(300);
            }
        }
    }

    private Activity top() { return stack.peek().get(); }

    /** The last shown dialog of the top screen that still shows. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && c == top()) return shown.get(i);
        }
        return null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private int id(String name) {
        return top().getResources().getIdentifier(name, "id", top().getPackageName());
    }

    /** The view with that id, the one on screen first (a pager holds the pages beside too). */
    private View find(String name) {
        View v = onScreen(root(), id(name));
        if (v == null) v = root().findViewById(id(name));
        if (v == null) v = top().findViewById(id(name));
        if (v == null) throw new IllegalStateException("no view " + name + " on " + top().getClass().getSimpleName());
        return v;
    }

    private static View onScreen(View v, int id) {
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = onScreen(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** A shown view with that text (or description) that a tap reaches, not a like-named title. */
    private static View findText(View v, String text) {
        if (v.isShown() && (v instanceof TextView && text.contentEquals(((TextView) v).getText()) || text.equals(String.valueOf(v.getContentDescription())))
                && clickable(v).isClickable()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static View clickable(View v) {
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** Lets network replies arrive and the main looper (and its clock) run, drawing a frame each tick as a screen does (scrolls and drawers settle in draw). */
    private void settle(int ms) throws InterruptedException {
        // Main-looper tasks, timers and animations advance only inside this loop, in 50 ms steps.
        // Between script steps the app stands still, unlike a device, whose main thread runs all
        // the time.
        for (int t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View v = top().getWindow().getDecorView();
            if (frame == null || frame.getWidth() != v.getWidth() || frame.getHeight() != v.getHeight())
                frame = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(frame));
        }
    }

    private void shot(String file) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View v = d.getWindow().getDecorView();
            // The dialog is always drawn centred over a fixed dim layer, whatever gravity,
            // position or dim amount its window sets. A device would apply those settings.
            canvas.drawColor(0x88000000);
            canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("shown on " + top().getClass().getSimpleName() + ":");
        texts(screen);
        if (d != null) { System.out.println("  [dialog]"); texts(d.getWindow().getDecorView()); }
    }

    private static void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getError() != null))
            System.out.println("  " + v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "") + ": " + ((TextView) v).getText()
                    + (((TextView) v).getError() != null ? "  (error: " + ((TextView) v).getError() + ")" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}
