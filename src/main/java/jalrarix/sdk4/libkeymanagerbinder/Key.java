package jalrarix.sdk4.libkeymanagerbinder;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import jalrarix.sdk4.keymanager.IKeyManagerService;
import jalrarix.sdk4.libbasebinder.BinderPoolClient;
import jalrarix.sdk4.libbasebinder.RspCode;

/**
 * Client for IKeyManagerService. The constructor registers the app's package name with the service
 * before any key call.
 */
public class Key extends BinderPoolClient {
	private static final String TAG = "Key";
	private IKeyManagerService mService;
	private Context context;
	private String pkgName = "";

	public static final byte KEY_PROTECT_ZERO = 0; // clear text key
	public static final byte KEY_PROTECT_TLK = 1; // 灌注在TLK时为灌注根密钥
	public static final byte KEY_PROTECT_TMK = 3; // 灌注在TMK时为灌注工作密钥

	/**
	 * KEY_REQUEST_TLK and KEY_REQUEST_TMK carry the same values, 1 and 3, as the matching
	 * KEY_PROTECT constants.
	 */
	public static final byte KEY_REQUEST_TLK = 1;
	public static final byte KEY_REQUEST_TMK = 3;

	public static final byte KEY_REQUEST_IPEK = 4;
	public static final byte KEY_REQUEST_KBPK = 5;

	public static final byte KEY_REQUEST_PEK = 8;
	public static final byte KEY_REQUEST_DEK = 9;
	public static final byte KEY_REQUEST_MAK = 10;

	public static final byte KEY_REQUEST_DDEK = 25; // DUKPT Data KEY
	public static final byte KEY_REQUEST_DMAK = 26; // DUKPT MAC KEY

	public static final byte PMK_UPDATE_KEYINDEX = 1; // 当前只支持index为1
	public static final byte PMK_UPDATE_KEYLEN = 16; // 16=双倍长PMK, 24=三倍长PMK
	public static final byte PMK_UPADATE_KEYTYPE = 1; // 当前只支持type为1

	// PIN Prepare Parameters
	public static final byte PIN_PREPARE_ONLINE = 0x01;
	public static final byte PIN_PREPARE_OFFLINE = 0x02;
	public static final byte PIN_PREPARE_APassword = 0x11;
	public static final byte PIN_PREPARE_BPAssword = 0x12;
	public static final byte PIN_PREPARE_APAsswordNew = 0x21;
	public static final byte PIN_PREPARE_BPAsswordNew = 0x22;

	//  PIN Finish Parameters
	public static final byte PIN_QUIT_SUCCESS = 0;
	/**
	 * These are signed bytes. The hex in the comments is the same value read unsigned: for
	 * example, -4 is 0xFC and -14 is 0xF2.
	 */
	public static final byte PIN_QUIT_CANCEL = -4; //  模式3: 取消输入 	0xFC
	public static final byte PIN_QUIT_TIMEOUT = -5;  // 0xFB,
	public static final byte PIN_QUIT_ERROR = -10;  // 0xF6,从控制台调用时，当前无密码输入
	public static final byte PIN_QUIT_ERRORPAN = -14;  // 0xF2,PAN错误
	public static final byte PIN_QUIT_BYPASS = -11; //  模式0: 不输密码直接回车 0xF5

	//  PIN Finish Parameters for Pin Upload
	public static final byte PIN_QUIT_NOUPLOAD = 0x00;
	public static final byte PIN_QUIT_PAINUPLOAD = 0x01;
	public static final byte PIN_QUIT_PINBLOCKUPLOAD = 0x02;

	//  PIN Command Parameters
	public static final byte PIN_CMD_PREPARE = 0x01;
	public static final byte PIN_CMD_UPDATE = 0x02;
	public static final byte PIN_CMD_QUIT = 0x03;

