/*
 * Loads and shows a sales report for a date range, either as a per-day sale list (reportType 0) or
 * as a per-category list (any other reportType), chosen with the spinner. A spinner selection, a
 * swipe refresh or a returned date range each sets up putSale and calls getSale to send the
 * request. onDismiss then parses the reply into salesReport, refills the lists for the current
 * type, attaches the matching adapter to the expandable list and calls setHeader for the totals.
 * The lists are handed to the adapters once in onCreate and are later only cleared and refilled,
 * never reassigned.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.adapter.CategoryExpandableListAdapter;
import fenrovan.com.onisplus.adapter.CategoryReportAdapter;
import fenrovan.com.onisplus.adapter.ExpandableListAdapter;
import fenrovan.com.onisplus.adapter.SalesReportAdapter;
import fenrovan.com.onisplus.entity.CatReport;
import fenrovan.com.onisplus.entity.PutSale;
import fenrovan.com.onisplus.entity.SaleList;
import fenrovan.com.onisplus.entity.SalesReport;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SalesReportActivityNew extends CustomCompatActivity {

    /**
     * The two adapters are swapped on expandable_listView by reportType: expandableListAdapter
     * shows saleLists and categoryExpandableListAdapter shows catReportCurrent.
     */
    ExpandableListAdapter expandableListAdapter;
    CategoryExpandableListAdapter categoryExpandableListAdapter;

    RippleView rv_back, rv_date_picker;
    CustomTextView tv_dates, tv_sale, tv_refund, tv_tax, tv_total_sales, tv_category, tv_saleByValue, tv_amountByValue, tv_sales;
    LinearLayout ll_category, ll_day, ll_search, ll_header, ll_byValue;
    ListView lv_sales_report;
    Spinner sp_spinner;
    ExpandableListView expandable_listView;

    ArrayAdapter<String> filterAdapter;
    SalesReportAdapter salesReportAdapter;
    CategoryReportAdapter categoryReportAdapter;

    CustomEditText et_search;
    /** Refills catReportCurrent from catReport by the search text; a reload runs it again. */
    TextWatcher searchFilter;

    /**
     * saleLists holds the day report rows; catReport holds every category row of the last reply;
     * catReportCurrent is the part of catReport that matches the search text and is the one on
     * screen.
     */
    ArrayList<SaleList> saleLists;
    ArrayList<CatReport> catReport;
    ArrayList<CatReport> catReportCurrent;

    /**
     * Created empty in onCreate so setHeader, which runs right after getSale and before any reply,
     * has an object to read.
     */
    SalesReport salesReport;

    /**
     * Kept in the form shown in tv_dates; getSale turns each slash into a dash before sending.
     */
    String startDate, endDate;
    /**
     * Position 0 and position 1 become reportType 0 and 1 in the selection listener.
     */
    String[] spinnerItem = {"Өдрөөр", "Бараагаар"};

    /**
     * One request object is reused for every load; it carries the report type and the two dates.
     */
    PutSale putSale;
    int reportType = 0;

    /**
     * Set when the date picker is started and cleared when it returns with any result, so a second
     * tap cannot open another picker.
     */
    boolean datePickerActivityOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_report_new);

        expandable_listView = (ExpandableListView) findViewById(R.id.expandable_listView);
        // A swipe refresh re-sends the request with the current report type and dates.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getSale();
                    }
                });

        rv_back = (RippleView) findViewById(R.id.rv_back);
        tv_dates = (CustomTextView) findViewById(R.id.tv_dates);
        ll_category = (LinearLayout) findViewById(R.id.ll_category);
        ll_day = (LinearLayout) findViewById(R.id.ll_day);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_header = (LinearLayout) findViewById(R.id.ll_header);
        lv_sales_report = (ListView) findViewById(R.id.lv_sales_report);
        tv_refund = (CustomTextView) findViewById(R.id.tv_refund);
        tv_sale = (CustomTextView) findViewById(R.id.tv_sale);
        tv_sales = (CustomTextView) findViewById(R.id.tv_sales);
        tv_tax = (CustomTextView) findViewById(R.id.tv_tax);
        tv_category = (CustomTextView) findViewById(R.id.tv_category);
        tv_total_sales = (CustomTextView) findViewById(R.id.tv_total_sales);
        et_search = (CustomEditText) findViewById(R.id.et_search);
        rv_date_picker = (RippleView) findViewById(R.id.rv_date_picker);
        rv_date_picker.setOnRippleCompleteListener(this);
        loading_layout = (RelativeLayout) findViewById(R.id.loadingScreen);
        tv_saleByValue = (CustomTextView) findViewById(R.id.tv_saleByValue);
        tv_amountByValue = (CustomTextView) findViewById(R.id.tv_amountByValue);
        ll_byValue = (LinearLayout) findViewById(R.id.ll_byValue);

        serverResponse = new ServerResponse(SalesReportActivityNew.this);

        rv_back.setOnRippleCompleteListener(this);

        sp_spinner = (Spinner) findViewById(R.id.sp_spinner);

        // The watcher is kept in searchFilter so onDismiss can rerun the filter after a reload.
        et_search.addTextChangedListener(searchFilter = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Matching is a case-insensitive substring test, so "dr" matches "Drinks", and
                // empty text matches every name because contains("") is true; when catReport is
                // empty the shown list stays cleared and the adapter is not notified.
                catReportCurrent.clear();
                if (catReport.size() > 0) {
                    for (int i = 0; i < catReport.size(); i++) {
                        if (catReport.get(i).getCategoryName().toLowerCase().contains(et_search.getText().toString().toLowerCase()))
                            catReportCurrent.add(catReport.get(i));
                    }
                    categoryExpandableListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_search.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The field becomes focusable on first touch; returning false leaves the touch to
                // the view's own handling.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        salesReport = new SalesReport();
        saleLists = new ArrayList<>();
        catReport = new ArrayList<>();
        catReportCurrent = new ArrayList<>();

        salesReportAdapter = new SalesReportAdapter(SalesReportActivityNew.this, saleLists);
        categoryReportAdapter = new CategoryReportAdapter(SalesReportActivityNew.this, catReport);
        expandableListAdapter = new ExpandableListAdapter(SalesReportActivityNew.this, saleLists);
        categoryExpandableListAdapter = new CategoryExpandableListAdapter(SalesReportActivityNew.this, catReportCurrent);

        // Both ends of the range start as today in yyyy/MM/dd form.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        startDate = dateFormat.format(date);
        endDate = dateFormat.format(date);
        tv_dates.setText(startDate + "-" + endDate);

        putSale = new PutSale();

        filterAdapter = new ArrayAdapter<String>(getApp(),
                R.layout.item_spinner_selected, R.id.spintext, spinnerItem);
        filterAdapter.setDropDownViewResource(R.layout.item_spinner);
        sp_spinner.setAdapter(filterAdapter);

        // onCreate itself sends no request; loading comes from this listener, a refresh or a
        // returned date range.
        sp_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reportType = position;
                putSale.setReportType(reportType);
                getSale();
                // setHeader runs before the reply arrives, so it shows the previous salesReport in
                // the new type's layout until onDismiss calls it again.
                setHeader();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                getSale();
                setHeader();
            }

        });

        expandable_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // While the category list is shown, groups with category id -1 cannot be expanded.
                // Returning true consumes the click.
                if (parent.getExpandableListAdapter() == categoryExpandableListAdapter && catReportCurrent.get(groupPosition).getCategoryId() == -1)
                    return true;
                return false;
            }
        });
    }

    /**
     * A null startDate sends both dates as null; otherwise a value in yyyy/MM/dd form is sent as
     * yyyy-MM-dd.
     */
    public void getSale() {
        if (startDate == null) {
            putSale.setStartDate(null);
            putSale.setEndDate(null);

        } else {
            putSale.setStartDate(startDate.replaceAll("/", "-"));
            putSale.setEndDate(endDate.replaceAll("/", "-"));
        }
        // The reply is handled in onDismiss, which matches it by the sale report path in URL.
        sendRequest(service.getSale(putSale));
    }

    @Override
    public void onComplete(RippleView rv) {
        super.onComplete(rv);

        switch (rv.getId()) {
            case R.id.rv_date_picker:
                if (!datePickerActivityOpened) {
                    Intent intent = new Intent(SalesReportActivityNew.this, DatePickerActivity.class);
                    startActivityForResult(intent, 1002);
                    datePickerActivityOpened = true;
                }
                break;
            case R.id.rv_back:
                finish_activity();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                // Only result code 347 carries dates; any other result just clears the flag.
                if (resultCode == 347) {
                    datePickerActivityOpened = false;
                    startDate = data.getStringExtra("startDate");
                    endDate = data.getStringExtra("endDate");
                    // A one-sided answer becomes a one-day range: if only endDate comes back,
                    // startDate takes the same value.
                    if (startDate == null) startDate = endDate;
                    if (endDate == null) endDate = startDate;

                    // The view refreshes when at least one of the two dates came back; a missing
                    // date takes the other's, for a one-day range.
                    if (startDate != null | endDate != null) {
                        Log.v("result ni", startDate + endDate);
                        tv_dates.setText(startDate + "-" + endDate);
                        getSale();
                        setHeader();
                    }
                } else datePickerActivityOpened = false;
                break;
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess) {
            if (data != null) {
                // isSuccess, data and URL are inherited fields; this check ignores replies to
                // other requests.
                if (URL.contains("/api/Report/sale")) {

                    if (data.getSuccess()) {
                        try {
                            // The reply value goes through a JSON tree into SalesReport; a value
                            // that is not a JSON object throws and lands in the catch below.
                            JsonObject jObj = new Gson().toJsonTree(data.getValue())
                                    .getAsJsonObject();
                            salesReport = new Gson()
                                    .fromJson(jObj, SalesReport.class);

                            saleLists.clear();
                            catReport.clear();
                            catReportCurrent.clear();
                            // The branch uses reportType as it is when the reply arrives.
                            if (reportType == 0) {
                                saleLists.addAll(salesReport.getSaleList());
                                expandable_listView.setAdapter(expandableListAdapter);
                                expandableListAdapter.notifyDataSetChanged();
                            } else {
                                catReport.addAll(salesReport.getInvList());
                                // The filtered list keeps the search text that is still shown.
                                searchFilter.onTextChanged(et_search.getText(), 0, 0, 0);
                                expandable_listView.setAdapter(categoryExpandableListAdapter);
                                categoryExpandableListAdapter.notifyDataSetChanged();
                            }

                            setHeader();
                        } catch (Exception ex) {
                            // The lists may be cleared already: the list and header are shown again
                            // as they are, and the failure is told.
                            Log.v("CategoryException", "" + ex.getMessage());
                            // The adapter is set again so the list shows whatever the lists now
                            // hold.
                            expandable_listView.setAdapter(reportType == 0 ? expandableListAdapter : categoryExpandableListAdapter);
                            setHeader();
                            dialog.DialogCreate(0, "Амжилтгүй боллоо.");
                        }
                    } else if (data.getMessage() != null)
                        dialog.DialogCreate(0, data.getMessage());
                }
            } else
                dialog.DialogCreate(0, "Амжилтгүй боллоо.");
        }
    }

    /**
     * Fills the header for the current reportType from salesReport and shows only the block for
     * that type; numbers use US grouping, so 1234567.5 shows as "1,234,567.5".
     */
    private void setHeader() {
        if (reportType != 0) {
            tv_total_sales.setText("" + NumberFormat.getNumberInstance(Locale.US).format(salesReport.getTotal()));
            tv_category.setText("" + NumberFormat.getNumberInstance(Locale.US).format(salesReport.getCategoryQty()));

            // The by-value row is shown only when it exists and its amount is above zero.
            if (salesReport.getSaleReportItemByValue() != null && salesReport.getSaleReportItemByValue().getAmount() > 0) {
                ll_byValue.setVisibility(View.VISIBLE);
                tv_saleByValue.setText(salesReport.getSaleReportItemByValue().getName());
                tv_amountByValue.setText("" + NumberFormat.getNumberInstance(Locale.US).format(salesReport.getSaleReportItemByValue().getAmount()));
            }
            else
                ll_byValue.setVisibility(View.GONE);

            // The category type shows the category totals and the search box and hides the day
            // totals; the else branch does the reverse.
            ll_category.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
            ll_day.setVisibility(View.GONE);
        } else {
            tv_sale.setText("" + NumberFormat.getNumberInstance(Locale.US).format(salesReport.getDiscount()));
            tv_sales.setText("" + NumberFormat.getNumberInstance(Locale.US).format(salesReport.getTotal()));
            tv_tax.setText("" + NumberFormat.getNumberInstance(Locale.US).format(salesReport.getTax()));
            tv_refund.setText(NumberFormat.getNumberInstance(Locale.US).format(salesReport.getReturnsTotal()));

            ll_category.setVisibility(View.GONE);
            ll_search.setVisibility(View.GONE);
            ll_day.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key ends the screen the same way the back button does.
        finish_activity();
    }
}
