/*
 * Renders one sale inside a day's report row: its sale number, the time of day cut from its
 * date-time string, and its total with US grouping. Each row's sale number, or "Null", is logged
 * before binding. A binding error prints its stack trace, and the row is returned as far as it was
 * filled.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.CustomCompatActivity;
import fenrovan.com.onisplus.entity.SaleItems;
import fenrovan.com.onisplus.view.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SalesReportDetailAdapter extends ArrayAdapter<SaleItems> {
    Context context;
    LayoutInflater inflater;
    CustomCompatActivity activity;

    public SalesReportDetailAdapter(Context context, ArrayList<SaleItems> saleItems) {
        super(context, R.layout.item_sales_report_detail, saleItems);
        this.inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated fresh for each row.
        View view = inflater.inflate(R.layout.item_sales_report_detail, null);
        final SaleItems saleItem = getItem(position);

        // This block only writes a log entry and skips null items. It does not affect what is
        // displayed.
        if (saleItem != null) {
            if (saleItem.getSalenum() != null) {
                Log.v("getDateTime", "" + saleItem.getSalenum());
            } else {
                Log.v("getDateTime", "Null");
            }
        }


        try {
            CustomTextView saleNumText = (CustomTextView) view.findViewById(R.id.tv_date);
            CustomTextView hourText = (CustomTextView) view.findViewById(R.id.tv_hour);
            CustomTextView amountText = (CustomTextView) view.findViewById(R.id.tv_amount);

            // Takes the characters at indices 11 through 15. In a string laid out as ten date
            // characters, a separator, then hours and minutes, this is the "HH:mm" part. A null or
            // shorter string throws and is caught below.
            String dateTime = saleItem.getDateTime();
            String hour = dateTime.substring(11, 16);

            // The tv_date field shows the sale number.
            saleNumText.setText(saleItem.getSalenum() + "");
            hourText.setText(hour);
            amountText.setText(NumberFormat.getNumberInstance(Locale.US).format(saleItem.getTotalamount()) + "");

            saleNumText.setText(saleItem.getSalenum() + "");

        } catch (Exception ex) {
            // The row is still returned and may be only partly filled.
            ex.printStackTrace();
        }

        return view;
    }
}
