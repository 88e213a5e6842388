/*
 * Edits one sale line passed in as JSON (price, quantity, discount percent and city tax) and shows
 * the discounted line total as the user types. setSaleItemDetailData decodes the "item" extra into
 * saleItem and fills the fields. setCreateListener then attaches watchers that write each edit
 * back into saleItem and call calculateTotalPrice. That method also checks this line plus the
 * "totalAmount" extra against maxTotalAmount and raises a dialog once per overrun. Saving
 * validates the fields and returns the item as JSON with RESULT_OK, while back or finish returns
 * RESULT_CANCELED.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.SaleItem;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.util.Locale;

public class SaleItemDetailedActivity extends CustomCompatActivity {

    /**
     * Read from the extras and sent back unchanged in the result intent.
     */
    boolean isNew = false;
    SaleItem saleItem;
    CustomTextView title, inventory_name, inventory_price_total;
    CustomEditText price, amount, discount, cityTax;
    ImageView amount_minus, amount_plus, discount_minus, discount_plus;
    RippleView finish, save, cityTax_minus, cityTax_plus;
    RelativeLayout cityTax_layout, discount_layout,rl_qty;

    /**
     * The price watcher reverts values above max_price and the amount watcher reverts values above
     * max_qty. maxTotalAmount caps totalAmount plus this line's amount. maxAmountHolder keeps the
     * last combined total, so a warning fires only when the total climbs past it.
     */
    float max_price = 50000000,
            max_qty = 99999,
            maxTotalAmount = 100000000,
            totalAmount = 0,
            maxAmountHolder = 0;
    /**
     * Set when the overrun dialog is shown and cleared in onDialogResult, so a second warning
     * cannot be raised while the flag is set.
     */
    boolean maxAmountError;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_item_detailed);
        finish = (RippleView) findViewById(R.id.finish);
        save = (RippleView) findViewById(R.id.saveSaleItem);
        title = (CustomTextView) findViewById(R.id.title);
        inventory_name = (CustomTextView) findViewById(R.id.inventory_name);
        inventory_price_total = (CustomTextView) findViewById(R.id.inventory_price_total);

        price = (CustomEditText) findViewById(R.id.price);
        amount_minus = (ImageView) findViewById(R.id.amount_minus);
        amount_plus = (ImageView) findViewById(R.id.amount_plus);
        amount = (CustomEditText) findViewById(R.id.amount);
        discount_minus = (ImageView) findViewById(R.id.discount_minus);
        discount_plus = (ImageView) findViewById(R.id.discount_plus);
        discount = (CustomEditText) findViewById(R.id.discount);
        cityTax_minus = (RippleView) findViewById(R.id.cityTax_minus);
        cityTax_plus = (RippleView) findViewById(R.id.cityTax_plus);
        cityTax = (CustomEditText) findViewById(R.id.cityTax);
        cityTax_layout = (RelativeLayout) findViewById(R.id.cityTax_layout);
        discount_layout = (RelativeLayout) findViewById(R.id.discount_layout);
        rl_qty = (RelativeLayout) findViewById(R.id.rl_qty);
        // Data is loaded before listeners are attached, so the setText calls during loading do not
        // run the watchers, which would otherwise reformat fields and dereference saleItem.
        setSaleItemDetailData();
        setCreateListener();
    }

    private void setSaleItemDetailData() {
        String item = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            item = extras.getString("item");
            isNew = extras.getBoolean("isNew");
            // The caller must put a long, which is widened into the float field.
            totalAmount = extras.getLong("totalAmount", 0);
            Log.v("totalAmount", totalAmount + "");
        }
        saleItem = new Gson().fromJson(item, SaleItem.class);
        // If the extras are missing or the JSON decodes to null, all field setup is skipped and
        // saleItem stays null.
        if (saleItem != null) {
            title.setText(saleItem.getInvName());
            inventory_name.setText(saleItem.getInvName());
            // A zero price leaves the field empty instead of showing 0.
            if (saleItem.getPrice() > 0) {
                price.setText(NumberFormat.getNumberInstance(Locale.US).format(saleItem.getPrice()));
            }
            amount.setText(NumberFormat.getNumberInstance(Locale.US).format(saleItem.getQty()));
            // Items sold by value hide the quantity and city tax rows, and onClick ignores their
            // quantity buttons.
            rl_qty.setVisibility(saleItem.byValue ? View.GONE : View.VISIBLE);
            cityTax_layout.setVisibility(saleItem.byValue ? View.GONE : View.VISIBLE);

            if (saleItem.byValue) {
                // Raises the cap to the item's own price so the watcher will not reject it, e.g. a
                // 60,000,000 price makes 60,000,000 the new limit.
                if (saleItem.getPrice() > max_price) max_price = saleItem.getPrice();
            }

            if (saleItem.getDiscount() > 0) {
                discount.setText(saleItem.getDiscount() + "");
            }

            cityTax.setText(saleItem.getIsCityTax() + "");
            calculateTotalPrice();
            // For by-value items the price is shown even when it is zero, because the guarded
            // setText above skipped it.
            if (saleItem.byValue) {
                price.setText(NumberFormat.getNumberInstance(Locale.US).format(saleItem.getPrice()));
            }

            if (saleItem.byValue) {
                discount_layout.setVisibility(View.GONE);
            }
            price.setSelection(price.getText().toString().length(), price.getText().toString().length());
            amount.requestFocus();
        }
    }

    private void setCreateListener() {
        price.addTextChangedListener(new TextWatcher() {
            // Holds the text from before each change so an over-limit value can be put back.
            String before_ = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before_ = price.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below re-enters this watcher, and the check ends the loop. For example,
                // "1,234" typed to "1,2345" is reformatted to "12,345", which re-enters once more,
                // and the next pass finds the text unchanged and stops.
                if (!before_.equals(price.getText().toString())) {
                    String priceText = price.getText().toString();
                    if (priceText.isEmpty()) priceText = "0";
                    // Commas added by the US formatter are stripped before parsing, so "1,234"
                    // becomes 1234.
                    priceText = priceText.replace(",", "");
                    long newPrice = Long.parseLong(priceText);
                    // With the default cap of 50,000,000, typing 500,000,000 restores the previous
                    // text.
                    if (newPrice <= max_price) {
                        price.setText(NumberFormat.getNumberInstance(Locale.US).format(newPrice));
                        saleItem.setPrice(newPrice);
                        price.setSelection(price.getText().toString().length(), price.getText().toString().length());
                    } else
                        price.setText(before_);
                    calculateTotalPrice();
                    price.setSelection(price.getText().toString().length(), price.getText().toString().length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price.setSelection(price.getText().toString().length(), price.getText().toString().length());
            }
        });
        amount.addTextChangedListener(new TextWatcher() {
            String before_ = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before_ = amount.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Quantity is parsed as a float and is not reformatted, so decimals typed by the
                // user stay as entered.
                String amountText = amount.getText().toString();
                if (!before_.equals(amountText)) {
                    if (amountText.isEmpty()) amountText = "0";
                    amountText = amountText.replaceAll(",", "");
                    float newQty = Float.parseFloat(amountText);
                    if (newQty <= max_qty) {
                        saleItem.setQty(newQty);
                        calculateTotalPrice();
                    } else {
                        amount.setText(before_);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount.setSelection(amount.getText().toString().length(), amount.getText().toString().length());
            }
        });

        discount.addTextChangedListener(new TextWatcher() {
            String change_before = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                change_before = discount.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as a zero discount. A value outside 0 to 100 restores the
                // previous text.
                if (!discount.getText().toString().isEmpty()) {
                    int discountPercent = Integer.parseInt(discount.getText().toString());
                    if (discountPercent < 0 || discountPercent > 100) {
                        discount.setText(change_before);
                    } else {
                        if (!discount.getText().toString().isEmpty()) {
                            saleItem.setDiscount(discountPercent);
                            saleItem.setDiscount_num(discountPercent);
                        } else {
                            saleItem.setDiscount(0);
                            saleItem.setDiscount_num(0);
                        }
                    }
                } else {
                    saleItem.setDiscount(0);
                    saleItem.setDiscount_num(0);
                }

                // Moves the cursor to the end, which is also needed after a reverted value.
                discount.setSelection(discount.getText().toString().length());
                calculateTotalPrice();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The activity itself handles these, and onClick and onComplete dispatch by view id.
        amount_minus.setOnClickListener(this);
        amount_plus.setOnClickListener(this);
        discount_minus.setOnClickListener(this);
        discount_plus.setOnClickListener(this);
        finish.setOnRippleCompleteListener(this);
        cityTax_minus.setOnRippleCompleteListener(this);
        cityTax_plus.setOnRippleCompleteListener(this);
        save.setOnRippleCompleteListener(this);
    }

    void calculateTotalPrice() {
        if (saleItem != null) {
            // amount stores the undiscounted line, and only the label shows the discounted value.
            // For example, price 1000, qty 3 and discount 10 give amount 3000 and a label of
            // 2,700.
            float lineAmount = saleItem.getPrice() * saleItem.getQty();
            float discounted_price = lineAmount - ((saleItem.getDiscount() * lineAmount) / 100);
            saleItem.setAmount(lineAmount);
            inventory_price_total.setText(NumberFormat.getNumberInstance(Locale.US).format(discounted_price));
            // The first call seeds the holder with the current combined total. Because the holder
            // then equals that total, an item that arrives already over the cap does not warn on
            // load.
            if (maxAmountHolder == 0)
                maxAmountHolder = totalAmount + lineAmount;
            // warn only once per overrun, until the dialog result resets the flag
            if (maxTotalAmount < totalAmount + lineAmount && !maxAmountError && maxAmountHolder < totalAmount + lineAmount) {
                // For example, totalAmount 90,000,000 plus a line of 12,000,000 gives 102,000,000,
                // which warns and sets the holder to that value. Dropping to 101,000,000 leaves
                // the holder unchanged, and only a later rise above 102,000,000 can warn again.
                maxAmountError = true;
                maxAmountHolder = totalAmount + lineAmount;
                dialog.DialogCreateWithResult(0, "Борлуулалтын нийт дүн " + NumberFormat.getNumberInstance(Locale.US).format(maxTotalAmount) + " -с их байж болохгүй");
            } else if ((maxTotalAmount >= totalAmount + lineAmount)) {
                // Once the total is back within the cap, the holder follows it, so the next
                // overrun warns afresh.
                maxAmountHolder = totalAmount + lineAmount;
            }
        }
    }

    /**
     * The new text goes through the field's watcher, which updates saleItem. A result of zero or
     * less clears the field, e.g. "1" becomes "". Float concatenation turns an amount of "3" into
     * "2.0".
     */
    void minus(CustomEditText editText, int value) {
        String temp = editText.getText().toString();
        if (temp.isEmpty()) {
            editText.setText("");
        } else {
            if (editText.getId() == amount.getId()) {
                float number = Float.parseFloat(temp.replaceAll(",", "")) - value;
                editText.setText((number > 0 ? number : "") + "");
            } else {
                int number = Integer.parseInt(temp) - value;
                editText.setText((number > 0 ? number : "") + "");
            }
        }
    }

    /**
     * An empty field becomes the step value. Limits are left to the field's watcher, which reverts
     * a discount pushed to 101 or an amount above max_qty.
     */
    void plus(CustomEditText editText, int value) {
        String temp = editText.getText().toString();
        if (temp.isEmpty()) {
            editText.setText(value + "");
        } else {
            if (editText.getId() == amount.getId()) {
                float number = Float.parseFloat(temp.replaceAll(",", "")) + value;
                editText.setText(number + "");
            } else {
                int number = Integer.parseInt(temp) + value;
                editText.setText(number + "");
            }
        }
    }

    void finishActivityWithResult() {
        // Shown as the remaining budget, e.g. cap 100,000,000 with totalAmount 95,000,000 leaves
        // 5,000,000, so a 7,000,000 line is refused.
        float leftAmount = maxTotalAmount - totalAmount;

        if (maxTotalAmount < totalAmount + saleItem.getAmount())
            dialog.DialogCreate(0, "Борлуулалтын нийт дүн " + NumberFormat.getNumberInstance(Locale.US).format(maxTotalAmount) + " -с их байж болохгүй.\nБоломжит дүн: " + NumberFormat.getNumberInstance(Locale.US).format(leftAmount));
        else {
            boolean allow_save = true;
            // Both fields must be filled and must parse, after removing commas, to values above
            // zero.
            if (!price.getText().toString().isEmpty() && !amount.getText().toString().isEmpty()) {
                float price_ = Float.parseFloat(price.getText().toString().replaceAll(",", ""));
                float qty_ = Float.parseFloat(amount.getText().toString().replaceAll(",", ""));
                if (price_ <= 0 || qty_ <= 0) {
                    allow_save = false;
                }
            } else allow_save = false;

            if (!allow_save) {
                dialog.DialogCreate(0, "Үнийн дүн эсвэл барааны тоо оруулаагүй байна");
            } else {
                if (saleItem != null) {
                    // Returns the edited item as JSON together with the isNew flag.
                    Intent intent = new Intent();
                    intent.putExtra("item", new Gson().toJson(saleItem));
                    intent.putExtra("isNew", isNew);
                    setResult(RESULT_OK, intent);
                    Log.v("Amount_307", "" + saleItem.getAmount());
                    finish_activity();
                } else {
                    Log.v("saleItem", "null");
                }
            }
        }
    }

    /**
     * Leaves without returning data, so the caller keeps the item as it was.
     */
    private void finishItemDetailed() {
        setResult(RESULT_CANCELED);
        finish_activity();
    }

    @Override
    public void onBackPressed() {
        finishItemDetailed();
    }

    @Override
    public void onDialogResult() {
        // Lets calculateTotalPrice raise the overrun warning again.
        maxAmountError = false;
    }

    @Override
    public void onComplete(final RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.finish:
                finishItemDetailed();
                break;
            case R.id.saveSaleItem:
                finishActivityWithResult();
                break;
        }
    }

    /**
     * The discount buttons step by one, and the discount watcher undoes any step that leaves the 0
     * to 100 range.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.amount_minus:
                if (!saleItem.byValue)
                    minus(amount, 1);
                break;
            case R.id.amount_plus:
                if (!saleItem.byValue)
                    plus(amount, 1);
                break;
            case R.id.discount_minus:
                minus(discount, 1);
                break;
            case R.id.discount_plus:
                plus(discount, 1);
                break;
        }
    }
}
