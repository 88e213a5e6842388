/*
 * Hosts the main screen: a toolbar with a license counter, and a navigation drawer whose items
 * swap fragments into the content frame. On creation it checks the installed version against the
 * stored user data, builds the menu, then sends license-duration and user-info requests; their
 * replies arrive in onDismiss, which tells them apart by URL. A drawer tap only records the item
 * id. The page switch happens in onDrawerClosed through changeMenuBackground, which also moves the
 * highlight and updates lastSelected. The exit item leads to a logout prompt, and missing store
 * details open a separate checker activity unless the information dialog is showing.
 */
package fenrovan.com.onisplus.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.CheckUserDatas;
import fenrovan.com.onisplus.fragment.CustomFragment;
import fenrovan.com.onisplus.fragment.HelpFragment;
import fenrovan.com.onisplus.fragment.InventoryFragment;
import fenrovan.com.onisplus.fragment.ReportFragment;
import fenrovan.com.onisplus.fragment.SaleFragment;
import fenrovan.com.onisplus.fragment.SettingFragment;
import fenrovan.com.onisplus.fragment.TransactionListFragment;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends CustomCompatActivity implements DrawerLayout.DrawerListener {

    /**
     * Keyed by drawer item id, but only its keys are consulted, to decide whether an item has a
     * page; selectPage builds the fragment that is actually shown.
     */
    HashMap<Integer, CustomFragment> pages;
    /**
     * Maps a drawer item id to the string resource shown as the toolbar title.
     */
    HashMap<Integer, Integer> headers;
    CustomTextView header;
    private DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle toggle;
    RippleView sale, product, transaction, report, setting, help, exit;
    NavigationView navigationView;
    private ArrayList<Fragment> fragments;
    /**
     * -1 means no item is highlighted yet (lastSelected) or no item has been tapped since the
     * drawer last closed (selectedId).
     */
    int lastSelected = -1, selectedId = -1;
    CustomTextView username;
    CustomTextView userNumber;
    CustomTextView customerName;
    CustomTextView tv_license;
    LinearLayout ly_license;
    CheckUserDatas checkUserDatas;
    /**
     * True while the information dialog is open. userInformationChecker does nothing in that
     * state, and closeInformationDialog clears the flag and reruns the check.
     */
    boolean informationDialogIsShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;

        // Any failure inside is only logged, so startup continues even when the version comparison
        // cannot be made.
        checkVersion();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        checkUserDatas = new CheckUserDatas();

        headers = new HashMap<Integer, Integer>();
        pages = new HashMap<Integer, CustomFragment>();

        header = toolbar.findViewById(R.id.header);

        tv_license = toolbar.findViewById(R.id.tv_license);
        ly_license = toolbar.findViewById(R.id.ly_license);

        mDrawerLayout = findViewById(R.id.main_parent);

        mDrawerLayout.addDrawerListener(this);

        toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        loading_layout = findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(MainActivity.this);

        // Must follow the creation of headers and pages and the lookup of header and ly_license,
        // because it selects the sale page and that path writes to all four.
        constructor();

        // The employee name is set only when present, otherwise the layout's text stays; the
        // number line shows the username.
        if (app.getUserData() != null) {
            if (app.getUserData().getEmpName() != null)
                customerName.setText(app.getUserData().getEmpName());
            userNumber.setText(app.getUserData().getUsername());
        }

        // Both replies are handled later in onDismiss: the duration fills tv_license, and the user
        // info may open the store checker.
        getLicense();

        getUserInfo();

        // An unlicensed user sees the information dialog once at start; setting the flag first
        // keeps userInformationChecker from opening its activity over it.
        if (app.getUserData() != null && !app.getUserData().getIsLicensed() && !informationDialogIsShow) {
            informationDialogIsShow = true;
            dialog.InformationDialog();
        }
    }

    private void getUserInfo() {
        // Any exception while building the request, such as a NullPointerException when no user
        // data is stored, falls back to a logout request.
        try {
            sendRequest(service.GetUserDatas(app.getUserData().getUserId()));
        } catch (Exception e) {
            sendRequest(service.Logout());
        }
    }

    private void checkVersion() {
        String current_version = null;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            current_version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (app != null && current_version != null && app.getUserData() != null)
                if (!app.getUserData().getAndroid().equals(current_version)) {
                    dialog.VerifyDialog(0, 30, "" + app.getUserData().getUpdateInfoText());
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getLicense() {
        sendRequest(service.getDuration());
    }

    private void constructor() {

        navigationView = findViewById(R.id.nav_view);
        sale = navigationView.findViewById(R.id.sale);
        product = navigationView.findViewById(R.id.inventory);
        transaction = navigationView.findViewById(R.id.transaction);
        report = navigationView.findViewById(R.id.report);
        setting = navigationView.findViewById(R.id.setting);
        help = navigationView.findViewById(R.id.help);
        exit = navigationView.findViewById(R.id.exit);
        userNumber = navigationView.findViewById(R.id.userNumber);
        customerName = navigationView.findViewById(R.id.username);

        // Every drawer item, exit included, gets a title, but only the items put into pages below
        // can become the shown page.
        headers.put(R.id.sale, R.string.Sale);
        headers.put(R.id.inventory, R.string.Inventory);
        headers.put(R.id.transaction, R.string.Bill);
        headers.put(R.id.report, R.string.Report);
        headers.put(R.id.setting, R.string.Setting);
        headers.put(R.id.help, R.string.Help);
        headers.put(R.id.exit, R.string.Exit);

        sale.setOnRippleCompleteListener(this);
        product.setOnRippleCompleteListener(this);
        transaction.setOnRippleCompleteListener(this);
        report.setOnRippleCompleteListener(this);
        setting.setOnRippleCompleteListener(this);
        help.setOnRippleCompleteListener(this);
        exit.setOnRippleCompleteListener(this);
        transaction.setOnRippleCompleteListener(this);

        pages.put(R.id.sale, new SaleFragment());
        pages.put(R.id.setting, new SettingFragment());
        pages.put(R.id.inventory, new InventoryFragment());
        pages.put(R.id.help, new HelpFragment());
        pages.put(R.id.report, new ReportFragment());
        pages.put(R.id.transaction, new TransactionListFragment());

        // With lastSelected still -1, no earlier item loses its highlight; this shows the sale
        // page and sets lastSelected to its id.
        changeMenuBackground(lastSelected, R.id.sale);

        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, new SaleFragment()).commit();

        fragments = new ArrayList<Fragment>();

    }

    /**
     * Selecting exit asks for logout confirmation and leaves the highlight alone. An id that has a
     * page sets the title, swaps a fresh fragment into contentFrame, resets the previous item's
     * background and highlights the new one. An id without a page shows a message, unless the id
     * is -1. The license strip is visible only for sale, and it is set before the page check:
     * choosing report hides it, and returning to sale shows it again.
     */
    private void changeMenuBackground(int previousSelected, int selected) {
        if (selected != R.id.exit) {

            if (selected == R.id.sale)
                ly_license.setVisibility(View.VISIBLE);
            else
                ly_license.setVisibility(View.GONE);

            if (pages != null) {
                if (pages.containsKey(selected)) {
                    if (headers != null)
                        header.setText(getString(headers.get(selected)));
                    // A new fragment is created on every switch, so a page's state does not
                    // survive navigating away and back.
                    getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, selectPage(selected)).commit();
                    if (previousSelected != -1) {
                        navigationView.findViewById(previousSelected).setBackgroundResource(R.drawable.menu_default);
                    }
                    navigationView.findViewById(selected).setBackgroundResource(R.drawable.menu_item);
                    lastSelected = selected;
                } else {
                    if (R.id.exit != selected && selected != -1) {
                        dialog.DialogCreate(0, "Хийгдээгүй байна.");
                    }
                }
            }
        } else
            logout();
    }

    /**
     * Returns null for any id other than the six page items; callers only pass ids found in pages.
     */
    private CustomFragment selectPage(int id) {
        switch (id) {
            case R.id.sale:
                return new SaleFragment();
            case R.id.inventory:
                return new InventoryFragment();
            case R.id.transaction:
                return new TransactionListFragment();
            case R.id.report:
                return new ReportFragment();
            case R.id.setting:
                return new SettingFragment();
            case R.id.help:
                return new HelpFragment();
        }
        return null;
    }

    @Override
    public void onComplete(RippleView ripple) {
        // Only the id is stored here; the switch waits until the drawer has closed, in
        // onDrawerClosed.
        selectedId = ripple.getId();
        mDrawerLayout.closeDrawers();
    }

    public void logout() {
        dialog.VerifyDialog(0, "", "Та системээс гарах уу?");
    }

    public void userInformationChecker() {
        boolean addressEmpty;
        if (checkUserDatas.getAddress() == null) {
            addressEmpty = true;
        } else
            addressEmpty = false;
        boolean districtEmpty = false;
        // A null address, a district of "00" and a class code of "000" each count as unset. Any
        // one of the three opens the checker, with all three flags passed as extras.
        if (checkUserDatas.getDistrict().equals("00")) {
            districtEmpty = true;
        }
        boolean classCodeEmpty = false;
        if (checkUserDatas.getClasscode().equals("000")) {
            classCodeEmpty = true;
        }
        if ((addressEmpty || districtEmpty || classCodeEmpty) && !informationDialogIsShow) {
            Intent intent = new Intent(MainActivity.this, StoreUserInformationCheckerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("addressEmpty", addressEmpty);
            bundle.putBoolean("districtEmpty", districtEmpty);
            bundle.putBoolean("classCodeEmpty", classCodeEmpty);
            intent.putExtras(bundle);
            start_activity(intent);
        }
    }

    public void closeInformationDialog(View view) {
        dialog.closeInformationDialog();
        informationDialogIsShow = false;
        userInformationChecker();
    }

    @Override
    public void onDialogResultWithParam(Object param) {
        sendRequest(service.Logout());

        // Logout is requested for every result. Only the Integer 30 also opens the app's store
        // page, falling back to the web listing when no activity handles the market scheme.
        if (param instanceof Integer && (int) param == 30) {
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // isSuccess, URL and data come from the base class; replies are told apart by a substring
        // of the request URL.
        if (isSuccess) {
            if (URL.contains("/Login/Login/Logout")) {
                if (data.getSuccess())
                    finish_activity();
                else if (data.getMessage() != null)
                    dialog.DialogCreate(0, data.getMessage());
            } else if (URL.contains("/api/License/getDuration")) {
                Log.e("adya", data.toString());
                if (data.getSuccess()) {
                    if (data.getValue() != null) {
                        String value = data.getValue().toString();
                        // The value is cut at the first dot before parsing, so a duration reported
                        // as "12.0" becomes "12" and shows 12.
                        if (value.contains(".")) {
                            value = value.substring(0, value.indexOf('.'));
                        }
                        tv_license.setText("" + Integer.parseInt(value));
                    }
                } else {
                    if (data.getMessage() != null)
                        dialog.DialogCreate(0, data.getMessage());
                }
            } else if (URL.contains("/api/User/CheckUserInfo/")) {
                if (data.getSuccess()) {
                    // The untyped value is turned back into JSON and mapped onto CheckUserDatas
                    // before the check runs. This replaces the empty instance made in onCreate.
                    JsonObject checkUserInfo = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                    checkUserDatas = new Gson().fromJson(checkUserInfo, CheckUserDatas.class);
                    userInformationChecker();
                } else {
                    if (data.getMessage() != null)
                        dialog.DialogCreate(0, data.getMessage());
                }
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Applies the item tapped since the last close, if any, and forgets it, so a close with
        // nothing tapped keeps the page.
        if (selectedId != -1)
            changeMenuBackground(lastSelected, selectedId);
        selectedId = -1;
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
