// Stand-in for the POS terminal SDK's jalrarix.sdk4.libbasebinder.BankCard (card reader client; only its constructor is used).
package jalrarix.sdk4.libbasebinder;

import android.content.Context;

public class BankCard extends BinderPoolClient {

	/**
	 * Like Printer, binds the shared pool first (may block until it is connected).
	 */
	public BankCard(Context context) {
		getInstance(context);
	}
}
