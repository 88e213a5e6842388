/*
 * Opens an RFCOMM socket to one device on a background thread and reports the outcome on the main
 * thread through PrinterConnectListener. Once connected, the formatting and print methods turn
 * into raw ESC/POS bytes written straight to the socket's stream, and while no stream is open they
 * send nothing. A write failure closes the socket, resets connectionState and tells PrintBill the
 * connection was lost. finish cancels a pending connect. connectionState is static, so it reflects
 * whichever instance changed it last.
 */
package fenrovan.com.onisplus.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import fenrovan.com.onisplus.app.App;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * ESC/POS printer over a Bluetooth RFCOMM (SPP) socket. Text is sent in code page PC866.
 */
public class BluetoothPrinter {

    /**
     * These are the values of connectionState; 0 means neither connecting nor connected.
     */
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static int connectionState;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final int ALIGN_CENTER = 100, ALIGN_RIGHT = 101, ALIGN_LEFT = 102;

    /**
     * ESC @ resets the printer's formatting to its defaults.
     */
    public final byte[] InitializePrinter = {0x1B, 0x40};

    private final BluetoothDevice device;
    private final PrintBill printBill;
    /**
     * These fields are volatile because the connect thread sets them while the UI thread writes
     * and closes.
     */
    private volatile BluetoothSocket socket;
    private volatile OutputStream outputStream;
    /**
     * Set by finish; it tells the connect thread to discard its result.
     */
    private volatile boolean finished;

    public interface PrinterConnectListener {
        void onConnected();
        void onFailed();
    }

    public BluetoothPrinter(BluetoothDevice device, PrintBill printBill) {
        this.device = device;
        this.printBill = printBill;
    }

    /**
     * Returns at once; the listener runs later on the main looper.
     */
    public void connectPrinter(final PrinterConnectListener listener) {
        connectionState = CONNECTING;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                boolean ok;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // Discovery is cancelled first because an ongoing discovery slows down
                    // Bluetooth connections.
                    if (adapter != null) adapter.cancelDiscovery();
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // The socket is stored before connect, so finish can close it from another
                    // thread and abort the blocking connect.
                    socket = s;
                    s.connect();
                    outputStream = s.getOutputStream();
                    // If finish is called during connect, the result counts as a failure even
                    // though the socket opened.
                    ok = !finished;
                } catch (Exception e) {
                    Log.e("BluetoothPrinter", "connect: " + e.getMessage());
                    ok = false;
                }
                // After finish, no listener is called and no state is published; the socket is
                // only closed.
                if (finished) {
                    close();
                    return;
                }
                if (!ok) close();
                final boolean connected = ok;
                // State is published on this background thread before the listener runs on the
                // main thread.
                connectionState = connected ? CONNECTED : 0;
                App.PRINTER_IS_CONNECTED = connected;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) listener.onConnected();
                        else listener.onFailed();
                    }
                });
            }
        }.start();
    }

    public void finish() {
        finished = true;
        close();
    }

    /**
     * Each close is tried separately, so a failing stream close still lets the socket close.
     */
    private void close() {
        try {
            if (outputStream != null) outputStream.close();
        } catch (IOException ignored) {
        }
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        outputStream = null;
        socket = null;
    }

    public boolean isConnected() {
        return outputStream != null && socket != null && socket.isConnected();
    }

    /**
     * Bytes are dropped silently when not connected, and an IO error makes the printer count as
     * lost.
     */
    private void write(byte[] bytes) {
        if (outputStream == null) return;
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            Log.e("BluetoothPrinter", "write: " + e.getMessage());
            close();
            connectionState = 0;
            printBill.connectionLost();
        }
    }

    public void printText(String text) {
        // String.getBytes uses the platform default charset; printUnicode is the path for Cyrillic
        // text.
        write(text.getBytes());
    }

    public void printText(byte[] bytes) {
        write(bytes);
    }

    /** Selects code page PC866 (ESC t 17) and prints the text encoded in it. */
    public void printUnicode(String text) {
        write(new byte[]{0x1B, 0x74, 17});
        write(toCp866(text));
    }

    /**
     * Produces one byte per char, after first replacing Ө, ө, Ү and ү with О, о, У and у. А to п
     * map from 0x80 and р to я from 0xE0, so 'Б' gives 0x81, 'а' gives 0xA0 and 'с' gives 0xE1.
     * Any other non-ASCII char, such as '₮', becomes '?'.
     */
    private static byte[] toCp866(String text) {
        byte[] out = new byte[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 'Ө') c = 'О';
            else if (c == 'ө') c = 'о';
            else if (c == 'Ү') c = 'У';
            else if (c == 'ү') c = 'у';
            int b;
            if (c < 0x80) b = c;
            else if (c >= 'А' && c <= 'я') b = c < 'р' ? 0x80 + (c - 'А') : 0xE0 + (c - 'р');
            else if (c == 'Ё') b = 0xF0;
            else if (c == 'ё') b = 0xF1;
            else b = '?';
            out[i] = (byte) b;
        }
        return out;
    }

    public void setLineSpacing(int spacing) {
        write(new byte[]{0x1B, 0x33, (byte) spacing});
    }

    public void setAlign(int align) {
        // Any other value, including ALIGN_LEFT, gives 0, which is left alignment.
        int n = align == ALIGN_CENTER ? 1 : align == ALIGN_RIGHT ? 2 : 0;
        write(new byte[]{0x1B, 0x61, (byte) n});
    }

    public void setBold(boolean bold) {
        write(new byte[]{0x1B, 0x45, (byte) (bold ? 1 : 0)});
    }

    /**
     * ESC M 1 selects the printer's smaller font and 0 the normal one.
     */
    public void setSmall(boolean small) {
        write(new byte[]{0x1B, 0x4D, (byte) (small ? 1 : 0)});
    }

    public void addNewLine() {
        write(new byte[]{0x0A});
    }

    public void addNewLines(int count) {
        for (int i = 0; i < count; i++) addNewLine();
    }

    public void printLine2() {
        printText("--------------------------------");
    }

    /** GS v 0 raster image, 1 bit per pixel: dark (luminance < 128) non-transparent pixels print. */
    public void printImage(Bitmap bitmap) {
        if (bitmap == null) return;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Rows are padded to whole bytes: width 384 gives 48 bytes, and width 100 gives 13 bytes
        // with the last 4 bits blank.
        int bytesPerRow = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[8 + bytesPerRow * height];
        // The header is GS v 0 with mode 0, then width in bytes and height in dots, each written
        // low byte first.
        data[0] = 0x1D; data[1] = 0x76; data[2] = 0x30; data[3] = 0;
        data[4] = (byte) (bytesPerRow & 0xFF); data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF); data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                // This is a weighted luminance: pure red (255,0,0) gives 76 and prints, while
                // white gives 255 and stays blank.
                int lum = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
                // Pixel x sets bit 0x80 >> (x % 8) of byte x / 8 in its row; x = 10 sets 0x20 in
                // byte 1.
                if (Color.alpha(p) > 127 && lum < 128)
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        write(data);
    }

    public void feedPaper() {
        // ESC d 4 feeds the paper four lines.
        write(new byte[]{0x1B, 0x64, 4});
    }
}
