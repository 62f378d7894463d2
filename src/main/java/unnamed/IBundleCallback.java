/*
 * Defines an IPC-style callback that receives one Bundle result and may throw RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBundleCallback extends IInterface {
    void onResult(Bundle result) throws RemoteException;
}
