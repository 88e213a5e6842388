// Stand-in for the POS terminal SDK's jalrarix.sdk4.libkeymanagerbinder.InjectKTKParameters (parameter holder read by Key.InjectKTK).
package jalrarix.sdk4.libkeymanagerbinder;

public class InjectKTKParameters {
	public int AlgorithmType, KeyType, KeyIndex, ProtectKeyType, ProtectKeyIndex, KeyLength;
	public int InputChecksumLength, OutputChecksumLength, KTKLength, KTKChecksumLength;
	public byte[] KeyData, InputChecksum, KTKData, KTKChecksum, OutputChecksum;
	public String PackageName;
}
