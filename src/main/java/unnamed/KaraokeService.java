/*
 * Binder interface with two calls, each taking a name and returning an int; registerClient also
 * passes a client binder. Stub.asInterface returns the in-process implementation when the binder
 * holds one for the descriptor. Otherwise it wraps the binder in a Proxy, which writes the
 * arguments into a Parcel, sends transaction 1 for register or 2 for query, and reads back an
 * exception status and an int result. If the remote side does not handle a transaction, a static
 * default implementation, when one is set, answers instead.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KaraokeService extends IInterface {
  int registerClient(IBinder binder, String name) throws RemoteException;

  int queryStatus(String name) throws RemoteException;

  public abstract static class Stub extends Binder implements KaraokeService {
    private static final String DESCRIPTOR = "com.coloros.ocs.mediaunit.IKaraokeService";

    /**
     * Returns null for a null binder.
     */
    public static KaraokeService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      } else {
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local != null && local instanceof KaraokeService ? (KaraokeService) local : new Proxy(binder);
      }
    }

    public static KaraokeService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    public static class Proxy implements KaraokeService {
      /**
       * Static, so it is shared by every proxy; it stays null unless something assigns it.
       */
      public static KaraokeService sDefaultImpl;
      public IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public int queryStatus(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken("com.coloros.ocs.mediaunit.IKaraokeService");
          data.writeString(name);
          // Flags of 0 make this a blocking two-way call that waits for the reply.
          boolean handled = this.remote.transact(2, data, reply, 0);
          // Fall back to the default implementation when the remote side did not handle the call
          if (!handled && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().queryStatus(name);
          }

          // Rethrows any exception the remote side wrote, before the int result is read.
          reply.readException();
          return reply.readInt();
        } finally {
          // Both parcels are recycled in finally, including on the early return through the
          // default implementation.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int registerClient(IBinder binder, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken("com.coloros.ocs.mediaunit.IKaraokeService");
          // The write order must match the order the receiving side reads: token, then binder,
          // then name.
          data.writeStrongBinder(binder);
          data.writeString(name);
          boolean handled = this.remote.transact(1, data, reply, 0);
          if (!handled && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().registerClient(binder, name);
          }

          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
