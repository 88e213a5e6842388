/*
 * Tests the licence screens against a MockWebServer whose dispatcher answers each request with a
 * canned JSON envelope of success, message and value, picked by the longest matching path prefix.
 * Every request is also recorded, so a test can look up what the app sent by path. The set-up
 * gives default replies and an unlicensed user before each test. Because the dispatcher reads the
 * answer map on every request, a test may change a reply midway. Each test then goes from main to
 * the settings licence tab and on to PaymentActivity and its VerifyPayment step, or opens one of
 * these directly.
 */
package fenrovan.com.onisplus;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.PaymentActivity;
import fenrovan.com.onisplus.fragment.VerifyPayment;
import fenrovan.com.onisplus.activity.StoreUserInformationCheckerActivity;
import fenrovan.com.onisplus.entity.UserData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;

/** J36-J38: licence days, the unlicensed notice and the two ways to buy a licence, which the backend refuses. */
public class LicenceTest extends ScreenCase {

    /**
     * The message sent back for every /api/License/ call other than getDuration, so each buying
     * path ends in this dialog.
     */
    static final String REFUSED = "Лицензийн хүсэлтийг хүлээн авах боломжгүй байна.";
    /**
     * Path prefix to JSON body; answering the same path again replaces the earlier body, which
     * tests use to change a reply between steps.
     */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Copy-on-write because the dispatcher adds requests on the server's thread while the test
     * thread iterates the list.
     */
    private final List<RecordedRequest> calls = new CopyOnWriteArrayList<>();

    /** The backend's answer to every call whose path starts so (the longest such start wins). */
    private void answer(String path, boolean success, String message, Object value) {
        // Builds the envelope the app parses, with whatever object value is given serialized by
        // Gson, such as a number, a string, a list or a JsonObject.
        Map<String, Object> body = new HashMap<>();
        body.put("success", success);
        body.put("message", message);
        body.put("value", value);
        answers.put(path, new Gson().toJson(body));
    }

