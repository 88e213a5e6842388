/*
 * Shows a sales report grouped by date. Each SaleList is a group row with its date, the number of
 * receipts and the day's total, and its SaleItems are child rows with the sale number, time of day
 * and amount. Dates and times are cut out of fixed-width strings, so the entity values must follow
 * a fixed layout. Returned sales show their amount with a leading minus sign. Rows are inflated
 * anew each time, and neither groups nor children are exposed as objects.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.SaleItems;
import fenrovan.com.onisplus.entity.SaleList;
import fenrovan.com.onisplus.view.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    ArrayList<SaleList> saleLists;


    public ExpandableListAdapter(Context context, ArrayList<SaleList> saleLists) {
        this.context = context;
        this.saleLists = saleLists;
    }


    @Override
    public int getGroupCount() {
        return saleLists.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // The child count is the size of that date's sale item list.
        return saleLists.get(i).getSaleItems().size();
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);

        final SaleList item = saleLists.get(i);

        View view = inflater.inflate(R.layout.item_sales_report, null);

        CustomTextView tvDate = (CustomTextView) view.findViewById(R.id.tv_date1);
        CustomTextView tvCount = (CustomTextView) view.findViewById(R.id.tv_count2);
        CustomTextView tvDescription = (CustomTextView) view.findViewById(R.id.tv_description3);
        CustomTextView tvAmount = (CustomTextView) view.findViewById(R.id.tv_amount4);
        // Only the first ten characters are kept as the date, so getSlsDate must return at least
        // ten characters.
        tvDate.setText("" + item.getSlsDate().substring(0, 10));
        tvCount.setText("" + NumberFormat.getNumberInstance(Locale.US).format(item.getSaleCount()));
        tvDescription.setText("баримт");
        tvAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(item.getTotal())+"\u20AE");

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);

        final SaleItems item = saleLists.get(i).getSaleItems().get(i1);

        View view = inflater.inflate(R.layout.item_sales_report_detail, null);
        // Logs the sale number under the tag getDateTime, or the text "Null" when the number is
        // missing.
        if(item != null){
            if(item.getSalenum() != null){
                Log.v("getDateTime",""+item.getSalenum());
            } else {
                Log.v("getDateTime","Null");
            }
        }
        try {
            CustomTextView tvSaleNum = (CustomTextView) view.findViewById(R.id.tv_date);
            CustomTextView tvHours = (CustomTextView) view.findViewById(R.id.tv_hour);
            CustomTextView tvAmount = (CustomTextView) view.findViewById(R.id.tv_amount);
            String hours = item.getDateTime();
            // Characters 11 through 15, a five-character slice, are taken as the time, so
            // getDateTime must return at least sixteen characters with the time at that offset.
            hours = hours.substring(11, 16);
            tvSaleNum.setText("" + item.getSalenum());
            tvHours.setText(hours);
            String tempAmount = NumberFormat.getNumberInstance(Locale.US).format(item.getTotalamount());
            if(item.getIsReturns()==1){
                tempAmount="-"+NumberFormat.getNumberInstance(Locale.US).format(item.getTotalamount());
            }
            tvAmount.setText(tempAmount);
            tvSaleNum.setText("" + item.getSalenum());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }
}
