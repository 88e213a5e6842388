package fenrovan.com.onisplus;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.SalesReportActivityNew;
import fenrovan.com.onisplus.activity.StockActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends TransactionReportCase {

    static final String DASHBOARD = "/api/Report/saledashboard", STOCK = "/api/Report/stock", SALE = "/api/Report/sale";
    static final String TOP = "{topTenList:[{invid:7,invname:'Кока кола',qty:3,amount:6000,percent:31.15},{invid:6,invname:'Сүү',qty:2,amount:5760,percent:29.91}],"
            + "nonCashDetail:{cash:14260,mostMoney:5000,candy:0,qpay:0},pieChart:{totalSale:23260,discounts:640,returns:4000,vat:1222.36,cityTax:54.05}}";
    static final String GOODS = "{stockList:[{invId:5,invName:'Талх',invCost:1800,stock:47,totalCost:84600},"
            + "{invId:6,invName:'Сүү',invCost:2500,stock:38,totalCost:95000},{invId:7,invName:'Кока кола',invCost:1500,stock:97,totalCost:145500}],total:325100,qty:182}";
    static final String SALES = "{total:24260,discount:640,tax:1730.96,returnsTotal:4000,categoryQty:8,"
            + "saleList:[{slsDate:'2026-12-16',saleCount:3,total:19260,saleItems:[{salenum:'2026121600012',dateTime:'2026-12-16T19:30:00',totalamount:4000,isReturns:1},"
            + "{salenum:'2026121600010',dateTime:'2026-12-16T19:28:00',totalamount:19260,isReturns:0}]},"
            + "{slsDate:'2026-12-10',saleCount:1,total:5000,saleItems:[{salenum:'2026121000009',dateTime:'2026-12-10T11:20:00',totalamount:5000,isReturns:0}]}],"
            + "invList:[{categoryId:3,categoryName:'Хүнс',catQty:5,totalAmount:13260,invItems:[{invId:5,invName:'Талх',saleQty:3,invAmount:7500}]},"
            + "{categoryId:4,categoryName:'Ундаа',catQty:3,totalAmount:6000,invItems:[{invId:7,invName:'Кока кола',saleQty:3,invAmount:6000}]}],"
            + "saleReportItemByValue:{name:'Үнийн дүнгээр',amount:5000}}";

    @Test
    public void theReportPageShowsTodaysTotalsAndTopSellers() throws Exception {
        answer(DASHBOARD, true, "", TOP);
        MainActivity main = page(R.id.report);

        RecordedRequest r = sent(DASHBOARD);
        assertEquals("PUT", r.getMethod());
        assertEquals(0, r.getBodySize());
        View s = main.getWindow().getDecorView();
        assertEquals("23,260₮ 640₮ 4,000₮ 1,222.36₮ 54.05₮", text(s, R.id.tv_total_sale) + " " + text(s, R.id.tv_discounts) + " "
                + text(s, R.id.tv_returns) + " " + text(s, R.id.tv_vat) + " " + text(s, R.id.tv_city_tax));
        ListView top = main.findViewById(R.id.lv_top_ten);
        assertEquals(2, top.getCount());
        assertEquals("1 Кока кола 3 6,000₮ 31.15%", row(top, 0));
    }

    @Test
    public void theStockReportShowsTotalsAndSearchesByName() throws Exception {
        answer(DASHBOARD, true, "", TOP);
        answer(STOCK, true, "", GOODS);
        MainActivity main = page(R.id.report);
        tap(main, R.id.rv_stock);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), opened.getComponent().getClassName());
        StockActivity stock = open(StockActivity.class, opened);
        settle();

        assertEquals("GET", sent(STOCK).getMethod());
        View s = stock.getWindow().getDecorView();
        assertEquals("325,100 182", text(s, R.id.tv_total) + " " + text(s, R.id.tv_qty));
        ListView list = stock.findViewById(R.id.lv_stock);
        assertEquals(3, list.getCount());
        type(stock, R.id.et_search, "КОЛА");
        assertEquals(1, list.getCount());
        assertEquals("Кока кола 97 1,500₮ 145,500₮", row(list, 0));
    }

    @Test
    public void theSalesReportGoesByDayThenByGoodsOverAPickedRange() throws Exception {
        answer(DASHBOARD, true, "", TOP);
        answer(SALE, true, "", SALES);
        MainActivity main = page(R.id.report);
        tap(main, R.id.rv_sales_report);
        SalesReportActivityNew report = open(SalesReportActivityNew.class, shadowOf(main).getNextStartedActivity());
        settle();

        JsonObject put = json(sent(SALE));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(0, put.get("reportType").getAsInt());
        assertEquals(today + " " + today, put.get("startDate").getAsString() + " " + put.get("endDate").getAsString());
        View s = report.getWindow().getDecorView();
        assertEquals("24,260 640 4,000 1,730.96", text(s, R.id.tv_sales) + " " + text(s, R.id.tv_sale) + " " + text(s, R.id.tv_refund) + " " + text(s, R.id.tv_tax));
        ExpandableListView list = report.findViewById(R.id.expandable_listView);
        assertEquals("2026-12-16 3 баримт 19,260₮", row(list, 0));

        tap(report, R.id.rv_date_picker);
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        shadowOf(report).receiveResult(pick, 347, new Intent().putExtra("startDate", "2026/12/10").putExtra("endDate", "2026/12/16"));
        settle();
        put = json(sent(SALE));
        assertEquals("2026-12-10 2026-12-16", put.get("startDate").getAsString() + " " + put.get("endDate").getAsString());
        assertEquals("2026/12/10-2026/12/16", text(s, R.id.tv_dates));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        ((Spinner) report.findViewById(R.id.sp_spinner)).setSelection(1);
        settle();
        put = json(sent(SALE));
        assertEquals(1, put.get("reportType").getAsInt());
        assertEquals("2026-12-10", put.get("startDate").getAsString());
        assertEquals(View.GONE, report.findViewById(R.id.ll_day).getVisibility());
        assertEquals("24,260 8", text(s, R.id.tv_total_sales) + " " + text(s, R.id.tv_category));
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_byValue).getVisibility());
        assertEquals("Үнийн дүнгээр 5,000", text(s, R.id.tv_saleByValue) + " " + text(s, R.id.tv_amountByValue));
        assertEquals("Хүнс 5 ширхэг 13,260₮", row(list, 0));
        type(report, R.id.et_search, "унд");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Ундаа 3 ширхэг 6,000₮", row(list, 0));

        answer(SALE, true, "", "{total:0,categoryQty:0,invList:[]}");
        tap(report, R.id.rv_date_picker);
        pick = shadowOf(report).getNextStartedActivityForResult().intent;
        shadowOf(report).receiveResult(pick, 347, new Intent().putExtra("startDate", "2026/12/01").putExtra("endDate", "2026/12/15"));
        settle();
        assertEquals("0 0", text(s, R.id.tv_total_sales) + " " + text(s, R.id.tv_category));
        assertEquals(View.GONE, report.findViewById(R.id.ll_byValue).getVisibility());
    }

    @Test
    public void aSalesReportRangeWithNoEndDateIsAskedFromItsStart() throws Exception {
        answer(SALE, true, "", SALES);
        SalesReportActivityNew report = open(SalesReportActivityNew.class);
        settle();
        sent(SALE);
        tap(report, R.id.rv_date_picker);
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, 347, new Intent().putExtra("startDate", "2026/12/10"));
        settle();
        JsonObject put = json(sent(SALE));
        assertEquals("2026-12-10", put.get("startDate").getAsString());
        assertFalse(put.has("endDate"));
    }

    @Test
    public void eachReportShowsTheServersRefusal() throws Exception {
        answer(DASHBOARD, false, "Тайлан гаргах боломжгүй байна.", "null");
        answer(STOCK, false, "Үлдэгдэл олдсонгүй.", "null");
        answer(SALE, false, "Огноо буруу байна.", "null");
        MainActivity main = page(R.id.report);
        assertEquals("Тайлан гаргах боломжгүй байна.", dialogText());
        assertEquals("0₮", text(main.getWindow().getDecorView(), R.id.tv_total_sale));

        StockActivity stock = open(StockActivity.class);
        settle();
        assertEquals("Үлдэгдэл олдсонгүй.", dialogText());
        assertEquals(0, ((ListView) stock.findViewById(R.id.lv_stock)).getCount());

        open(SalesReportActivityNew.class);
        settle();
        assertEquals("Огноо буруу байна.", dialogText());
    }
}
