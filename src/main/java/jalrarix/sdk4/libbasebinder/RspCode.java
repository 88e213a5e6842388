/*
 * Shared result codes: zero means success, minus one means failure.
 */
package jalrarix.sdk4.libbasebinder;

public class RspCode {
	static final String TAG = "RspCode";
	public static final int OK = 0;
	public static final int ERROR = -1;
}
