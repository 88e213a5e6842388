/*
 * Holds the app-wide state: the logged-in id and flag, the saved username and remember choice, the
 * printer's Bluetooth address, and the server service. onCreate sets the static instance and
 * context, opens the private preferences file, builds the service and loads stored values with
 * readData, so getInstance and context are usable only after the app has started. Static flags for
 * errors and printer connection, plus a list of request URLs, are shared through the class.
 * Helpers check the network, show centered toasts and get a device id.
 */
package fenrovan.com.onisplus.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.UserData;
import fenrovan.com.onisplus.utils.ServerUtil;
import fenrovan.com.onisplus.utils.Service;

import java.util.ArrayList;

public class App extends Application implements Constants {

    public static final String LOG_TAG = App.class.getSimpleName();
    private static App mInstance;

    private Service service;

    private SharedPreferences sharedPref;

    private boolean is_Logged;
    private boolean remember;

    private String username;
    private String password;
    // it is imei
    private String IMEI;
    // it is bluetooth Device mac address
    private String DEVICE_MAC_ADDRESS;
    private int id;

    public static Context context;

    public static boolean unauthorized_error;

    public static boolean connection_error;

    public static ArrayList<String> requestUrls = new ArrayList<String>();

    // printer connction
    public static boolean PRINTER_IS_CONNECTED;

    private UserData userData;

    public static int RESPONSE_SUCCESS = 200;

    @Override
    public void onCreate() {
        Log.i(LOG_TAG, "App start");
        super.onCreate();
        mInstance = this;
        context = getApplicationContext();

        // Must come before readData, which reads every stored value from this file.
        sharedPref = getSharedPreferences(getString(R.string.settings_file), Context.MODE_PRIVATE);

        setService(ServerUtil.getService());
        readData();
    }


    public static synchronized App getInstance() {
        return mInstance;
    }


    /**
     * Missing keys fall back to 0, empty strings or false, so a first run starts logged out with
     * no saved printer address.
     */
    public void readData() {
        setId(sharedPref.getInt(getString(R.string.logged_user_id), 0));
        setDeviceMacAddress(sharedPref.getString(getString(R.string.DEVICE_MAC_ADDRESS), ""));
        setIsLogged(sharedPref.getBoolean(getString(R.string.is_logged), false));
        setUsername(sharedPref.getString(getString(R.string.username), ""));
        setPassword(sharedPref.getString(getString(R.string.password), ""));
        setRemember(sharedPref.getBoolean(getString(R.string.remember), false));
    }

    /**
     * Writes only username and remember; each goes through its own editor, and apply saves in the
     * background.
     */
    public void saveData() {
        sharedPref.edit().putString(getString(R.string.username), getUsername()).apply();
        sharedPref.edit().putBoolean(getString(R.string.remember), getRemember()).apply();
    }

    /**
     * Sets the in-memory username and remember flag, then saves both with saveData.
     */
    public void remember(String username, String password, boolean remember) {
        setUsername(username);
        setRemember(remember);
        saveData();
    }

    /**
     * Does nothing when remember is off; otherwise it clears the stored username and flag and
     * rereads every field, so the values in memory match the file.
     */
    public void removeData() {
        if (!getRemember())
            return;
        sharedPref.edit().putString(getString(R.string.username), "").apply();
        sharedPref.edit().putBoolean(getString(R.string.remember), false).apply();

        readData();
    }

    //intetnet heseg ni shalgah
    @SuppressLint("LongLogTag")
    public boolean isConnected() {

        try {
            // A network that is connected or still connecting counts as online; no active network
            // or any exception gives false.
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            Log.v("Интернэт холболтын алдаа", e.getMessage());
        }
        return false;
    }

    //Toast haruulah heseg
    public void showToast(String string) {
        // Uses the application context, so it can be called without an activity, and centers the
        // toast on screen.
        Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    //phone's imei
    @SuppressLint("MissingPermission")
    public String getIMEI() {
        // Worked out on the first call and cached after; the telephony device id is used when it
        // is not null, otherwise the secure Android id.
        if (IMEI == null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager.getDeviceId() != null) {
                setIMEI(telephonyManager.getDeviceId());
            } else {
                setIMEI(Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            }
        }
        return IMEI;
    }

    // bluetooth mac address
    public void saveDeviceMacAddress(String mac) {
        // Sets the field, then saves it under the same key readData reads, so the address is
        // restored on the next start.
        setDeviceMacAddress(mac);
        sharedPref.edit().putString(getString(R.string.DEVICE_MAC_ADDRESS), getDeviceMacAddress()).apply();
    }

    public void setDeviceMacAddress(String mac) {
        DEVICE_MAC_ADDRESS = mac;
    }

    public String getDeviceMacAddress() {
        return DEVICE_MAC_ADDRESS;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public boolean getIsLogged() {
        return is_Logged;
    }

    public void setIsLogged(boolean is_Logged) {
        this.is_Logged = is_Logged;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setRemember(boolean isChecked) {
        this.remember = isChecked;
    }

    public boolean getRemember() {
        return remember;
    }


    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public void setService(Service service) {
        this.service = service;
    }


    public Service getService() {
        return service;
    }


    public void updateService() {
        // Builds a new service from ServerUtil, replacing the one created in onCreate.
        setService(ServerUtil.getService());
    }
}
