/*
 * Drives the transaction page in MainActivity and TransactionDetailActivity against path-keyed
 * backend answers. ROWS is a list of one return and two sales with counts 3/2/1; `sale` is one
 * sale's detail, optionally marked returned; BILL is the server's reprint data. The tests follow
 * the list request's filter, the spinner, search and pull-to-refresh, and a range picked in
 * DatePickerActivity and passed back as an activity result. They also cover the detail fields, a
 * reprint to a paired printer, a confirmed return that reloads the list, and the refusals for
 * returned sales, Bluetooth off and a server error.
 */
package fenrovan.com.onisplus;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.squareup.timessquare.CalendarCellView;

import fenrovan.com.onisplus.activity.DatePickerActivity;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.TransactionDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TransactionTest extends TransactionReportCase {

    /**
     * LIST does not end in "/", so it only matches requests whose next character is not a letter.
     * DETAIL ends in "/", so every sale number below it matches.
     */
    static final String LIST = "/api/SalePlus/getsalelistall", DETAIL = "/api/SalePlus/getsaledetail/";
    /**
     * RETURN ends with a comma and SALES closes the array and object with "]}". So ROWS must put
     * RETURN before SALES, and SALES alone can close a list that holds no return.
     */
    static final String RETURN = "{slsnum:'2026121600012',slsdate:'2026-12-16T19:25:10',type:'Холимог',amount:19260,slsid:12,isReturn:1},";
    static final String SALES = "{slsnum:'2026121600011',slsdate:'2026-12-16T19:22:34',type:'Бэлэн бус',amount:4000,slsid:11,isReturn:0},"
            + "{slsnum:'2026121600010',slsdate:'2026-12-16T19:22:30',type:'Холимог',amount:19260,slsid:10,isReturn:0}]}";
    static final String ROWS = "{saleCount:{amount:3,salesAmount:2,returnsAmount:1},transactions:[" + RETURN + SALES;

    /** A sale to a buyer: bread, milk at 10% off, a by-value line; paid in cash, MostMoney, Candy and QPay. */
    static String sale(boolean returned) {
        // The numbers add up. The items total 2,500 + 5,760 + 5,000 = 13,260, and milk is 2 ×
        // 3,200 = 6,400 less 640, or 10%. Cash 4,260 plus non-cash 9,000 is 13,260, and 5,000 +
        // 1,500 + 2,500 = 9,000. citytax 0 is what hides the city tax row.
        return "{slsid:10,slsnum:'2026121600010',billid:'000000120261216192230000000101',billidnonvat:'000000120261216192230000000102',"
                + "slsdate:'2026-12-16T19:22:30',storename:'Номин',regnum:'АБ12345678',totaldiscount:640,totalamount:13260,vat:768.18,"
                + "citytax:0,cashamount:4260,noncashamount:9000,saleItems:[{barcode:'1001',invName:'Талх',qty:1,price:2500,discount:0,amount:2500},"
                + "{barcode:'1002',invName:'Сүү',qty:2,price:3200,discount:640,amount:5760},{barcode:'123456789',invName:'Үнийн дүнгээр',qty:1,price:5000,amount:5000}],"
                + "mmMerchantID:'M5001',nonCashDetails:[{payTypeId:1,amount:5000},{payTypeId:2,amount:1500},{payTypeId:3,amount:2500}],"
                + "taxpayername:'Дорж',taxpayernum:'УБ98765432',phone:'99887766',billtype:3,customers:['88001122'],isReturn:" + returned + "}";
    }

    /**
     * The single line is 3 × 2,000 = 6,000, with city tax 54.05 printed under the 1% heading.
     */
    static final String BILL = "{slsnum:'2026121600010',storename:'Номин',billdate:'2026-12-16T19:22:30',billid:'000000120261216192230000000101',"
            + "discount:0,amount:6000,vat:540.54,citytax:54.05,billtype:1,lottery:'VG 45539430',qrdata:'0000001202612161922300000001016000',"
            + "items:[{barcode:'2001',invName:'Кока кола',price:2000,qty:3,amount:6000,discount:0,cityTax:54.05}],itemsNonVat:[],"
            + "nonCashDetails:[],cashamount:6000,repay:0,billAmount:6000}";

    private TransactionDetailActivity detail(String saleNum) throws InterruptedException {
        // The screen reads the sale number to load from the "saleNum" extra.
        TransactionDetailActivity d = open(TransactionDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionDetailActivity.class).putExtra("saleNum", saleNum));
        settle();
        return d;
    }

    @Test
    public void theTransactionPageListsTodaysSalesAndReturnsWithCounts() throws Exception {
        answer(LIST, true, "", ROWS);
        MainActivity main = page(R.id.transaction);

        RecordedRequest r = sent(LIST);
        // The list is fetched with PUT and a JSON filter. On first load both dates are today, the
        // date filter is on, and paymenttype is 0.
        assertEquals("PUT", r.getMethod());
        JsonObject filter = json(r);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, filter.get("startDate").getAsString());
        assertEquals(today, filter.get("endDate").getAsString());
        assertTrue(filter.get("isdatefilter").getAsBoolean());
        assertEquals(0, filter.get("paymenttype").getAsInt());
        ListView list = main.findViewById(R.id.lv_transaction_list);
        assertEquals(3, list.getCount());
        // A return's amount shows negated with a thousands comma, and its time is cut to minutes.
        // Row 0 is the return because rows keep the server's order.
        assertEquals("2026121600012 -19,260₮ 2026-12-16 19:25 Холимог", row(list, 0));
        assertEquals("2026121600011 4,000₮ 2026-12-16 19:22 Бэлэн бус", row(list, 1));
        Spinner filters = main.findViewById(R.id.sp_spinner);
        // The spinner labels carry saleCount's three numbers.
        assertEquals("Бүгд /3/ Борлуулалт /2/ Буцаалт /1/", filters.getAdapter().getItem(0) + " " + filters.getAdapter().getItem(1) + " " + filters.getAdapter().getItem(2));
    }

    @Test
    public void theSpinnerAndTheSearchFilterTheListAndAPullReloadsIt() throws Exception {
        answer(LIST, true, "", ROWS);
        MainActivity main = page(R.id.transaction);
        sent(LIST);
        ListView list = main.findViewById(R.id.lv_transaction_list);
        Spinner filters = main.findViewById(R.id.sp_spinner);

        // Item 1 keeps only sales (11, then 10) and item 2 keeps only the return. Both filter
        // locally, since no new request is taken.
        filters.setSelection(1);
        settle();
        assertEquals(2, list.getCount());
        assertTrue(row(list, 0).startsWith("2026121600011") && row(list, 1).startsWith("2026121600010"));
        filters.setSelection(2);
        settle();
        assertEquals(1, list.getCount());
        assertTrue(row(list, 0).startsWith("2026121600012 -19,260₮"));
        filters.setSelection(0);
        settle();
        // "0011" appears only in 2026121600011. The other two numbers contain "0010" and "0012".
        type(main, R.id.transactionSearch, "0011");
        assertEquals(1, list.getCount());
        assertTrue(row(list, 0).startsWith("2026121600011"));

        SwipeRefreshLayout pull = main.findViewById(R.id.swiperefresh);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        settle();
        assertEquals(0, json(sent(LIST)).get("paymenttype").getAsInt());
        assertEquals(3, list.getCount());
        // The reload sends paymenttype 0 again, shows all three rows and clears the spinner.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aRangePickedOnTheCalendarReloadsTheList() throws Exception {
        answer(LIST, true, "", ROWS);
        MainActivity main = page(R.id.transaction);
        sent(LIST);
        tap(main, R.id.rv_date_picker);
        // The picker is started for a result, and its intent is opened as the real picker
        // activity.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        DatePickerActivity picker = open(DatePickerActivity.class, pick);

        tap(picker, R.id.rv_pick_date);
        // Confirming with no range picked shows this error instead of returning.
        assertEquals("Дуусах хугацаа хоосон байж болохгүй", dialogText());
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        String month = now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/";
        // Picks day 1 and then today, so the range runs from the first of this month to today. On
        // the 1st only one cell is tapped.
        if (day > 1) day(picker.getWindow().getDecorView(), 1).performClick();
        day(picker.getWindow().getDecorView(), day).performClick();
        tap(picker, R.id.rv_pick_date);
        // Month and day are not zero padded here: on 16 December 2026, start is "2026/12/1" and
        // end is "2026/12/16". On the 1st, start comes from the formatter as "2026/12/01" while
        // end is "2026/12/1".
        String start = day > 1 ? month + 1 : new SimpleDateFormat("yyyy/MM/dd").format(now.getTime()), end = month + day;
        assertEquals(347, shadowOf(picker).getResultCode());
        Intent range = shadowOf(picker).getResultIntent();
        assertEquals(start, range.getStringExtra("startDate"));
        assertEquals(end, range.getStringExtra("endDate"));

        // The picker's result goes back to MainActivity, which shows "start-end" and sends a new
        // filter with slashes turned into dashes.
        shadowOf(main).receiveResult(pick, 347, range);
        settle();
        assertEquals(start + "-" + end, text(main.getWindow().getDecorView(), R.id.tv_dates));
        JsonObject filter = json(sent(LIST));
        assertEquals(start.replace('/', '-'), filter.get("startDate").getAsString());
        assertEquals(end.replace('/', '-'), filter.get("endDate").getAsString());
    }

    @Test
    public void aRangeWithNoEndDateIsThatOneDay() throws Exception {
        answer(LIST, true, "", ROWS);
        MainActivity main = page(R.id.transaction);
        sent(LIST);
        tap(main, R.id.rv_date_picker);
        // A result with only startDate filters on that one day, since the same date fills both
        // ends.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 347, new Intent().putExtra("startDate", "2026/12/10"));
        settle();
        JsonObject filter = json(sent(LIST));
        assertEquals("2026-12-10", filter.get("startDate").getAsString());
        assertEquals("2026-12-10", filter.get("endDate").getAsString());
    }

    /** The calendar's cell for a day of the shown month. */
    private static View day(View v, int day) {
        // isCurrentMonth skips cells from the neighbouring months that show the same number.
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()
                && ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals("" + day)) return v;
        // A depth-first search that returns null when nothing matches; a click on that null would
        // throw.
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = day(((android.view.ViewGroup) v).getChildAt(i), day);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void aTappedRowShowsTheSalesItemsTotalsTaxesAndPayments() throws Exception {
        answer(LIST, true, "", ROWS);
        answer(DETAIL, true, "", sale(false));
        MainActivity main = page(R.id.transaction);
        sent(LIST);
        ListView list = main.findViewById(R.id.lv_transaction_list);
        // Position 2 is sale 2026121600010, the third row of ROWS.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        TransactionDetailActivity d = open(TransactionDetailActivity.class, opened);
        settle();

        // The sale number from the tapped row is appended to DETAIL.
        assertEquals(DETAIL + "2026121600010", sent(DETAIL).getPath());
        View s = d.getWindow().getDecorView();
        assertEquals("2026121600010", text(s, R.id.tv_bill_name));
        assertEquals("2026-12-16 19:22", text(s, R.id.tv_date));
        assertEquals("000000120261216192230000000102", text(s, R.id.tv_bill_id_non_vat));
        ListView items = d.findViewById(R.id.lv_transaction_detail);
        assertEquals(3, items.getCount());
        // The columns are name, barcode, quantity and price, then 2 × 3,200 = 6,400, a per-unit
        // price of 5,760 / 2 = 2,880, and the line amount 5,760.
        assertEquals("Сүү 1002 2 3,200 6,400 2,880 5,760", row(items, 1));
        assertEquals("Дорж", text(s, R.id.tv_customer_name));
        // The last two characters of the buyer's register number are masked.
        assertEquals("УБ987654**", text(s, R.id.tv_register_number));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ly_register).getVisibility());
        assertEquals("640 13,260 768.18 4,260", text(s, R.id.tv_sale) + " " + text(s, R.id.tv_total_amount) + " " + text(s, R.id.tv_noat) + " " + text(s, R.id.tv_cash_amount));
        // citytax is 0 in `sale`, so its row is gone.
        assertEquals(View.GONE, d.findViewById(R.id.ly_city_tax).getVisibility());
        // payTypeId 1 shows as MostMoney (5,000), 2 as Candy (1,500), and the merchant ID comes
        // from mmMerchantID.
        assertEquals("5,000 1,500 M5001", text(s, R.id.tv_mostmoney_amount) + " " + text(s, R.id.tv_candy_amount) + " " + text(s, R.id.tv_mostmoney_merchantid));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ly_mm).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_payed_number).getVisibility());
        assertEquals("88001122", row((ListView) d.findViewById(R.id.mm_customers), 0));
    }

    @Test
    public void theVatShowsUnderALocaleWithADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // ru_RU uses a decimal comma. The VAT must still read "768.18", and the old default is
        // restored in finally so later tests are unaffected.
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            answer(DETAIL, true, "", sale(false));
            assertEquals("768.18", text(detail("2026121600010").getWindow().getDecorView(), R.id.tv_noat));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theBillIsReprintedOnThePairedPrinter() throws Exception {
        answer(DETAIL, true, "", sale(false));
        answer("/api/SalePlus/printBill/", true, "", BILL);
        ByteArrayOutputStream paper = pairPrinter();
        TransactionDetailActivity d = detail("2026121600010");

        tap(d, R.id.rv_reprint);
        settle();
        // The reprint request is keyed by slsid (10), not by the sale number.
        assertEquals("/api/SalePlus/printBill/10", sent("/api/SalePlus/printBill/").getPath());
        String bill = printed(paper);
        assertTrue(bill, bill.contains("Дахин хэвлэсэн баримт"));
        assertTrue(bill, bill.contains("ТТД   : АБ12345678"));
        assertTrue(bill, bill.contains("Баримт: 2026121600010"));
        assertTrue(bill, bill.contains("Кока кола          3.0     2,000     6,000"));
        assertTrue(bill, bill.contains("НХАТ (1%):      54.05"));
        assertTrue(bill, bill.contains("Сугалааны дугаар: VG 45539430"));
        assertTrue(bill, bill.contains("Хэвлэсэн: "));
        // The printing spinner is hidden once the bill has been written.
        assertEquals(View.GONE, d.findViewById(R.id.loading_printer).getVisibility());
    }

    @Test
    public void aReprintIsRefusedForAReturnAndWithBluetoothOff() throws Exception {
        // A sale marked returned is refused before any print request.
        answer(DETAIL, true, "", sale(true));
        ByteArrayOutputStream paper = pairPrinter();
        tap(detail("2026121600012"), R.id.rv_reprint);
        assertEquals("Уг баримт буцаалт хийгдсэн баримт байна.", dialogText());

        answer(DETAIL, true, "", sale(false));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(detail("2026121600010"), R.id.rv_reprint);
        assertEquals("Bluetooth -ээ асааж принтертэй холбогдоно уу.", dialogText());
        // A count of 2 matches the two detail loads, so neither refusal asked for a printBill, and
        // nothing reached the printer.
        assertEquals(2, server.getRequestCount());
        assertEquals(0, paper.size());
    }

    @Test
    public void aConfirmedReturnIsSentAndTheListShowsIt() throws Exception {
        // This list has no return, so its counts are 2/2/0.
        answer(LIST, true, "", "{saleCount:{amount:2,salesAmount:2,returnsAmount:0},transactions:[" + SALES);
        answer(DETAIL, true, "", sale(false));
        answer("/api/Returns/PlusReturnSale/", true, "Буцаалт амжилттай хийгдлээ.", "{slsnum:'2026121600012'}");
        MainActivity main = page(R.id.transaction);
        sent(LIST);
        ListView list = main.findViewById(R.id.lv_transaction_list);
        // Position 1 of this list is sale 2026121600010.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        TransactionDetailActivity d = open(TransactionDetailActivity.class, opened);
        settle();

        tap(d, R.id.rv_refund);
        assertEquals("\"2026121600010\" дугаартай баримтыг буцаалт хийх гэж байна. Үргэлжлүүлэх үү?", dialogText());
        tapDialog(R.id.verify);
        RecordedRequest r = sent("/api/Returns/");
        // The return is a GET carrying the sale number and the device ID in its path.
        assertEquals("GET /api/Returns/PlusReturnSale/2026121600010/" + DEVICE_ID, r.getMethod() + " " + r.getPath());
        assertEquals("Баримтыг амжилттай буцаалаа.", dialogText());
        // Swapped in before the dialog closes, so the reload that follows returns the list with
        // the return in it.
        answer(LIST, true, "", ROWS);
        tapDialog(R.id.alertButton);
        assertTrue(d.isFinishing());

        // Handing the detail's result code back to MainActivity triggers the reload.
        shadowOf(main).receiveResult(opened, shadowOf(d).getResultCode(), null);
        settle();
        sent(LIST);
        assertEquals(3, list.getCount());
        assertEquals("2026121600012 -19,260₮ 2026-12-16 19:25 Холимог", row(list, 0));
    }

    @Test
    public void aSaleIsNotReturnedTwice() throws Exception {
        // `sale(true)` marks the sale returned, so the refund is refused before any confirmation
        // dialog.
        answer(DETAIL, true, "", sale(true));
        tap(detail("2026121600010"), R.id.rv_refund);
        assertEquals("Уг баримт буцаалт хийгдсэн баримт байна.", dialogText());

        answer(DETAIL, true, "", sale(false));
        // The server refuses the return. The app shows its own failure text instead of the
        // server's message, and the detail stays open.
        answer("/api/Returns/PlusReturnSale/", false, "Энэ гүйлгээ буцаагдсан байна.", "null");
        TransactionDetailActivity d = detail("2026121600010");
        tap(d, R.id.rv_refund);
        tapDialog(R.id.verify);
        sent("/api/Returns/PlusReturnSale/2026121600010/");
        assertEquals("Баримт буцаалт амжилтгүй боллоо.", dialogText());
        assertFalse(d.isFinishing());
    }

    @Test
    public void aRefusedDetailShowsTheServersMessage() throws Exception {
        answer(DETAIL, false, "Гүйлгээ олдсонгүй.", "null");
        TransactionDetailActivity d = detail("2026121600099");
        assertEquals("Гүйлгээ олдсонгүй.", dialogText());
        // Showing the server's message leaves the bill fields empty.
        assertEquals("", text(d.getWindow().getDecorView(), R.id.tv_bill_name));
    }
}
