/*
 * Shows a sales report for a chosen date range in one of two views picked by the spinner: sales by
 * day, or totals by category with a search box. Picking a view, pulling to refresh, or returning
 * from the date picker fills putSale and calls getSale, which sends the request through the
 * inherited sendRequest. The reply comes back in onDismiss, which parses it into salesReport,
 * refills the lists that the adapters wrap, and puts the matching adapter on the single
 * ExpandableListView. setHeader then shows the header block for the current view from salesReport.
 */
package fenrovan.com.onisplus.activity;

import android.annotation.SuppressLint;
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

/**
 * Fields used here but not declared here (mSwipeRefreshLayout, loading_layout, serverResponse,
 * service, dialog, isSuccess, data, URL) come from CustomCompatActivity, which also drives the
 * onComplete and onDismiss callbacks.
 */
public class SalesReportActivity extends CustomCompatActivity {

    RippleView rv_back, rv_date_picker;

    CustomTextView tv_dates, tv_refund, tv_sale, tv_sales, tv_tax, tv_category, tv_total_sales;

    ListView lv_sales_report;
    ArrayAdapter<String> filterAdapter;
    /**
     * The index of the chosen entry becomes reportType. Position 0 selects the day view and any
     * other position selects the category view.
     */
    String[] spinnerItem = {"Өдөр", "Бараагаар"};
    Spinner sp_spinner;
    LinearLayout ll_category, ll_day, ll_search;
    /**
     * One request object is reused for every call. The spinner sets its report type and getSale
     * sets its dates just before each send.
     */
    PutSale putSale;
    /**
     * Holds the last parsed reply. It starts as an empty SalesReport so that setHeader can read it
     * before any reply has arrived.
     */
    SalesReport salesReport;

