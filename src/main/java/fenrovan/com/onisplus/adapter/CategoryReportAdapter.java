/*
 * Builds a flat sales report in which each CatReport row shows the category name, quantity, a
 * fixed unit label and the total amount. Each row also carries a nested ListView of that
 * category's items. The nested list gets its own InvReportDetailAdapter over item.getInvItems(),
 * and ListViewHeightUtil is then applied to it. Every row is inflated anew instead of reusing the
 * passed view.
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
import fenrovan.com.onisplus.entity.CatReport;
import fenrovan.com.onisplus.utils.ListViewHeightUtil;
import fenrovan.com.onisplus.view.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CategoryReportAdapter extends ArrayAdapter<CatReport> {
    Context context;
    LayoutInflater inflater;
    ArrayList<CatReport> invList;
    CustomCompatActivity activity;
    public CategoryReportAdapter(Context ctx, ArrayList<CatReport> arrayList) {
        super(ctx, R.layout.item_sales_report, arrayList);
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.invList = arrayList;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View listView = inflater.inflate(R.layout.item_sales_report, null);
        
        try {
            LinearLayout llDayList = (LinearLayout) listView.findViewById(R.id.ll_day_list);

            final CatReport item = getItem(position);

            CustomTextView tvName = (CustomTextView) listView.findViewById(R.id.tv_date1);
            CustomTextView tvCount = (CustomTextView) listView.findViewById(R.id.tv_count2);
            CustomTextView tvUnit = (CustomTextView) listView.findViewById(R.id.tv_description3);
            CustomTextView tvAmount = (CustomTextView) listView.findViewById(R.id.tv_amount4);


            tvName.setText("" + item.getCategoryName());
            tvCount.setText("" + NumberFormat.getNumberInstance(Locale.US).format(item.getCatQty()));
            tvUnit.setText("ширхэг");
            tvAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(item.getTotalAmount())+"\u20AE");

            ListView invDetailList = (ListView) listView.findViewById(R.id.lv_sales_report_detail);
            ImageView ivArrow = (ImageView)listView.findViewById(R.id.iv_arrow);
            invDetailList.setAdapter(new InvReportDetailAdapter(context, item.getInvItems()));

            // The height call comes after setAdapter, because it has to run on the nested list
            // with this row's items already attached.
            ListViewHeightUtil.setListViewHeightBasedOnChildren(invDetailList);

        } catch (Exception e) {
            Log.v("CategoryReportList", "null"+e);
        }
        return listView;
    }
}
