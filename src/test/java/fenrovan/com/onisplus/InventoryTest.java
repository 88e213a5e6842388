/*
 * Robolectric tests that drive the app's inventory screens (the category list, adding and editing
 * categories, registering items, and the product list) against a MockWebServer. The dispatcher
 * answers each request from the shared answers map, choosing the longest registered path prefix.
 * Each test registers canned JSON with answer before the action that sends the request. It then
 * pulls what was sent with sent and parts, and checks the screen through rows, text and shows.
 * frames pumps the main looper and redraws the window, so animated views (the drawer, swiped rows,
 * the refresh spinner) reach their end state. sent consumes requests in arrival order, so
 * unrelated calls sent meanwhile are skipped and cannot be read again.
 */
package fenrovan.com.onisplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import fenrovan.com.onisplus.activity.AddCategoryActivity;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.RegisterInventoryActivity;
import fenrovan.com.onisplus.activity.ScannerActivity;
import fenrovan.com.onisplus.entity.UserData;
import fenrovan.com.onisplus.fragment.CategoryFragment;
import fenrovan.com.onisplus.fragment.InventoryFragment;
import fenrovan.com.onisplus.fragment.ProductFragment;
import fenrovan.com.onisplus.host.Launcher;
import fenrovan.com.onisplus.utils.ServerUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's inventory page: categories (J23-J26), items (J27) and the product list (J28). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Launcher.GalleryMedia.class)
public class InventoryTest extends ScreenCase {

