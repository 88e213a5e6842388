/*
 * Runs a form screen for creating or editing one inventory item: barcode, name, category, price,
 * stock, cost, two tax flags and a product picture. onCreate binds the views, installs watchers
 * that keep the numeric fields comma-grouped and capped, then requests the category list and, when
 * a barcode extra is present, the item itself. Server replies are handled in onDismiss by matching
 * the request URL, which fills the category spinner, copies a fetched record into the form, or
 * reports the save result. Saving builds an Inventory from the form, serializes it as JSON and
 * sends it with an optional JPEG part. Barcodes come from typing, an in-process scanner or a
 * separate ScannerActivity, and each path triggers the same lookup.
 */
package fenrovan.com.onisplus.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.Category;
import fenrovan.com.onisplus.entity.Inventory;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.utils.ServerUtil;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Receives ripple clicks through onComplete and the keyboard Next/Enter action for the name and
 * cost fields through onEditorAction.
 */
public class RegisterInventoryActivity extends CustomCompatActivity implements TextView.OnEditorActionListener {

    ImageView productImageView;
    RippleView rv_delete_image;

    /**
     * Every ripple button routes to onComplete, which switches on the view id; each up/down pair
     * steps the price, stock or cost field by one.
     */
    RippleView rvBarcode, price_up, price_down, resource_up, resource_down,
            cost_up, cost_down, save, finish, select_picture, camera;
    CustomEditText barcode, inventoryName, et_price, et_resource, et_cost;
    ToggleButton tb_cityTax, tb_vatPayer;
    Spinner category;
    CustomTextView header;

    /**
     * Backing list for the spinner; index 0 holds the placeholder with id -1 and server categories
     * are appended after it, so spinner positions map directly to list indexes.
     */
    ArrayList<Category> categories;
    /**
     * Null while the placeholder is chosen; the save sets a category id only when this is
     * non-null, so an edited item keeps its loaded category if the user picks the placeholder.
     */
    Category selectedCategory;
    /**
     * Set only after a picture was actually decoded; it decides whether the save writes a JPEG and
     * attaches the file part.
     */
    boolean imageIsChange = false;
    /**
     * True when the screen was opened with a barcode extra; it locks the barcode field so the
     * edited record keeps its key.
     */
    boolean inventoryIsEdit = false;

    LinearLayout ll_vat_payer;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request codes for the gallery chooser and the camera; onActivityResult passes only these two
     * on to selectImage, while code 1 goes to the scanner branch.
     */
    private int PICK_IMAGE_REQUEST = 2;
    private int PICK_CAPTURE_REQUEST = 3;
    /**
     * Order matters: checkPermission reads the three entries by index, and permissionRequest asks
     * for all of them at once.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};

    /**
     * Upper bound for the stock field, checked by its text watcher; 9,999,999 also fits in an int,
     * which the stock up/down buttons parse with.
     */
    long maxStock = 9999999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_inventory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        finish = (RippleView) toolbar.findViewById(R.id.finish);
        header = (CustomTextView) toolbar.findViewById(R.id.header);

        save = (RippleView) findViewById(R.id.btnSave);
        rvBarcode = (RippleView) findViewById(R.id.rvBarcode);

        select_picture = (RippleView) findViewById(R.id.select_picture);
        camera = (RippleView) findViewById(R.id.camera);
        rv_delete_image = (RippleView) findViewById(R.id.rv_delete_image);

        price_up = (RippleView) findViewById(R.id.price_up);
        price_down = (RippleView) findViewById(R.id.price_down);
        resource_up = (RippleView) findViewById(R.id.resource_up);
        resource_down = (RippleView) findViewById(R.id.resource_down);
        cost_up = (RippleView) findViewById(R.id.cost_up);
        cost_down = (RippleView) findViewById(R.id.cost_down);

        barcode = (CustomEditText) findViewById(R.id.barcode);
        inventoryName = (CustomEditText) findViewById(R.id.inventoryName);
        et_price = (CustomEditText) findViewById(R.id.et_price);
        et_resource = (CustomEditText) findViewById(R.id.et_resource);
        et_cost = (CustomEditText) findViewById(R.id.et_cost);

        category = (Spinner) findViewById(R.id.category);
        tb_cityTax = (ToggleButton) findViewById(R.id.tb_cityTax);
        tb_vatPayer = (ToggleButton) findViewById(R.id.tb_vatPayer);
        productImageView = (ImageView) findViewById(R.id.productImageView);
        ll_vat_payer = (LinearLayout) findViewById(R.id.ll_vat_payer);

