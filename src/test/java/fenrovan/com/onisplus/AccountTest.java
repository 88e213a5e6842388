/*
 * Drives the account flows end to end against the mock backend. These cover registration with
 * register-number checks and terms, password recovery through a user picker, logout, the update
 * notice, the missing-profile checker and an expired login. They also check how a connection
 * failure is shown and how the next failure after one is shown. Tests register each answer just
 * before the action that sends its request, then check the request sent, the dialog text and which
 * screen was started.
 */
package fenrovan.com.onisplus;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import fenrovan.com.onisplus.activity.ConditionActivity;
import fenrovan.com.onisplus.activity.LoginActivity;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.RecoverActivity;
import fenrovan.com.onisplus.activity.RegisterActivity;
import fenrovan.com.onisplus.activity.StoreInformation;
import fenrovan.com.onisplus.activity.StoreUserInformationCheckerActivity;
import fenrovan.com.onisplus.activity.UserActivity;
import fenrovan.com.onisplus.activity.UserPickerActivity;
import fenrovan.com.onisplus.activity.CommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.*;

public class AccountTest extends AccountCase {

    /**
     * Starts from LoginActivity so that RegisterActivity opens through the intent the register
     * button actually fires.
     */
    private RegisterActivity register() throws InterruptedException {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.btnRegister);
        return follow(login, RegisterActivity.class);
    }

    /** Leaves the register number field, which asks the server about it. */
    private static void checkRegnum(RegisterActivity r, String regnum) throws InterruptedException {
        // The field must hold focus before the text is typed so that moving focus to the phone
        // field afterwards is a real focus loss; settle() then runs before any check.
        r.findViewById(R.id.txtRegNum).requestFocus();
        type(r, R.id.txtRegNum, regnum);
        r.findViewById(R.id.txtPhoneNumber).requestFocus();
        settle();
    }

    @Test
    public void registersAStoreAndReturnsToLoginWithTheNewCode() throws Exception {
        RegisterActivity r = register();
        answer("/api/Store/CheckRegnum/", true, "Бүртгэх боломжтой.", null);
        checkRegnum(r, "УБ12345678");
        // The Cyrillic letters of the register number are sent in the path percent-encoded as
        // UTF-8, and the digits go unchanged.
        assertEquals("/api/Store/CheckRegnum/%D0%A3%D0%9112345678", sent("CheckRegnum").getPath());
        type(r, R.id.txtPhoneNumber, "99112233");
        type(r, R.id.password, "secret");
        tap(r, R.id.rvRegister);

        // The terms screen needs the agreement tick before agree. The body asserted below shows
        // that the register number, phone and password typed on the register screen reach the
        // insert request.
        ConditionActivity c = follow(r, ConditionActivity.class);
        tap(c, R.id.agreement);
        answer("/api/Store/InsertPlusStore", true, "Бүртгэл амжилттай.", "123456");
        tap(c, R.id.agree);
        RecordedRequest sent = sent("/api/Store/InsertPlusStore");
        assertEquals("PUT", sent.getMethod());
        JsonObject body = json(sent);
        assertEquals("УБ12345678", body.get("regnum").getAsString());
        assertEquals("99112233", body.get("phone").getAsString());
        assertEquals("secret", body.get("password").getAsString());
        // The dialog joins the server's message with the returned value, which it presents as the
        // login code.
        assertEquals("Бүртгэл амжилттай. Таны нэвтрэх код: 123456", dialogText());

        tapDialog(R.id.alertButton);
        LoginActivity login = follow(c, LoginActivity.class);
        // Closing the dialog opens login with the new code already in the username field.
        assertEquals("123456", text(login, R.id.username));
    }

    @Test
    public void registerKeepsToTheRegisterNumberPhoneAndPasswordRules() throws Exception {
        RegisterActivity r = register();
        // Tapped before any check has succeeded, so the register number counts as unconfirmed.
        tap(r, R.id.rvRegister);
        assertEquals("ТТД дугаар баталгаажаагүй байна.", dialogText());

        answer("/api/Store/CheckRegnum/", false, "Энэ регистрийн дугаар бүртгэлтэй байна.", null);
        checkRegnum(r, "1234567");
        // A refused check shows the server's message as the field's error, not as a dialog.
        assertEquals("Энэ регистрийн дугаар бүртгэлтэй байна.", error(r, R.id.txtRegNum));

        answer("/api/Store/CheckRegnum/", true, "Бүртгэх боломжтой.", null);
        // The 3-character password is flagged on the first tap. With 4 characters, the local
        // checks reject 12345 and 12345678 even though the server accepted the number, and no
        // screen is started.
        checkRegnum(r, "12345");
        type(r, R.id.txtPhoneNumber, "12345678");
        type(r, R.id.password, "123");
        tap(r, R.id.rvRegister);
        assertEquals("Нууц үг багадаа 4 тэмдэгт оруулна уу", error(r, R.id.password));
        type(r, R.id.password, "1234");
        tap(r, R.id.rvRegister);
        assertEquals("ТТД буруу байна", error(r, R.id.txtRegNum));
        assertEquals("Утасны дугаар буруу байна", error(r, R.id.txtPhoneNumber));
        assertNull(started(r));
    }

    @Test
    public void aRegisterNumberRefusedAfterAnAcceptedOneLocksRegisterAgain() throws Exception {
        RegisterActivity r = register();
        answer("/api/Store/CheckRegnum/", true, "Бүртгэх боломжтой.", null);
        checkRegnum(r, "УБ11111111");
        // The later refusal cancels the earlier acceptance, so register shows the unconfirmed
        // dialog again and starts nothing.
        answer("/api/Store/CheckRegnum/", false, "Энэ регистрийн дугаар бүртгэлтэй байна.", null);
        checkRegnum(r, "УБ12345678");
        type(r, R.id.txtPhoneNumber, "99112233");
        type(r, R.id.password, "secret");
        tap(r, R.id.rvRegister);
        assertEquals("ТТД дугаар баталгаажаагүй байна.", dialogText());
        assertNull(started(r));
    }

    @Test
    public void theTermsMustBeTickedAndARefusalIsShown() throws Exception {
        // Opened directly with the extras it reads, so the register screen is skipped.
        Intent i = new Intent().putExtra("register", "1234567").putExtra("phone", "99112233").putExtra("password", "1234");
        ConditionActivity c = open(ConditionActivity.class, i.setClass(app, ConditionActivity.class));
        tap(c, R.id.agree);
        assertEquals("Үйлчилгээний нөхцөл зөвшөөрөхийг идэвхжүүлнэ үү.", dialogText());
        // Without the tick, nothing is sent to the server at all.
        assertEquals(0, server.getRequestCount());

        tap(c, R.id.agreement);
        answer("/api/Store/InsertPlusStore", false, "Энэ регистрийн дугаар бүртгэлтэй байна.", null);
        tap(c, R.id.agree);
        assertEquals("Энэ регистрийн дугаар бүртгэлтэй байна.", dialogText());
        assertNull(started(c));
    }

    @Test
    public void recoversThePasswordOfAUserPickedFromTheRegisterNumber() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.rvForget);
        RecoverActivity recover = follow(login, RecoverActivity.class);
        type(recover, R.id.regNumber, "УБ12345678");
        // The answer is an array holding one user, and the picker lists exactly that entry.
        answer("/api/User/GetAllUsers/", true, "", new Object[]{map("username", "749989", "phonenum", "99112233")});
        tap(recover, R.id.rv_send);
        // The register number is appended to the path percent-encoded, and the list is fetched
        // with POST.
        assertEquals("POST", sent("/api/User/GetAllUsers/%D0%A3%D0%9112345678").getMethod());

        UserPickerActivity picker = follow(recover, UserPickerActivity.class);
        ListView users = picker.findViewById(R.id.lv_users);
        assertEquals(1, users.getCount());
        // A null view at position 0 selects the first user through the list's item click listener.
        users.performItemClick(null, 0, 0);
        answer("/api/User/ResetPassword/", true, "Таны шинэ нууц үг: 051062", null);
        tap(picker, R.id.rv_send_req);
        // The picked user's username ends the reset path.
        assertEquals("POST", sent("/api/User/ResetPassword/749989").getMethod());
        assertEquals("Таны шинэ нууц үг: 051062", dialogText());

        tapDialog(R.id.alertButton);
        // The result the picker hands back makes the recover screen finish as well.
        back(recover, picker);
        assertTrue(recover.isFinishing());
    }

    @Test
    public void aUserPickedCanBeClearedAndPickedAgainAndOutlivesARotation() throws Exception {
        RecoverActivity recover = open(RecoverActivity.class);
        type(recover, R.id.regNumber, "УБ12345678");
        answer("/api/User/GetAllUsers/", true, "", new Object[]{map("username", "749989", "phonenum", "99112233")});
        tap(recover, R.id.rv_send);
        // Built with a controller instead of open() so that recreate() can stand in for a
        // configuration change.
        ActivityController<UserPickerActivity> picker = Robolectric.buildActivity(UserPickerActivity.class, started(recover)).setup();
        ListView users = picker.get().findViewById(R.id.lv_users);
        // Three taps on the same user select it, clear it and select it again. The choice must
        // survive recreation and its username must reach the reset request.
        for (int i = 0; i < 3; i++) users.performItemClick(null, 0, 0);
        picker.recreate();
        answer("/api/User/ResetPassword/", true, "Таны шинэ нууц үг: 051062", null);
        tap(picker.get(), R.id.rv_send_req);
        assertEquals("POST", sent("/api/User/ResetPassword/749989").getMethod());
    }

    @Test
    public void theCheckerOpenedWithoutExtrasShowsNothingMissing() {
        StoreUserInformationCheckerActivity checker = open(StoreUserInformationCheckerActivity.class);
        // With no extras, the district entry stays hidden.
        assertEquals(View.GONE, checker.findViewById(R.id.cb_store_information_district).getVisibility());
    }

    @Test
    public void recoverNeedsARegisterNumberAndAPickedUser() throws Exception {
        RecoverActivity recover = open(RecoverActivity.class);
        tap(recover, R.id.rv_send);
        // An empty register number is flagged on the field, and no request goes out.
        assertEquals("Регистрийн дугаар хоосон байна.", error(recover, R.id.regNumber));
        assertEquals(0, server.getRequestCount());

        type(recover, R.id.regNumber, "УБ99999999");
        answer("/api/User/GetAllUsers/", false, "Энэ регистрийн дугаараар бүртгэл олдсонгүй.", null);
        tap(recover, R.id.rv_send);
        assertEquals("Энэ регистрийн дугаараар бүртгэл олдсонгүй.", dialogText());
        assertNull(started(recover));

        answer("/api/User/GetAllUsers/", true, "", new Object[]{map("username", "749989", "phonenum", "99112233")});
        tap(recover, R.id.rv_send);
        UserPickerActivity picker = follow(recover, UserPickerActivity.class);
        tap(picker, R.id.rv_send_req);
        // Sending before a user is chosen from the list shows a dialog instead.
        assertEquals("Хэрэглэгч сонгоогүй байна!", dialogText());
    }

    @Test
    public void logsOutFromTheDrawersExitAfterConfirming() throws Exception {
        MainActivity main = main();
        drawer(main, R.id.exit);
        assertEquals("Та системээс гарах уу?", dialogText());
        answer("/Login/Login/Logout", true, "Системээс гарлаа.", null);
        // Confirming sends the logout with PUT and then finishes MainActivity.
        tapDialog(R.id.verify);
        assertEquals("PUT", sent("/Login/Login/Logout").getMethod());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDrawerClosedWithNothingTappedKeepsThePageAndAsksNothingAgain() throws Exception {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.main_parent);
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        // Opening and closing the drawer with no item tapped leaves the license page visible.
        // After exit is cancelled, another open and close must not bring the logout question back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_license).getVisibility());
        drawer(main, R.id.exit);
        tapDialog(R.id.cancel);
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        settle();
        assertNull(dialogText());
    }

    @Test
    public void anOlderAppVersionIsToldToUpdateThenLogsOutAndOpensTheStore() throws Exception {
        // The user data names version 1.1 with its update text, while user() defaults to 1.0.
        // Confirming logs out, opens the app's store page with ACTION_VIEW and finishes.
        user("android", "1.1", "updateInfoText", "Шинэ хувилбар 1.1 гарлаа.");
        MainActivity main = main();
        assertEquals("Шинэ хувилбар 1.1 гарлаа.", dialogText());
        answer("/Login/Login/Logout", true, "Системээс гарлаа.", null);
        tapDialog(R.id.verify);
        sent("/Login/Login/Logout");
        Intent store = started(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=fenrovan.com.onisplus"), store.getData());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMissingProfileOpensTheCheckerAfterTheLicenceNoticeUntilNothingIsMissing() throws Exception {
        // An unlicensed user whose profile lacks an address and has district 00 and classcode 000.
        // The licence dialog comes first, and no screen is started until it is closed.
        user("isLicensed", false);
        answer("/api/User/CheckUserInfo/", true, "", map("district", "00", "classcode", "000"));
        MainActivity main = main();
        // The profile check ends its path with the user's ID, which is 2 by default.
        assertEquals("/api/User/CheckUserInfo/2", sent("/api/User/CheckUserInfo/").getPath());
        assertNull(started(main));

        // The close button is found by its label in the latest dialog's view tree.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Хаах").performClick();
        StoreUserInformationCheckerActivity checker = follow(main, StoreUserInformationCheckerActivity.class);
        assertEquals(View.VISIBLE, checker.findViewById(R.id.cb_store_information_address).getVisibility());
        assertEquals(View.VISIBLE, checker.findViewById(R.id.cb_store_information_district).getVisibility());
        tap(checker, R.id.cb_user_information_classcode);
        UserActivity user = follow(checker, UserActivity.class);

        // Returning to the checker asks for the profile again. With address and classcode now
        // filled, only the district entry is left, and the checker stays open.
        answer("/api/User/CheckUserInfo/", true, "", map("address", "Баянгол", "district", "00", "classcode", "001"));
        back(checker, user);
        assertEquals(View.VISIBLE, checker.findViewById(R.id.cb_store_information_district).getVisibility());
        assertEquals(View.GONE, checker.findViewById(R.id.cb_store_information_address).getVisibility());
        assertEquals(View.GONE, checker.findViewById(R.id.cb_user_information_classcode).getVisibility());
        assertFalse(checker.isFinishing());

        tap(checker, R.id.cb_store_information_district);
        // Once the answer reports nothing missing, returning from the store information screen
        // finishes the checker.
        answer("/api/User/CheckUserInfo/", true, "", map("address", "Баянгол", "district", "01", "classcode", "001"));
        back(checker, follow(checker, StoreInformation.class));
        assertTrue(checker.isFinishing());
    }

    @Test
    public void anExpiredLoginLeadsBackToLoginAndTheNextLoginGoesThrough() throws Exception {
        user();
        CommentActivity comment = open(CommentActivity.class);
        type(comment, R.id.et_note, "Сайн байна");
        // A bare 401 status line with no body. The app shows its unauthorized message, and the
        // dialog leads back to login.
        answer("/api/FeedBack/InsertFeedBack", new MockResponse().setStatus("HTTP/1.1 401 Unauthorized"));
        tap(comment, R.id.rv_send);
        assertEquals(comment.getString(R.string.UNAUTHORIZED_ERROR_MSG), dialogText());

        tapDialog(R.id.alertButton);
        LoginActivity login = follow(comment, LoginActivity.class);
        type(login, R.id.username, "749989");
        type(login, R.id.password, "1234");
        // Logging in again with the new token t-2 starts MainActivity.
        answer("/Login/Login/LoginPlus", true, "", map("token", "t-2", "userID", 2));
        tap(login, R.id.btnLogin);
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void aConnectionFailureShowsTheConnectionMessageAndARetryGoesThrough() throws Exception {
        RegisterActivity r = register();
        // The port is kept so that a new server can be started at the same base URL the app
        // already uses.
        int port = server.getPort();
        server.shutdown();
        checkRegnum(r, "1234567");
        assertEquals(r.getString(R.string.CONNECTION_ERROR) + " (2) ", dialogText());

        // A fresh server needs the dispatcher again, while the answers table carries over. The new
        // answer lets the second check succeed and enable the button.
        server = new MockWebServer();
        dispatch();
        server.start(port);
        answer("/api/Store/CheckRegnum/", true, "Бүртгэх боломжтой.", null);
        checkRegnum(r, "1234568");
        assertTrue(r.findViewById(R.id.btnRegister).isEnabled());
    }

    @Test
    public void aPagesNextFailureIsShownAsItselfAfterAConnectionFailure() throws Exception {
        // The first page load is cut off at connect, which gives the connection message. The
        // refresh after it gets a 500, which must be shown as its own error with its URL and code.
        answer("/api/SalePlus/getsalelistall", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        MainActivity main = main();
        drawer(main, R.id.transaction);
        assertEquals(main.getString(R.string.CONNECTION_ERROR) + " (2) ", dialogText());

        answer("/api/SalePlus/getsalelistall", new MockResponse().setResponseCode(500));
        SwipeRefreshLayout pull = main.findViewById(R.id.swiperefresh);
        // setRefreshing(true) shows the spinner without notifying the listener, so the listener is
        // read from SwipeRefreshLayout's private field and called directly.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        settle();
        assertTrue(dialogText(), dialogText().startsWith("Алдаа 1:\nurl: " + server.url("/api/SalePlus/getsalelistall") + "\nКод: 500"));
    }

    @Test
    public void aScreensNextFailureIsShownAsItselfAfterTwoRequestsFailedToConnect() throws Exception {
        RegisterActivity r = register();
        int port = server.getPort();
        server.shutdown();
        // Two checks fail back to back while the server is down, and a single settle() follows
        // both.
        for (String regnum : new String[]{"УБ12345678", "УБ12345679"}) {
            r.findViewById(R.id.txtRegNum).requestFocus();
            type(r, R.id.txtRegNum, regnum);
            r.findViewById(R.id.txtPhoneNumber).requestFocus();
        }
        settle();
        assertEquals(r.getString(R.string.CONNECTION_ERROR) + " (2) ", dialogText());

        server = new MockWebServer();
        dispatch();
        server.start(port);
        // After those two failures, a 500 from the restarted server must be shown as an error
        // naming its URL.
        answer("/api/Store/CheckRegnum/", new MockResponse().setResponseCode(500));
        checkRegnum(r, "УБ12345670");
        assertTrue(dialogText(), dialogText().startsWith("Алдаа 1:\nurl: " + server.url("/api/Store/CheckRegnum/")));
    }
}
