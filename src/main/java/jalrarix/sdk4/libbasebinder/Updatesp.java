package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.RemoteException;

import jalrarix.sdk4.base.IBaseService;

/**
 * Client for the VSP update calls of IBaseService. Its service is resolved the same way as in
 * Printer.
 */
public class Updatesp extends BinderPoolClient {
	static final String TAG = "Updatesp";
private IBaseService service;
	
	public Updatesp (Context context) {
		// Must precede queryBinder, which reads the pool that getInstance sets up.
		getInstance(context);
		service = IBaseService.Stub.asInterface(queryBinder());
	}
	
	/**
	 * start update S1 VSP
	 * @param file vsp file path,like /sdcard/xxx.vsp
	 * @throws RemoteException 
	 */
	public int updatesp(String file) throws RemoteException {
		return service.updatesp(file);
	}
	
	
	/**
	 * get update status
	 * 
	 * @return get current update status(result, progress, status)
	 * 
	 * @throws RemoteException 
	 */
	public String[] getStatus() throws RemoteException {
		// Per the doc, the entries are result, progress and status, in that order.
		return service.getStatus();
	}
}
