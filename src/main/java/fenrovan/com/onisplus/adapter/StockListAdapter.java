/*
 * Lists stock on hand. Each row shows the item name, the remaining quantity, the unit cost and the
 * total cost, with both costs carrying the tugrik sign and all numbers US-grouped. Rows are
 * inflated fresh on each call. A binding failure is logged and the partly filled row is returned.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.StockList;
import fenrovan.com.onisplus.view.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class StockListAdapter extends ArrayAdapter<StockList> {

    LayoutInflater inflater;

    public StockListAdapter(Context context, ArrayList<StockList> stockLists) {
        super(context, R.layout.item_stock_goods, stockLists);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_stock_goods, null);
        try {
            StockList stockList = getItem(position);
            CustomTextView tvName = (CustomTextView) view.findViewById(R.id.tv_name);
            CustomTextView tvLefted = (CustomTextView) view.findViewById(R.id.tv_lefted);
            CustomTextView tvPrice = (CustomTextView) view.findViewById(R.id.tv_price);
            CustomTextView tvAmount = (CustomTextView) view.findViewById(R.id.tv_amount);

            // Concatenating with "" shows a null name as the text "null" instead of throwing.
            tvName.setText(stockList.getInvName() + "");
            // The remaining quantity is shown without a currency sign.
            tvLefted.setText(NumberFormat.getNumberInstance(Locale.US).format(stockList.getStock()) + "");
            tvPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(stockList.getInvCost()) + "₮");
            // The total cost comes from the entity and is not computed here.
            tvAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(stockList.getTotalCost()) + "₮");
        } catch (Exception ex) {
            Log.v("StockList", "null");
        }

        return view;
    }
}
