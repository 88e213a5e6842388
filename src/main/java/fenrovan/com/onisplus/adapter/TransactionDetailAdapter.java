/*
 * Shows the lines of one transaction: name, barcode, quantity, unit price and line total before
 * discount. City tax is shown when it is positive. When a line has a discount, the original price
 * and total are dimmed and struck through, and the discounted price and amount are shown beside
 * them. getAmount is treated as the amount after discount, and the gross total is rebuilt by
 * adding the discount back. A binding failure is logged, and the row is returned as far as it was
 * filled.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.TransactionDetailItems;
import fenrovan.com.onisplus.view.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TransactionDetailAdapter extends ArrayAdapter<TransactionDetailItems> {

    LayoutInflater inflater;

    public TransactionDetailAdapter(Context context, ArrayList<TransactionDetailItems> stockLists) {
        super(context, R.layout.item_transaction_detail, stockLists);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated fresh for each row, so the visibility and strike-through changes below never
        // leak into another row.
        View view = inflater.inflate(R.layout.item_transaction_detail, null);
        try {
            TransactionDetailItems transactionDetailItems = getItem(position);

            CustomTextView tv_item_name = (CustomTextView) view.findViewById(R.id.tv_item_name);
            CustomTextView tv_barcode = (CustomTextView) view.findViewById(R.id.tv_barcode);
            CustomTextView tv_qty = (CustomTextView) view.findViewById(R.id.tv_qty);
            CustomTextView tv_price = (CustomTextView) view.findViewById(R.id.tv_price);
            CustomTextView tv_amount = (CustomTextView) view.findViewById(R.id.tv_amount);
            CustomTextView tv_discounted_price = (CustomTextView) view.findViewById(R.id.tv_discounted_price);
            CustomTextView tv_discounted_amount = (CustomTextView) view.findViewById(R.id.tv_discounted_amount);
            CustomTextView tv_nhat_title = (CustomTextView) view.findViewById(R.id.tv_nhat_title);
            CustomTextView tv_nhat = (CustomTextView) view.findViewById(R.id.tv_nhat);

            tv_barcode.setText(transactionDetailItems.getBarcode());
            tv_qty.setText(NumberFormat.getNumberInstance(Locale.US).format(transactionDetailItems.getQty()));
            tv_item_name.setText(transactionDetailItems.getInvName());
            tv_price.setText(NumberFormat.getNumberInstance(Locale.US).format(transactionDetailItems.getPrice()));

            // Gross line total. An amount of 9000 with a discount of 1000 shows "10,000", and with
            // the discount block below, 9,000 appears as the discounted amount.
            long amount = transactionDetailItems.getDiscount() + transactionDetailItems.getAmount();

            tv_amount.setText(NumberFormat.getNumberInstance(Locale.US).format(amount));

            // The city tax label and value are made visible only for a positive tax.
            if (transactionDetailItems.getCityTax() > 0 ) {
                tv_nhat_title.setVisibility(View.VISIBLE);
                tv_nhat.setVisibility(View.VISIBLE);
                tv_nhat.setText(NumberFormat.getNumberInstance(Locale.US).format(transactionDetailItems.getCityTax())+"");
            }

            // Only a positive discount dims, strikes through and reveals the discounted fields.
            if (transactionDetailItems.getDiscount() > 0) {
                tv_amount.setAlpha(0.5f);
                tv_price.setAlpha(0.5f);

                tv_amount.setPaintFlags(tv_amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tv_price.setPaintFlags(tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                tv_discounted_amount.setVisibility(View.VISIBLE);
                tv_discounted_price.setVisibility(View.VISIBLE);

                // Spreads the line discount over the quantity to get a per-unit price. A price of
                // 2500 with a discount of 1000 over a quantity of 4 gives 2500 − 250 = "2,250".
                long discounted_price = (transactionDetailItems.getPrice() - (transactionDetailItems.getDiscount() / transactionDetailItems.getQty()));

                tv_discounted_price.setText(NumberFormat.getNumberInstance(Locale.US).format(discounted_price));
                // The discounted amount is the entity's amount unchanged, matching the gross total
                // minus the discount.
                tv_discounted_amount.setText(NumberFormat.getNumberInstance(Locale.US).format(transactionDetailItems.getAmount()));

            }


        } catch (Exception ex) {
            // Logging only. The row keeps whatever was set before the failure.
            Log.v("TransactionDetailList", "null");
        }

        return view;
    }
}
