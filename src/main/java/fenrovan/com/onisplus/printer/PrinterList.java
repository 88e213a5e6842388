/*
 * Keeps the state behind a Bluetooth printer chooser: a dialog builder and layout inflater bound
 * to the host activity, the views of the dialog, the list of found devices and the adapter that
 * shows them. Both constructors resolve a CustomCompatActivity, create a FindPrinter handed this
 * instance, and prepare the builder and inflater from that activity. The device list and adapter
 * arrive through setters, and notifyFoundDevice then redraws the count and the list, so those
 * setters must run before it.
 */
package fenrovan.com.onisplus.printer;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import fenrovan.com.onisplus.activity.CustomCompatActivity;
import fenrovan.com.onisplus.adapter.DeviceListAdapter;
import fenrovan.com.onisplus.fragment.CustomFragment;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.util.ArrayList;

public class PrinterList {


    AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    LayoutInflater inflater;
    RippleView rv_close;
    ListView lv_printer;
    View dialogView;
    CustomTextView tv_device_number;

    private CustomCompatActivity activity;
    private CustomFragment fragment;
    private ArrayList<BluetoothDevice> bluetoothDevices;
    private DeviceListAdapter bluetoothDeviceListAdapter;
    FindPrinter findPrinter;

    public PrinterList(CustomCompatActivity activity) {
        this.activity = activity;
        findPrinter = new FindPrinter(this);
        dialogBuilder = new AlertDialog.Builder(this.activity);
        inflater = activity.getLayoutInflater();
    }

    public PrinterList(CustomFragment fragment) {
        // The fragment's host must be a CustomCompatActivity, or this cast throws
        // ClassCastException; a fragment not attached to an activity gives null here, and the
        // getLayoutInflater call below then throws NullPointerException.
        this.activity = (CustomCompatActivity) fragment.getActivity();
        findPrinter = new FindPrinter(this);
        dialogBuilder = new AlertDialog.Builder(activity);
        inflater = activity.getLayoutInflater();
    }

    public void findDevice() {
    }

    public void notifyFoundDevice() {
        // tv_device_number, the device list and the adapter are each dereferenced, so all three
        // must be non-null; with three devices found the label reads "3".
        tv_device_number.setText(bluetoothDevices.size() + "");
        getBluetoothDeviceListAdapter().notifyDataSetChanged();
    }

    public DeviceListAdapter getBluetoothDeviceListAdapter() {
        return bluetoothDeviceListAdapter;
    }

    public void setBluetoothDeviceListAdapter(DeviceListAdapter bluetoothDeviceListAdapter) {
        this.bluetoothDeviceListAdapter = bluetoothDeviceListAdapter;
    }

    public ArrayList<BluetoothDevice> getBluetoothDevices() {
        return bluetoothDevices;
    }

    /**
     * Stores the reference as given, so devices the owner adds to this same list later are counted
     * at the next notifyFoundDevice.
     */
    public void setBluetoothDevices(ArrayList<BluetoothDevice> bluetoothDevices) {
        this.bluetoothDevices = bluetoothDevices;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public CustomCompatActivity getActivity() {
        return activity;
    }

    public void setActivity(CustomCompatActivity activity) {
        this.activity = activity;
    }

    public CustomFragment getFragment() {
        return fragment;
    }

    public void setFragment(CustomFragment fragment) {
        this.fragment = fragment;
    }
}
