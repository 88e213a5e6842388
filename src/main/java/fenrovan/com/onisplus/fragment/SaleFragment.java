/*
 * Holds the current sale: a list of SaleItem shown through SaleListAdapter, a running total in
 * total_price, a tabbed pager of input pages and a pay button. Items arrive from the input pages
 * through insertSaleItem and from the detail screen through onActivityResult, and they leave
 * through deleteItem or a completed payment. Each of these list changes ends with
 * calculateTotalPrice so the label matches the list. The label also serves as state, because
 * insertSaleItem and selectedItem read the running total back by parsing its text. Items are
 * identified by barcode, so adding an item whose barcode is already listed updates that line
 * instead of appending a new one.
 */
package fenrovan.com.onisplus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.SaleItemDetailedActivity;
import fenrovan.com.onisplus.activity.SalePaymentActivity;
import fenrovan.com.onisplus.adapter.SaleListAdapter;
import fenrovan.com.onisplus.adapter.SalePageAdapter;
import fenrovan.com.onisplus.entity.SaleItem;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SaleFragment extends CustomFragment implements
        ViewPager.OnPageChangeListener
{
    private SalePageAdapter pageAdapter;
    ListView saleItemList;
    CustomTextView total_price;

    private ViewPager salePager;
    TabLayout saleTabLayout;

    ArrayList<SaleItem> saleItems;
    SaleListAdapter saleListAdapter;

    RippleView btnPay;
    /**
     * Upper bound for the sale total; insertSaleItem refuses any item that would push the total
     * past it.
     */
    int maxAmount = 100000000;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale, container, false);

        main = (MainActivity)getActivity();
        pageAdapter = new SalePageAdapter(getChildFragmentManager());
        pageAdapter.setSaleFragment(this);
        loading_layout = (RelativeLayout) view.findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);
        salePager = (ViewPager)view.findViewById(R.id.saleContainer);

        saleTabLayout = (TabLayout)view.findViewById(R.id.saleTabs);
        saleItemList = (ListView)view.findViewById(R.id.saleItemList);
        total_price = (CustomTextView) view.findViewById(R.id.total_price);
        salePager.setAdapter(pageAdapter);
        btnPay = (RippleView)view.findViewById(R.id.btnPay);

        // These two listeners keep the pager and the tabs in step in both directions.
        salePager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(saleTabLayout));
        saleTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(salePager));

        saleItems = new ArrayList<>();
        // The adapter is given this same list, so changes to saleItems appear once
        // notifyDataSetChanged is called.
        saleListAdapter = new SaleListAdapter(main, saleItems);
        saleListAdapter.setSaleFragment(this);
        saleItemList.setAdapter(saleListAdapter);
        btnPay.setOnRippleCompleteListener(this);

        // Registered so onPageSelected can hold the pager on its first page.
        salePager.addOnPageChangeListener(this);

        return view;
    }

    /**
     * Opens the detail screen for an item with request code 1. It passes the item as JSON, the
     * current total parsed from the label with commas removed, and isNew set to false. The edited
     * item comes back through onActivityResult.
     */
    public void selectedItem(SaleItem saleItem)
    {
        String itemValue = "";
        Intent intent = new Intent(getActivity(), SaleItemDetailedActivity.class);

        itemValue = new Gson().toJson(saleItem);

        intent.putExtra("item", itemValue);
        intent.putExtra("totalAmount", (long) Float.parseFloat(total_price.getText().toString().isEmpty() ? "0" : total_price.getText().toString().replaceAll(",", "")));
        intent.putExtra("isNew", false);
        start_activity_result(intent,1);
    }

    public void deleteItem(SaleItem saleItem)
    {
        // List.remove(Object) drops the first element equal to the given one; the list view and
        // total are then refreshed.
        saleItems.remove(saleItem);
        saleListAdapter.notifyDataSetChanged();
        calculateTotalPrice();
    }

    float calculateItemTotalPrice(SaleItem saleItem)
    {
        return saleItem.getPrice() * saleItem.getQty();
    }


    /**
     * Sums each item's amount, reduced by its discount taken as a percent. Example: amount 10,000
     * with discount 15 adds 10,000 - 1,500 = 8,500. The result is written with US grouping, which
     * insertSaleItem and selectedItem later parse back after stripping commas.
     */
    void calculateTotalPrice()
    {
        float total = 0;
        for (int i = 0; i < saleItems.size(); i++)
        {
            if (saleItems.get(i).getDiscount() > 0)
            {
                total +=  saleItems.get(i).getAmount() - (saleItems.get(i).getAmount() * saleItems.get(i).getDiscount() / 100);
            }
            else
            {
                total +=  saleItems.get(i).getAmount();
            }
        }

        total_price.setText(NumberFormat.getNumberInstance(Locale.US).format(total));
    }

    /**
     * Returns the index of the first item with the same barcode, or -1 when none matches.
     */
    int getSaleItemIndex(SaleItem saleItem)
    {
        for (int i = 0; i < saleItems.size(); i++)
        {
            if (saleItems.get(i).getBarcode().equals(saleItem.getBarcode()))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns true when the item is accepted. The current total plus the item's undiscounted
     * amount must not exceed maxAmount: a total of 99,990,000 plus 20,000 is refused. A positive
     * amount is merged or appended through addItem in accumulate mode. An amount of zero or less
     * adds to the quantity of the line with the same barcode, or opens the detail screen if no
     * such line exists, and this still counts as accepted. Any exception is logged and yields
     * false.
     */
    public boolean insertSaleItem(SaleItem saleItem)
    {
        boolean isInsert = false;

        try
        {
            Double totalAmount = Double.parseDouble(total_price.getText().toString().replaceAll(",","") .isEmpty() ? "0" : total_price.getText().toString().replaceAll(",",""));
            Log.e("adya1", String.valueOf(totalAmount));

            if (maxAmount >= totalAmount + saleItem.getAmount())
            {
                if (saleItem.getAmount() > 0)
                {
                    addItem(saleItem, true);
                }
                else
                {
                    int saleItemIndex = getSaleItemIndex(saleItem);

                    if (saleItemIndex == -1)
                    {
                        selectedItem(saleItem);
                    }
                    else
                    {
                        // Quantity grows by the incoming quantity, and the amount becomes the
                        // line's price times the new quantity.
                        saleItems.get(saleItemIndex).setQty(saleItems.get(saleItemIndex).getQty() + saleItem.getQty());
                        saleItems.get(saleItemIndex).setAmount(calculateItemTotalPrice(saleItems.get(saleItemIndex)));
                        saleListAdapter.notifyDataSetChanged();
                        calculateTotalPrice();
                    }
                }

                isInsert = true;
            }
        }
        catch (Exception e)
        {
            Log.e("adya", e.getMessage());
        }



        return isInsert;
    }

    /**
     * Merges an item into the list by barcode, or appends it when no line matches. The byValue
     * argument selects accumulate or replace: true adds to the existing line, and false overwrites
     * it with the incoming values. For ordinary items, accumulating adds the quantities and
     * reprices the line as price times quantity. For by-value items it sums amount and price, so
     * 5,000 followed by 3,000 gives a line of 8,000.
     */
    public void addItem(SaleItem saleItem, boolean byValue)
    {
        // Add SaleItem to List
        if (saleItems.size() < 0)
        {
            saleItems.add(saleItem);
        }
        else
        {
            int saleItemIndex = getSaleItemIndex(saleItem);

            if (saleItemIndex > -1)
            {
                //Insert Amount By ManyItem
                if (!saleItem.byValue)
                {
                    Log.v("item.byValue", byValue + "");
                    if (byValue)
                    {
                        saleItems.get(saleItemIndex).setQty(saleItems.get(saleItemIndex).getQty() + saleItem.getQty());
                    }
                    else
                    {
                        saleItems.get(saleItemIndex).setQty(saleItem.getQty());
                    }
                    // Computed from the existing line's price; stored only in accumulate mode,
                    // since replace mode copies the incoming amount.
                    float total = saleItems.get(saleItemIndex).getPrice() * saleItems.get(saleItemIndex).getQty();
                    Log.v("total146_1", total + " " + saleItems.get(saleItemIndex).getQty());
                    if (byValue)
                    {
                        saleItems.get(saleItemIndex).setAmount(total);
                    }
                    else
                    {
                        saleItems.get(saleItemIndex).setDiscount(saleItem.getDiscount());
                        Log.v("price_1", total + " " + saleItems.get(saleItemIndex).getPrice());
                        saleItems.get(saleItemIndex).setPrice(saleItem.getPrice());
                        saleItems.get(saleItemIndex).setAmount(saleItem.getAmount());
                    }
                    Log.v("price_2", total + " " + saleItems.get(saleItemIndex).getPrice());
                    Log.v("total146_2", total + " " + saleItems.get(saleItemIndex).getAmount());
                }
                // Insert Amount By ByValue
                else
                {
                    if (byValue)
                    {
                        saleItems.get(saleItemIndex).setAmount(saleItems.get(saleItemIndex).getAmount() + saleItem.getAmount());
                        saleItems.get(saleItemIndex).setPrice(saleItems.get(saleItemIndex).getPrice() + saleItem.getPrice());
                    }
                    else
                    {
                        saleItems.get(saleItemIndex).setPrice(saleItem.getPrice());
                        saleItems.get(saleItemIndex).setAmount(saleItem.getAmount());
                    }
                }
            }
            else
            {
                saleItems.add(saleItem);
            }
        }

        // Runs after every merge so total_price reflects the change before the next insertSaleItem
        // reads it.
        calculateTotalPrice();
        saleListAdapter.notifyDataSetChanged();
    }

    /**
     * Request 1 returns the edited item as JSON and passes its isNew flag to addItem as the
     * accumulate flag, so a new item is added onto any matching line while an edited one replaces
     * it. Request 2 clears the whole sale when the payment screen returns code 200.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String saleItem = "";
        SaleItem item;

        switch(requestCode)
        {
            case 1:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    boolean isNew = false;

                    saleItem = data.getStringExtra("item");
                    isNew = data.getBooleanExtra("isNew", false);
                    Gson gson = new Gson();
                    item = gson.fromJson(saleItem, SaleItem.class);
                    addItem(item, isNew);
                }
                break;
            }
            case 2:
            {
                if (resultCode == 200)
                {
                    saleItems.clear();
                    saleListAdapter.notifyDataSetChanged();

                    calculateTotalPrice();
                }
                break;
            }
        }
    }

    /**
     * True when at least one item is listed; pay requires this before opening the payment screen.
     */
    public boolean isVerified()
    {
        if (saleItems.size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onComplete(RippleView rippleView)
    {
        switch (rippleView.getId())
        {
            case R.id.btnPay : { pay(); break; }
        }
    }

    /**
     * Proceeds only when pageAdapter.insertValueIsEmpty returns true. With items listed, it opens
     * the payment screen under request code 2 and passes the list as JSON. With no items, it calls
     * pageAdapter.calculateByValue, and if that leaves items in the list it runs again to reach
     * the payment screen; otherwise nothing happens.
     */
    private void pay()
    {
        if (pageAdapter.insertValueIsEmpty())
        {
            if (isVerified())
            {
                Intent intent = new Intent(getActivity(), SalePaymentActivity.class);

                String objectAsJson = new Gson().toJson(saleItems);

                intent.putExtra("saleItems", objectAsJson);

                start_activity_result(intent, 2);
            }
            else
            {
                pageAdapter.calculateByValue();

                if (isVerified())
                {
                    pay();
                }
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position)
    {
        // A move to the second page is undone while pageAdapter.insertValueIsEmpty returns false,
        // so the pager goes back to the first page.
        if (position == 1)
        {
            if (!pageAdapter.insertValueIsEmpty())
            {
                salePager.setCurrentItem(0);
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
