// Stand-in for the POS terminal SDK's AIDL callback jalrarix.sdk4.base.ICommonCallback (only the type is used).
package jalrarix.sdk4.base;

import android.os.IInterface;

public interface ICommonCallback extends IInterface {
}
