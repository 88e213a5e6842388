/*
 * Renders one item of a category report as a row with the item name, sold quantity and amount.
 * CategoryReportAdapter uses it for the nested list inside each category row. Each row is inflated
 * anew.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.CustomCompatActivity;
import fenrovan.com.onisplus.entity.InvItems;
import fenrovan.com.onisplus.view.CustomTextView;

import java.util.ArrayList;

public class InvReportDetailAdapter extends ArrayAdapter<InvItems> {
    Context context;
    LayoutInflater inflater;
    CustomCompatActivity activity;

    public InvReportDetailAdapter(Context ctx, ArrayList<InvItems> arrayList) {
        super(ctx, R.layout.item_sales_report_detail, arrayList);
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View listView = inflater.inflate(R.layout.item_sales_report_detail, null);
        final InvItems item = getItem(position);
        try {
            CustomTextView tvName = (CustomTextView) listView.findViewById(R.id.tv_date);
            CustomTextView tvQty = (CustomTextView) listView.findViewById(R.id.tv_hour);
            CustomTextView tvAmount = (CustomTextView) listView.findViewById(R.id.tv_amount);
            tvName.setText("" + item.getInvName());
            // Values are joined as plain text with no digit grouping or space, so a quantity of
            // 1500 shows as "1500" directly followed by the unit label, unlike the US-grouped
            // figures in the report adapters.
            tvQty.setText(item.getSaleQty()+"ширхэг");
            tvAmount.setText(item.getInvAmount()+"\u20AE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listView;
    }

}
