/*
 * Binds Inventory entries to list rows for one of two host screens, picked by which setter was
 * called. With a ProductFragment, rows use the full item_product layout and can be swiped. With a
 * SaleByInventoryFragment, rows use the compact item_product_small layout and swiping is off. Each
 * row shows name, barcode, a US-grouped price and, when the item has an image path, an image
 * loaded asynchronously from the server. Taps on a row's ripple views are passed to whichever
 * fragment is set.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;
import com.koushikdutta.ion.Ion;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.Inventory;
import fenrovan.com.onisplus.fragment.ProductFragment;
import fenrovan.com.onisplus.fragment.SaleByInventoryFragment;
import fenrovan.com.onisplus.utils.ServerUtil;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class InventoryListAdapter extends ArrayAdapter<Inventory> {

    /**
     * Set through setFragment. It is checked before saleByInventoryFragment, so it decides the
     * layout and where edit taps go when both are set. The delete action acts only when this field
     * is set.
     */
    ProductFragment inventoryFragment;
    SaleByInventoryFragment saleByInventoryFragment;

    LayoutInflater inflater;

    public InventoryListAdapter(Context context, ArrayList<Inventory> inventories) {
        super(context, R.layout.item_product, inventories);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // A new row is inflated on every call. Its layout follows the fragment that is set, and
        // ProductFragment takes precedence.
        if (inventoryFragment != null) {
            view = inflater.inflate(R.layout.item_product, null);
        } else if (saleByInventoryFragment != null) {
            view = inflater.inflate(R.layout.item_product_small, null);
        }
        try {
            final Inventory inventory = getItem(position);

            final CustomTextView textProductName = (CustomTextView) view.findViewById(R.id.productName);
            final CustomTextView textProductBarcode = (CustomTextView) view.findViewById(R.id.barcode);
            final CustomTextView textProductPrice = (CustomTextView) view.findViewById(R.id.productPrice);

            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.inventorySwipe);

            // Rows on the sale screen cannot be swiped open, so that screen never reaches their
            // delete action.
            if (saleByInventoryFragment != null) {
                swipeLayout.setSwipeEnabled(false);
            }

            textProductName.setText(inventory.getInvName());
            textProductBarcode.setText(inventory.getBarcode());
            // Uses US grouping, so a price of 12500 shows as "12,500".
            textProductPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(inventory.getPrice()));

            // An empty string means "no image". Only a non-null path from the item produces a URL,
            // built by prefixing ServerUtil.BASE_URL to it. Without a URL the load is skipped and
            // the ImageView keeps what the layout gives it.
            String imageUrl = "";

            if (inventory.getImageUrl() != null) {
                imageUrl = ServerUtil.BASE_URL + inventory.getImageUrl();
            }

            if (!imageUrl.equals("")) {
                // Ion loads the bitmap in the background and shows no_image both while loading and
                // when the load fails.
                Ion.with(this.getContext())
                        .load(imageUrl)
                        .withBitmap()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .intoImageView(imageView);
            }

            RippleView swipeDelete = (RippleView) view.findViewById(R.id.delete);
            RippleView swipeEdit = (RippleView) view.findViewById(R.id.inventory_item);

            // Deletion is handed to ProductFragment with this row's item. The adapter does not
            // remove the item from its own list.
            swipeDelete.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (inventoryFragment != null) {
                        inventoryFragment.deleteInventory(inventory);
                    }
                }
            });

            // A tap on the row body selects this row's item in the fragment that is set, trying
            // ProductFragment first.
            swipeEdit.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (inventoryFragment != null) {
                        inventoryFragment.selectItem(inventory);
                    } else if (saleByInventoryFragment != null) {
                        saleByInventoryFragment.selectItem(inventory);
                    }

                }
            });
        } catch (Exception ex) {
            // A failure while binding is only logged. The row is returned as far as it was filled.
            Log.v("InventoryListAdapter","null");
        }

        return view;
    }

    /**
     * Affects only rows built after the call. Rows already on screen keep their layout until they
     * are redrawn.
     */
    public void setFragment(ProductFragment inventoryFragment) {
        this.inventoryFragment = inventoryFragment;
    }

    public void setSaleFragment(SaleByInventoryFragment saleByInventoryFragment) {
        this.saleByInventoryFragment = saleByInventoryFragment;
    }

}
