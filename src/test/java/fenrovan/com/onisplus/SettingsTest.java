/*
 * Exercises the settings screens reached from the main drawer: store information, the MostMoney
 * merchant link with its TAN confirmation, the user profile with its goods-class picker, and the
 * password tab. Each test queues the replies a screen will ask for before opening or saving it. It
 * then checks the request that was sent (method, path, JSON body) and the dialog or field error
 * shown. Refusals are checked by their message, and some also by notSent, to show that nothing
 * reached the server.
 */
package fenrovan.com.onisplus;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import fenrovan.com.onisplus.activity.BankAccountSettingAccount;
import fenrovan.com.onisplus.activity.LoginActivity;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.MostMoneyActivity;
import fenrovan.com.onisplus.activity.StoreInformation;
import fenrovan.com.onisplus.activity.UserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;

public class SettingsTest extends AccountCase {

    private MainActivity settings() throws InterruptedException {
        MainActivity main = main();
        drawer(main, R.id.setting);
        // Confirms the drawer really switched to the settings page before any test goes on.
        assertEquals(main.getString(R.string.Setting), text(main, R.id.header));
        return main;
    }

    private StoreInformation store(String distcode, String owner) throws InterruptedException {
        // The screen loads its districts and store 5 as it opens, so both replies are queued
        // before the tap.
        answer("/api/District/Districts", true, "", new Object[]{map("distcode", "01", "distname", "Багануур"), map("distcode", "02", "distname", "Баянгол")});
        answer("/api/Store/GetStoreInformation/5", true, "", map("storeId", 5, "regNum", "УБ12345678", "storeName", "Номин", "ownerName", owner,
                "isVatPayer", 0, "vat", 0, "distcode", distcode));
        MainActivity main = settings();
        tap(main, R.id.storeInformation);
        return follow(main, StoreInformation.class);
    }

    @Test
    public void editsTheStoreInformation() throws Exception {
        StoreInformation s = store("02", "Бат");
        assertEquals("УБ12345678", text(s, R.id.financial));
        assertEquals("Номин", text(s, R.id.financialName));
        // The loaded distcode "02" is shown by its name, looked up through the district list.
        assertEquals("Баянгол", ((Spinner) s.findViewById(R.id.district)).getSelectedItem().toString());
        type(s, R.id.address, "3-р хороо");
        tap(s, R.id.tb_cityTax);
        // Turning on the city tax toggle fills VAT with 10, so the body carries isVatPayer 1 and
        // vat 10 where the loaded store had 0 for both.
        assertEquals("10", text(s, R.id.vatPay));
        answer("/api/Store/UpdatePlusStore", true, "Дэлгүүрийн мэдээлэл хадгалагдлаа.", null);
        tap(s, R.id.save);

        RecordedRequest sent = sent("/api/Store/UpdatePlusStore");
        assertEquals("PUT", sent.getMethod());
        JsonObject body = json(sent);
        assertEquals("02", body.get("distcode").getAsString());
        assertEquals("3-р хороо", body.get("address").getAsString());
        // The owner name loaded from the store goes back unchanged.
        assertEquals("Бат", body.get("ownerName").getAsString());
        assertEquals(1, body.get("isVatPayer").getAsInt());
        assertEquals(10, body.get("vat").getAsInt());
        assertEquals("Дэлгүүрийн мэдээлэл хадгалагдлаа.", dialogText());
        tapDialog(R.id.alertButton);
        // Dismissing the success dialog closes the screen.
        assertTrue(s.isFinishing());
    }

    @Test
    public void theStoreNeedsADistrictAndAnOwner() throws Exception {
        StoreInformation s = store("00", "");
        tap(s, R.id.save);
        // "00" matches neither district, so none is selected and the district check refuses first;
        // the owner is checked only after that.
        assertEquals("Дүүрэг сонгоогүй байна.", dialogText());
        ((Spinner) s.findViewById(R.id.district)).setSelection(1);
        settle();
        tap(s, R.id.save);
        assertEquals("Удирдлагын нэр сонгоогүй байна.", dialogText());
        // Neither refusal sends the update.
        notSent("/api/Store/UpdatePlusStore");
    }

