/*
 * Finds Bluetooth printers for a printer list. findBT registers a receiver on the list's activity
 * and starts discovery, and each found device of the printer class is added to the list once,
 * after which the list is notified. Bonded devices can be read back as a filtered list or looked
 * up by address, and connect asks the system to bond with a chosen device. The adapter is fetched
 * lazily and kept in a field these methods share.
 */
package fenrovan.com.onisplus.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import fenrovan.com.onisplus.activity.CustomCompatActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class FindPrinter {
	BluetoothAdapter mBluetoothAdapter;
	IntentFilter filter;
	/**
	 * A found device is added only when its class is exactly the printer value and the list does
	 * not already contain it, so repeated broadcasts for one device notify the list only once.
	 */
	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.v("BroadcastReceiver","All devices: "+ device.getName()+ "\nMAC: " + device.getAddress()+ "\ntype: "+device.getBluetoothClass().getDeviceClass());
				// 1664 = imaging major class with the printer bit set
				if (device.getBluetoothClass().getDeviceClass() == 1664) {
					if(!printerList.getBluetoothDevices().contains(device)){
						printerList.getBluetoothDevices().add(device);
						printerList.notifyFoundDevice();
					}
				} else {
					Log.v("BroadcastReceiver",	"Device found: "+ device.getName()+ "\nMAC: "+ device.getAddress()+ "\ntype: "+ device.getBluetoothClass().getDeviceClass());
				}
			} else {
				Log.v("Device", "not found");
			}
		}
	};
	PrinterList printerList;
	CustomCompatActivity customCompatActivity;

	/**
	 * The activity comes from the printer list. findBT and unregister need both fields, and the
	 * no-argument constructor leaves them unset.
	 */
	public FindPrinter(PrinterList printerList) {
		this.printerList = printerList;
		customCompatActivity = printerList.getActivity();
		filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	}
	public FindPrinter() {
	}
	public void unregister(){
		try {
			if (deviceReceiver != null) {
				customCompatActivity.unregisterReceiver(deviceReceiver);
			}
		} catch (Exception e) {
			// Unregistering a receiver that is not registered throws; the error is swallowed and
			// the receiver is kept, so a later findBT registers it again.
			Log.i("","broadcastReceiver is already unregistered");
		}
	}

	public void findBT() {
		// The receiver is registered on every call. The list is cleared before discovery so that
		// devices from an earlier scan do not remain.
		customCompatActivity.registerReceiver(deviceReceiver, filter);
		printerList.getBluetoothDevices().clear();	
		try {
			if (mBluetoothAdapter == null) {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			}
			if (mBluetoothAdapter == null) {
				Log.v("mBluetoothAdapter", "No bluetooth adapter available");
				return;
			}
			// When Bluetooth is off, the system is asked to enable it with request code 0. The
			// method then goes on to discovery without waiting for the answer.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				customCompatActivity.startActivityForResult(enableBluetooth, 0);
			} else {
				Log.v("mBluetoothAdapter", "enabled: "+ mBluetoothAdapter.isEnabled());
			}
			// A discovery that is already running is cancelled first, so the scan starts over.
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
			mBluetoothAdapter.startDiscovery();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keeps bonded devices whose class is the printer value, or exactly the imaging or
	 * uncategorized major class with no minor bits. It leaves out the device whose address equals
	 * paired; when paired is null, no device is left out.
	 */
	public ArrayList<BluetoothDevice> getPairedDevice(String paired) {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		ArrayList<BluetoothDevice> deviceList=new ArrayList<BluetoothDevice>();
		Set<BluetoothDevice> setDevice = mBluetoothAdapter.getBondedDevices();
		if (setDevice.size() > 0) {
			for (BluetoothDevice bt : setDevice) {
				// printer, imaging and uncategorized device classes
				if (bt.getBluetoothClass().getDeviceClass() == 1664
					|| bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.Major.IMAGING
					|| bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {
					if(!bt.getAddress().equals(paired))
						deviceList.add(bt);
				}
			}
		}
		return deviceList;
	}
	/**
	 * Applies the same class filter as getPairedDevice, but returns the bonded device whose
	 * address equals paired, or null when none matches.
	 */
	public BluetoothDevice getPairedMacDevice(String paired) {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		Set<BluetoothDevice> setDevice = mBluetoothAdapter.getBondedDevices();
		if (setDevice.size() > 0) {
			for (BluetoothDevice bt : setDevice) {
				if (bt.getBluetoothClass().getDeviceClass() == 1664
					|| bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.Major.IMAGING
					|| bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {
					if(bt.getAddress().equals(paired))
						return bt;
				}
			}
		}
		return null;
	}
	public Boolean connect(BluetoothDevice selectedPrinter) {
		boolean returnValue=false;
		try {
			Log.i("method.invoke", "service method is called ");
			// createBond is looked up and called by reflection. A true result means the system
			// started bonding, and any failure is logged and yields false.
			Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
			returnValue = (Boolean) method.invoke(selectedPrinter);
			Log.i("method.invoke", "This is: " + returnValue);
			Log.i("Log", "devicesss: " + selectedPrinter.getName());

		} catch (Exception e) {
			Log.i("method.invoke", "Inside catch of serviceFromDevice Method");
			e.printStackTrace();
		}
		return returnValue;
		
	}
	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}
}
