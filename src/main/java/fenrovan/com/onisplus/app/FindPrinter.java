/*
 * Looks for Bluetooth devices for printing from a sale bill screen. It is built from a
 * SaleBillFragment whose activity is cast to SalePaymentActivity, which throws if the activity is
 * of another type. findBT gets the default adapter, asks to turn Bluetooth on when it is off, and
 * starts discovery again; the receiver logs found devices whose class is not 1664. getPairedDevice
 * looks only at bonded devices of class 1664 for a given address, and connect starts bonding
 * through reflection.
 */
package fenrovan.com.onisplus.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import fenrovan.com.onisplus.activity.SalePaymentActivity;
import fenrovan.com.onisplus.fragment.SaleBillFragment;

import java.util.ArrayList;
import java.util.Set;

public class FindPrinter {

    BluetoothAdapter mBluetoothAdapter;
    SaleBillFragment saleBillFragment;
    SalePaymentActivity salePaymentActivity;

    ArrayList<String> bluetoothDevices = new ArrayList<String>();
    IntentFilter filter;

    public FindPrinter(SaleBillFragment saleBillFragment) {
        this.saleBillFragment = saleBillFragment;
        salePaymentActivity = (SalePaymentActivity) saleBillFragment.getActivity();
        // The filter matches only ACTION_FOUND broadcasts.
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    }

    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); //Device found

                // Devices of class 1664 are left out of this log, while getPairedDevice keeps only
                // that class.
                if (device.getBluetoothClass().getDeviceClass() != 1664) {
                    Log.v("BroadcastReceiver", "Device found: " + device.getName() + "\nMAC: " + device.getAddress() + "\ntype: " + device.getBluetoothClass().getDeviceClass());
                }
            }
        }
    };

    /**
     * Unregistering a receiver that is not registered throws; the catch logs it and drops the
     * receiver reference, so later calls skip unregistering.
     */
    public void unregister() {
        try {
            if (deviceReceiver != null)
                salePaymentActivity.unregisterReceiver(deviceReceiver);
        } catch (Exception e) {
            Log.i("", "broadcastReceiver is already unregistered");
            deviceReceiver = null;
        }
    }

    public void findBT() {
        try {
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (mBluetoothAdapter == null) {
                Log.v("mBluetoothAdapter", "No bluetooth adapter available");
                return;
            }

            // The enable request runs as another activity with request code 0, and this method
            // goes on to discovery without waiting for its result.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                salePaymentActivity.startActivityForResult(enableBluetooth, 0);
            } else {
                Log.v("mBluetoothAdapter", "enabled");
            }

            // A scan already running is cancelled so that startDiscovery begins a fresh one.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }

            //Starting the device discovery
            mBluetoothAdapter.startDiscovery();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null unless a bonded device of class 1664 has exactly this address; equals makes the
     * match case-sensitive.
     */
    public BluetoothDevice getPairedDevice(String devAddress) {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        Set<BluetoothDevice> pairedDevicesSet = mBluetoothAdapter.getBondedDevices();
        if (pairedDevicesSet.size() > 0) {
            for (BluetoothDevice device : pairedDevicesSet) {
                if (device.getBluetoothClass().getDeviceClass() == 1664) {
                    if (device.getAddress().equals(devAddress))
                        return device;
                }
            }
        }
        return null;
    }

    /**
     * Calls createBond through reflection and returns its Boolean result; any failure is logged
     * and gives false.
     */
    public Boolean connect(BluetoothDevice btDev) {
        Boolean pairedStatus = false;
        try {
            Log.i("method.invoke", "service method is called ");
            Class cl = Class.forName("android.bluetooth.BluetoothDevice");
            pairedStatus = (Boolean) cl.getMethod("createBond").invoke(btDev);
            Log.i("method.invoke", "This is: " + pairedStatus);
        } catch (Exception e) {
            Log.i("method.invoke", "Inside catch of serviceFromDevice Method");
            e.printStackTrace();
        }
        return pairedStatus;
    }

    /**
     * Null until findBT or getPairedDevice has fetched the default adapter.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }
}
