/*
 * Loads one sales dashboard reply and spreads it over the screen: the top-ten list feeds the
 * adapter and the pie chart totals fill five text views. getDashboard runs when the view is
 * created and on every swipe refresh. onDismiss handles the reply only when the finished request
 * was the sale dashboard. The two ripple buttons open the stock and sales report activities.
 */
package fenrovan.com.onisplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.SalesReportActivityNew;
import fenrovan.com.onisplus.activity.StockActivity;
import fenrovan.com.onisplus.adapter.TopSalesAdapter;
import fenrovan.com.onisplus.entity.DashboardData;
import fenrovan.com.onisplus.entity.Piechart;
import fenrovan.com.onisplus.entity.TopTenList;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Report page: the sales dashboard (totals and the top ten goods) with entries to the stock and
 * sales reports.
 */
public class ReportFragment extends CustomFragment {

    ListView lv_top_ten;
    ArrayList<TopTenList> topTenLists;
    TopSalesAdapter topSalesAdapter;
    RippleView rv_stock, rv_sales_report;
    CustomTextView tv_total_sale, tv_discounts, tv_returns, tv_vat, tv_city_tax;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        main = (MainActivity) getActivity();
        lv_top_ten = (ListView) view.findViewById(R.id.lv_top_ten);
        rv_stock = (RippleView) view.findViewById(R.id.rv_stock);
        rv_sales_report = (RippleView) view.findViewById(R.id.rv_sales_report);
        tv_total_sale = (CustomTextView) view.findViewById(R.id.tv_total_sale);
        tv_discounts = (CustomTextView) view.findViewById(R.id.tv_discounts);
        tv_returns = (CustomTextView) view.findViewById(R.id.tv_returns);
        tv_vat = (CustomTextView) view.findViewById(R.id.tv_vat);
        tv_city_tax = (CustomTextView) view.findViewById(R.id.tv_city_tax);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDashboard();
            }
        });

        // The adapter keeps this list, so onDismiss refills it in place and notifies the adapter
        // rather than replacing the list.
        topTenLists = new ArrayList<>();
        topSalesAdapter = new TopSalesAdapter(main, topTenLists);
        lv_top_ten.setAdapter(topSalesAdapter);
        rv_stock.setOnRippleCompleteListener(this);
        rv_sales_report.setOnRippleCompleteListener(this);

        loading_layout = (RelativeLayout) view.findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);

        // This is the first load; the text views show their layout defaults until the reply
        // arrives.
        getDashboard();
        return view;
    }

    void getDashboard() {
        sendRequest(service.getSaleDashboard());
    }

    /**
     * Ripple ids other than the two report buttons are ignored.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.rv_stock:
                start_activity(new Intent(main, StockActivity.class));
                break;
            case R.id.rv_sales_report:
                start_activity(new Intent(main, SalesReportActivityNew.class));
                break;
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess && data != null && URL.contains("/api/Report/saledashboard")) {
            if (data.getSuccess()) {
                // A successful reply with no value changes nothing on screen.
                if (data.getValue() != null) {
                    JsonObject object = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                    DashboardData dashboardData = new Gson().fromJson(object, DashboardData.class);
                    // The list is cleared before adding, so a refresh replaces entries rather than
                    // appending them. A reply without a top-ten list leaves the view empty.
                    topTenLists.clear();
                    if (dashboardData.getTopTenList() != null)
                        topTenLists.addAll(dashboardData.getTopTenList());
                    topSalesAdapter.notifyDataSetChanged();
                    Piechart pieChart = dashboardData.getPieChart();
                    // Without pie chart data, the five totals keep whatever they showed last.
                    if (pieChart != null) {
                        // Locale.US fixes grouping to commas and the decimal mark to a dot
                        // whatever the device locale, so 1234567 becomes "1,234,567₮".
                        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
                        tv_total_sale.setText(format.format(pieChart.getTotalSale()) + "₮");
                        tv_discounts.setText(format.format(pieChart.getDiscounts()) + "₮");
                        tv_returns.setText(format.format(pieChart.getReturns()) + "₮");
                        tv_vat.setText(format.format(pieChart.getVat()) + "₮");
                        tv_city_tax.setText(format.format(pieChart.getCityTax()) + "₮");
                    }
                }
            } else if (data.getMessage() != null) {
                dialog.DialogCreate(0, data.getMessage());
            }
        }
    }
}
