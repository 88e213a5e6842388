/*
 * Loads the stock list with its total and quantity and lets the user filter it by item name.
 * getStock sends the request from onCreate and on each swipe refresh. onDismiss parses the reply
 * into stockOfGoods, refills both the full list and the shown list, notifies the adapter and
 * updates the header. The search watcher rebuilds currentStockList from stockList on each text
 * change.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.adapter.StockListAdapter;
import fenrovan.com.onisplus.entity.StockList;
import fenrovan.com.onisplus.entity.StockOfGoods;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class StockActivity extends CustomCompatActivity {

    RippleView rv_back;
    ListView lv_stock;
    CustomEditText et_search;
    CustomTextView tv_total, tv_qty;

    /**
     * stockList holds every row of the last reply; currentStockList is the filtered part bound to
     * the adapter and is only cleared and refilled, never reassigned.
     */
    ArrayList<StockList> stockList, currentStockList;
    StockListAdapter stockListAdapter;
    /**
     * Created empty so setHeader has an object to read before the first reply.
     */
    StockOfGoods stockOfGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);

        rv_back = (RippleView) findViewById(R.id.rv_back);
        lv_stock = (ListView) findViewById(R.id.lv_stock);
        tv_total = (CustomTextView) findViewById(R.id.tv_total);
        tv_qty = (CustomTextView) findViewById(R.id.tv_qty);
        et_search = (CustomEditText) findViewById(R.id.et_search);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getStock();
                        // setHeader runs before the reply, so it shows the previous totals until
                        // onDismiss calls it again.
                        setHeader();
                    }
                });

        stockOfGoods = new StockOfGoods();
        stockList = new ArrayList<>();
        currentStockList = new ArrayList<>();
        serverResponse = new ServerResponse(StockActivity.this);
        stockListAdapter = new StockListAdapter(StockActivity.this, currentStockList);
        lv_stock.setAdapter(stockListAdapter);

        rv_back.setOnRippleCompleteListener(this);

        // The first load starts here; later loads come only from a swipe refresh.
        getStock();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Case-insensitive substring match on the item name; empty text keeps every item,
                // and with an empty stockList the shown list stays cleared and the adapter is not
                // notified.
                currentStockList.clear();
                if (stockList.size() > 0) {
                    for (int i = 0; i < stockList.size(); i++) {
                        if (stockList.get(i).getInvName().toLowerCase().contains(et_search.getText().toString().toLowerCase()))
                            currentStockList.add(stockList.get(i));
                    }
                    stockListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_search.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The field becomes focusable on first touch; returning false leaves the touch to
                // the view's own handling.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    public void getStock() {
        sendRequest(service.getStockList());
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess) {
            if (data != null) {
                // isSuccess, data and URL are inherited fields; this check ignores replies to
                // other requests.
                if (URL.contains("/api/Report/stock")) {
                    if (data.getSuccess()) {
                        try {
                            JsonObject jObj = new Gson().toJsonTree(data.getValue())
                                    .getAsJsonObject();
                            stockOfGoods = new Gson()
                                    .fromJson(jObj, StockOfGoods.class);

                            // Both lists get every item, so after a reload the shown list is
                            // unfiltered even when search text remains, until the text changes
                            // again.
                            stockList.clear();
                            currentStockList.clear();
                            stockList.addAll(stockOfGoods.getStockList());
                            currentStockList.addAll(stockOfGoods.getStockList());
                            stockListAdapter.notifyDataSetChanged();

                            setHeader();
                        } catch (Exception ex) {
                            // The lists may be cleared already: the list is shown as it is, and
                            // the failure is told.
                            Log.v("CategoryException", "" + ex.getMessage());
                            stockListAdapter.notifyDataSetChanged();
                            dialog.DialogCreate(0, "Амжилтгүй боллоо.");
                        }
                    } else if (data.getMessage() != null)
                        dialog.DialogCreate(0, data.getMessage());
                }
            } else
                dialog.DialogCreate(0, "Амжилтгүй боллоо.");
        }
    }

    @Override
    public void onComplete(RippleView rv) {
        super.onComplete(rv);
        switch (rv.getId()) {
            case R.id.rv_back:
                finish_activity();
                break;
        }
    }

    private void setHeader() {
        // US grouping, so a total of 98765 shows as "98,765".
        tv_total.setText("" + NumberFormat.getNumberInstance(Locale.US).format(stockOfGoods.getTotal()));
        tv_qty.setText("" + NumberFormat.getNumberInstance(Locale.US).format(stockOfGoods.getQty()));
    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