    @Test
    public void aRefusedSaveAndAStoreThatDidNotLoadAreTold() throws Exception {
        StoreInformation s = store("02", "Бат");
        answer("/api/Store/UpdatePlusStore", false, null, null);
        tap(s, R.id.save);
        assertEquals("Амжилтгүй боллоо.", dialogText());
        // A refusal with no message shows the generic failure text, and the screen stays open for
        // another try.
        assertFalse(s.isFinishing());

        answer("/api/Store/GetStoreInformation/5", false, "Дэлгүүрийн мэдээлэл олдсонгүй.", null);
        s = open(StoreInformation.class);
        settle();
        ((Spinner) s.findViewById(R.id.district)).setSelection(1);
        settle();
        type(s, R.id.owner, "Бат");
        tap(s, R.id.save);
        // When the store information fails to load, a save still ends in the same failure text,
        // even after district and owner are filled in.
        assertEquals("Амжилтгүй боллоо.", dialogText());
    }

    @Test
    public void registersTheMostMoneyMerchantWithTheTanThenDeletesIt() throws Exception {
        // The lookup fails first, so the accounts screen shows "-" and the unverified label.
        answer("/GetMerchantId", false, "MostMoney мерчант бүртгэгдээгүй байна.", null);
        MainActivity main = settings();
        tap(main, R.id.account);
        BankAccountSettingAccount accounts = follow(main, BankAccountSettingAccount.class);
        assertEquals("-", text(accounts, R.id.mm_name_account));
        assertEquals(main.getString(R.string.mmNonVerified), text(accounts, R.id.mm_isVerify));

        tap(accounts, R.id.mm_account);
        MostMoneyActivity mm = follow(accounts, MostMoneyActivity.class);
        type(mm, R.id.MerchantID, "5001234");
        type(mm, R.id.posID, "77");
        Object merchant = map("merchantId", "5001234", "posId", "77", "phoneNumber", "99112233");
        answer("/checkMerchant/", true, "Баталгаажуулах код илгээгдлээ.", merchant);
        tap(mm, R.id.save);
        // The merchant and POS ids travel as path segments, as in /checkMerchant/5001234/77, sent
        // with PUT.
        assertEquals("PUT", sent("/checkMerchant/5001234/77").getMethod());
        typeDialog(R.id.et_tan_code, "109982");
        answer("/InsertMerchant", true, "MostMoney мерчант амжилттай бүртгэгдлээ.", merchant);
        tapDialog(R.id.verify);
        // The TAN goes into the dialog opened after the check, and verify sends it with the
        // merchant id to InsertMerchant.
        JsonObject body = json(sent("/InsertMerchant"));
        assertEquals("109982", body.get("tan").getAsString());
        assertEquals("5001234", body.get("merchantId").getAsString());
        // The app's own success string is shown, not the server's message.
        assertEquals(mm.getString(R.string.MOST_MONEY_SERVICE_SUCCESS_INFO), dialogText());
        tapDialog(R.id.alertButton);
        assertEquals("устгах", text(mm, R.id.saveBtn));
        // Once registered, the button reads delete and the merchant id can no longer be edited.
        assertFalse(mm.findViewById(R.id.MerchantID).isEnabled());

        answer("/GetMerchantId", true, "", merchant);
        back(accounts, mm);
        assertEquals("5001234", text(accounts, R.id.mm_name_account));
        // The new lookup reply is queued before returning, so the accounts screen reloads and
        // shows the merchant id and the verified label.
        assertEquals(main.getString(R.string.mmVerified), text(accounts, R.id.mm_isVerify));

        tap(accounts, R.id.mm_account);
        mm = follow(accounts, MostMoneyActivity.class);
        tap(mm, R.id.save);
        // With a merchant stored, save first asks to confirm the delete; the request goes out only
        // on verify.
        assertEquals(mm.getString(R.string.WARNING_MERCHANT_DELETE), dialogText());
        answer("/deleteMerchantId/", true, "Мерчант устгагдлаа.", null);
        tapDialog(R.id.verify);
        assertEquals("PUT", sent("/deleteMerchantId/5001234/77").getMethod());
        assertEquals("Мерчант устгагдлаа.", dialogText());
        assertEquals("", text(mm, R.id.MerchantID));
        // After the delete, the server's message is shown, the id field is empty and the button
        // reads save again.
        assertEquals("хадгалах", text(mm, R.id.saveBtn));
    }

