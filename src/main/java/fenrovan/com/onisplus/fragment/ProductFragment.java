/*
 * Keeps two lists: inventories holds everything the server last returned, and inventoriesCurrent
 * holds the subset matching the search box, which is what the adapter shows. updateData requests
 * the list, and onDismiss replaces inventories with the reply and reruns filter, so the search
 * text still applies after a reload. Deletion takes two steps: deleteInventory remembers the id
 * and asks for confirmation, verify sends the request, and the delete reply triggers a fresh load.
 * Swipe refresh and every return from RegisterInventoryActivity also call updateData.
 */
package fenrovan.com.onisplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.RegisterInventoryActivity;
import fenrovan.com.onisplus.adapter.InventoryListAdapter;
import fenrovan.com.onisplus.entity.Inventory;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;

import java.util.ArrayList;

/**
 * Inventory tab 1: the product list with search. A row opens the item in RegisterInventoryActivity,
 * a swipe deletes it; the list reloads on every return.
 */
public class ProductFragment extends CustomFragment {

    ListView listView;
    ArrayList<Inventory> inventories;
    ArrayList<Inventory> inventoriesCurrent;
    InventoryListAdapter listAdapter;
    ImageButton imageButton;
    CustomEditText productSearch;
    /**
     * A value of -1 means no delete is pending, and verify sends nothing while the field holds it.
     */
    int deleteInventoryId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        main = ((MainActivity) getActivity());
        inventories = new ArrayList<>();
        inventoriesCurrent = new ArrayList<>();

        listView = (ListView) view.findViewById(R.id.productList);
        imageButton = (ImageButton) view.findViewById(R.id.addButton);
        productSearch = (CustomEditText) view.findViewById(R.id.productSearch);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });

        loading_layout = (RelativeLayout) view.findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);

        // The adapter is bound to inventoriesCurrent once. filter must therefore change that same
        // list in place, not assign a new one, and then notify the adapter.
        listAdapter = new InventoryListAdapter(main, inventoriesCurrent);
        listAdapter.setFragment(this);
        listView.setAdapter(listAdapter);
        // The search box becomes focusable only when touched. Returning false still lets the field
        // handle the touch normally.
        productSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_activity_result(new Intent(main, RegisterInventoryActivity.class), 1);
            }
        });
        // Filtering runs on every keystroke against the list already loaded, without contacting
        // the server.
        productSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // This is the initial load; the list stays empty until onDismiss handles the reply.
        updateData();
        return view;
    }

    /**
     * Case-insensitive substring match on the name or the barcode; empty text matches all.
     */
    void filter() {
        // For example, the text "ab" keeps an item named "Cable", because "cable" contains "ab".
        // It also keeps any item whose barcode contains "ab".
        String text = productSearch.getText().toString().toLowerCase();
        inventoriesCurrent.clear();
        for (Inventory inventory : inventories) {
            if (inventory.getInvName().toLowerCase().contains(text) || inventory.getBarcode().toLowerCase().contains(text))
                inventoriesCurrent.add(inventory);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Request and result codes are ignored, so any return from a started activity reloads the
     * list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        updateData();
    }

    public void updateData() {
        sendRequest(service.GetInventoryList());
    }

    /**
     * This only records the choice and asks for confirmation; nothing is deleted until verify
     * runs.
     */
    public void deleteInventory(Inventory inventory) {
        this.deleteInventoryId = inventory.getInvUserId();
        this.dialog.VerifyDialog(0, "", "\"" + inventory.getInvName() + "\" барааг устгах гэж байна. Устгах уу?");
    }

    @Override
    public void verify() {
        if (deleteInventoryId != -1)
            sendRequest(service.DeleteInventory(deleteInventoryId));
    }

    @Override
    public void selectItem(Object object) {
        Intent intent = new Intent(main, RegisterInventoryActivity.class);
        intent.putExtra("selectedInvBarcode", ((Inventory) object).getBarcode());
        start_activity_result(intent, 1);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess && data != null) {
            if (URL.contains("/api/Inventory/GetInventoryList")) {
                if (data.getSuccess() && data.getValue() != null) {
                    // The reply's value is converted to a JSON tree and then read back by Gson as
                    // a typed list of Inventory.
                    JsonArray array = new Gson().toJsonTree(data.getValue()).getAsJsonArray();
                    ArrayList<Inventory> res = new Gson().fromJson(array, new TypeToken<ArrayList<Inventory>>() {
                    }.getType());
                    // The list is cleared and refilled in place, then filtered, so the current
                    // search applies to the new data. An unsuccessful reply leaves the old list on
                    // screen.
                    inventories.clear();
                    inventories.addAll(res);
                    filter();
                }
            } else if (URL.contains("/api/Inventory/DeleteInventory/")) {
                // The id is cleared whatever the outcome, so a later verify cannot repeat the
                // delete. The list is reloaded after both success and failure.
                deleteInventoryId = -1;
                if (!data.getSuccess() && data.getMessage() != null)
                    dialog.DialogCreate(0, data.getMessage());
                updateData();
            }
        }
    }
}
