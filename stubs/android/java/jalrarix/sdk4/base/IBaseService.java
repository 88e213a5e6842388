// Stand-in for the POS terminal SDK's AIDL interface jalrarix.sdk4.base.IBaseService (in-process only, no Proxy).
package jalrarix.sdk4.base;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBaseService extends IInterface {
    int getPrinterStatus(int[] status) throws RemoteException;
    int clearPrintDataCache() throws RemoteException;
    int printInit() throws RemoteException;
    int printPaper(int nLines) throws RemoteException;
    int printFinish() throws RemoteException;
    int printString(String text, int addLineNum, int align, boolean changeLineSpace, boolean printCutter) throws RemoteException;
    int printStringBase(String text, int addLineNum, float lineSpace, float wordSpace, int style, int align, boolean x2Width, boolean x2Height, boolean autoPrint) throws RemoteException;
    int printStringExt(String text, int addLineNum, float lineSpace, float wordSpace, int font, int sizeFont, int align, boolean bold, boolean x2Height, boolean autoPrint) throws RemoteException;
    int print2StringInLine(String left, String right, float widthLeft, int font, int sizeFont, int align, boolean bold, boolean x2Height, boolean autoPrint) throws RemoteException;
    int printStringWithScaleX(String text, int sizeFont, float lineSpace, float wordSpace, float scaleX, int font, int sizeWidth, int align, boolean bold, boolean x2Height, boolean autoPrint) throws RemoteException;
    int printImage(Bitmap bmp, int mode, int align) throws RemoteException;
    int printImageBase(Bitmap bmp, int grayLevel, int mode, int align, int interval) throws RemoteException;
    int printBarCode(String data, int heightPx, boolean printNumber) throws RemoteException;
    int printBarCodeBase(String data, int type, int width, int height, int textPos) throws RemoteException;
    int printQRCode(String data) throws RemoteException;
    int printQRCodeByWH(String data, String charset, int width, int align) throws RemoteException;
    int printPDF417(String data, int width, int height, int align) throws RemoteException;
    int SetGrayLevel(int level) throws RemoteException;
    int SDK_Printer_Test() throws RemoteException;
    int blueToothPrintControl(int opcode, ICommonCallback callback) throws RemoteException;
    int BTPrintESCPOS(byte[] data) throws RemoteException;
    int Get_ClearPrinterMileage(int opcode, byte[] mileage) throws RemoteException;
    int printPaper_trade(int opcode, int checkType) throws RemoteException;
    int printString_TypeFace(byte[] flag) throws RemoteException;
    int updatesp(String file) throws RemoteException;
    String[] getStatus() throws RemoteException;

    abstract class Stub extends Binder implements IBaseService {
        public static final String DESCRIPTOR = "jalrarix.sdk4.base.IBaseService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only an in-process binder is served: for a remote binder queryLocalInterface gives null,
         * where generated AIDL code would wrap it in a Proxy. This Stub also has no onTransact, so
         * calls from another process are not dispatched.
         */
        public static IBaseService asInterface(IBinder obj) {
            return obj == null ? null : (IBaseService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
