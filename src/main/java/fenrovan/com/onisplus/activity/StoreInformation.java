/*
 * Shows a store's profile (registration number, name, owner, address, VAT status and district) and
 * lets the user edit and save it. onCreate wires the views, seeds the district spinner with a
 * placeholder and sends two requests: one for the district list and one for the store's record.
 * The inherited onDismiss callback routes each response by a URL substring. Both the district
 * branch and the store branch look for the spinner item matching the store's district code, so the
 * match is made by whichever of the two is handled second. The spinner and VAT listeners write
 * straight into the shared storeData object, and saving copies the text fields into it before
 * sending it in an update request.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.District;
import fenrovan.com.onisplus.entity.StoreData;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StoreInformation extends CustomCompatActivity {


    RippleView save,finish;
    CustomEditText financial, financialName, owner, vatPay,address;
    ToggleButton vatPayer;
    Spinner district;
    /**
     * Null until the store-information response is parsed; the listeners skip their writes and the
     * save path refuses to send while it is null.
     */
    StoreData storeData;

    /**
     * Index 0 always holds the placeholder and loaded districts are appended after it, so a
     * spinner position is also an index into this list.
     */
    ArrayList<District> districts;

    boolean selectedDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_information);

        // The base class's activity field is used below as the adapter's context.
        activity = this;

        loading_layout = (RelativeLayout) findViewById(R.id.loadingScreen);

        serverResponse = new ServerResponse(this);

         save = (RippleView) findViewById(R.id.save);
         finish = (RippleView) findViewById(R.id.finish);

        financial = (CustomEditText) findViewById(R.id.financial);
        financialName = (CustomEditText) findViewById(R.id.financialName);
        owner = (CustomEditText) findViewById(R.id.owner);
        vatPay = (CustomEditText) findViewById(R.id.vatPay);
        address = (CustomEditText) findViewById(R.id.address);
        vatPayer = (ToggleButton) findViewById(R.id.tb_cityTax);

        district = (Spinner) findViewById(R.id.district);

        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "choose a district" placeholder
                if (i == 0) {
                    selectedDefault = true;
                } else {
                    selectedDefault = false;
                }
                // The adapter is built over this same list, so position i indexes districts
                // directly; picking the placeholder leaves the stored district code unchanged.
                District tempDistrict = districts.get(i);
                if (storeData != null && !selectedDefault) {
                    storeData.setDistcode(tempDistrict.getDistcode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        districts = new ArrayList<>();
        // Its code "00" is the same value the checker screen treats as an unset district.
        District placeholder = new District("00", "[дүүрэг сонгох]");
        districts.add(placeholder);
        // The adapter keeps a reference to this list, which is why onDismiss can append to
        // districts and then just call notifyDataSetChanged.
        ArrayAdapter<District> adapter = new ArrayAdapter<District>(activity, R.layout.spinner_selected_item, districts);

        adapter.setDropDownViewResource(R.layout.spinner_item);
        district.setAdapter(adapter);


        vatPayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The VAT field is set to 10 or 0 and then parsed back into storeData, so the
                // stored VAT is 10 for a payer and 0 otherwise; setChecked in onDismiss also runs
                // this when it changes the state.
                if (isChecked) {
                    vatPay.setText("10");
                } else {
                    vatPay.setText("0");
                }

                if (storeData != null) {
                    storeData.setIsVatPayer(isChecked ? 1 : 0);
                    storeData.setVat(Integer.parseInt(vatPay.getText().toString()));
                }
            }
        });



        save.setOnRippleCompleteListener(this);
        finish.setOnRippleCompleteListener(this);

        // Both requests go out back to back, and each response is handled in onDismiss by its URL.
        getDistricts();
        getStoreInformation();

        request = "";
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.finish:
                finish_activity();
                break;
            case R.id.save:
                updateStoreData();
                break;
        }
    }

    private void getDistricts() {
        sendRequest(service.getDistrict());
    }
    private void getStoreInformation() {
        // The store id comes from the logged-in user's data held by the app object.
        sendRequest(service.GetStoreInformation(app.getUserData().getStoreId()));
    }

    private void updateStoreData() {
        // The save is blocked while the placeholder is selected, and also when the owner name is
        // empty; without the store's data (its request failed) there is nothing to save.
        if (storeData == null) {
            dialog.DialogCreate(0, "Амжилтгүй боллоо.");
        } else if (!selectedDefault) {
            if (!owner.getText().toString().equals("")) {
                // Only the owner name is checked for blank text; address and store name are copied
                // even when empty, and district and VAT were already written by the listeners.
                storeData.setOwnerName(owner.getText().toString());
                storeData.setAddress(address.getText().toString());
                storeData.setStoreName(financialName.getText().toString());
                sendRequest(service.UpdateStore(storeData));
            } else {
                dialog.DialogCreate(0, "Удирдлагын нэр сонгоогүй байна.");
            }
        } else {
            dialog.DialogCreate(0, "Дүүрэг сонгоогүй байна.");
        }
    }

    @Override
    public void onDialogResult() {
        finish_activity();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess) {
            // Routing uses contains on the request URL, so each branch handles only its own
            // endpoint's response.
            if (URL.contains("/api/District/Districts")) {
                if (data != null) {
                    if (data.getSuccess()) {
                        // data.getValue() arrives untyped, so it is turned back into a JSON tree
                        // and then into typed District objects, using a TypeToken for the generic
                        // list type.
                        JsonArray jsonArray = new Gson().toJsonTree(data.getValue()).getAsJsonArray();
                        Type token = new TypeToken<ArrayList<District>>() {
                        }.getType();
                        ArrayList<District> returnData = new Gson().fromJson(jsonArray, token);
                        districts.addAll(returnData);
                        ((ArrayAdapter<?>) district.getAdapter()).notifyDataSetChanged();

                        try {
                            // When the store record was handled first, its district is selected
                            // here once the list is filled; trim lets codes with surrounding
                            // spaces still match.
                            if (storeData != null && storeData.getDistcode() != null) {
                                for (int i = 0; i < districts.size(); i++) {
                                    if (districts.get(i).getDistcode().trim().equals(storeData.getDistcode().trim())) {
                                        district.setSelection(i);
                                        break;
                                    }

                                }
                            }
                        } catch (Exception ex) {

                        }
                    } else if (data.getMessage() != null) {
                        dialog.DialogCreate(0, data.getMessage());
                    }
                }
            } else if (URL.contains("/api/Store/GetStoreInformation/")) {
                if (data.getSuccess()) {
                    JsonObject jsonObject = new Gson().toJsonTree(data.getValue()).getAsJsonObject();

                    storeData = new Gson().fromJson(jsonObject, StoreData.class);
                    if (storeData != null) {
                        financial.setText(storeData.getRegNum());
                        financialName.setText(storeData.getStoreName());
                        owner.setText(storeData.getOwnerName());
                        address.setText(storeData.getAddress());
                        // Checking the toggle fires its listener when the state changes, which
                        // overwrites storeData's VAT with 10 or 0.
                        vatPayer.setChecked(storeData.getIsVatPayer() == 1);

                        // If only the placeholder is loaded yet, only code "00" can match; the
                        // district branch repeats this search after the list arrives.
                        if (districts != null) {
                            for (int i = 0; i < districts.size(); i++) {
                                if (storeData.getDistcode() == null) {
                                    break;
                                }
                                if (districts.get(i).getDistcode().trim().equals(storeData.getDistcode().trim())) {
                                    district.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                } else if (data.getMessage() != null) {
                    dialog.DialogCreate(0, data.getMessage());
                }
            } else if (URL.contains("/api/Store/UpdatePlusStore")) {
                // A successful update without a message gets a default text, so the result dialog
                // always has something to show.
                if(data.getSuccess() && data.getMessage()==null) {
                    data.setMessage("Амжилттай");
                }
                // A message of exactly "Failed" shows the fixed failure text even when success is
                // set; for example, success true with message "Failed" ends in DialogCreate(0,
                // ...) and not the result dialog.
                if (!"Failed".equals(data.getMessage())) {
                    if(data.getSuccess()) {
                        dialog.DialogCreateWithResult(1, data.getMessage());
                    } else {
                        dialog.DialogCreate(0, data.getMessage() != null ? data.getMessage() : "Амжилтгүй боллоо.");
                    }
                } else {
                    dialog.DialogCreate(0, "Амжилтгүй боллоо.");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish_activity, just like the finish button.
        finish_activity();
    }
}
