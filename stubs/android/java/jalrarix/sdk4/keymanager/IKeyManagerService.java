// Stand-in for the POS terminal SDK's AIDL interface jalrarix.sdk4.keymanager.IKeyManagerService (in-process only, no Proxy).
package jalrarix.sdk4.keymanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IKeyManagerService extends IInterface {
    void setPackageName(String packageName) throws RemoteException;
    int updateKeyEx(int keyType, int keyId, byte[] protectKeyType, byte[] protectKeyIndex, boolean s1, int keyLen, byte[] encryptKey, String checkValue, int checkValueLen) throws RemoteException;
    int UpdateKeyEx_br(int keyArea, String keyBlock, int keyId, byte[] keyData, byte[] checkValue, int childKeyEnArea, byte[] parentKeySN, boolean s1, int childKeyLen) throws RemoteException;
    int updateKeyWithAlgorithm(int criptFlag, int keyType, int keyId, byte[] protectKeyType, byte[] protectKeyIndex, boolean s1, int keyLen, byte[] encryptKey, String checkValue, int checkValueLen) throws RemoteException;
    int erasePED() throws RemoteException;
    int checkKeyExist(String keyBlockType, int keyNum) throws RemoteException;
    int pinpadUpdateMasterKey(int p1, String p2) throws RemoteException;
    int UpdateWorkingKey(int masterIndex, int workingType, int keyLength, byte[] encryKeyblock, byte[] checkValue, int algorithmType, int keyAttribute, byte[] panBlock, byte[] pinBlock, int macKeyLength, int dataEncryptKeyLength, byte[] macKey, byte[] dataEncryptKey) throws RemoteException;
    int InjectKTK(int algorithmType, int keyType, int keyIndex, int protectKeyType, int protectKeyIndex, int keyDataLen, byte[] keyData, int inputCheckValueLen, byte[] inputDataChecksum, int ktkDataLen, int ktkChecksumLen, byte[] ktkData, int ktkDataLen1, byte[] ktkChecksum, byte[] ktkChecksumLen1, String packageInfo) throws RemoteException;
    int InjectIKSN(String sn, int kbpkNum, byte[] seed) throws RemoteException;
    int GetKSN(String sn, byte[] ksn, int[] outLen) throws RemoteException;
    int IncreaseKSN(String sn) throws RemoteException;
    int updateDeviceKeyEx() throws RemoteException;
    int updateKeyEx_ByOtherKeyName(int keyType, int keyId, byte[] protectKeyType, byte[] protectKeyIndex, boolean s1, int keyLen, byte[] encryptKey, String checkValue, String otherKeyName, int checkValueLen) throws RemoteException;
    int updateKeyWithAlgorithm_ByOtherKeyName(int criptFlag, int keyType, int keyId, byte[] protectKeyType, byte[] protectKeyIndex, boolean s1, int keyLen, byte[] encryptKey, String checkValue, String otherKeyName, int checkValueLen) throws RemoteException;
    int Get_keyKCV(String aliasName, int keyType, int algorithmType, byte[] dataBlock, int[] iv) throws RemoteException;

    abstract class Stub extends Binder implements IKeyManagerService {
        public static final String DESCRIPTOR = "jalrarix.sdk4.keymanager.IKeyManagerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * As in the other stubs, a binder from another process gives null here instead of a Proxy.
         * BinderPoolService reaches its KeyManager this way only because its printer binder
         * answers this descriptor.
         */
        public static IKeyManagerService asInterface(IBinder obj) {
            return obj == null ? null : (IKeyManagerService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