    @Test
    public void theMerchantNeedsBothIdsOfTenCharactersAtMostAndAWrongTanIsAskedAgain() throws Exception {
        user();
        MostMoneyActivity mm = open(MostMoneyActivity.class);
        tap(mm, R.id.save);
        assertEquals("MerchantID болон PosID оруулаагүй байна.", dialogText());
        type(mm, R.id.MerchantID, "12345678901");
        assertEquals("MerchantID 10 тэмдэгтээс их байж болохгүй", dialogText());
        // Eleven characters are refused as soon as they are typed and the field is emptied; ten is
        // the most allowed.
        assertEquals("", text(mm, R.id.MerchantID));

        type(mm, R.id.MerchantID, "5001234");
        type(mm, R.id.posID, "77");
        answer("/checkMerchant/", true, "", map("merchantId", "5001234", "posId", "77"));
        tap(mm, R.id.save);
        typeDialog(R.id.et_tan_code, "000000");
        answer("/InsertMerchant", false, "Баталгаажуулах код буруу байна.", null);
        tapDialog(R.id.verify);
        assertEquals(mm.getString(R.string.MOST_MONEY_SERVICE_ERROR_INFO), dialogText());
        tapDialog(R.id.alertButton);
        // After a wrong TAN the error string is shown, and dismissing it leaves the TAN input
        // dialog on top so the code can be typed again; the screen stays in its save state.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_tan_code));
        assertEquals("хадгалах", text(mm, R.id.saveBtn));
    }

    @Test
    public void aStoredMerchantIsShownEvenWhenTheReplyHasNoMessage() throws Exception {
        user();
        MostMoneyActivity mm = open(MostMoneyActivity.class);
        type(mm, R.id.MerchantID, "5001234");
        type(mm, R.id.posID, "77");
        Object merchant = map("merchantId", "5001234", "posId", "77");
        answer("/checkMerchant/", true, "", merchant);
        tap(mm, R.id.save);
        typeDialog(R.id.et_tan_code, "109982");
        answer("/InsertMerchant", true, null, merchant);
        tapDialog(R.id.verify);
        assertEquals(mm.getString(R.string.MOST_MONEY_SERVICE_SUCCESS_INFO), dialogText());
        // A success reply with a null message still counts as registered.
        assertEquals("устгах", text(mm, R.id.saveBtn));
        assertFalse(mm.findViewById(R.id.MerchantID).isEnabled());
    }

    private UserActivity profile() throws InterruptedException {
        // classCode "000" in this reply is treated by the save check as no class chosen.
        answer("/api/User/GetUserInformation/2", true, "", map("userID", 2, "empName", "Болд", "phoneNum", "99112233", "classCode", "000"));
        MainActivity main = settings();
        tap(main, R.id.user);
        return follow(main, UserActivity.class);
    }

    @Test
    public void editsTheUserProfileAndPicksTheGoodsClass() throws Exception {
        UserActivity u = profile();
        // The user name shown is the logged-in account's; the profile reply has none.
        assertEquals("749989", text(u, R.id.tv_username));
        assertEquals("Болд", text(u, R.id.empName));
        answer("/api/GoodsClass/GoodsClasslist", true, "", new Object[]{map("classcode", "001", "classname", "Хүнсний дэлгүүр"),
                map("classcode", "002", "classname", "Хувцас, гутал")});
        tap(u, R.id.rv_class);
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.goodsClasses);
        // Position 1 is the second class, so code "002" is chosen.
        classes.performItemClick(null, 1, 1);
        settle();
        assertEquals("Хувцас, гутал", text(u, R.id.tv_class));
        type(u, R.id.empName, "Дорж");
        answer("/api/User/UpdatePlusUser", true, "Хэрэглэгчийн мэдээлэл хадгалагдлаа.", null);
        tap(u, R.id.save);

