/*
 * Lists transactions. Each row gives the sale number, the payment type, the sale date-time with
 * the last three characters removed, and the amount with the tugrik sign. Returns get a leading
 * minus. Rows are inflated on each call, and a binding failure is logged with the row returned as
 * far as it was filled.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.TransactionList;
import fenrovan.com.onisplus.view.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TransactionAdapter extends ArrayAdapter<TransactionList> {

    LayoutInflater inflater;

    public TransactionAdapter(Context context, ArrayList<TransactionList> transactionListArrayList) {
        super(context, R.layout.item_transaction_list, transactionListArrayList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_transaction_list, null);
        try {
            final TransactionList transactionList = getItem(position);
            CustomTextView tv_payment_type = (CustomTextView) view.findViewById(R.id.tv_payment_type);
            CustomTextView tv_sale_number = (CustomTextView) view.findViewById(R.id.tv_sale_number);
            CustomTextView tv_total_amount = (CustomTextView) view.findViewById(R.id.tv_total_amount);
            CustomTextView tv_sale_date = (CustomTextView) view.findViewById(R.id.tv_sale_date);

            tv_sale_number.setText(transactionList.getSlsnum());

            // A null date leaves the date field at its layout text.
            if (transactionList.getSlsdate() != null) {
                // Replaces the 'T' separator with a space and drops the last three characters. A
                // value ending "T10:45:30" ends "10:45" once shown.
                String date = transactionList.getSlsdate().replace("T", " ");
                tv_sale_date.setText(date.substring(0, date.length() - 3));
            }

            // Concatenating with "" turns the type into text and shows null as "null".
            tv_payment_type.setText(transactionList.getType() + "");

            String amount = NumberFormat.getNumberInstance(Locale.US).format(transactionList.getAmount()) + "₮";

            // Only a flag value of exactly 1 counts as a return. Such an amount of 5000 shows as
            // "-5,000₮".
            if (transactionList.isReturn() == 1) {
                tv_total_amount.setText("-" + amount);
            } else {
                tv_total_amount.setText(amount);
            }

        } catch (Exception ex) {
            Log.v("TransactionList", "null");
        }

        return view;
    }
}
