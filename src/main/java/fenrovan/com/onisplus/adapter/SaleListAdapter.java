/*
 * Renders each SaleItem of the current sale as a row with name, quantity and price. When the item
 * is discounted, the row also shows the original price struck through. Select and delete taps are
 * forwarded to the SaleFragment given through setSaleFragment, which does the actual editing and
 * removal. That fragment must be set before any row is tapped, because the listeners call it
 * without a null check.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.SaleItem;
import fenrovan.com.onisplus.fragment.SaleFragment;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SaleListAdapter extends ArrayAdapter<SaleItem> {

    SaleFragment saleFragment;
    LayoutInflater inflater;

    public SaleListAdapter(Context context, ArrayList<SaleItem> saleItems) {
        super(context, R.layout.item_sale, saleItems);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SaleItem saleItem = getItem(position);

        // A new row is inflated on every call, so no state carries over from an earlier row.
        View view = inflater.inflate(R.layout.item_sale, null);

        RippleView select = (RippleView) view.findViewById(R.id.select_item);
        RippleView delete = (RippleView) view.findViewById(R.id.delete);
        CustomTextView name = (CustomTextView) view.findViewById(R.id.name);
        CustomTextView amount = (CustomTextView) view.findViewById(R.id.amount);
        CustomTextView price = (CustomTextView) view.findViewById(R.id.price);
        CustomTextView price2 = (CustomTextView) view.findViewById(R.id.price2);

        // The strike-through is applied every time, but the original price stays at its layout
        // visibility unless the item has a discount.
        price2.setPaintFlags(price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if (saleItem.getDiscount() != 0) {
            price2.setVisibility(View.VISIBLE);
        }
        if (saleItem != null) {
            name.setText(saleItem.getInvName());
            // Concatenating with "" turns the numeric quantity into text.
            amount.setText(saleItem.getQty() + "");

            // Items flagged byValue hide the quantity column, leaving only name and price.
            if (saleItem.byValue) {
                amount.setVisibility(View.GONE);
            }

            // The discount is a percentage of the amount, computed in float because of the 100.0f
            // divisor. An amount of 10000 with a discount of 15 shows 10000 − 1500 = "8,500".
            if (saleItem.getDiscount() > 0) {
                price.setText(NumberFormat.getNumberInstance(Locale.US).format((saleItem.getAmount()) - ((saleItem.getAmount() * saleItem.getDiscount()) / 100.0f)));
            } else {
                price.setText(NumberFormat.getNumberInstance(Locale.US).format((saleItem.getAmount())));
            }
            // The struck-through field always carries the undiscounted amount.
            price2.setText(NumberFormat.getNumberInstance(Locale.US).format((saleItem.getAmount())));
        }

        // Each listener captures this row's item, so a tap always refers to the item that was
        // bound here.
        select.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                saleFragment.selectedItem(saleItem);
            }
        });

        delete.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                saleFragment.deleteItem(saleItem);
            }
        });

        return view;
    }

    public SaleFragment getSaleFragment() {
        return this.saleFragment;
    }

    /**
     * Must be called before rows can be tapped. The select and delete listeners dereference this
     * field directly.
     */
    public void setSaleFragment(SaleFragment saleFragment) {
        this.saleFragment = saleFragment;
    }
}
