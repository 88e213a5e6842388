/*
 * Lets the user pick stock items for a sale from a searchable product list, a category panel, or a
 * barcode scan, and hands each pick to the SaleFragment set through setSaleFragment. Categories
 * and inventory load through sendRequest, and onDismiss handles both responses, telling them apart
 * by URL. The full list sits in inventories, and inventoriesList holds the visible subset that the
 * list adapter shows. Typing filters by name prefix, while choosing a category switches the search
 * box into a locked category mode that isSelectCategory tracks and the slide icon clears. A scan
 * goes through the in-app scanner when Play Services is available, or through ScannerActivity when
 * it is not.
 */
package fenrovan.com.onisplus.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.RegisterInventoryActivity;
import fenrovan.com.onisplus.activity.ScannerActivity;
import fenrovan.com.onisplus.adapter.CategoryListAdapter;
import fenrovan.com.onisplus.adapter.InventoryListAdapter;
import fenrovan.com.onisplus.entity.Category;
import fenrovan.com.onisplus.entity.Inventory;
import fenrovan.com.onisplus.entity.ResponseData;
import fenrovan.com.onisplus.entity.SaleItem;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SaleByInventoryFragment extends CustomFragment implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener {
    CustomEditText saleInventorSearch;
    ListView saleInventoryList;
    ListView saleCategoryList;
    RippleView addInventory;
    SlidingUpPanelLayout slideLayout;
    ImageView slide_icon;

    RelativeLayout search_layout;
    int search_layout_height;
    ViewGroup.LayoutParams search_layout_params;
    /**
     * Used only as text in the message shown when the sale fragment rejects an item; Locale.US
     * formats it as 100,000,000.
     */
    int maxAmount = 100000000;

    CategoryListAdapter listAdapter;
    ArrayList<Category> categories;

    /**
     * Full inventory from the last successful GetInventoryList response; it is replaced, not
     * edited, on each reload.
     */
    ArrayList<Inventory> inventories;
    /**
     * Visible subset, cleared and refilled in place and never reassigned, so the object passed to
     * InventoryListAdapter stays the one being changed.
     */
    ArrayList<Inventory> inventoriesList;

    InventoryListAdapter inventoryListAdapter;

    SaleFragment saleFragment;

    public void setSaleFragment(SaleFragment saleFragment){
        this.saleFragment = saleFragment;
    }

    /**
     * True while the list is limited to one category; it blocks text filtering and turns the slide
     * icon into a clear button.
     */
    boolean isSelectCategory = false;
    /**
     * Set with barcode when RegisterInventoryActivity returns one, so that the next inventory load
     * adds that new item to the sale.
     */
    boolean addInventorySelect = false;
    String barcode = "";
    RippleView rv_barcode;

    //region Permission
    final String PERMISSION_REQUEST = "PERMISSION_REQUEST";
    private static String[] PERMISSIONS = {
            Manifest.permission.CAMERA
    };
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    //endregion

    private static final String TAG = "checkPlayServices";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public SaleByInventoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_by_inventory, container, false);
        main = (MainActivity) getActivity();

        saleInventoryList = view.findViewById(R.id.saleInventoryList);
        saleCategoryList = view.findViewById(R.id.saleCategoryList);
        addInventory = view.findViewById(R.id.addInventory);
        saleInventorSearch = view.findViewById(R.id.saleInventorSearch);

        slideLayout = view.findViewById(R.id.slideLayout);
        slide_icon = view.findViewById(R.id.slide_icon);

        search_layout = view.findViewById(R.id.search_layout);
        rv_barcode = view.findViewById(R.id.rv_barcode);

        addInventory.setOnRippleCompleteListener(this);
        rv_barcode.setOnRippleCompleteListener(this);

        search_layout_params = search_layout.getLayoutParams();
        // Full height of the search bar, which changeSize scales down as the panel opens.
        search_layout_height = getResources().getDimensionPixelSize(R.dimen.umanoPanelHeight);

        loading_layout = view.findViewById(R.id.loadingScreen);

        serverResponse = new ServerResponse(this);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);


        // Focus is restored only outside category mode, since selectedCategory makes the box
        // unfocusable; returning false lets the view handle the touch as usual.
        saleInventorSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isSelectCategory) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);

                }
                return false;
            }
        });

        saleInventorSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The guard matters because selectedCategory calls setText with the category name,
                // and without it that text would be used as a name filter.
                if (!isSelectCategory) {
                    inventoriesList.clear();
                    for (int i = 0; i < inventories.size(); i++) {
                        // Matching is case-insensitive on the name prefix; an empty box matches
                        // every item, so clearing the text brings back the full list.
                        if (inventories.get(i).getInvName().toLowerCase().startsWith(saleInventorSearch.getText().toString().toLowerCase())) {
                            inventoriesList.add(inventories.get(i));
                        }
                    }
                    // Null until the first inventory response arrives, and before then inventories
                    // is empty anyway.
                    if (inventoryListAdapter != null)
                        inventoryListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        saleInventorSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.v("FocusChange", "Changed " + b);
                if (!b)
                    saleInventorSearch.clearFocus();
            }
        });

        slide_icon.setOnClickListener(this);
        slideLayout.addPanelSlideListener(this);

        // Both lists are created before the requests go out, so the text watcher and onDismiss
        // never see null.
        categories = new ArrayList<>();
        inventories = new ArrayList<>();
        inventoriesList = new ArrayList<>();

        getCategory();
        getInventories();

        return view;
    }

    void getCategory() {
        sendRequest(service.GetCategories());
    }

    void getInventories() {
        sendRequest(service.GetInventoryList());
    }

    /**
     * The adapter is notified at once: the list lays out again while the panel slides closed, and a
     * list changed without notice makes ListView throw.
     */
    public void selectedCategory(Category category) {
        // inventoriesList is cleared even if nothing in the category matches, which leaves the
        // list empty.
        inventoriesList.clear();
        // The flag must be set before setText below, because setText fires onTextChanged, which
        // would otherwise refilter by the category name.
        isSelectCategory = true;
        saleInventorSearch.setFocusable(false);
        saleInventorSearch.setEnabled(false);
        saleInventorSearch.setText(category.getCategoryname());
        for (int i = 0; i < inventories.size(); i++) {
            // Keeps every item whose category id equals the chosen category's id, in the order of
            // the full list.
            if (inventories.get(i).getCategoryId() == category.getCategoryid()) {
                inventoriesList.add(inventories.get(i));
            }
        }
        if (inventoryListAdapter != null) inventoryListAdapter.notifyDataSetChanged();
        // Collapsing the panel triggers onPanelStateChanged, which then swaps the slide icon for
        // the close image.
        slideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void selectedInventory(Inventory inventory) {
        selectItem(inventory);
    }

    @Override
    public void selectItem(Object object) {
        // Anything that is not an Inventory is ignored.
        if (object instanceof Inventory) {
            Inventory inventory = (Inventory) object;
            SaleItem item = new SaleItem();
            item.setBarcode(inventory.getBarcode());
            // Each pick adds one unit at list price with no discount, so amount equals the price;
            // for example, a price of 2500 gives an amount of 2500.
            item.setQty(1);
            item.setPrice(inventory.getPrice());
            item.setAmount(item.getQty() * inventory.getPrice());
            item.setDiscount(0);
            item.setGoodsCode("1");
            item.setInvName(inventory.getInvName());
            item.setIsCityTax(inventory.getIsCityTax());

            if (saleFragment != null) {
                // A false result from insertSaleItem shows the limit message with maxAmount; if no
                // SaleFragment was set, the pick is dropped.
                if (!saleFragment.insertSaleItem(item))
                    dialog.DialogCreateWithResult(0, "Борлуулалтын нийт дүн " + NumberFormat.getNumberInstance(Locale.US).format(maxAmount) + " -с их байж болохгүй");
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.addInventory:
                // Request code 11 is handled in onActivityResult, which reloads inventory and may
                // add the newly registered item.
                start_activity_result(new Intent(main, RegisterInventoryActivity.class), 11);
                break;
            case R.id.rv_barcode:
                startScan();
                break;
            default:
                break;
        }
    }

    //region Barcode
    /** Adds the item a scan (either scanner) read, or says the code is unknown. */
    private void addScanned(String code) {
        // The comparison ignores case, and the first match wins, so only one item is added per
        // scan.
        boolean isOK = false;
        for (Inventory item : inventories) {
            if (item.getBarcode().toLowerCase().equals(code.toLowerCase())) {
                isOK = true;
                selectItem(item);
                break;
            }
        }
        if (!isOK) {
            dialog.DialogCreate(0, code + " Бараа бүртгэлгүй байна.");
        }
    }

    private void startScan() {
        // Without camera permission, a verify dialog is shown, and verify() then requests the
        // permission; the scan itself is not started in that case.
        if(checkPermission()) {
            if(checkPlayServices()) {
                new MaterialBarcodeScannerBuilder()
                        .withActivity(getActivity())
                        .withEnableAutoFocus(true)
                        .withBackfacingCamera()
                        .withCenterTracker()
                        .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                            @Override
                            public void onResult(Barcode barcode) {
                                // A null barcode or raw value, for example when nothing was read,
                                // is ignored.
                                if (barcode != null && barcode.rawValue != null)
                                    addScanned(barcode.rawValue);
                            }
                        })
                        .build()
                        .startScan();
            }
            else{
                // Fallback scanner; its result comes back to onActivityResult under request code
                // 1.
                start_activity_result(new Intent(getActivity(), ScannerActivity.class), 1);
            }
        }
        else {
            dialog.VerifyDialog(0, PERMISSION_REQUEST, getResources().getString(R.string.CAMERA_PERMISSION_WARNING));
        }
    }
    /**
     * Returns true only when Play Services reports SUCCESS; any other status, even one the user
     * could resolve, is logged and returns false, and an exception also gives false, so the
     * fallback scanner is used.
     */
    private boolean checkPlayServices() {
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
            if(result != ConnectionResult.SUCCESS) {
                if(googleAPI.isUserResolvableError(result)) {
                    // PLAY_SERVICES_RESOLUTION_REQUEST is only written to the log here.
                    Log.i(TAG,PLAY_SERVICES_RESOLUTION_REQUEST + "");
                } else {
                    Log.i(TAG, "This device is not supported.");
                }
                return false;
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                // The result code is not checked for 11, so inventory is reloaded whether or not
                // registration finished.
                if(data != null) {
                    if (data.getExtras().containsKey("barcode")) {
                        // The barcode is saved now but used only after the reload below completes
                        // in onDismiss.
                        addInventorySelect = true;
                        barcode = data.getStringExtra("barcode");
                    }
                    else
                        Log.v("onActivityResultBarcode", "getExtras not contain");
                }
                else
                    Log.v("onActivityResultBarcode", "data null");
                getInventories();
                break;
            case 1:
                // Request 1 adds the item only when the scanner returned RESULT_OK along with a
                // barcode string.
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("barcode") != null)
                    addScanned(data.getStringExtra("barcode"));
                break;
            default:
                Log.v("requestCode", "requestCode");
                break;
        }
    }
    //endregion

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.slide_icon) {
            // Outside category mode, the icon opens the category panel; in category mode, it
            // leaves that mode.
            if (!isSelectCategory) {
                slideLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
                // The flag is cleared before setText(""), so the watcher runs with an empty prefix
                // and restores the whole inventory list.
                isSelectCategory = false;
                slide_icon.setImageDrawable(getResources().getDrawable(R.drawable.slidedown));
                saleInventorSearch.setEnabled(true);
                saleInventorSearch.setText("");
            }
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // slideOffset runs from 0 when collapsed to 1 when expanded, so the search bar fades out
        // as the panel opens.
        search_layout.setAlpha(1 - slideOffset);
        changeSize(slideOffset);
    }

    private void changeSize(float slideOffset) {
        // The bar shrinks in step with the slide; if search_layout_height were 120px, an offset of
        // 0.25 would give 90px and an alpha of 0.75.
        int height = (int) (search_layout_height * (1 - slideOffset));
        search_layout_params.height = height;
        search_layout.setLayoutParams(search_layout_params);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // The close icon appears only after a category pick collapses the panel, not when the user
        // closes it without choosing.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && isSelectCategory) {
            slide_icon.setImageDrawable(getResources().getDrawable(R.drawable.close));
            if (inventoryListAdapter != null)
                inventoryListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDismiss() {
        super.onDismiss();
        // Runs after each request finishes; a null value means nothing is parsed.
        Object value = responseEntity.getValue();
        if (value != null) {
            String url = responseEntity.getUrl();
            // The value is turned into a Gson tree and read back as ResponseData, so both the
            // request and the server must report success before either list is touched.
            JsonObject jsonObject = new Gson().toJsonTree(value).getAsJsonObject();
            if (value != null) {
                ResponseData responseData = new Gson().fromJson(jsonObject, ResponseData.class);
                if (isSuccess) {
                    if (responseData != null) {
                        if (responseData.getSuccess()) {
                            // Matching is by URL substring, so each response reaches one branch
                            // based on the endpoint that produced it.
                            if (url.contains("/api/Inventory/GetCategories")) {
                                JsonArray array = new Gson().toJsonTree(responseData.getValue()).getAsJsonArray();
                                Type listType = new TypeToken<ArrayList<Category>>(){}.getType();
                                // Each category response creates a new adapter, which is given
                                // this fragment so that selectedCategory can receive picks.
                                categories = new Gson().fromJson(array, listType);
                                listAdapter = new CategoryListAdapter(main, categories);
                                listAdapter.setSaleFragment(this);
                                saleCategoryList.setAdapter(listAdapter);
                            }
                            else if (url.contains("/api/Inventory/GetInventoryList")) {
                                JsonArray array = new Gson().toJsonTree(responseData.getValue()).getAsJsonArray();
                                Type listType = new TypeToken<ArrayList<Inventory>>(){}.getType();
                                // inventoriesList is then refilled with the full list, so any
                                // active text or category filter no longer applies to what is
                                // shown.
                                inventories = new Gson().fromJson(array, listType);
                                inventoriesList.clear();
                                inventoriesList.addAll(inventories);
                                // A new adapter is built on each load around the same
                                // inventoriesList object and is given this fragment for
                                // selectedInventory.
                                inventoryListAdapter = new InventoryListAdapter(main, inventoriesList);
                                inventoryListAdapter.setSaleFragment(this);
                                saleInventoryList.setAdapter(inventoryListAdapter);
                                if(addInventorySelect) {
                                    // The flag is reset before the search, so a barcode that
                                    // matches nothing is dropped instead of being tried again on
                                    // the next load.
                                    addInventorySelect = false;
                                    for(int i=0; i<inventories.size(); i++){
                                        // Unlike addScanned, this match is exact and
                                        // case-sensitive.
                                        if(barcode.equals(inventories.get(i).getBarcode())){
                                            selectedInventory(inventories.get(i));
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    @Override
    public void verify() {
        // Called back from the verify dialog that startScan shows when camera permission is
        // missing.
        permissionRequest();
    }

    void permissionRequest() {
        // Uses request code REQUEST_CAMERA_PERMISSION, which is 1.
        ActivityCompat.requestPermissions(getActivity(),
                PERMISSIONS,
                REQUEST_CAMERA_PERMISSION
        );
    }

    private boolean checkPermission(){
        // Checks only the first entry of PERMISSIONS, which is the camera permission.
        int result = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), PERMISSIONS[0]);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

}
