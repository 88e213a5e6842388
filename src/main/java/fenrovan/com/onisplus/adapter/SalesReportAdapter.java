/*
 * Shows a sales report grouped by day. Each row gives a date, a count of receipts and a total with
 * the tugrik sign. Below that sits a nested ListView of the day's individual sales, filled by
 * SalesReportDetailAdapter. The nested list is sized to its children so every sale shows inside
 * the outer row. An error while binding is logged and the partly filled row is returned.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.CustomCompatActivity;
import fenrovan.com.onisplus.entity.SaleList;
import fenrovan.com.onisplus.utils.ListViewHeightUtil;
import fenrovan.com.onisplus.view.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SalesReportAdapter extends ArrayAdapter<SaleList> {

    Context context;
    /**
     * Holds the same list reference passed to super. Rows themselves are read through getItem.
     */
    ArrayList<SaleList> saleLists;
    LayoutInflater inflater;
    CustomCompatActivity activity;

    public SalesReportAdapter(Context context, ArrayList<SaleList> saleLists) {
        super(context, R.layout.item_sales_report, saleLists);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.saleLists = saleLists;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A fresh row, and with it a fresh nested adapter, is built every time a row is drawn.
        View view = inflater.inflate(R.layout.item_sales_report, null);
        try {
            final LinearLayout llDaylist = (LinearLayout) view.findViewById(R.id.ll_day_list);
            SaleList saleItem = getItem(position);

            CustomTextView dateText = (CustomTextView) view.findViewById(R.id.tv_date1);
            CustomTextView countText = (CustomTextView) view.findViewById(R.id.tv_count2);
            CustomTextView unitText = (CustomTextView) view.findViewById(R.id.tv_description3);
            CustomTextView amountText = (CustomTextView) view.findViewById(R.id.tv_amount4);

            // Keeps only the first ten characters of the sale date. A shorter string throws, and
            // the catch below absorbs it.
            dateText.setText(saleItem.getSlsDate().substring(0, 10));
            countText.setText("" + NumberFormat.getNumberInstance(Locale.US).format(saleItem.getSaleCount()));
            // Fixed unit label shown with the receipt count.
            unitText.setText("баримт");
            // A total of 1250000 shows as "1,250,000₮".
            amountText.setText(NumberFormat.getNumberInstance(Locale.US).format(saleItem.getTotal()) + "₮");

            ListView detailListView = (ListView) view.findViewById(R.id.lv_sales_report_detail);
            final ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);

            // The nested list shows the sales belonging to this day's entry only.
            SalesReportDetailAdapter salesReportDetailAdapter = new SalesReportDetailAdapter(context, saleItem.getSaleItems());

            detailListView.setAdapter(salesReportDetailAdapter);

            // Gives the nested list the combined height of its children, so it shows every sale
            // inside the outer row.
            ListViewHeightUtil.setListViewHeightBasedOnChildren(detailListView);

        } catch (Exception ex) {
            // The exception is appended to the log message, and the row is returned as far as it
            // was filled.
            Log.v("SaleReportList", "null" + ex);
        }

        return view;
    }

}
