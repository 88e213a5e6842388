/*
 * Tests paying for a sale. A cart of item row 0 at 2,500 plus 10,000 by value, 12,500 in all, is
 * built on main's sale page. Cash and MostMoney are each paid in a child screen that follow()
 * opens from the intent the payment screen started, and back() returns that screen's result.
 * Printing posts the sale to /api/SalePlus/sales and writes the bill to a fake Bluetooth printer
 * whose bytes collect in paper. Tests check the amounts posted in saleCom, the lines printed, how
 * a printer is chosen, and what each refusal leaves on screen.
 */
package fenrovan.com.onisplus;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.MostMoneyActivity;
import fenrovan.com.onisplus.activity.PaymentInCashActivity;
import fenrovan.com.onisplus.activity.PaymentInMostMoneyActivity;
import fenrovan.com.onisplus.activity.SaleItemDetailedActivity;
import fenrovan.com.onisplus.activity.SalePaymentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J13-J17: the payment screen, cash and MostMoney, the bill posted and printed, and the printer chosen. */
public class SalePaymentTest extends SaleCase {

    /**
     * The sales reply that the printed bill is made from; the receipt number, lottery line and
     * item lines checked later come from here, not from the cart.
     */
    static final String BILL = "{slsnum:'2026121600010',storename:'Номин',billdate:'2026-12-16T10:15:30.120',billid:'000000120261216101530000000101',"
            + "amount:12500,discount:0,vat:0,citytax:22.52,billtype:1,lottery:'QC 96707575',qrdata:'0000001202612161015300000001012500x0',billAmount:12500,"
            + "items:[{invName:'Кока кола',qty:1,price:2500,amount:2500,cityTax:22.52},{invName:'Үнийн дүнгээр',qty:1,price:10000,amount:10000,byValue:true}],"
            + "itemsNonVat:[],nonCashDetails:[],customers:[],cashamount:12500,repay:7500}";

    /** A cart of Кока кола and 10,000 by value, on the payment screen. */
    SalePaymentActivity payFor(MainActivity main) throws Exception {
        // Row 0 is the first item in ITEMS at 2,500; the typed 10,000 and equals key add the
        // by-value line, so the total is 12,500.
        tapRow(main, R.id.saleInventoryList, 0, R.id.inventory_item);
        SaleTest.number(main, "10000");
        keys(main, R.id.rv_equal);
        tap(main, R.id.btnPay);
        return follow(main, SalePaymentActivity.class);
    }

    /**
     * Pays the typed amount in cash and returns the cash screen's result to the payment screen.
     */
    void cash(SalePaymentActivity pay, String amount) throws Exception {
        tap(pay, R.id.cash);
        PaymentInCashActivity cash = follow(pay, PaymentInCashActivity.class);
        type(cash, R.id.payInCash, amount);
        tap(cash, R.id.btnPay);
        back(pay, cash);
    }

    void mostMoney(SalePaymentActivity pay, String amount) throws Exception {
        // Set on every call so the echoed tranAmount matches the amount being paid.
        answer("/MostSaleTan", true, null, "{traceNo:'2612160001',tranAmount:" + amount + ",responseCode:'000'}");
        tap(pay, R.id.mostMoney);
        PaymentInMostMoneyActivity mm = follow(pay, PaymentInMostMoneyActivity.class);
        type(mm, R.id.payInMM, amount);
        type(mm, R.id.phone, "88112233");
        type(mm, R.id.tanCode, "1234");
        tap(mm, R.id.send);
        // Dismissing the success alert closes the MostMoney screen, which back() needs.
        tapDialog(R.id.alertButton);
        back(pay, mm);
    }

    /** The sale's saleCom as posted once the bill is printed. */
    JsonObject posted(SalePaymentActivity pay) throws Exception {
        // btnPay moves to the receipt step and btnPrint posts and prints; settleLong lets the
        // printer connection and the reply run before the request is read.
        tap(pay, R.id.btnPay);
        tap(pay, R.id.btnPrint);
        settleLong();
        return json(sent("/api/SalePlus/sales")).getAsJsonObject("saleCom");
    }

    @Test
    public void thePaymentScreenShowsTheCartTotalAndLeavesWithNothingPaid() throws Exception {
        MainActivity main = salePage();
        SalePaymentActivity pay = payFor(main);
        // 2,500 + 10,000 = 12,500, with nothing paid and no change yet.
        assertEquals("12,500", text(pay, R.id.total_cash));
        assertEquals("0", text(pay, R.id.pay));
        assertEquals("0", text(pay, R.id.repay));
        tap(pay, R.id.finish);
        assertTrue(pay.isFinishing());
        back(main, pay);
        // Leaving without paying keeps the cart total on main.
        assertEquals("12,500", text(main, R.id.total_price));
    }