        RecordedRequest sent = sent("/api/User/UpdatePlusUser");
        assertEquals("PUT", sent.getMethod());
        JsonObject body = json(sent);
        assertEquals(2, body.get("userID").getAsInt());
        assertEquals("002", body.get("classCode").getAsString());
        assertEquals("Дорж", body.get("empName").getAsString());
        // The body keeps userID and phone as loaded, and carries the chosen class and the edited
        // name.
        assertEquals("99112233", body.get("phoneNum").getAsString());
        tapDialog(R.id.alertButton);
        assertTrue(u.isFinishing());
    }

    @Test
    public void theProfileNeedsAGoodsClassAndAValidPhone() throws Exception {
        UserActivity u = profile();
        tap(u, R.id.save);
        // The loaded "000" class is refused until a class is picked.
        assertEquals("Үйл ажиллагааны чиглэл сонгоогүй байна.", dialogText());
        answer("/api/GoodsClass/GoodsClasslist", true, "", new Object[]{map("classcode", "001", "classname", "Хүнсний дэлгүүр")});
        tap(u, R.id.rv_class);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.goodsClasses)).performItemClick(null, 0, 0);
        type(u, R.id.phone, "1234");
        tap(u, R.id.save);
        assertEquals("Утасны дугаар буруу байна.", dialogText());
        // A four-digit phone is refused, and neither save sends the update.
        notSent("/api/User/UpdatePlusUser");
    }

    private MainActivity passwordTab() throws InterruptedException {
        MainActivity main = settings();
        ((TabLayout) main.findViewById(R.id.settingTabs)).getTabAt(2).select();
        settle();
        return main;
    }

    @Test
    public void changesThePassword() throws Exception {
        MainActivity main = passwordTab();
        type(main, R.id.oldPassword, "1234");
        type(main, R.id.newPassword, "5678");
        type(main, R.id.newPasswordVerify, "5678");
        answer("/api/User/ChangePassword", true, "Амжилттай солигдлоо.", null);
        tap(main, R.id.save);

        RecordedRequest sent = sent("/api/User/ChangePassword");
        assertEquals("POST", sent.getMethod());
        JsonObject body = json(sent);
        // The user name is the logged-in account's; the form has no user name field.
        assertEquals("749989", body.get("userName").getAsString());
        assertEquals("1234", body.get("oldPassword").getAsString());
        assertEquals("5678", body.get("newPassword").getAsString());
        assertEquals("Амжилттай солигдлоо.", dialogText());
        // Success clears the old password field.
        assertEquals("", text(main, R.id.oldPassword));
    }

    @Test
    public void aNewPasswordNeedsFourCharactersAndTheSameConfirmationAndAnExpiredLoginLeadsToLogin() throws Exception {
        MainActivity main = passwordTab();
        type(main, R.id.oldPassword, "123");
        type(main, R.id.newPassword, "5678");
        type(main, R.id.newPasswordVerify, "5679");
        tap(main, R.id.save);
        assertEquals("Нууц үг багадаа 4 тэмдэгт байна.", error(main, R.id.oldPassword));
        // Both checks report at once: the three-character old password gets a field error and so
        // does the mismatched confirmation, with no dialog.
        assertEquals("Баталгаажуулах нууц үгээ буруу оруулсан сайн.", error(main, R.id.newPasswordVerify));

        type(main, R.id.oldPassword, "1111");
        type(main, R.id.newPasswordVerify, "5678");
        answer("/api/User/ChangePassword", false, "Хуучин нууц үг буруу байна.", null);
        tap(main, R.id.save);
        assertEquals("Хуучин нууц үг буруу байна.", dialogText());
        // A refusal shows the server's message and keeps what was typed.
        assertEquals("1111", text(main, R.id.oldPassword));

        // A bare 401 status with no JSON body.
        answer("/api/User/ChangePassword", new MockResponse().setStatus("HTTP/1.1 401 Unauthorized"));
        tap(main, R.id.save);
        assertEquals(main.getString(R.string.UNAUTHORIZED_ERROR_MSG), dialogText());
        tapDialog(R.id.alertButton);
        // A 401 shows the unauthorized message, and dismissing it starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }
}
