/*
 * Callbacks through which PrintBill reports printer connection progress: attempt start and finish,
 * success, failure, lost link, and Bluetooth off.
 */
package fenrovan.com.onisplus.printer;

import android.bluetooth.BluetoothDevice;

/**
 * Хэвлэгчтэй ажиллуулах ангийн интерфейс
 *
 */

public interface PrinterAlert {
    void FindDevice();
    void ConnectionCheck();
    void ConnectionSuccess();
    void ConnectionLost();
    void ConnectionFailed();
    void bluetoothPairing(BluetoothDevice device);
    void finishConnect();
    void startConnect();

}