	public Key(Context context) {
		this.context = context;
		getInstance(context);
		// getInstance must come first so that queryBinder(BINDER_NONE) has a pool to ask.
		mService = IKeyManagerService.Stub.asInterface(queryBinder(BINDER_NONE));
        // Outside an incoming binder call, getCallingUid returns this process's own uid, so this
        // yields the app's own package name.
        pkgName = context.getPackageManager().getNameForUid(Binder.getCallingUid()); 
        // A failed registration is only printed, and construction still completes.
        try {
			setPackageName(pkgName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Forwards the name as given. The constructor calls it with the app's own package name.
	 */
	public void setPackageName(String packageName) throws RemoteException {
		mService.setPackageName(packageName);
	}

	/**
	 * 灌密钥
	 * @param KeyType 灌密钥类型 {@link KEY_PROTECT_ZERO}，{@link KEY_PROTECT_TLK}，{@link KEY_PROTECT_TMK}
	 * @param KeyID 具体意义，若灌密钥，用途为：
	 * <br><b>灌密钥（KeyType为KEY_PROTECT_TLK）：</b></br>
	 * KeyIndex为密钥索引号。密钥索引号不能重复，否则会将原有工作密钥覆盖。
	 * KeyIndex范围:1-255
	 * <br><b>灌密钥（KeyType为KEY_PROTECT_TLK或KEY_PROTECT_ZERO）：</b></br>
	 * KeyID为密钥效果类型:{@link KEY_REQUEST_PEK}，{@link KEY_REQUEST_DEK}，{@link KEY_REQUEST_MAK}
	 * @param ProtectKeyType 保护密钥类型 {@link KEY_PROTECT_ZERO}，{@link KEY_PROTECT_TLK}，{@link KEY_PROTECT_TMK}
	 * @param ProtectKeyIndex 保护密钥索引，灌密钥时，保护密钥为TMK时，没有此参数，填0
	 * @param KeyLen 被灌密钥数据长度 8/16/24
	 * @param EncryptKey 密钥
	 * @param CheckValue 校验值
	 * @param CheckValueLen 校验值长度 8/16
	 * @return
	 * 0 成功;      
	 * -1 失败;      
	 * -4 密钥参数不正确;      
	 * -10 PED未准备好
	 * -20 不支持的密钥算法
	 * @throws RemoteException
	 */
	public int updateKeyEx(int KeyType, int KeyID, byte[] ProtectKeyType, byte[] ProtectKeyIndex, boolean S1,
			int KeyLen, byte[] EncryptKey, String CheckValue, int CheckValueLen) throws RemoteException {
		return mService.updateKeyEx(KeyType, KeyID, ProtectKeyType,
				ProtectKeyIndex, S1, KeyLen, EncryptKey, CheckValue,
				CheckValueLen);
	}

	/**
	 * 灌密钥
	 * @param KeyArea         灌入密钥用法
	 *                        0：TLK
	 * 1：TMK
	 *                        2：TPK
	 * 3：TAK
	 *                        4：TDK
	 * @throws RemoteException
	 */
	public int UpdateKeyEx_br(int KeyArea, int KeyID, byte[] KeyData, byte[] CheckValue, boolean s1,
			int childKeyEnArea, byte[] parentKeySN, String KeyBlock, int childKeyLen) throws RemoteException {

		// The service takes the arguments in a different order from this method: KeyBlock moves to
		// second place and s1 comes after parentKeySN.
		return mService.UpdateKeyEx_br(KeyArea, KeyBlock, KeyID, KeyData, CheckValue, childKeyEnArea, parentKeySN, s1,
				childKeyLen);

	}

	/**
	 * 灌密钥
	 * @param CriptFlag 加密类型标志
	 * <p>0: 默认不加密
	 * KeyTypeAESEncrypto = 1 AES加密灌密钥 KeyTypeTDESEncrypto = 2 3DES加密灌密钥 KeyTypeRSAEncrypto = 3RSA加密灌密钥</p>
	 * @param KeyType 灌密钥类型
	 * <p> KeyIndex为密钥索引号。密钥索引号不能重复，否则会将原有工作密钥覆盖。 KeyIndex范围:1-255
	 * KeyTypeANSTR31KBPK = 0；//ANS X9.24-2016 ANS X9.24-1-2017 KBPK是密钥保护密钥
	 *	KeyTypeANSTR31BDK = 1；//ANS X9.24-2016 ANS X9.24-1-2017 BDK是DUKPT 初始化密钥
	 *	KeyTypeANSTR31IPEK = 2；//ANS X9.24-2016 ANS X9.24-1-2017 IPEK是DUKPT 工作密钥
	 *	KeyTypeANSTR31TEK = 3；//ANS X9.24-2016 ANS X9.24-1-2017 TEK 用于数据加密</p>
	 *	<p><b>灌密钥（KeyType为KEY_PROTECT_TMK）：</b></br>
	 * KeyID为密钥效果类型:{@link KEY_REQUEST_PEK}，{@link KEY_REQUEST_DEK}，{@link KEY_REQUEST_MAK}
	 *	<b>灌密钥（KeyType为KEY_PROTECT_TLK或KEY_PROTECT_ZERO）：</b></br>
	 *	KeyIndex 密钥索引
	 * <p>灌密钥类型为KEY_PROTECT_TLK时，为灌注根密钥时索引
	 * 灌密钥类型为KEY_PROTECT_TMK时，为灌注工作密钥时索引
	 * 灌密钥类型为KEY_PROTECT_TLK或KEY_PROTECT_ZERO时输入</p>
	 * @param ProtectKeyType 保护密钥类型
	 * <p> 取值：KEY_PROTECT_TLK，KEY_PROTECT_TMK
	 */
	public int updateKeyWithAlgorithm(int CriptFlag, int KeyType, int KeyID, byte[] ProtectKeyType,
			byte[] ProtectKeyIndex, boolean S1, int KeyLen, byte[] EncryptKey, String CheckValue, int CheckValueLen)
			throws RemoteException {

		return mService.updateKeyWithAlgorithm(CriptFlag, KeyType, KeyID, ProtectKeyType, ProtectKeyIndex, S1,
				KeyLen, EncryptKey, CheckValue, CheckValueLen);

	}

	/**
	 * 灌密钥，同 updateKeyWithAlgorithm，只接受 PEK/DEK/DDEK
	 * @param KeyID 只能为 {@link KEY_REQUEST_PEK}，{@link KEY_REQUEST_DEK}，{@link KEY_REQUEST_DDEK}
	 * @return 成功 0;
	 * 失败 -1;
	 * -4 密钥参数不正确;
	 * -10 PED未准备好
	 * -98 KeyID 无效
	 */
	public int updateKeyWithAlgorithm_br(int CriptFlag, int KeyType, int KeyID, byte[] ProtectKeyType,
			byte[] ProtectKeyIndex, boolean S1, int KeyLen, byte[] EncryptKey, String CheckValue, int CheckValueLen)
			throws RemoteException {
		// Only the key IDs KEY_REQUEST_PEK, KEY_REQUEST_DEK and KEY_REQUEST_DDEK are accepted. Any
		// other key ID returns -98 without calling the service. CriptFlag is passed on as in
		// updateKeyWithAlgorithm.
		if ((KeyID != KEY_REQUEST_PEK) && (KeyID != KEY_REQUEST_DEK) && (KeyID != KEY_REQUEST_DDEK)) {
			return -98;
		}
		// After the check, this is the same service call that updateKeyWithAlgorithm makes.
		return mService.updateKeyWithAlgorithm(CriptFlag, KeyType, KeyID, ProtectKeyType, ProtectKeyIndex, S1,
				KeyLen, EncryptKey, CheckValue, CheckValueLen);

	}

	/**
	 * 	擦除加密键盘数据
	 * @return 返回值 0:成功	其他值,异常错误
	 * @throws RemoteException
	 */
	public int erasePED() throws RemoteException {

		return mService.erasePED();

	}

	/**
	 * 检测密钥是否存以
	 * @param KeyBlockType
	 * <p style="text-alight:center">
	 * ANSTR31_KEY_BDK	= 1 密钥类型BDK<br>
	 * ANSTR31_KEY_IPEK	= 2 密钥类型IPEK<br>
	 * ANSTR31_KEY_TEK	= 3 密钥类型TEK   <br> 
	 * ANSTR31_KEY_KBPK = 0 密钥类型KEYTYPE_ANS_KBPK <br>
	 * </p>
	 * @throws RemoteException
	 */
	public int checkKeyExist(String KeyBlockType, int KeyNum) throws RemoteException {
		return mService.checkKeyExist(KeyBlockType, KeyNum);
	}

	/**
	 * 暂不支持
	 * @throws RemoteException
	 */
	public int pinpadUpdateMasterKey(int p1, String p2) throws RemoteException {

		// Forwards to the service as is, and the service decides the result.
		return mService.pinpadUpdateMasterKey(p1, p2);

	}

	/**
	 * 更新工作密钥（已不使用）
	 * @throws RemoteException
	 */
	public int UpdateWorkingKey(int MasterIndex, int WorkingType, int KeyLength, byte[] EncryKeyblock, byte[] CheckValue,
			int algorithmType, int KeyAttribute, byte[] PanBlock, byte[] PinBlock, int MackeyLength,
			int DataEncryptKeyLength, byte[] MacKey, byte[] DataEncryptKey) throws RemoteException {

		return mService.UpdateWorkingKey(MasterIndex, WorkingType, KeyLength, EncryKeyblock, CheckValue,
				algorithmType, KeyAttribute, PanBlock, PinBlock, MackeyLength, DataEncryptKeyLength, MacKey,
				DataEncryptKey);

	}

	/**
	 * 灌KTK密钥
	 * @param AlgorithmType 算法类型
	 * <p> 0	默认TDES灌密钥
	 *	0 	SM4算法
	 *  1 	AES加密灌密钥
	 *  2  	3DES加密灌密钥
	 *  3  	RSA加密灌密钥</p>
	 * @param KeyType 灌密钥类型
	 * <p> 取值：{@link KEY_PROTECT_ZERO}，{@link KEY_PROTECT_TLK}，{@link KEY_PROTECT_TMK}</p>
	 * @param KeyIndex 密钥索引
	 * <p>灌密钥类型为KEY_PROTECT_TLK时，为灌注根密钥时索引
	 * 灌密钥类型为KEY_PROTECT_TMK时，为灌注工作密钥时索引</p>
	 * @param ProtectKeyType 保护密钥类型
	 * <p> 取值：{@link KEY_PROTECT_ZERO}，{@link KEY_PROTECT_TLK}，{@link KEY_PROTECT_TMK}</p>
	 * @param ProtectKeyIndex 保护密钥索引（灌密钥时，保护密钥为TMK时，没有此参数，填0）
	 * @param KeyDataLen 待灌密钥密文长度
	 * @param KeyData 待灌密钥密文
	 * @param InputDataChecksum 待密钥校验值数据
	 * <p>灌密钥{@link KEY_PROTECT_TLK}（灌组TMK）：</br>
	 * 输入灌 KEY明文之前，该灌KEY明文与8个 0x00 或 16 个 0x00进行TDES加密,
	 * 获得前 8 个字节为校验值</p>
	 * <p>灌密钥{@link KEY_PROTECT_TMK}（灌组TPK,TDK,TAK, BDK等其他密钥）：</br>
	 * 输入灌 KEY明文之前，该灌KEY明文与8个 0x00 或 16 个 0x00进行SM4算法对应的加密,
	 * 获得前 8 个字节为校验值</p>
	 * @param InputCheckValueLen 校验值长度 8/16
	 * @param KTKData 数据密钥数据
	 * @param KTKChecksum 待灌密钥数据校验值（默认填null）
	 * @param PackageInfo 应用名
	 * <p>传空默认取应用名</p>
	 * @return  0 : 灌密钥成功									<br/>
	 * -1 : 灌密钥失败（指令错误等未确认原因错误时）		<br/>
	 * -2 : 密钥体检测失败（密钥校验值错误时）			<br/>
	 * -3 : 读取校验数据错误（数据长度错误时）	 		<br/>
	 * -4 : 密钥区数据错误（密钥区关键数据错误时） 		<br/>
	 * 其它: Pos密码键盘异常错误
	 * @throws RemoteException
	 */
	public int InjectKTK(int AlgorithmType, int KeyType, int KeyIndex, int ProtectKeyType, int ProtectKeyIndex,
			int KeyDataLen, byte[] KeyData, int InputCheckValueLen, byte[] InputDataChecksum, int KTKDataLen,
			int KTKChecksumLen, byte[] KTKData, int KTKDataLen1, byte[] KTKChecksum, byte[] KTKChecksumLen1,
			String PackageInfo) throws RemoteException {

		// Passes every argument in the order it is declared.
		return mService.InjectKTK(AlgorithmType, KeyType, KeyIndex, ProtectKeyType, ProtectKeyIndex, KeyDataLen,
				KeyData, InputCheckValueLen, InputDataChecksum, KTKDataLen, KTKChecksumLen, KTKData, KTKDataLen1,
				KTKChecksum, KTKChecksumLen1, PackageInfo);

	}

	/**
	 * 灌入KTK密钥对象
	 * @see InjectKTKParameters
	 * @throws RemoteException
	 */
	public int InjectKTK(InjectKTKParameters pTKTInfo) throws RemoteException {

		// A null parameter object returns -1 and is only logged. The service is not called.
		if (null == pTKTInfo) {
			Log.e(TAG, "parameters is null");
			return RspCode.ERROR;
		}
		// Fields are passed by position into the sixteen-argument InjectKTK, so the order here,
		// not the field names, decides each slot. For example, OutputChecksumLength fills the
		// KTKDataLen slot and OutputChecksum fills the KTKChecksumLen1 slot.
		return mService.InjectKTK(pTKTInfo.AlgorithmType, pTKTInfo.KeyType, pTKTInfo.KeyIndex, pTKTInfo.ProtectKeyType,
				pTKTInfo.ProtectKeyIndex, pTKTInfo.KeyLength, pTKTInfo.KeyData, pTKTInfo.InputChecksumLength,
				pTKTInfo.InputChecksum, pTKTInfo.OutputChecksumLength, pTKTInfo.KTKLength, pTKTInfo.KTKData,
				pTKTInfo.KTKChecksumLength, pTKTInfo.KTKChecksum, pTKTInfo.OutputChecksum, pTKTInfo.PackageName);

	}

	/**
	 * 灌入DUKPT密钥
	 * @param SN 密钥序列号(20 chars)
	 * @param kbpkNum KBPK密钥序列号
	 * @return 0 成功，其他 失败
	 *
	 * @throws RemoteException
	 */
	public int InjectIKSN(String SN, int kbpkNum, byte[] seed) throws RemoteException {

		// SN is given as a string of 20 characters.
		return mService.InjectIKSN(SN, kbpkNum, seed);

	}

	/**
	 * 获取DUKPT密钥序列号后10个字节
	 * @param SN 20字节SN前补2字节的0输出
	 * @return 0 成功，其他 失败
	 *
	 * @throws RemoteException
	 */
	public int GetKSN(String SN, byte[] ksn, int[] outlen) throws RemoteException {

		return mService.GetKSN(SN, ksn, outlen);

	}

	/**
	 * 相加DUKPT的KSN(10 bytes)2^l
	 * @return 0 成功，其他 失败
	 *
	 * @throws RemoteException
	 */
	public int IncreaseKSN(String SN) throws RemoteException {

		return mService.IncreaseKSN(SN);

	}

	/**
	 * 更新设备密钥
	 * @return 0成功, -1失败
	 * @throws RemoteException
	 */
	public int updateDeviceKey() throws RemoteException {
		// Routed to updateDeviceKeyEx on the service.
		return mService.updateDeviceKeyEx();
	}

	/**
	 * 灌密钥，同 updateKeyEx，另带一个密钥名
	 * @param KeyType 灌密钥类型 {@link KEY_PROTECT_ZERO}，{@link KEY_PROTECT_TLK}，{@link KEY_PROTECT_TMK}
	 * @param KeyLen 待灌密钥长度 8/16/24
	 * @param EncryptKey 待灌密钥密文
	 * @param CheckValue check val
	 * @param OtherKeyName 密钥名
	 * @param CheckValueLen The length of the KCV /
	 * KCV长度
	 * @return 调用成功后返回值为0 
	 * 	-4：公共传参失败
	 * 	-1：更新密钥失败
	 *	-20:非国标版本，不支持
	 *	其他小于0错误：异常错误
	 * @throws RemoteException
	 */
	public int updateKeyEx(int KeyType, int KeyID, byte[] ProtectKeyType, byte[] ProtectKeyIndex, boolean S1,
			int KeyLen, byte[] EncryptKey, String CheckValue, String OtherKeyName, int CheckValueLen)
			throws RemoteException {
		// This overload differs from the nine-argument updateKeyEx only by OtherKeyName before
		// CheckValueLen. It calls updateKeyEx_ByOtherKeyName.
		return mService.updateKeyEx_ByOtherKeyName(KeyType, KeyID, ProtectKeyType, ProtectKeyIndex, S1, KeyLen,
				EncryptKey, CheckValue, OtherKeyName, CheckValueLen);

	}

	/**
	 * 灌密钥，同 updateKeyWithAlgorithm，另带一个密钥名
	 * @param CriptFlag 加密类型标志
	 * @param OtherKeyName 密钥名
	 * @return 成功 0;
	 * 		   失败 -1;
	 * 		-4 密钥参数不正确;
	 * 		-10 PED未准备好
	 */
	public int updateKeyWithAlgorithm(int CriptFlag, int KeyType, int KeyID, byte[] ProtectKeyType,
			byte[] ProtectKeyIndex, boolean S1, int KeyLen, byte[] EncryptKey, String CheckValue, String OtherKeyName,
			int CheckValueLen) throws RemoteException {
		// Same pattern: the extra OtherKeyName routes the call to
		// updateKeyWithAlgorithm_ByOtherKeyName.
		return mService.updateKeyWithAlgorithm_ByOtherKeyName(CriptFlag, KeyType, KeyID, ProtectKeyType,
				ProtectKeyIndex, S1, KeyLen, EncryptKey, CheckValue, OtherKeyName, CheckValueLen);

	}

	/**
	 * 获取密钥KCV
	 * @param dataBlock DES算法为8个字节'00' SM4算法为16个字节的0
	 * @return KeyType密钥类型取值为{@link Key.KEY_PROTECT_TLK},
	 * 						   {@link Key.KEY_PROTECT_TMK}, {@link Key.KEY_PROTECT_ZERO}<br>
	 * @throws RemoteException
	 */
	public int getKeyKCV(String AliasName, int KeyType, int algorithmType, byte[] dataBlock, int[] IV)
			throws RemoteException {
		// The service method is Get_keyKCV, and the arguments pass in the same order.
		return mService.Get_keyKCV(AliasName, KeyType, algorithmType, dataBlock, IV);

	}

}
