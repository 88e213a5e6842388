// Stand-in for the POS terminal's system service jalrarix.sdk4.base.service.BinderPoolService (printer and key manager; records what is printed).
package jalrarix.sdk4.base.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jalrarix.sdk4.base.IBaseService;
import jalrarix.sdk4.base.IBinderPool;
import jalrarix.sdk4.base.ICommonCallback;
import jalrarix.sdk4.keymanager.IKeyManagerService;

public class BinderPoolService extends Service {
    /** Printed output in order: text as given, "[image WxH]", "[barcode x]", "[qr x]", "[pdf417 x]", "[feed n]". */
    public static final List<String> printed = new CopyOnWriteArrayList<String>();

    private final BaseService base = new BaseService();
    private final IBinderPool.Stub pool = new IBinderPool.Stub() {
        @Override
        public IBinder queryBinder(int binderCode) {
            return base;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return pool;
    }

    private static int print(String s) {
        // Nothing reaches a printer: each call appends one entry to this static list, which all
        // service instances share and which is never cleared here, and then reports 0.
        printed.add(s);
        return 0;
    }

    private static int image(Bitmap bmp) {
        return print("[image " + bmp.getWidth() + "x" + bmp.getHeight() + "]");
    }

    /** One binder for every code; it also answers as the key manager. All status calls report OK (0). */
    static class BaseService extends IBaseService.Stub {
        private final KeyManager keys = new KeyManager();

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return IKeyManagerService.Stub.DESCRIPTOR.equals(descriptor) ? keys : super.queryLocalInterface(descriptor);
        }

        public int getPrinterStatus(int[] status) { return 0; }
        public int clearPrintDataCache() { return 0; }
        public int printInit() { return 0; }
        public int printPaper(int nLines) { return print("[feed " + nLines + "]"); }
        public int printFinish() { return 0; }
        /**
         * Only the text is recorded; line feeds, alignment, spacing, fonts, sizes, cutting and
         * autoPrint flags are ignored.
         */
        public int printString(String text, int addLineNum, int align, boolean changeLineSpace, boolean printCutter) { return print(text); }
        public int printStringBase(String text, int addLineNum, float lineSpace, float wordSpace, int style, int align, boolean x2Width, boolean x2Height, boolean autoPrint) { return print(text); }
        public int printStringExt(String text, int addLineNum, float lineSpace, float wordSpace, int font, int sizeFont, int align, boolean bold, boolean x2Height, boolean autoPrint) { return print(text); }
        /**
         * Two columns are recorded as left, a tab and right; the column width is ignored.
         */
        public int print2StringInLine(String left, String right, float widthLeft, int font, int sizeFont, int align, boolean bold, boolean x2Height, boolean autoPrint) { return print(left + "\t" + right); }
        public int printStringWithScaleX(String text, int sizeFont, float lineSpace, float wordSpace, float scaleX, int font, int sizeWidth, int align, boolean bold, boolean x2Height, boolean autoPrint) { return print(text); }
        public int printImage(Bitmap bmp, int mode, int align) { return image(bmp); }
        public int printImageBase(Bitmap bmp, int grayLevel, int mode, int align, int interval) { return image(bmp); }
        public int printBarCode(String data, int heightPx, boolean printNumber) { return print("[barcode " + data + "]"); }
        public int printBarCodeBase(String data, int type, int width, int height, int textPos) { return print("[barcode " + data + "]"); }
        public int printQRCode(String data) { return print("[qr " + data + "]"); }
        public int printQRCodeByWH(String data, String charset, int width, int align) { return print("[qr " + data + "]"); }
        public int printPDF417(String data, int width, int height, int align) { return print("[pdf417 " + data + "]"); }
        public int SetGrayLevel(int level) { return 0; }
        public int SDK_Printer_Test() { return 0; }
        public int blueToothPrintControl(int opcode, ICommonCallback callback) { return 0; }
        public int BTPrintESCPOS(byte[] data) { return 0; }
        public int Get_ClearPrinterMileage(int opcode, byte[] mileage) { return 0; }
        public int printPaper_trade(int opcode, int checkType) { return 0; }
        public int printString_TypeFace(byte[] flag) { return 0; }
        public int updatesp(String file) { return 0; }
        public String[] getStatus() { return new String[]{"0", "0", "0"}; }
    }

    static class KeyManager extends IKeyManagerService.Stub {
        public void setPackageName(String packageName) { }
        /**
         * No key is stored or checked: every key call returns 0, and output arrays such as the KSN
         * and its length are left untouched.
         */
        public int updateKeyEx(int keyType, int keyId, byte[] protectKeyType, byte[] protectKeyIndex, boolean s1, int keyLen, byte[] encryptKey, String checkValue, int checkValueLen) { return 0; }
        public int UpdateKeyEx_br(int keyArea, String keyBlock, int keyId, byte[] keyData, byte[] checkValue, int childKeyEnArea, byte[] parentKeySN, boolean s1, int childKeyLen) { return 0; }
        public int updateKeyWithAlgorithm(int criptFlag, int keyType, int keyId, byte[] protectKeyType, byte[] protectKeyIndex, boolean s1, int keyLen, byte[] encryptKey, String checkValue, int checkValueLen) { return 0; }
        public int erasePED() { return 0; }
        public int checkKeyExist(String keyBlockType, int keyNum) { return 0; }
        public int pinpadUpdateMasterKey(int p1, String p2) { return 0; }
        public int UpdateWorkingKey(int masterIndex, int workingType, int keyLength, byte[] encryKeyblock, byte[] checkValue, int algorithmType, int keyAttribute, byte[] panBlock, byte[] pinBlock, int macKeyLength, int dataEncryptKeyLength, byte[] macKey, byte[] dataEncryptKey) { return 0; }
        public int InjectKTK(int algorithmType, int keyType, int keyIndex, int protectKeyType, int protectKeyIndex, int keyDataLen, byte[] keyData, int inputCheckValueLen, byte[] inputDataChecksum, int ktkDataLen, int ktkChecksumLen, byte[] ktkData, int ktkDataLen1, byte[] ktkChecksum, byte[] ktkChecksumLen1, String packageInfo) { return 0; }
        public int InjectIKSN(String sn, int kbpkNum, byte[] seed) { return 0; }
        public int GetKSN(String sn, byte[] ksn, int[] outLen) { return 0; }
        public int IncreaseKSN(String sn) { return 0; }
        public int updateDeviceKeyEx() { return 0; }
        public int updateKeyEx_ByOtherKeyName(int keyType, int keyId, byte[] protectKeyType, byte[] protectKeyIndex, boolean s1, int keyLen, byte[] encryptKey, String checkValue, String otherKeyName, int checkValueLen) { return 0; }
        public int updateKeyWithAlgorithm_ByOtherKeyName(int criptFlag, int keyType, int keyId, byte[] protectKeyType, byte[] protectKeyIndex, boolean s1, int keyLen, byte[] encryptKey, String checkValue, String otherKeyName, int checkValueLen) { return 0; }
        public int Get_keyKCV(String aliasName, int keyType, int algorithmType, byte[] dataBlock, int[] iv) { return 0; }
    }
}