    @Before
    public void backend() {
        JsonObject info = new JsonObject();
        info.addProperty("district", "00");
        info.addProperty("classcode", "000");
        answer("/api/User/CheckUserInfo/", true, "", info);
        answer("/api/Inventory/", true, "", new ArrayList<>());
        // Both this prefix and "/api/License/" match a getDuration request; the longer one wins,
        // so the duration is 0 days while every other licence call is refused.
        answer("/api/License/getDuration", true, "", 0);
        answer("/api/License/", false, REFUSED, null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Recorded before matching, so requests that end in a 404 can still be found by
                // call().
                calls.add(r);
                // The map is a HashMap with no fixed order, so choosing the longest matching
                // prefix keeps the reply the same whatever the iteration order.
                String best = null;
                for (String p : answers.keySet())
                    if (r.getPath().startsWith(p) && (best == null || p.length() > best.length())) best = p;
                return best == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answers.get(best));
            }
        });
        // Unlicensed so main shows its notice; the username and phone end up in the SendConfirmNum
        // path and the store name on the payment screen.
        UserData user = new UserData();
        user.setUserId(2);
        user.setUsername("123456");
        user.setStoreName("Номин");
        user.setPhoneNum("99112233");
        user.setIsLicensed(false);
        app.setUserData(user);
    }

    /**
     * The first recorded request whose path starts with the prefix, or null, which tests assert to
     * prove nothing was sent.
     */
    private RecordedRequest call(String path) {
        for (RecordedRequest r : calls) if (r.getPath().startsWith(path)) return r;
        return null;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given one;
     * contentEquals compares against any CharSequence the view holds. Returns the first match or
     * null.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Main, then the drawer's settings page and its licence tab, as the user taps them. */
    private MainActivity licenceTab() throws Exception {
        MainActivity main = open(MainActivity.class);
        settle();
        tap(main, R.id.setting);
        // The test calls the drawer-closed callback itself, then settles, before the settings tabs
        // are looked up.
        main.onDrawerClosed(main.findViewById(R.id.nav_view));
        settle();
        ((TabLayout) main.findViewById(R.id.settingTabs)).getTabAt(1).select();
        settle();
        return main;
    }

    /**
     * Opens PaymentActivity with the very intent main started, so the extras checked later are the
     * ones the app built.
     */
    private PaymentActivity pay(MainActivity main, int button) throws Exception {
        tap(main, button);
        PaymentActivity payment = open(PaymentActivity.class, started(main));
        settle();
        return payment;
    }

    @Test
    public void mainShowsTheDaysLeftAndTellsAnUnlicensedUser() throws Exception {
        MainActivity main = open(MainActivity.class);
        settle();
        assertEquals("GET", call("/api/License/getDuration").getMethod());
        // A duration of 0 shows as "0", and the unlicensed layout stays visible.
        assertEquals("0", text(main, R.id.tv_license));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_license).getVisibility());
        Dialog notice = ShadowDialog.getLatestDialog();
        View decor = notice.getWindow().getDecorView();
        assertNotNull(withText(decor, "Таны лиценз идэвхгүй байна. Тохиргоо цэсээс лицензээ сунгана уу."));
        // While the notice is open nothing has been started; only closing it leads on to
        // StoreUserInformationCheckerActivity.
        assertNull(started(main));

        withText(decor, "Хаах").performClick();
        settle();
        assertFalse(notice.isShowing());
        assertEquals(StoreUserInformationCheckerActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void theDaysAreCutAtTheDecimalPointAndARefusalIsShown() throws Exception {
        // A numeric 29.9 shows as 29: the fraction is cut, not rounded up.
        answer("/api/License/getDuration", true, "", 29.9);
        MainActivity main = open(MainActivity.class);
        settle();
        assertEquals("29", text(main, R.id.tv_license));

        // The value may also come as a string; "14.5" shows as 14 days on the settings page, and
        // with days left the unlicensed layout is gone.
        answer("/api/License/getDuration", true, "", "14.5");
        tap(main, R.id.setting);
        main.onDrawerClosed(main.findViewById(R.id.nav_view));
        settle();
        assertEquals("14 хоног", text(main, R.id.tv_license_days));
        assertEquals(View.GONE, main.findViewById(R.id.ly_license).getVisibility());

        // A failed duration reply shows the server's message in a dialog.
        answer("/api/License/getDuration", false, "Лиценз олдсонгүй.", null);
        open(MainActivity.class);
        settle();
        assertEquals("Лиценз олдсонгүй.", dialogText());
    }

    @Test
    public void buysByPhoneUntilTheServerRefusesToSendTheCode() throws Exception {
        MainActivity main = licenceTab();
        // With 0 days and the first plan selected, the tab shows a 20,000 price.
        assertEquals("0 хоног", text(main, R.id.tv_license_days));
        assertEquals("20,000₮", text(main, R.id.tv_amount));
        PaymentActivity payment = pay(main, R.id.rv_pay_unit);
        Intent sent = payment.getIntent();
        assertEquals("20,000", sent.getStringExtra("amount"));
        assertEquals(1, sent.getIntExtra("type", -1));
        assertTrue(sent.getBooleanExtra("isUnitPay", false));
        assertEquals("Номин", text(payment, R.id.storeName));
        assertEquals("123456", text(payment, R.id.transaction));
        assertEquals("99112233", text(payment, R.id.phone));
        assertEquals("20,000", text(payment, R.id.price));

        // Moving to the phone step fills in the user's stored phone.
        tap(payment, R.id.btnPay);
        assertEquals("99112233", text(payment, R.id.phoneNumber));
        tap(payment, R.id.send);
        RecordedRequest r = call("/api/License/SendConfirmNum/");
        // The code request is a POST whose path holds the username then the phone; its refusal
        // leaves the payment screen open.
        assertEquals("POST /api/License/SendConfirmNum/123456/99112233", r.getMethod() + " " + r.getPath());
        assertEquals(REFUSED, dialogText());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void aPhoneMustBeEightDigitsFrom7To9AndBackLeavesStepByStep() throws Exception {
        // No stored phone, so the phone step starts empty.
        app.getUserData().setPhoneNum(null);
        PaymentActivity payment = open(PaymentActivity.class, new Intent(app, PaymentActivity.class)
                .putExtra("amount", "20,000").putExtra("type", 1).putExtra("isUnitPay", true));
        tap(payment, R.id.btnPay);
        assertEquals("", text(payment, R.id.phoneNumber));
        // An empty number, seven digits, and eight digits starting with 6 are each rejected with
        // the same dialog.
        for (String phone : new String[]{"", "9911223", "69112233"}) {
            type(payment, R.id.phoneNumber, phone);
            tap(payment, R.id.send);
            assertEquals("Утасны дугаар буруу байна.", dialogText());
        }
        // Main was never opened here, so even getDuration is absent, and this null proves that no
        // phone that failed the check reached the server.
        assertNull(call("/api/License/"));

        // finish goes back from the phone step to the first step, and only a back press from there
        // ends the activity.
        tap(payment, R.id.finish);
        assertNotNull(payment.findViewById(R.id.btnPay));
        payment.onBackPressed();
        assertTrue(payment.isFinishing());
    }

    /** The code step as the phone step leaves it (every licence call is refused here). */
    private PaymentActivity codeSentTo(String phone) throws Exception {
        // The phone step's code request is refused in these tests, so the code step is put in
        // place directly with the arguments it would get; commitNow makes its views available at
        // once.
        PaymentActivity payment = open(PaymentActivity.class, new Intent(app, PaymentActivity.class)
                .putExtra("amount", "20,000").putExtra("type", 1).putExtra("isUnitPay", true));
        Bundle args = new Bundle();
        args.putString("amount", "20,000");
        args.putString("phone", phone);
        args.putInt("type", 1);
        VerifyPayment step = new VerifyPayment();
        step.setArguments(args);
        payment.getSupportFragmentManager().beginTransaction().replace(R.id.main_parent, step).commitNow();
        settle();
        return payment;
    }

    @Test
    public void theCodeMustBeFiveDigitsAndItsRefusalIsShown() throws Exception {
        PaymentActivity payment = codeSentTo("88001122");
        assertTrue(text(payment, R.id.verifyPhoneNumber).contains(" 88001122 дугаарт ирсэн 5 оронтой код"));
        // Each pair is an input and its expected dialog: empty, four digits, six digits, and five
        // characters with a letter.
        String[][] wrong = {{"", "Баталгаажуулах дугаар оруулаагүй байна."}, {"1234", "Баталгаажуулах дугаар 5 оронтой байна."},
                {"123456", "Баталгаажуулах дугаар 5 оронтой байна."}, {"12a45", "Баталгаажуулах дугаар буруу байна."}};
        for (String[] w : wrong) {
            type(payment, R.id.verificationCode, w[0]);
            tap(payment, R.id.verify);
            // The input is the assert message, so a failure names the case.
            assertEquals(w[0], w[1], dialogText());
        }
        assertNull(call("/api/License/ApproveConfirmNum/"));

        type(payment, R.id.verificationCode, "12345");
        tap(payment, R.id.verify);
        // Five digits are POSTed with the username and the code in the path.
        assertEquals("POST", call("/api/License/ApproveConfirmNum/123456/12345").getMethod());
        assertEquals(REFUSED, dialogText());
        // After the refusal the licence is never requested.
        assertNull(call("/api/License/LicenseMobile/"));

        tap(payment, R.id.finish);
        // Going back shows the phone step again, filled with the phone from the step's arguments.
        assertEquals("88001122", text(payment, R.id.phoneNumber));
        assertFalse(payment.isFinishing());
    }

    @Test
    public void buysByQPayUntilTheServerRefuses() throws Exception {
        MainActivity main = licenceTab();
        ((Spinner) main.findViewById(R.id.sp_plan)).setSelection(2);
        settle();
        assertEquals("100,000₮", text(main, R.id.tv_amount));
        PaymentActivity payment = pay(main, R.id.rv_pay_account);
        assertEquals(3, payment.getIntent().getIntExtra("type", -1));
        assertFalse(payment.getIntent().getBooleanExtra("isUnitPay", true));
        assertEquals("100,000", text(payment, R.id.price));
        // Opening this payment type posts at once, with the price in the path without its
        // thousands separator.
        assertEquals("POST", call("/api/License/InsertLicenseByQrCode/100000").getMethod());
        assertEquals(REFUSED, dialogText());

        tap(payment, R.id.btnPay);
        // After the refusal paying starts nothing, and finish closes the screen.
        assertNull(started(payment));
        tap(payment, R.id.finish);
        assertTrue(payment.isFinishing());
    }
}