    /**
     * Shared by several answer calls and by the expected request list in namesAreRequired.
     */
    static final String CATEGORIES = "/api/Inventory/GetCategories";
    /**
     * Written by the test thread and read by the server's dispatch thread, hence concurrent; keys
     * are path prefixes, values are whole JSON bodies.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();

    /** The backend answers by path (the main screen sends several calls at once). */
    @Before
    public void backend() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Longest matching prefix wins: if both "/api/Inventory/" and ITEM were
                // registered, "/api/Inventory/GetInventory/8650000000017" would get ITEM's body.
                String best = "";
                for (String p : answers.keySet()) if (r.getPath().startsWith(p) && p.length() > best.length()) best = p;
                // Every image path gets a blue PNG whatever the map holds, which is why tests wait
                // for blue after loading an item with an imageUrl.
                if (r.getPath().startsWith("/images/")) return new MockResponse().setBody(new Buffer().write(png(Color.BLUE)));
                // An unmatched path still gets a successful envelope whose value is an empty list.
                return new MockResponse().setBody(best.isEmpty() ? "{\"success\":true,\"message\":\"\",\"value\":[]}" : answers.get(best));
            }
        });
        // The regex removes only one slash at the very end, and it runs before app.updateService()
        // so that call sees the trimmed value.
        ServerUtil.BASE_URL = ServerUtil.BASE_URL.replaceAll("/$", "");
        app.updateService();
        // Defaults the main screen asks for; a later answer on the same key replaces them, because
        // put overwrites.
        answer("/api/License/getDuration", true, "", 30);
        answer("/api/User/CheckUserInfo/", true, "", map("address", "Хаяг", "district", "01", "classcode", "001"));
    }

    void answer(String path, boolean success, String message, Object value) {
        // Gson leaves out null fields by default, so answer(..., null) produces a body with no
        // "value" key at all.
        answers.put(path, new Gson().toJson(map("success", success, "message", message, "value", value)));
    }

    /**
     * Arguments alternate key, value: an odd count throws on kv[i + 1], a non-String key throws
     * ClassCastException, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> cat(int id, String name, int count) {
        // Shape of one category as the list and GetCategory replies carry it.
        return map("categoryid", id, "categoryname", name, "invcount", count);
    }

    static Map<String, Object> item(int id, String barcode, String name, long price, int categoryId) {
        // Stock 12, cost 900 and both tax flags are fixed; the imageUrl sits under /images/, so
        // item(7, ...) points to "/images/inv7.jpg", which the dispatcher serves as blue.
        return map("invUserId", id, "barcode", barcode, "invName", name, "price", price, "stock", 12, "invCost", 900,
                "categoryId", categoryId, "isCityTax", 1, "isVatTax", 1, "imageUrl", "/images/inv" + id + ".jpg");
    }

    static Bitmap picture(int colour) {
        // A 160x120 picture in one solid colour, so any pixel near the middle identifies it.
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    static byte[] png(int colour) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the colour survives exactly; the quality argument has no effect for
        // PNG.
        picture(colour).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The multipart parts of a request: name → bytes. */
    static Map<String, byte[]> parts(RecordedRequest r) {
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 maps each byte to exactly one char, so binary file parts survive the string
        // round trip when turned back with getBytes in the same charset.
        String type = r.getHeader("Content-Type"), body = r.getBody().readString(StandardCharsets.ISO_8859_1);
        // The boundary is the text after "boundary=" (9 chars); the preamble and the closing "--"
        // tail contain no blank line or name, so they are skipped below.
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            // h is where the part's headers end; n is where its name attribute starts.
            int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (h < 0 || n < 0) continue;
            // The name runs up to the next quote; the body starts after the blank line and drops
            // the trailing CRLF that precedes the next delimiter.
            parts.put(part.substring(n + 6, part.indexOf('"', n + 6)), part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static JsonObject invString(Map<String, byte[]> parts) {
        // The part's raw bytes are read as UTF-8 here, so the names in the JSON come out right; a
        // missing part throws.
        return new Gson().fromJson(new String(parts.get("invString"), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The next request the app sent to that path (others, sent meanwhile, are passed over). */
    RecordedRequest sent(String path) throws InterruptedException {
        // Each wait lasts up to 3 seconds; every non-matching request taken along the way is
        // consumed and gone for later calls.
        for (RecordedRequest r; (r = server.takeRequest(3, TimeUnit.SECONDS)) != null; )
            if (r.getPath().startsWith(path)) return r;
        // Reached only when the queue stays empty for 3 seconds before a matching path arrives.
        fail("nothing sent to " + path);
        return null;
    }

    /** Main screen of a logged-in user, with the drawer's inventory page picked. */
    MainActivity inventory(boolean vatPayer) throws Exception {
        UserData user = new UserData();
        user.setUserId(2);
        user.setUsername("123456");
        user.setIsLicensed(true);
        user.setVatPayer(vatPayer);
        // The user is set before the activity opens, so the main screen starts as this logged-in
        // user.
        app.setUserData(user);
        MainActivity main = open(MainActivity.class);
        // The drawer animates, so frames runs after each step; otherwise the inventory entry would
        // not yet be reachable, or its page not yet attached.
        frames(main);
        clickNavigation(main);
        frames(main);
        main.findViewById(R.id.inventory).performClick();
        frames(main);
        return main;
    }

    static void clickNavigation(Activity a) {
        ArrayList<View> found = new ArrayList<>();
        // The drawer toggle is found by its content description; found.get(0) throws if no view
        // carries that string.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** Replies arrive and the screen is drawn a few times, as a display would (the drawer moves as it draws). */
    static void frames(Activity a) throws Exception {
        View screen = a.getWindow().getDecorView();
        // Before layout the decor view can be 0 wide or high, and createBitmap rejects 0, hence
        // the minimum of 1.
        Bitmap b = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        // The window's shared attach info holds the drawing time that views read while drawing;
        // setting it each round makes time-driven draws advance.
        Field attach = View.class.getDeclaredField("mAttachInfo");
        attach.setAccessible(true);
        Object info = attach.get(screen);
        Field time = info.getClass().getDeclaredField("mDrawingTime");
        time.setAccessible(true);
        // 20 rounds: the real sleep lets replies from the server thread arrive, and each idleFor
        // moves looper time 50 ms on, 1000 ms in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            time.setLong(info, SystemClock.uptimeMillis());
            screen.draw(new Canvas(b));
        }
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Inventory pages are child fragments of the InventoryFragment in contentFrame; the first
        // one of the requested type is returned, or null.
        InventoryFragment inv = (InventoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        for (Fragment f : inv.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static View row(ListView list, int position) {
        // A ListView holds children only for the rows on screen, so the adapter position is offset
        // by the first visible one; an off-screen row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tapDialog(int id) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** A left swipe over the row; true when it opened (its surface moved aside). */
    static boolean swipe(Activity a, ListView list, int position) throws Exception {
        View r = row(list, position);
        // The drag starts at 90% of the width and moves 60% left at the row's vertical centre; on
        // a 480 px list it goes from x 432 to 144.
        drag(list, list.getWidth() * 0.9f, r.getTop() + r.getHeight() / 2f, -list.getWidth() * 0.6f, 0);
        frames(a);
        ViewGroup swipe = (ViewGroup) r;
        // The row's last child is taken as the sliding surface; a negative translation means it
        // moved left and the row opened.
        return swipe.getChildAt(swipe.getChildCount() - 1).getTranslationX() < 0;
    }

    /** The texts of the list's rows as shown. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so the result lists the visible rows, each trimmed of
        // the trailing space texts leaves.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i), new StringBuilder()).toString().trim());
        return rows;
    }

    static StringBuilder texts(View v, StringBuilder b) {
        // Depth-first and in child order, each shown TextView followed by a space; hidden views
        // are left out through isShown.
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        return b;
    }

    /** Pull to refresh: the spinner's own animation reports its end as it is drawn, so real view animations run meanwhile. */
    static void pull(Activity a, View v) throws Exception {
        // Real view animations are on only for the drag and the frames that follow, then switched
        // back off.
        ShadowView.setUseRealViewAnimations(true);
        // Starts 10 px from the top at the horizontal centre and pulls 600 px down.
        drag(v, v.getWidth() / 2f, 10, 0, 600);
        frames(a);
        ShadowView.setUseRealViewAnimations(false);
    }

    static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // One DOWN at time t, ten MOVEs 10 ms apart at even fractions of the distance, and an UP
        // at t + 120; with dx = -288 each move goes 28.8 px further.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void j23ListsCategoriesWithTheirCountsSearchesAndRefreshes() throws Exception {
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 2), cat(3, "Ундаа", 1), cat(4, "Хүнс", 0)));
        MainActivity main = inventory(false);
        View page = page(main, CategoryFragment.class).getView();
        ListView list = page.findViewById(R.id.categoryList);
        assertEquals(Arrays.asList("Устгах Ангилалгүй 2 бараа", "Устгах Ундаа 1 бараа", "Устгах Хүнс 0 бараа"), rows(list));
        // The query is in capitals yet still matches the row, so the filter ignores case.
        type(main, R.id.categorySearch, "УНД");
        frames(main);
        assertEquals(Arrays.asList("Устгах Ундаа 1 бараа"), rows(list));
        type(main, R.id.categorySearch, "");
        // The new reply is registered before the pull, so the refresh fetches the changed list.
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 3), cat(3, "Ундаа", 1)));
        pull(main, page.findViewById(R.id.swiperefresh));
        assertEquals(Arrays.asList("Устгах Ангилалгүй 3 бараа", "Устгах Ундаа 1 бараа"), rows(list));
    }

    @Test
    public void j24AddsACategoryAndTheListReloads() throws Exception {
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 0)));
        MainActivity main = inventory(false);
        View page = page(main, CategoryFragment.class).getView();
        page.findViewById(R.id.addButton).performClick();
        // The Intent the main screen started opens AddCategoryActivity, and the same Intent is
        // used later to deliver the result.
        Intent add = started(main);
        AddCategoryActivity screen = open(AddCategoryActivity.class, add);
        type(screen, R.id.categoryName, "Хүнс");
        answer("/api/Inventory/InsertCategory/", true, "Ангилал нэмэгдлээ.", null);
        tap(screen, R.id.btnSave);

        RecordedRequest r = sent("/api/Inventory/InsertCategory/");
        assertEquals("PUT", r.getMethod());
        // Path segments are api, Inventory, InsertCategory, name, so index 3 is the new name.
        assertEquals("Хүнс", r.getRequestUrl().pathSegments().get(3));
        assertEquals("Ангилал нэмэгдлээ.", dialogText());
        tapDialog(R.id.alertButton);
        assertTrue(screen.isFinishing());
        // The updated reply must be in place before the result arrives, since the reload runs as
        // the result is received.
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 0), cat(5, "Хүнс", 0)));
        // The result is RESULT_CANCELED, yet the list still reloads.
        shadowOf(main).receiveResult(add, Activity.RESULT_CANCELED, null);
        frames(main);
        assertEquals(Arrays.asList("Устгах Ангилалгүй 0 бараа", "Устгах Хүнс 0 бараа"), rows((ListView) page.findViewById(R.id.categoryList)));
    }

    @Test
    public void j25RenamesTheCategoryOfATappedRow() throws Exception {
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 0), cat(3, "Ундаа", 1)));
        MainActivity main = inventory(false);
        ListView list = page(main, CategoryFragment.class).getView().findViewById(R.id.categoryList);
        row(list, 1).findViewById(R.id.rvCategory).performClick();
        settle();
        Intent edit = started(main);
        // Row 1 carries category 3, and that id travels to the edit screen in the Intent.
        assertEquals(3, edit.getIntExtra("categoryID", -1));
        answer("/api/Inventory/GetCategory/", true, "", cat(3, "Ундаа", 1));
        AddCategoryActivity screen = open(AddCategoryActivity.class, edit);
        settle();
        assertEquals("POST", sent("/api/Inventory/GetCategory/3").getMethod());
        assertEquals("Ундаа", text(screen, R.id.categoryName));
        type(screen, R.id.categoryName, "Ундаа, ус");
        answer("/api/Inventory/UpdateCategory/", true, "Ангилал засагдлаа.", null);
        tap(screen, R.id.btnSave);

        RecordedRequest r = sent("/api/Inventory/UpdateCategory/");
        assertEquals("PUT", r.getMethod());
        // Segments 3 and 4 are the id and the new name; the comma stays inside a single segment.
        assertEquals(Arrays.asList("3", "Ундаа, ус"), r.getRequestUrl().pathSegments().subList(3, 5));
        assertEquals("Ангилал засагдлаа.", dialogText());
        tapDialog(R.id.alertButton);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void j26DeletesASwipedCategoryAfterConfirmation() throws Exception {
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 0), cat(3, "Ундаа", 1)));
        MainActivity main = inventory(false);
        ListView list = page(main, CategoryFragment.class).getView().findViewById(R.id.categoryList);
        assertTrue(swipe(main, list, 1));
        row(list, 1).findViewById(R.id.delete).performClick();
        settle();
        assertTrue(dialogText().startsWith("\"Ундаа\" ангилалыг устгах гэж байна."));
        // Both replies are registered before confirming, since the delete and the list reload
        // follow the tap.
        answer("/api/Inventory/DeleteCategory/", true, "Ангилал устгагдлаа.", null);
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 1)));
        tapDialog(R.id.verify);
        frames(main);

        // The delete is a PUT with the category id as the last path segment.
        assertEquals("PUT", sent("/api/Inventory/DeleteCategory/3").getMethod());
        assertEquals(Arrays.asList("Устгах Ангилалгүй 1 бараа"), rows(list));
    }

    @Test
    public void rowZeroCanBeNeitherSwipedNorEditedNorDeleted() throws Exception {
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 2), cat(3, "Ундаа", 1)));
        MainActivity main = inventory(false);
        ListView list = page(main, CategoryFragment.class).getView().findViewById(R.id.categoryList);
        // Row 0 is category id 0: it does not open on a swipe, and neither its tap nor its delete
        // button starts a screen or shows a dialog.
        assertFalse(swipe(main, list, 0));
        row(list, 0).findViewById(R.id.rvCategory).performClick();
        row(list, 0).findViewById(R.id.delete).performClick();
        settle();
        assertNull(started(main));
        assertNull(dialogText());
    }

    /**
     * ITEM ends in a slash, so a request to ITEMS never matches it, and a lookup such as
     * ".../GetInventory/865..." never matches ITEMS.
     */
    static final String ITEMS = "/api/Inventory/GetInventoryList", ITEM = "/api/Inventory/GetInventory/", SAVE = "/api/Inventory/InsertUpdateInventory";

    /** The camera of ScannerActivity reads the code (its decoder reports a read to the view). */
    static void read(ScannerActivity scanner, String code) throws Exception {
        // The view's private result handler receives decode results; posting
        // zxing_decode_succeeded to it stands in for the camera reading the code.
        Field f = BarcodeView.class.getDeclaredField("resultHandler");
        f.setAccessible(true);
        // The Result has no raw bytes or points, only the text and EAN_13 as its format.
        Message.obtain((Handler) f.get(scanner.findViewById(R.id.zxing_barcode_surface)), R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null)).sendToTarget();
        settle();
    }

    static Drawable shown(Activity a) {
        return ((ImageView) a.findViewById(R.id.productImageView)).getDrawable();
    }

    /** Whether the picture's middle shows that colour (give or take JPEG's losses). */
    static boolean shows(Activity a, int colour) {
        View v = a.findViewById(R.id.productImageView);
        // The view is drawn into a bitmap of its own size; a view that has not been laid out (0
        // wide or high) makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return near(colour, b.getPixel(v.getWidth() / 2, v.getHeight() / 2));
    }

    static boolean near(int colour, int pixel) {
        // Sums the absolute differences of the three colour channels and ignores alpha: RED
        // (255,0,0) against (240,10,5) gives 15 + 10 + 5 = 30, which passes.
        return Math.abs(Color.red(colour) - Color.red(pixel)) + Math.abs(Color.green(colour) - Color.green(pixel)) + Math.abs(Color.blue(colour) - Color.blue(pixel)) < 40;
    }

    static int middle(byte[] jpeg) {
        // decodeByteArray returns null for bytes it cannot read, so getPixel would then throw.
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    List<String> paths() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        // Takes every request until 300 ms pass with none, keeping them in arrival order.
        for (RecordedRequest r; (r = server.takeRequest(300, TimeUnit.MILLISECONDS)) != null; ) paths.add(r.getPath());
        return paths;
    }

    @Test
    public void j27RegistersAScannedItemWithACameraPicture() throws Exception {
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 0), cat(3, "Ундаа", 0)));
        MainActivity main = inventory(false);
        page(main, ProductFragment.class).getView().findViewById(R.id.addButton).performClick();
        RegisterInventoryActivity screen = open(RegisterInventoryActivity.class, started(main));
        settle();
        assertEquals("Бараа бүртгэх", text(screen, R.id.header));
        Spinner category = screen.findViewById(R.id.category);
        // The placeholder is selected first, and the categories from the reply follow at positions
        // 1 and 2.
        assertEquals("[ангилал сонгох] Ангилалгүй Ундаа", category.getSelectedItem() + " " + category.getItemAtPosition(1) + " " + category.getItemAtPosition(2));

        tap(screen, R.id.rvBarcode);
        Intent scan = started(screen);
        ScannerActivity scanner = open(ScannerActivity.class, scan);
        read(scanner, "8650000000017");
        // Registered after the read but before the result reaches the screen, because the lookup
        // is sent only once the result arrives.
        answer(ITEM, false, "Бараа олдсонгүй.", null);
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
        // The item lookup is a GET with the barcode as the last segment; the refusal leaves the
        // scanned barcode in the field.
        assertEquals("GET", sent(ITEM + "8650000000017").getMethod());
        assertEquals("8650000000017", text(screen, R.id.barcode));

        type(screen, R.id.inventoryName, "Цэвэр ус");
        type(screen, R.id.et_price, "1500");
        type(screen, R.id.et_resource, "120");
        type(screen, R.id.et_cost, "900");
        category.setSelection(2);
        tap(screen, R.id.tb_cityTax);
        tap(screen, R.id.camera);
        Intent camera = started(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
        // The 160x120 camera picture reaches the view as a 120x160 drawable, with width and height
        // swapped.
        assertEquals("120x160", shown(screen).getIntrinsicWidth() + "x" + shown(screen).getIntrinsicHeight());
        answer(SAVE, true, "Бараа бүртгэгдлээ.", null);
        tap(screen, R.id.btnSave);

        RecordedRequest r = sent(SAVE);
        Map<String, byte[]> parts = parts(r);
        assertEquals("PUT", r.getMethod());
        // The JSON is compared as one string, so field order counts: a new item has invUserId 0,
        // the city tax toggle gave isCityTax 1, and isVatTax is 0 for a non-payer.
        assertEquals("{\"invUserId\":0,\"categoryId\":3,\"isCityTax\":1,\"isVatTax\":0,\"price\":1500,\"stock\":120,\"invCost\":900,"
                + "\"barcode\":\"8650000000017\",\"invName\":\"Цэвэр ус\",\"isDeleteImg\":false}", invString(parts).toString());
        // The uploaded file is compared only by its middle colour, since JPEG changes exact pixel
        // values.
        assertTrue(near(Color.RED, middle(parts.get("file"))));
        assertEquals("Бараа бүртгэгдлээ.", dialogText());
        tapDialog(R.id.alertButton);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result Intent carries the saved barcode back to the screen that started
        // registration.
        assertEquals("8650000000017", shadowOf(screen).getResultIntent().getStringExtra("barcode"));
    }

    @Test
    public void j27EditsAListedItemWithAGalleryPicture() throws Exception {
        answer(CATEGORIES, true, "", Arrays.asList(cat(0, "Ангилалгүй", 0), cat(3, "Ундаа", 1)));
        answer(ITEMS, true, "", Arrays.asList(item(7, "8650000000017", "Цэвэр ус", 1500, 3)));
        MainActivity main = inventory(true);
        ListView list = page(main, ProductFragment.class).getView().findViewById(R.id.productList);
        row(list, 0).findViewById(R.id.inventory_item).performClick();
        settle();
        answer(ITEM, true, "", item(7, "8650000000017", "Цэвэр ус", 1500, 3));
        RegisterInventoryActivity screen = open(RegisterInventoryActivity.class, started(main));
        // The blue picture arrives over the network, so up to ten settle rounds are allowed before
        // the check.
        for (int i = 0; i < 10 && !shows(screen, Color.BLUE); i++) settle();
        assertEquals("Барааны мэдээлэл 8650000000017 Цэвэр ус Ундаа 1,500 12 900", text(screen, R.id.header) + " " + text(screen, R.id.barcode) + " "
                + text(screen, R.id.inventoryName) + " " + ((Spinner) screen.findViewById(R.id.category)).getSelectedItem() + " "
                + text(screen, R.id.et_price) + " " + text(screen, R.id.et_resource) + " " + text(screen, R.id.et_cost));
        // When editing an existing item, the barcode cannot be changed.
        assertFalse(screen.findViewById(R.id.barcode).isEnabled());
        assertTrue(shows(screen, Color.BLUE));

        tap(screen, R.id.select_picture);
        Intent gallery = started(screen);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The chooser's result is a Uri for a green picture, and the screen shows that picture.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Launcher.gallery(screen, picture(Color.GREEN))));
        assertTrue(shows(screen, Color.GREEN));
        type(screen, R.id.et_price, "1800");
        answer(SAVE, true, "Барааны мэдээлэл шинэчлэгдлээ.", null);
        tap(screen, R.id.btnSave);

        Map<String, byte[]> parts = parts(sent(SAVE));
        JsonObject inv = invString(parts);
        // Id, category and imageUrl are kept from the loaded item, the price is the new one, and
        // isVatTax stays 1 for a VAT payer.
        assertEquals("7 3 1800 1 /images/inv7.jpg", inv.get("invUserId") + " " + inv.get("categoryId") + " " + inv.get("price") + " "
                + inv.get("isVatTax") + " " + inv.get("imageUrl").getAsString());
        assertTrue(near(Color.GREEN, middle(parts.get("file"))));
        assertEquals("Барааны мэдээлэл шинэчлэгдлээ.", dialogText());
    }

    @Test
    public void aPictureFromASourceWithoutFilePathsIsUsed() throws Exception {
        RegisterInventoryActivity screen = open(RegisterInventoryActivity.class);
        Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
        // The picture comes only as a stream from the content resolver for this document Uri, so
        // the screen must read that stream.
        shadowOf(screen.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(png(Color.GREEN)));
        tap(screen, R.id.select_picture);
        shadowOf(screen).receiveResult(started(screen), Activity.RESULT_OK, new Intent().setData(doc));
        assertTrue(shows(screen, Color.GREEN));
    }

    @Test
    public void j28ListsSearchesAndDeletesProducts() throws Exception {
        answer(ITEMS, true, "", Arrays.asList(item(7, "8650000000017", "Цэвэр ус", 1500, 3), item(8, "4800016644689", "Талх", 2500, 0)));
        MainActivity main = inventory(false);
        View page = page(main, ProductFragment.class).getView();
        ListView list = page.findViewById(R.id.productList);
        assertEquals(Arrays.asList("Устгах Цэвэр ус 8650000000017 1,500", "Устгах Талх 4800016644689 2,500"), rows(list));
        // The query matches part of a name, ignoring case; "865" matches a barcode prefix.
        type(main, R.id.productSearch, "ТАЛ");
        frames(main);
        assertEquals(Arrays.asList("Устгах Талх 4800016644689 2,500"), rows(list));
        type(main, R.id.productSearch, "865");
        frames(main);
        assertEquals(Arrays.asList("Устгах Цэвэр ус 8650000000017 1,500"), rows(list));
        type(main, R.id.productSearch, "");
        frames(main);

        assertTrue(swipe(main, list, 1));
        row(list, 1).findViewById(R.id.delete).performClick();
        settle();
        // The confirmation text is matched in full, including the quoted item name.
        assertEquals("\"Талх\" барааг устгах гэж байна. Устгах уу?", dialogText());
        answer("/api/Inventory/DeleteInventory/", true, "Бараа устгагдлаа.", null);
        answer(ITEMS, true, "", Arrays.asList(item(7, "8650000000017", "Цэвэр ус", 1500, 3)));
        tapDialog(R.id.verify);
        frames(main);
        // Deletion uses DELETE and the row's invUserId (8), not its barcode.
        assertEquals("DELETE", sent("/api/Inventory/DeleteInventory/8").getMethod());
        assertEquals(Arrays.asList("Устгах Цэвэр ус 8650000000017 1,500"), rows(list));
    }

    @Test
    public void leavingTheBarcodeFieldLooksTheItemUp() throws Exception {
        RegisterInventoryActivity screen = open(RegisterInventoryActivity.class);
        screen.findViewById(R.id.barcode).requestFocus();
        type(screen, R.id.barcode, "4800016644689");
        answer(ITEM, true, "", item(8, "4800016644689", "Талх", 2500, 0));
        // Moving focus away from the barcode field triggers the lookup, so the reply is registered
        // before it.
        screen.findViewById(R.id.inventoryName).requestFocus();
        settle();
        assertEquals("GET", sent(ITEM + "4800016644689").getMethod());
        // The price comes back formatted with thousands separators.
        assertEquals("Талх 2,500", text(screen, R.id.inventoryName) + " " + text(screen, R.id.et_price));
    }

    @Test
    public void namesAreRequired() throws Exception {
        AddCategoryActivity add = open(AddCategoryActivity.class);
        tap(add, R.id.btnSave);
        assertEquals("Ангилалын нэр хоосон байна", ((TextView) add.findViewById(R.id.categoryName)).getError().toString());
        RegisterInventoryActivity item = open(RegisterInventoryActivity.class);
        type(item, R.id.et_price, "1500");
        tap(item, R.id.btnSave);
        assertEquals("Барааны нэрийг оруулна уу.", dialogText());
        // The only request seen is the categories fetch, so neither save reached the server.
        assertEquals(Arrays.asList(CATEGORIES), paths());
    }

    @Test
    public void priceStockAndCostKeepTheirLimits() throws Exception {
        RegisterInventoryActivity s = open(RegisterInventoryActivity.class);
        type(s, R.id.et_price, "50000000");
        // 50,000,000 is the highest accepted price and brings no warning.
        assertEquals("50,000,000", text(s, R.id.et_price));
        assertNull(dialogText());
        // One above the limit keeps the previous value and shows a dialog instead.
        type(s, R.id.et_price, "50000001");
        assertEquals("50,000,000", text(s, R.id.et_price));
        assertEquals("Барааны үнэ 50,000,000 -с их байх боломжгүй", dialogText());
        type(s, R.id.et_price, "2500");
        // Each up or down step changes the value by 1: 2500 up gives 2501, then two downs give
        // 2499.
        tap(s, R.id.price_up);
        assertEquals("2,501", text(s, R.id.et_price));
        tap(s, R.id.price_down);
        tap(s, R.id.price_down);
        assertEquals("2,499", text(s, R.id.et_price));
        type(s, R.id.et_resource, "5");
        tap(s, R.id.resource_down);
        assertEquals("4", text(s, R.id.et_resource));
        type(s, R.id.et_cost, "7");
        tap(s, R.id.cost_down);
        assertEquals("6", text(s, R.id.et_cost));
        type(s, R.id.et_resource, "9999999");
        tap(s, R.id.resource_up);
        // Typing past 9,999,999 keeps the field at 9,999,999, and a down step still works from
        // there.
        type(s, R.id.et_resource, "10000000");
        assertEquals("9,999,999", text(s, R.id.et_resource));
        tap(s, R.id.resource_down);
        assertEquals("9,999,998", text(s, R.id.et_resource));
        type(s, R.id.et_cost, "1234567");
        // 1,234,567 is not near any limit, so up gives 1,234,568 and two downs give 1,234,566.
        tap(s, R.id.cost_up);
        assertEquals("1,234,568", text(s, R.id.et_cost));
        tap(s, R.id.cost_down);
        tap(s, R.id.cost_down);
        assertEquals("1,234,566", text(s, R.id.et_cost));
    }

    @Test
    public void theVatToggleIsOnlyForAVatPayer() throws Exception {
        UserData user = new UserData();
        app.setUserData(user);
        RegisterInventoryActivity shop = open(RegisterInventoryActivity.class);
        ToggleButton vat = shop.findViewById(R.id.tb_vatPayer);
        // A default user: the VAT row is GONE (8), and the toggle is disabled yet checked.
        assertEquals("8 false true", shop.findViewById(R.id.ll_vat_payer).getVisibility() + " " + vat.isEnabled() + " " + vat.isChecked());
        // The same user object is changed in place, so the next screen opened sees a VAT payer.
        user.setVatPayer(true);
        RegisterInventoryActivity payer = open(RegisterInventoryActivity.class);
        vat = payer.findViewById(R.id.tb_vatPayer);
        // For a payer the row is VISIBLE (0) and the toggle is enabled and starts unchecked.
        assertEquals("0 true false", payer.findViewById(R.id.ll_vat_payer).getVisibility() + " " + vat.isEnabled() + " " + vat.isChecked());
        vat.performClick();
        settle();
        // Each change of the toggle asks for confirmation first; verify applies it, both on and
        // off.
        assertEquals(payer.getString(R.string.CHECK_VAT), dialogText());
        tapDialog(R.id.verify);
        assertTrue(vat.isChecked());
        vat.performClick();
        tapDialog(R.id.verify);
        assertFalse(vat.isChecked());
    }

    @Test
    public void deletingThePictureSendsTheFlagAndNoFile() throws Exception {
        answer(ITEM, true, "", item(7, "8650000000017", "Цэвэр ус", 1500, 3));
        RegisterInventoryActivity s = open(RegisterInventoryActivity.class,
                new Intent(app, RegisterInventoryActivity.class).putExtra("selectedInvBarcode", "8650000000017"));
        for (int i = 0; i < 10 && !shows(s, Color.BLUE); i++) settle();
        assertTrue(shows(s, Color.BLUE));
        tap(s, R.id.rv_delete_image);
        // Removing the picture clears the blue image from the view.
        assertFalse(shows(s, Color.BLUE));
        answer(SAVE, true, "Барааны мэдээлэл шинэчлэгдлээ.", null);
        tap(s, R.id.btnSave);
        Map<String, byte[]> parts = parts(sent(SAVE));
        assertTrue(invString(parts).get("isDeleteImg").getAsBoolean());
        // With the picture removed, the request carries isDeleteImg true and no file part.
        assertFalse(parts.containsKey("file"));
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        AddCategoryActivity add = open(AddCategoryActivity.class);
        type(add, R.id.categoryName, "Ундаа");
        answer("/api/Inventory/InsertCategory/", false, "Ийм нэртэй ангилал бүртгэлтэй байна.", null);
        tap(add, R.id.btnSave);
        // A refused save shows the server's message as it stands.
        assertEquals("Ийм нэртэй ангилал бүртгэлтэй байна.", dialogText());
        tapDialog(R.id.alertButton);
        // After a refusal the screen stays open, so the user can correct the entry and save again.
        assertFalse(add.isFinishing());
        RegisterInventoryActivity item = open(RegisterInventoryActivity.class);
        type(item, R.id.barcode, "4800016644689");
        type(item, R.id.inventoryName, "Талх");
        answer(SAVE, false, "Энэ баркод өөр бараанд бүртгэлтэй байна.", null);
        tap(item, R.id.btnSave);
        assertEquals("Энэ баркод өөр бараанд бүртгэлтэй байна.", dialogText());
        tapDialog(R.id.alertButton);
        assertFalse(item.isFinishing());
    }
}