    /**
     * Dates are kept as "yyyy/MM/dd" for display, and getSale turns the slashes into dashes for
     * the request.
     */
    String startDate;
    String endDate;
    /**
     * onDismiss reads this value when the reply arrives, not when the request is sent. If the
     * spinner changes in between, the reply is stored for the newer view.
     */
    int reportType = 0;
    /**
     * The adapters hold these exact list objects, so the code only clears and refills them and
     * never reassigns them. catReport keeps the full category reply, and catReportCurrent is the
     * filtered part that the category adapter shows.
     */
    ArrayList<SaleList> saleLists;
    ArrayList<CatReport> catReport, catReportCurrent;
    SalesReportAdapter salesReportAdapter;
    CategoryReportAdapter categoryReportAdapter;
    CategoryExpandableListAdapter categoryExpandableListAdapter;
    ExpandableListAdapter expandableListAdapter;
    /**
     * Blocks a second DatePickerActivity from opening on repeated taps. Any result for request
     * 1002 clears it again.
     */
    boolean datePickerActivityOpened;
    CustomEditText et_search;
    /** Refills catReportCurrent from catReport by the search text; a reload runs it again. */
    TextWatcher searchFilter;
    ExpandableListView expandable_listView;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_report_new);

        expandable_listView = findViewById(R.id.expandable_listView);
        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        rv_back = findViewById(R.id.rv_back);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSale();
            }
        });
        tv_dates = findViewById(R.id.tv_dates);
        ll_category = findViewById(R.id.ll_category);
        ll_day = findViewById(R.id.ll_day);
        ll_search = findViewById(R.id.ll_search);
        lv_sales_report = findViewById(R.id.lv_sales_report);
        tv_refund = findViewById(R.id.tv_refund);
        tv_sale = findViewById(R.id.tv_sale);
        tv_sales = findViewById(R.id.tv_sales);
        tv_tax = findViewById(R.id.tv_tax);
        tv_category = findViewById(R.id.tv_category);
        tv_total_sales = findViewById(R.id.tv_total_sales);
        et_search = findViewById(R.id.et_search);

        rv_date_picker = findViewById(R.id.rv_date_picker);
        rv_date_picker.setOnRippleCompleteListener(this);
        loading_layout = findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);
        rv_back.setOnRippleCompleteListener(this);
        sp_spinner = (Spinner) findViewById(R.id.sp_spinner);

        // filter the category list by the search text
        et_search.addTextChangedListener(searchFilter = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the filtered list from scratch with a case-insensitive substring match
                // on the category name. For example, the text "ab" keeps a category named "Cable".
                catReportCurrent.clear();

                if (catReport.size() > 0) {
                    for (int i = 0; i < catReport.size(); i++) {
                        if (catReport.get(i).getCategoryName().toLowerCase().contains(et_search.getText().toString().toLowerCase())) {
                            catReportCurrent.add(catReport.get(i));
                        }
                    }
                    categoryExpandableListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Makes the search field focusable on the first touch. Returning false lets the normal
        // touch handling still place the cursor and open the keyboard.
        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.setFocusable(true);
                v.setFocusableInTouchMode(true);

                return false;
            }
        });
        salesReport = new SalesReport();

        saleLists = new ArrayList<SaleList>();
        catReport = new ArrayList<>();
        catReportCurrent = new ArrayList<>();
        // Each adapter gets its list at construction, which is why the lists above must never be
        // replaced.
        salesReportAdapter = new SalesReportAdapter(this, saleLists);
        categoryReportAdapter = new CategoryReportAdapter(this, catReport);
        expandableListAdapter = new ExpandableListAdapter(this, saleLists);
        categoryExpandableListAdapter = new CategoryExpandableListAdapter(this, catReportCurrent);

        // Today's date is used as both ends of the range, so the first load covers a single day.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String newDate = dateFormat.format(date);
        startDate = newDate;
        endDate = newDate;

        tv_dates.setText(startDate + "-" + endDate);


        putSale = new PutSale();

        filterAdapter = new ArrayAdapter<String>(getApp(), R.layout.item_spinner_selected, R.id.spintext, spinnerItem);
        filterAdapter.setDropDownViewResource(R.layout.item_spinner);
        sp_spinner.setAdapter(filterAdapter);
        // Nothing else in onCreate calls getSale, so the first load comes from this callback when
        // the spinner reports its selection.
        sp_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                reportType = position;
                putSale.setReportType(reportType);
                getSale();
                // This shows the header for the new view at once, using the previous salesReport.
                // onDismiss calls setHeader again once the new figures arrive.
                setHeader();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // The previous reportType is kept, so this only reloads the same view.
                getSale();
                setHeader();
            }
        });


        // Returning false keeps the default behaviour, so tapping a group still expands or
        // collapses it.
        expandable_listView.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView expandableListView,
                                                View view,
                                                int groupPosition,
                                                long id) {
                        return false;
                    }
                });

    }

    /**
     * If startDate is null, both dates are sent as null. Otherwise both are converted to dashes,
     * so "yyyy/MM/dd" becomes "yyyy-MM-dd".
     */
    public void getSale() {

        if (startDate == null) {
            putSale.setStartDate(null);
            putSale.setEndDate(null);
        } else {
            putSale.setStartDate(startDate.replaceAll("/", "-"));
            putSale.setEndDate(endDate.replaceAll("/", "-"));
        }
        // The reply is handled in onDismiss, which only accepts it when the request URL contains
        // "/api/Report/sale".
        sendRequest(service.getSale(putSale));

    }

    @Override
    public void onComplete(RippleView rippleView) {
        super.onComplete(rippleView);
        Intent intent;
        switch (rippleView.getId()) {
            case R.id.rv_back:
                finish_activity();
                break;
            case R.id.rv_date_picker:

                // The flag stops repeated ripple completions from stacking date pickers until a
                // result comes back.
                if (!datePickerActivityOpened) {
                    intent = new Intent(this, DatePickerActivity.class);
                    startActivityForResult(intent, 1002);
                    datePickerActivityOpened = true;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                // Only result code 347 applies the returned range. Any other result just clears
                // the flag so the picker can be opened again.
                if (resultCode == 347) {
                    datePickerActivityOpened = false;
                    startDate = data.getStringExtra("startDate");
                    endDate = data.getStringExtra("endDate");
                    if (startDate == null) startDate = endDate;
                    if (endDate == null) endDate = startDate;

                    // The non-short-circuit | evaluates both null checks. The range is applied if
                    // either date came back; a missing date takes the other's, for a one-day range.
                    if (startDate != null | endDate != null) {
                        // getSale only sends the request. These notifications redraw the current
                        // lists right away, and the lists are refilled when the reply reaches
                        // onDismiss.
                        Log.v("result ni", startDate + endDate);
                        tv_dates.setText(startDate + "-" + endDate);
                        getSale();
                        setHeader();

                        if (reportType == 0) {
                            salesReportAdapter.notifyDataSetChanged();
                        } else {
                            categoryReportAdapter.notifyDataSetChanged();

                        }
                    }
                } else {
                    datePickerActivityOpened = false;
                }
                break;
        }
    }

    //HTTP REQUEST FOR SERVER ON FINISH RECEIVING DATA FROM SERVER
    @Override
    public void onDismiss() {
        super.onDismiss();
        // Nothing happens unless the request succeeded. A null body shows the generic failure
        // dialog, replies for other URLs are ignored, and a reply marked unsuccessful shows the
        // server's message only if it has one.
        if (isSuccess) {
            if (data != null) {
                if (URL.contains("/api/Report/sale")) {
                    if (data.getSuccess()) {
                        //GSON IMPLEMENT
                        try {
                            // getValue returns a generic object, so it is turned into a JSON tree
                            // and then read back as a SalesReport. If the value is not a JSON
                            // object, getAsJsonObject throws and control goes to the catch block.
                            JsonObject postJsonObject = new Gson().toJsonTree(data.getValue()).getAsJsonObject();

                            salesReport = new Gson().fromJson(postJsonObject, SalesReport.class);
                            Log.v("reportType", "" + reportType);
                            // All three lists are cleared before one is refilled, so after
                            // switching views the other view's list is left empty.
                            saleLists.clear();
                            catReport.clear();
                            catReportCurrent.clear();
                            if (reportType == 0) {
                                // If the reply has no sale list, addAll(null) throws and control
                                // goes to the catch block with the lists already cleared.
                                saleLists.addAll(salesReport.getSaleList());
                                // The adapter is set again on each reply because the one
                                // ExpandableListView shows either the day adapter or the category
                                // adapter.
                                expandable_listView.setAdapter(expandableListAdapter);
                            } else {
                                catReport.addAll(salesReport.getInvList());
                                // The filtered list keeps the search text that is still shown.
                                searchFilter.onTextChanged(et_search.getText(), 0, 0, 0);
                                expandable_listView.setAdapter(categoryExpandableListAdapter);
                            }
                            setHeader();

                        } catch (Exception e) {
                            // A failure in fromJson leaves the previous lists untouched. A failure
                            // while filling them leaves them cleared, so the list and header are
                            // shown again as they are and the failure is told.
                            Log.v("CategoryException", "" + e.getMessage());
                            expandable_listView.setAdapter(reportType == 0 ? expandableListAdapter : categoryExpandableListAdapter);
                            setHeader();
                            dialog.DialogCreate(0, "Амжилтгүй боллоо.");
                        }
                    } else {
                        if (data.getMessage() != null) {
                            dialog.DialogCreate(0, data.getMessage());
                        }
                    }
                }
            } else {
                dialog.DialogCreate(0, "Амжилтгүй боллоо.");
            }

        }
    }

    /**
     * In the day view this shows returns, discount, total and tax. In the category view it shows
     * the total and category quantity along with the search box. Numbers use US digit grouping, so
     * 1234567 is shown as "1,234,567".
     */
    private void setHeader() {
        if (reportType == 0) {


            ll_day.setVisibility(View.VISIBLE);
            ll_category.setVisibility(View.GONE);
            ll_search.setVisibility(View.GONE);
            Log.v("getReturnsTotal", "" + salesReport.getReturnsTotal());
            tv_refund.setText(NumberFormat.getNumberInstance(Locale.US).format(salesReport.getReturnsTotal()));
            tv_sale.setText(NumberFormat.getNumberInstance(Locale.US).format(salesReport.getDiscount()));
            tv_sales.setText(NumberFormat.getNumberInstance(Locale.US).format(salesReport.getTotal()));
            tv_tax.setText(NumberFormat.getNumberInstance(Locale.US).format(salesReport.getTax()));
        } else {

            ll_day.setVisibility(View.GONE);
            ll_category.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);

            tv_total_sales.setText("" + NumberFormat.getNumberInstance(Locale.US).format(salesReport.getTotal()));
            tv_category.setText("" + NumberFormat.getNumberInstance(Locale.US).format(salesReport.getCategoryQty()));
        }
    }

    /**
     * The system back key closes the screen through finish_activity, the same way as the on-screen
     * back button.
     */
    @Override
    public void onBackPressed() {
        finish_activity();
    }

}
