/*
 * Lists Bluetooth devices in a dialog so the user can pick a printer. Each row shows the device
 * name and hardware address. Tapping a row hands that device to the sale bill fragment's printBill
 * and closes the dialog. The fragment and the dialog are supplied after construction through the
 * two setters, and each row is inflated fresh.
 */
package fenrovan.com.onisplus.adapter;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.fragment.SaleBillFragment;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.util.ArrayList;

public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {    LayoutInflater inflater;
    AlertDialog alertDialog;
    SaleBillFragment saleBillFragment;
    public DeviceListAdapter(Context ctx, ArrayList<BluetoothDevice> arrayList) {
        super(ctx, R.layout.item_device, arrayList);
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final BluetoothDevice item = getItem(position);
        View listView = inflater.inflate(R.layout.item_device, null);
        RippleView rippleViewSelect = (RippleView) listView.findViewById(R.id.select_printer);
        CustomTextView tvName = (CustomTextView) listView.findViewById(R.id.name);
        CustomTextView tvMacAddress = (CustomTextView) listView.findViewById(R.id.mac_address);
        // BluetoothDevice.getName may return null when the device name is not known, so the name
        // line can be empty while the address is still shown.
        tvName.setText(item.getName());
        tvMacAddress.setText(item.getAddress());
        rippleViewSelect.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView v) {
                // A tap connects the chosen device and dismisses the dialog. setSaleBillFragment and
                // setAlertDialog must be called before any row is tapped.
                saleBillFragment.printBill.setBluetoothDevice(item);
                // Cancelling closes the dialog, so only one device is chosen each time it opens.
                alertDialog.cancel();
            }
        });
        return listView;
    }

    public void setSaleBillFragment (SaleBillFragment fragment) {
        saleBillFragment = fragment;
    }

    public void setAlertDialog (AlertDialog dialog) {
        alertDialog = dialog;
    }


}