        // Stays disabled until setDefaultData, which enables it only for VAT payers.
        tb_vatPayer.setEnabled(false);

        // Each edit is re-parsed without commas and written back US-grouped, so typed 12345
        // becomes 12,345. The setText call fires this watcher again: the nested pass sees 12,345
        // against 12345, writes 12,345 once more, and the next pass finds the before and after
        // text equal and stops, so the loop ends once the text is stable.
        et_resource.addTextChangedListener(new TextWatcher() {
            String before_ = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before the change; onTextChanged compares against it to
                // tell a real edit from a write-back that left the text unchanged.
                before_ = et_resource.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!before_.equals(et_resource.getText().toString())) {
                    String after_ = et_resource.getText().toString();
                    // An emptied field is treated as 0, so clearing it shows "0" rather than
                    // staying blank.
                    if (after_.isEmpty())
                        after_ = "0";
                    long value = Long.parseLong(after_.replace(",", ""));
                    // Above the limit the previous text is restored: with 9,999,999 shown, typing
                    // another 9 parses as 99,999,999 and the field goes back to 9,999,999.
                    if (maxStock >= value)
                        et_resource.setText(NumberFormat.getNumberInstance(Locale.US).format(value));
                    else
                        et_resource.setText(before_);

                    // setText moves the cursor to the start, so it is put back at the end after
                    // each rewrite, where the next typed digit lands.
                    et_resource.setSelection(et_resource.getText().toString().length(), et_resource.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same grouping as the stock watcher, but the cost has no upper bound.
        et_cost.addTextChangedListener(new TextWatcher() {
            String before_ = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before_ = et_cost.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!before_.equals(et_cost.getText().toString())) {
                    String after_ = et_cost.getText().toString();
                    if (after_.isEmpty())
                        after_ = "0";
                    long value = Long.parseLong(after_.replace(",", ""));
                    et_cost.setText(NumberFormat.getNumberInstance(Locale.US).format(value));

                    et_cost.setSelection(et_cost.getText().toString().length(), et_cost.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_price.addTextChangedListener(new TextWatcher() {
            String before_ = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before_ = et_price.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Commas are stripped before the empty check, so a field holding only separators
                // still parses as 0.
                String after_ = et_price.getText().toString();
                if (!before_.equals(after_)) {
                    after_ = after_.replaceAll(",", "");
                    if (after_.isEmpty())
                        after_ = "0";
                    long value = Long.parseLong(after_);
                    // Prices are capped at 50,000,000: a larger value restores the previous text
                    // and opens a dialog stating the limit.
                    if (value <= 50000000)
                        et_price.setText(NumberFormat.getNumberInstance(Locale.US).format(value));
                    else {
                        et_price.setText(before_);
                        dialog.DialogCreate(1, "Барааны үнэ 50,000,000 -с их байх боломжгүй");
                    }

                    et_price.setSelection(et_price.getText().toString().length(), et_price.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tapping a numeric field puts the cursor at the end of its grouped text so new digits
        // append to the number.
        et_resource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_resource.setFocusable(true);
                et_resource.setSelection(et_resource.getText().toString().length(), et_resource.getText().toString().length());
            }
        });

        et_cost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_resource.setEnabled(true);
                et_cost.setSelection(et_cost.getText().toString().length(), et_cost.getText().toString().length());
            }
        });

        et_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_price.setEnabled(true);
                et_price.setSelection(et_price.getText().toString().length(), et_price.getText().toString().length());
            }
        });

        // Leaving the barcode field with text in it looks that barcode up; a found record is
        // copied into the form when the reply is handled.
        barcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !barcode.getText().toString().isEmpty()) {
                    selectedInvBarcode = barcode.getText().toString();
                    getInventory(true);
                }
            }
        });

        // Focusing the spinner hides the keyboard and opens its dropdown right away.
        category.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideSoftKeyboard(RegisterInventoryActivity.this);
                    category.performClick();
                }
            }
        });

        // Each tap opens the VAT confirmation dialog tagged with the toggle's new state;
        // onDialogResultWithParam handles the vatDeny and vatAllow strings by setting the toggle
        // to match.
        tb_vatPayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tb_vatPayer.isChecked())
                    dialog.vatCheck(0, "vatCheck", getResources().getString(R.string.CHECK_VAT));
                else
                    dialog.vatCheck(0, "vatUnCheck", getResources().getString(R.string.CHECK_VAT));
            }
        });

        finish.setOnRippleCompleteListener(this);
        save.setOnRippleCompleteListener(this);
        rvBarcode.setOnRippleCompleteListener(this);
        rv_delete_image.setOnRippleCompleteListener(this);

        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the placeholder clears selectedCategory instead of storing an entry with
                // id -1.
                if (categories.get(position).getCategoryid() != -1)
                    selectedCategory = categories.get(position);
                else
                    selectedCategory = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loading_layout = (RelativeLayout) findViewById(R.id.loadingScreen);
        loadingMessage = (CustomTextView) findViewById(R.id.loaderMessage);

        serverResponse = new ServerResponse(RegisterInventoryActivity.this);

        // A drawable passed to setError must already have bounds, so they are set here from the
        // icon's intrinsic size.
        error_indicator = getResources().getDrawable(R.drawable.error_16x_orange);
        int intrinsicHeight = error_indicator.getIntrinsicHeight();
        int intrinsicWidth = error_indicator.getIntrinsicWidth();
        error_indicator.setBounds(new Rect(0, 0, intrinsicHeight, intrinsicWidth));

        categories = new ArrayList<>();

        // Placeholder with id -1 sits at index 0 so the spinner starts on a prompt rather than on
        // a real category.
        Category placeholder = new Category();
        placeholder.setCategoryid(-1);
        placeholder.setCategoryname("[ангилал сонгох]");

        categories.add(placeholder);

        ArrayAdapter<Category> dataAdapter = new ArrayAdapter<Category>(RegisterInventoryActivity.this, R.layout.spinner_selected_item, categories);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);

        category.setAdapter(dataAdapter);

        price_up.setOnRippleCompleteListener(this);
        price_down.setOnRippleCompleteListener(this);
        resource_up.setOnRippleCompleteListener(this);
        resource_down.setOnRippleCompleteListener(this);
        cost_up.setOnRippleCompleteListener(this);
        cost_down.setOnRippleCompleteListener(this);
        select_picture.setOnRippleCompleteListener(this);
        camera.setOnRippleCompleteListener(this);

        et_cost.setOnEditorActionListener(this);
        inventoryName.setOnEditorActionListener(this);

        // setFillData and the category reply each try to select the item's category, so the
        // spinner ends on it whichever of the two is handled second.
        getCategory();
        getInventoryData();
        setDefaultData();
    }

    /**
     * For a non-VAT payer the toggle ends checked, disabled and hidden, so a save sends isVatTax
     * 0; for a VAT payer it starts unchecked, giving isVatTax 1, and can be changed. Nothing
     * happens when the user data is missing, and a loaded record later sets the toggle again in
     * setFillData.
     */
    private void setDefaultData() {
        if(app != null && app.getUserData() != null){
            tb_vatPayer.setChecked(!app.getUserData().isVatPayer());
            tb_vatPayer.setEnabled(app.getUserData().isVatPayer());

            if(app.getUserData().isVatPayer())
                ll_vat_payer.setVisibility(View.VISIBLE);
            else
                ll_vat_payer.setVisibility(View.GONE);
        }
    }

    /**
     * A selectedInvBarcode extra switches the screen into edit mode: the record is requested, the
     * barcode field is locked and the header text changes. Without that key the form stays a blank
     * new-item form.
     */
    private void getInventoryData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("selectedInvBarcode")) {

            selectedInvBarcode = extras.getString("selectedInvBarcode", null);

            getInventory(false);

            inventoryIsEdit = true;

            barcode.setEnabled(!inventoryIsEdit);

            header.setText("Барааны мэдээлэл");

        }
    }

    /**
     * The reply is handled in the GetCategories branch of onDismiss, which appends to the spinner
     * list.
     */
    void getCategory() {
        sendRequest(service.GetCategories());
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.btnSave:
                inventoryRegisterRequest();
                break;
            case R.id.rvBarcode:
                startScan();
                break;
            case R.id.finish:
                finish_activity();
                break;
            case R.id.resource_up:
                // Commas are stripped before parsing and the watcher regroups the result, so 1,234
                // becomes 1235 and then 1,235; a step from 9,999,999 is rejected by the watcher,
                // which restores the old text.
                String resource_str = et_resource.getText().toString();
                resource_str = resource_str.replaceAll(",", "");
                if (resource_str.isEmpty())
                    resource_str = "0";
                int current_resource = Integer.parseInt(resource_str);
                et_resource.setText((current_resource + 1) + "");
                break;
            case R.id.resource_down:
                // Clamped at zero: from 0 the step would give -1, so 0 is written instead.
                String resource_str1 = et_resource.getText().toString().replaceAll(",", "");
                if (resource_str1.isEmpty())
                    resource_str1 = "0";
                int resource = Integer.parseInt(resource_str1);
                int dis_resource = resource - 1;
                et_resource.setText((dis_resource >= 0 ? (resource - 1) : 0) + "");
                break;
            case R.id.price_up:
                // Written without commas; the price watcher adds them back and keeps its limit.
                String price_str = et_price.getText().toString().replaceAll(",", "");
                if (price_str.isEmpty())
                    price_str = "0";
                long current_price = Long.parseLong(price_str);
                et_price.setText((current_price + 1) + "");
                break;
            case R.id.price_down:
                // Same zero clamp as the stock field; the watcher regroups whatever is written.
                String price_str1 = et_price.getText().toString().replaceAll(",", "");
                if (price_str1.isEmpty())
                    price_str1 = "0";
                long current_price1 = Long.parseLong(price_str1);
                et_price.setText((current_price1 - 1 >= 0 ? (current_price1 - 1) : 0) + "");
                break;
            case R.id.cost_up:
                // Parsed as an int, then regrouped by the cost watcher after the write.
                String cost_str = et_cost.getText().toString();
                cost_str = cost_str.replaceAll(",", "");
                if (cost_str.isEmpty())
                    cost_str = "0";
                int current_cost = Integer.parseInt(cost_str);
                et_cost.setText((current_cost + 1) + "");
                break;
            case R.id.cost_down:
                String cost_str1 = et_cost.getText().toString();
                cost_str1 = cost_str1.replaceAll(",", "");
                if (cost_str1.isEmpty())
                    cost_str1 = "0";
                int current_cost1 = Integer.parseInt(cost_str1);
                int dis_cost = current_cost1 - 1;
                et_cost.setText((dis_cost >= 0 ? (current_cost1 - 1) : 0) + "");
                break;
            // Needs all three permissions; it offers a chooser built from a GET_CONTENT image
            // intent with the MediaStore pick intent as an extra option, and the reply arrives
            // under PICK_IMAGE_REQUEST. Without the permissions, a dialog is opened with the
            // PERMISSION_REQUEST key, which onDialogResultWithParam turns into a permission
            // request.
            case R.id.select_picture:
                try {
                    if (checkPermission()){
                        Intent intent = new Intent();
                        // Show only images, no videos or anything else
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");
                        Intent chooserIntent = Intent.createChooser(intent, "Select Image");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoPickerIntent});
                        startActivityForResult(Intent.createChooser(chooserIntent, "Барааны зураг"), PICK_IMAGE_REQUEST);
                    }else {
                        dialog.VerifyDialog(0, PERMISSION_REQUEST, getResources().getString(R.string.CAMERA_STORAGE_PERMISSION_WARNING));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.camera:
                try {
                    // The capture intent has no output URI, so the camera app returns only a small
                    // thumbnail in the "data" extra, which selectImage reads.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, PICK_CAPTURE_REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Removal applies only to a loaded record: it flags the record so the next save
            // carries the deletion and blanks the preview; on a new item nothing happens.
            case R.id.rv_delete_image:
                if (inventory != null) {
                    inventory.setDeleteImg(Boolean.TRUE);
                    productImageView.setImageBitmap(null);
                }
                break;
        }
    }

    /**
     * Prefers the in-process scanner when Play Services is usable; otherwise it opens
     * ScannerActivity with request code 1, whose result onActivityResult handles. Both paths fill
     * the barcode field and look the barcode up, the same as leaving the field after typing.
     */
    private void startScan() {
        try {
            if (checkPlayServices()) {
                MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                        .withActivity(RegisterInventoryActivity.this)
                        .withEnableAutoFocus(true)
                        .withBackfacingCamera()
                        .withCenterTracker()
                        .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                            @Override
                            public void onResult(Barcode barcode) {
                                // The callback parameter shadows the field of the same name, so
                                // the field is reached through RegisterInventoryActivity.this.
                                RegisterInventoryActivity.this.barcode.setText(barcode.rawValue);
                                if (!RegisterInventoryActivity.this.barcode.getText().toString().isEmpty()) {
                                    selectedInvBarcode = RegisterInventoryActivity.this.barcode.getText().toString();
                                    getInventory(true);
                                }
                            }
                        })
                        .build();
                materialBarcodeScanner.startScan();
            } else {
                start_activity_result(new Intent(RegisterInventoryActivity.this, ScannerActivity.class), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String TAG = "checkPlayServices";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True only when the availability check returns SUCCESS; a resolvable or unsupported state is
     * just logged, and an exception also yields false, which sends startScan to the fallback
     * activity.
     */
    private boolean checkPlayServices() {
        boolean toReturn = false;
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    Log.i(TAG, "" + PLAY_SERVICES_RESOLUTION_REQUEST);
                } else {
                    Log.i(TAG, "This device is not supported.");
                }
            } else {
                toReturn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scanner result is used only when it is OK and carries the "barcode" extra; image
        // requests are passed on with their result code, and selectImage checks RESULT_OK itself.
        if (requestCode == 1) {
            // comes from the embedded scanner activity
            if (resultCode == RESULT_OK) {
                if (data.getExtras().containsKey("barcode")) {
                    String qrCode = data.getStringExtra("barcode");
                    barcode.setText(qrCode);
                    if (!barcode.getText().toString().isEmpty()) {
                        selectedInvBarcode = barcode.getText().toString();
                        getInventory(true);
                    }
                }
            }
        } else {
            if (requestCode == PICK_IMAGE_REQUEST || requestCode == PICK_CAPTURE_REQUEST)
                selectImage(requestCode, resultCode, data);
        }
    }

    /**
     * A gallery pick decodes the full bitmap from its URI; a camera capture takes the thumbnail
     * and turns it. Either way the picture goes into inventoryPicture and imageIsChange is set
     * only when a bitmap exists, so a failed decode adds no image part to the save.
     */
    private void selectImage(int requestCode, int resultCode, Intent data) {
        try {
            if (data != null) {
                if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data.getData() != null) {
                    Uri selectedImageUri = data.getData();

                    // reads the file path column of the picked image, where the source has one; the
                    // value itself is not used
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) != -1)
                            cursor.getString(cursor.getColumnIndex(projection[0]));
                        cursor.close();
                    }

                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    } catch (IOException e) {
                        e.printStackTrace();

                    }

                    // Set even when decoding failed, so a failed pick clears the preview while an
                    // earlier chosen picture stays in inventoryPicture.
                    productImageView.setImageBitmap(bitmap);
                    if (bitmap != null) {
                        inventoryPicture = bitmap;
                        imageIsChange = true;
                    }

                }
                if (PICK_CAPTURE_REQUEST == requestCode && resultCode == RESULT_OK) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    if (photo != null) {

                        Matrix matrix = new Matrix();
                        // Fixed 90 degree turn; width and height swap, so a 160 by 120 thumbnail
                        // becomes 120 by 160.
                        matrix.postRotate(90);

                        Bitmap rotatedBitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                        if (rotatedBitmap != null) {
                            inventoryPicture = rotatedBitmap;
                            productImageView.setImageBitmap(rotatedBitmap);
                            imageIsChange = true;
                        }
                    }
                }
            } else {
                Log.v("selectImage", "Data Null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    long price;

    @Override
    public boolean validate() {

        boolean valid = true;

        boolean boolInventoryName = false;

        if (inventoryName.getText().toString().isEmpty()) {
            valid = false;
        } else {
            inventoryName.setError(null);
            boolInventoryName = true;
        }

        String error = "";

        if (!boolInventoryName) error = "Барааны нэрийг оруулна уу.";

        if (!error.equals("")) {
            dialog.DialogCreate(0, error);
        }
        return valid;
    }

    /**
     * The record being edited; null for a new item until a lookup or the first save fills it.
     */
    Inventory inventory;
    /**
     * Latest picked or captured bitmap; persistImage writes it only when imageIsChange is set.
     */
    Bitmap inventoryPicture;
    /**
     * Reuses the loaded record when there is one, so fields not on the form, such as the
     * delete-image flag and image URL, are sent back with the changes; a new Inventory is made
     * only when none exists yet.
     */
    private void inventoryRegisterRequest() {
        try {
            if (validate()) {
                isSendRequest = true;

                // Form text is grouped with commas, so they are removed before parsing:
                // "1,250,000" is sent as 1250000, and an empty field as 0.
                String strPrice = et_price.getText().toString().replaceAll(",", "");
                String strResource = et_resource.getText().toString().replaceAll(",", "");
                String strCost = et_cost.getText().toString().replaceAll(",", "");

                long price = Long.parseLong(strPrice.isEmpty() ? "0" : strPrice);
                long resource = Long.parseLong(strResource.isEmpty() ? "0" : strResource);
                long cost = Long.parseLong(strCost.isEmpty() ? "0" : strCost);

                if (inventory == null)
                    inventory = new Inventory();

                if (selectedCategory != null)
                    inventory.setCategoryId(selectedCategory.getCategoryid());

                inventory.setBarcode(barcode.getText().toString());
                inventory.setInvName(inventoryName.getText().toString());
                inventory.setPrice(price);
                inventory.setStock(resource);
                inventory.setInvCost(cost);
                // The tax flags use opposite senses: a checked city tax toggle sends 1, while a
                // checked VAT toggle sends 0; setFillData reads them back the same way.
                inventory.setIsCityTax(tb_cityTax.isChecked() ? 1 : 0);
                inventory.setIsVatTax(tb_vatPayer.isChecked() ? 0 : 1);

                MultipartBody.Part imageBody = null;
                File file = null;
                // The JPEG is written only when a new picture was chosen; otherwise the request
                // carries a null image part.
                if (imageIsChange) {
                    file = persistImage();
                }

                RequestBody requestFile = null;
                if (imageIsChange) {
                    requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);

                    // The part is named "file" and uses the saved file's name, Inventory.jpg.
                    imageBody =
                            MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                }

                String json = new Gson().toJson(inventory);
                RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), json);

                Log.v("imageIsChange",imageIsChange+"");
                if(imageBody == null)
                    Log.v("imageBody","Null");
                else
                    Log.v("imageBody", "Not null");

                sendRequest(service.InsertInventory(jsonBody, imageBody));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes inventoryPicture as a quality-100 JPEG to one fixed file in the app's files
     * directory, overwriting the previous one; a write failure is only logged and the path is
     * still returned.
     */
    private File persistImage() {
        File filesDir = app.getBaseContext().getFilesDir();
        File imageFile = new File(filesDir, "Inventory" + ".jpg");

        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            inventoryPicture.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        return imageFile;
    }

    /**
     * Barcode used by getInventory; set from the intent extra, a scanner result or the barcode
     * field losing focus.
     */
    String selectedInvBarcode = null;
    void getInventory(boolean fromUser) {
        // No request is sent while no barcode has been chosen.
        if (selectedInvBarcode != null) {
            sendRequest(service.GetInventory(selectedInvBarcode));
        }
    }

    /**
     * Writing the numbers through setText runs the text watchers, so a stored price of 1500 shows
     * as 1,500. The category loop checks every entry and ends on the last match; if only the
     * placeholder is loaded yet, nothing matches and the category reply selects it later.
     */
    void setFillData(Inventory inventory) {
        if (inventory != null) {
            barcode.setText(inventory.getBarcode());
            inventoryName.setText(inventory.getInvName());
            et_price.setText(inventory.getPrice() + "");
            et_resource.setText(inventory.getStock() + "");
            et_cost.setText(inventory.getInvCost() + "");
            tb_cityTax.setChecked(inventory.getIsCityTax() == 1);
            tb_vatPayer.setChecked(inventory.getIsVatTax() == 0);

            loadImage();
            if (categories != null && categories.size()>0)
                for (int i = 0; i < categories.size(); i++)
                    if (categories.get(i).getCategoryid() == inventory.getCategoryId())
                        category.setSelection(i);
        }
    }

    /**
     * Reads the inventory field, not a parameter. A null image URL skips loading and leaves the
     * preview as it is; otherwise the relative path is appended to the base URL and Ion shows the
     * no-image drawable while loading and on error.
     */
    private void loadImage() {
        String productImage = (inventory.getImageUrl() != null) ? (ServerUtil.BASE_URL + inventory.getImageUrl()) : "";
        if (!productImage.equals(""))
            Ion.with(this)
                    .load(productImage)
                    .withBitmap()
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .intoImageView(productImageView);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess) {
            if (data != null) {
                if (URL.contains("/api/Inventory/GetCategories")) {
                    if (data.getSuccess()) {
                        try {
                            JsonArray jsonArray = new Gson().toJsonTree(data.getValue()).getAsJsonArray();
                            Type listType = new TypeToken<ArrayList<Category>>() {
                            }.getType();
                            ArrayList<Category> categories_list = new Gson().fromJson(jsonArray, listType);
                            // Appended after the placeholder so index 0 stays the prompt; if the
                            // item was loaded first, its category is selected now, since
                            // setFillData could not match it against the placeholder alone.
                            categories.addAll(categories_list);

                            if (inventory != null && categories.size() > 0)
                                for (int i = 0; i < categories.size(); i++)
                                    if (categories.get(i).getCategoryid() == inventory.getCategoryId())
                                        category.setSelection(i);

                        } catch (Exception ex) {
                            Log.v("CategoryException", ex.getMessage());
                        }
                    } else if (data.getMessage() != null)
                        dialog.DialogCreate(0, data.getMessage());
                }

                else if (URL.contains("/api/Inventory/GetInventory/")) {
                    // An empty value leaves the form with what was typed; otherwise the fetched
                    // record replaces inventory and is copied into the fields.
                    if (data.getValue() != null) {
                        JsonObject inventoryJson = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                        inventory = new Gson().fromJson(inventoryJson, Inventory.class);
                        setFillData(inventory);
                    }
                }
                else if (URL.contains("/api/Inventory/InsertUpdateInventory")) {
                    // After a save that removed the image, loadImage runs again; both success
                    // paths end in the result dialog with the server's message.
                    if (data.getSuccess()) {
                        if (inventory.isDeleteImg()) {
                            loadImage();
                            dialog.DialogCreateWithResult(1, data.getMessage());
                        }
                        else
                            dialog.DialogCreateWithResult(1, data.getMessage());
                    }
                    else
                        dialog.DialogCreate(0, data.getMessage());

                    // Cleared when the save reply is handled, whatever its outcome.
                    isSendRequest = false;
                }
            }
            else
                dialog.DialogCreate(0, "Амжилтгүй боллоо.");
        }
    }

    /**
     * Set when a save is sent and cleared when its reply is handled in onDismiss.
     */
    boolean isSendRequest;

    String barcode_str = "";

    @Override
    public void onDialogResult() {

        barcode_str = barcode.getText().toString();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("barcode", barcode_str);
        setResult(RESULT_OK, returnIntent);
        finish_activity();
    }

    @Override
    public void onDialogResultWithParam(Object object) {

        if(object instanceof Integer){
            if ((Integer) object == 123) {
                inventoryRegisterRequest();
            }
        }
        else if(object instanceof String){
            String param = object.toString();
            if(param.equals("vatDeny"))
                tb_vatPayer.setChecked(false);
            else if(param.equals("vatAllow"))
                tb_vatPayer.setChecked(true);
            else if(param.equals(PERMISSION_REQUEST))
                permissionRequest();
        }
    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            switch (v.getId()) {
                case R.id.inventoryName:
                    hideSoftKeyboard(RegisterInventoryActivity.this);
                    category.performClick();
                    break;

                case R.id.et_cost:
                    hideSoftKeyboard(RegisterInventoryActivity.this);
                    break;

            }

        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 2 starts the scan when the first result is granted; an empty or denied
        // result shows a dialog about the missing permission. Any other code goes to the
        // superclass.
        switch (requestCode) {
            case 2:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    };
                   new AlertDialog.Builder(this)
                            .setTitle("Эрх хүрэхгүй байна.")
                            .setMessage(R.string.CAMERA_STORAGE_PERMISSION_WARNING)
                            .setPositiveButton(android.R.string.ok, dialogClickListener)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks for storage read, storage write and camera in one system prompt.
     */
    void permissionRequest(){
        final int REQUEST_EXTERNAL_CAMERA_STORAGE_PERMISSION = 1;
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_EXTERNAL_CAMERA_STORAGE_PERMISSION);
    }

    /**
     * True only when all three are granted; a single denial makes the picture button open the
     * permission dialog instead.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS[2]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Key passed with the permission dialog and matched in onDialogResultWithParam to start the
     * permission request.
     */
    final String PERMISSION_REQUEST = "PERMISSION_REQUEST";
}