    @Test
    public void cashTenderedShowsPaidAndChange() throws Exception {
        SalePaymentActivity pay = payFor(salePage());
        tap(pay, R.id.cash);
        PaymentInCashActivity cash = follow(pay, PaymentInCashActivity.class);
        // The cash field starts at the amount due and is shown with a thousands separator as
        // typed.
        assertEquals("12,500", text(cash, R.id.payInCash));
        type(cash, R.id.payInCash, "20000");
        assertEquals("20,000", text(cash, R.id.payInCash));
        tap(cash, R.id.btnPay);
        back(pay, cash);
        assertEquals("20,000", text(pay, R.id.price_cash));
        assertEquals("20,000", text(pay, R.id.pay));
        // Change is 20,000 − 12,500 = 7,500.
        assertEquals("7,500", text(pay, R.id.repay));
    }

    @Test
    public void mostMoneyIsPaidWithPhoneAndTanAndThenHoldsTheScreen() throws Exception {
        answer("/GetMerchantId", true, "", "{merchantId:'100200',posId:'3001'}");
        answer("/MostSaleTan", true, null, "{traceNo:'2612160001',tranAmount:5000,responseCode:'000'}");
        SalePaymentActivity pay = payFor(salePage());
        tap(pay, R.id.mostMoney);
        // Tapping MostMoney first fetches the merchant with a PUT, before its screen opens.
        assertEquals("PUT", sent("/GetMerchantId").getMethod());
        PaymentInMostMoneyActivity mm = follow(pay, PaymentInMostMoneyActivity.class);
        assertEquals("100200", text(mm, R.id.merchantID));
        assertEquals("12,500", text(mm, R.id.payInMM));
        type(mm, R.id.payInMM, "5000");
        type(mm, R.id.phone, "88112233");
        type(mm, R.id.tanCode, "1234");
        tap(mm, R.id.send);
        JsonObject tan = json(sent("/MostSaleTan"));
        assertEquals("1234", tan.get("tan").getAsString());
        assertEquals("88112233", tan.get("phoneNum").getAsString());
        assertEquals(5000, tan.get("tranAmount").getAsLong());
        assertEquals("Гүйлгээ амжилттай хийгдлээ", dialogText());
        tapDialog(R.id.alertButton);
        back(pay, mm);
        assertEquals("5,000", text(pay, R.id.price_mm));
        assertEquals("5,000", text(pay, R.id.pay));
        tap(pay, R.id.finish);
        // Once a MostMoney transaction is made, finish only warns and the screen stays open.
        assertEquals(pay.getString(R.string.WARNING_TRANSACTION), dialogText());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void cashAfterMostMoneyIsBookedUpToWhatRemains() throws Exception {
        printer("Printer1", "00:11:22:33:44:55");
        answer("/GetMerchantId", true, "", "{merchantId:'100200',posId:'3001'}");
        answer("/api/SalePlus/sales", true, "", BILL);
        SalePaymentActivity pay = payFor(salePage());
        mostMoney(pay, "5000");
        cash(pay, "10000");
        JsonObject com = posted(pay);
        assertEquals(7500, com.get("cashAMount").getAsLong());
        assertEquals(5000, com.get("nonCashAmount").getAsLong());
        assertEquals(2500, com.get("repay").getAsLong());
    }

    @Test
    public void mostMoneyAfterCashIsBookedUpToWhatRemains() throws Exception {
        printer("Printer1", "00:11:22:33:44:55");
        answer("/GetMerchantId", true, "", "{merchantId:'100200',posId:'3001'}");
        answer("/api/SalePlus/sales", true, "", BILL);
        SalePaymentActivity pay = payFor(salePage());
        cash(pay, "2000");
        mostMoney(pay, "5000");
        mostMoney(pay, "8000");
        JsonObject com = posted(pay);
        assertEquals(2000, com.get("cashAMount").getAsLong());
        assertEquals(10500, com.get("nonCashAmount").getAsLong());
        assertEquals(2500, com.get("repay").getAsLong());
    }

    @Test
    public void changeOnAFractionalTotalIsBookedInWholeTugrik() throws Exception {
        printer("Printer1", "00:11:22:33:44:55");
        answer("/api/SalePlus/sales", true, "", BILL);
        MainActivity main = salePage();
        // Row 3 is the item priced 0, whose price is set in the item editor.
        tapRow(main, R.id.saleInventoryList, 3, R.id.inventory_item);
        SaleItemDetailedActivity editor = follow(main, SaleItemDetailedActivity.class);
        type(editor, R.id.price, "1234");
        type(editor, R.id.discount, "10");
        tap(editor, R.id.saveSaleItem);
        back(main, editor);
        tap(main, R.id.btnPay);
        SalePaymentActivity pay = follow(main, SalePaymentActivity.class);
        // 1,234 less 10% is 1,110.6, kept with its fraction on screen.
        assertEquals("1,110.6", text(pay, R.id.total_cash));
        cash(pay, "2000");
        // 2,000 − 1,110.6 = 889.4 in change, posted as 889.
        assertEquals(889, posted(pay).get("repay").getAsLong());
    }

    @Test
    public void mostMoneyWithoutMerchantOverTheAmountOrRefused() throws Exception {
        answer("/GetMerchantId", false, "MostMoney мерчант бүртгэгдээгүй байна.", "null");
        SalePaymentActivity pay = payFor(salePage());
        tap(pay, R.id.mostMoney);
        // With no merchant the app asks to register one, and its verify button opens
        // MostMoneyActivity.
        assertEquals(pay.getString(R.string.merchat_verify), dialogText());
        tapDialog(R.id.verify);
        assertEquals(MostMoneyActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        answer("/GetMerchantId", true, "", "{merchantId:'100200',posId:'3001'}");
        answer("/MostSaleTan", false, "TAN код буруу байна.", "null");
        tap(pay, R.id.mostMoney);
        PaymentInMostMoneyActivity mm = follow(pay, PaymentInMostMoneyActivity.class);
        type(mm, R.id.payInMM, "20000");
        // 20,000 is more than the 12,500 due, so a dialog names the due amount and the field is
        // reset to it.
        assertEquals("Төлөх шаардлагатай дүнгээс хэтэрсэн байна. Төлөх дүн: 12,500", dialogText());
        assertEquals("12,500", text(mm, R.id.payInMM));
        type(mm, R.id.phone, "12345678");
        tap(mm, R.id.send);
        // A phone starting with 1 is rejected as an error on the field, not in a dialog.
        assertEquals("Утасны дугаар буруу байна", mm.<EditText>findViewById(R.id.phone).getError().toString());
        type(mm, R.id.phone, "88112233");
        type(mm, R.id.tanCode, "12");
        tap(mm, R.id.send);
        // The server's TAN refusal is shown and the MostMoney screen stays open.
        assertEquals("TAN код буруу байна.", dialogText());
        assertFalse(mm.isFinishing());
    }

    @Test
    public void completingTheSalePostsItPrintsTheBillAndClearsTheCart() throws Exception {
        printer("Printer1", "00:11:22:33:44:55");
        answer("/api/SalePlus/sales", true, "Борлуулалт амжилттай хийгдлээ.", BILL);
        MainActivity main = salePage();
        SalePaymentActivity pay = payFor(main);
        cash(pay, "20000");
        tap(pay, R.id.btnPay);
        // The receipt step shows the total with the ₮ sign, and the phone typed there is posted as
        // custPhone.
        assertEquals("12,500₮", text(pay, R.id.tv_total));
        type(pay, R.id.et_phone, "99001122");
        tap(pay, R.id.btnPrint);
        settleLong();
        JsonObject sale = json(sent("/api/SalePlus/sales")), com = sale.getAsJsonObject("saleCom");
        // billType 1 is what is sent when no company is chosen.
        assertEquals(1, com.get("billType").getAsInt());
        assertEquals("99001122", com.get("custPhone").getAsString());
        assertEquals(12500, com.get("amount").getAsLong());
        assertEquals(12500, com.get("cashAMount").getAsLong());
        assertEquals(7500, com.get("repay").getAsLong());
        // Two sale items: the drink and the by-value line.
        assertEquals(2, sale.getAsJsonArray("saleItems").size());
        String bill = printed();
        // Read back in IBM866, the expected text writes Ү and Ө as plain У and О.
        for (String line : new String[]{"Номин", "ТТД   : 1234567", "Баримт: 2026121600010", "Огноо : 2026-12-16 10:15:30", "Кока кола          1.0     2,500     2,500",
                "Унийн дунгээр", "10,000", "НИЙТ:  12,500.00", "ТОЛОХ ДУН:     12,500", "БЭЛНЭЭР:     12,500", "ХАРИУЛТ:      7,500", "Сугалааны дугаар: QC 96707575"})
            assertTrue(line + " not in\n" + bill, bill.contains(line));
        // The result code 200 is what back() hands to main, which then empties the cart.
        assertEquals(200, shadowOf(pay).getResultCode());
        back(main, pay);
        assertEquals("", rows(main, R.id.saleItemList, R.id.name, R.id.price));
        assertEquals("0", text(main, R.id.total_price));
    }

    @Test
    public void aCompanyBillNeedsACheckedRegisterAndARefusedSaleSaysWhy() throws Exception {
        printer("Printer1", "00:11:22:33:44:55");
        answer("/api/Store/CheckRegnumOnis/", true, "Байгууллага олдлоо.", "{regnum:'7654321',name:'Оргил ХХК'}");
        answer("/api/SalePlus/sales", false, "Бараа олдсонгүй: 8650000000017", "null");
        SalePaymentActivity pay = payFor(salePage());
        tap(pay, R.id.btnPay);
        // The company bill needs a checked register: a three-digit one is refused, and printing
        // before checking is stopped with a dialog.
        tap(pay, R.id.rb_company);
        type(pay, R.id.et_register, "123");
        tap(pay, R.id.rv_check);
        assertEquals("Регистрийн дугаар буруу байна.", dialogText());
        type(pay, R.id.et_register, "7654321");
        tap(pay, R.id.btnPrint);
        assertEquals("Байгууллагын регистрийн дугаарыг шалгана уу.", dialogText());
        tap(pay, R.id.rv_check);
        // The register is checked by its own request with the number in the path, and the company
        // name found is shown.
        assertEquals("/api/Store/CheckRegnumOnis/7654321", sent("/api/Store/CheckRegnumOnis/").getPath());
        assertEquals("Оргил ХХК", text(pay, R.id.tv_company_name));

        // Without the location permission printing stops with a dialog; once it is granted the
        // sale is posted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(pay, R.id.btnPrint);
        assertEquals(pay.getString(R.string.PRINTER_PERMISSIONS), dialogText());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(pay, R.id.btnPrint);
        settleLong();
        JsonObject com = json(sent("/api/SalePlus/sales")).getAsJsonObject("saleCom");
        // A company bill is billType 3 and carries the checked register and name.
        assertEquals(3, com.get("billType").getAsInt());
        assertEquals("7654321", com.get("taxPayerNum").getAsString());
        assertEquals("Оргил ХХК", com.get("taxPayerName").getAsString());
        assertEquals("Бараа олдсонгүй: 8650000000017", dialogText());
        // The sale was refused, so nothing reached the printer and the screen stays open.
        assertEquals(0, paper.size());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void theSavedPrinterIsTriedBeforeThePairedOnes() throws Exception {
        printer("Printer1", "00:11:22:33:44:55");
        printer("Printer2", "00:11:22:33:44:66");
        // The second printer's address is saved, and it is the one that ends up printing.
        app.saveDeviceMacAddress("00:11:22:33:44:66");
        answer("/api/SalePlus/sales", true, "", BILL);
        SalePaymentActivity pay = payFor(salePage());
        tap(pay, R.id.btnPay);
        tap(pay, R.id.btnPrint);
        settleLong();
        assertEquals("00:11:22:33:44:66", app.getDeviceMacAddress());
        assertTrue(printed().contains("Баримт: 2026121600010"));
        assertEquals(200, shadowOf(pay).getResultCode());
    }

    @Test
    public void whenNoPrinterAnswersTheDeviceListPicksOne() throws Exception {
        printer("Printer1", "00:11:22:33:44:55");
        printer("Printer2", "00:11:22:33:44:66");
        answer("/api/SalePlus/sales", true, "", BILL);
        SalePaymentActivity pay = payFor(salePage());
        tap(pay, R.id.btnPay);
        // With Bluetooth off, printing only shows the connection check dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(pay, R.id.btnPrint);
        assertEquals(pay.getString(R.string.DEVICE_CONNECTION_CHECK), dialogText());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Closing the shared socket leaves no printer answering, so the device list opens with
        // both paired printers in the order they were added.
        unplug();
        tap(pay, R.id.btnPrint);
        settleLong();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.deviceList);
        assertEquals("Printer1 00:11:22:33:44:55;Printer2 00:11:22:33:44:66;", rows(devices, R.id.name, R.id.mac_address));
        assertEquals(0, paper.size());
        // Adding the printer again gives a fresh socket whose bytes go to paper, so the chosen
        // printer can connect.
        printer("Printer2", "00:11:22:33:44:66");
        // Picking row 1 saves that printer's address, posts the sale and prints the bill.
        tap(devices.getAdapter().getView(1, null, devices), R.id.select_printer);
        settleLong();
        assertEquals("00:11:22:33:44:66", app.getDeviceMacAddress());
        assertEquals("/api/SalePlus/sales", sent("/api/SalePlus/sales").getPath());
        assertTrue(printed().contains("Баримт: 2026121600010"));
        assertEquals(200, shadowOf(pay).getResultCode());
    }
}
