/*
 * Shows the ranking of top-selling items. Each row gives a rank taken from its list position, the
 * item name, the quantity sold, the sales amount with the tugrik sign, and a percentage share.
 * Rows are inflated from item_topten_list on each call. A binding failure is logged with the
 * exception, and the row is returned as far as it was filled.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.TopTenList;
import fenrovan.com.onisplus.view.CustomTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TopSalesAdapter extends ArrayAdapter<TopTenList> {
    Context context;
    ArrayList<TopTenList> topTenLists;
    LayoutInflater inflater;

    public TopSalesAdapter(Context context, ArrayList<TopTenList> topTenLists) {
        // The layout given to super is not the one used, because getView inflates item_topten_list
        // itself.
        super(context, R.layout.item_sales_report, topTenLists);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.topTenLists = topTenLists;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.item_topten_list, null);
        try {
            TopTenList saleItem = getItem(position);

            CustomTextView tv_id = (CustomTextView) view.findViewById(R.id.tv_id);
            CustomTextView tv_goods_name = (CustomTextView) view.findViewById(R.id.tv_goods_name);
            CustomTextView tv_saled_count = (CustomTextView) view.findViewById(R.id.tv_saled_count);
            CustomTextView tv_saled_amount = (CustomTextView) view.findViewById(R.id.tv_saled_amount);
            CustomTextView tv_percent = (CustomTextView) view.findViewById(R.id.tv_percent);

            // "#.##" keeps at most two decimals and drops trailing zeros: 33.333 gives "33.33",
            // 12.5 gives "12.5", 7.0 gives "7".
            DecimalFormat df = new DecimalFormat("#.##");
            String percent = df.format(saleItem.getPercent());


            // Ranks start at 1.
            tv_id.setText((position + 1) + "");
            // A null name shows as "null" rather than throwing.
            tv_goods_name.setText(saleItem.getInvname() + "");
            tv_saled_count.setText(NumberFormat.getNumberInstance(Locale.US).format(saleItem.getQty()));
            // An amount of 480000 shows as "480,000₮".
            tv_saled_amount.setText(NumberFormat.getNumberInstance(Locale.US).format(saleItem.getAmount()) + "₮");
            tv_percent.setText(percent + "%");

        } catch (Exception ex) {
            Log.v("SaleReportList", "null" + ex);
        }

        return view;
    }

}
