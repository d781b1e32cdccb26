/*
 * Hands a list of Bundles across a Binder in pages, so that no single reply grows much past an IPC
 * size limit. If the binder is a local instance, fetchBundles returns its list directly. Otherwise
 * it sends transaction code 1 carrying a start index. onTransact answers with 1-tagged bundles
 * from that index until the list ends or the reply reaches MAX_BUNDLE_BYTES, then writes a closing
 * status. The client keeps transacting from its advanced index until it reads status 0.
 */
package unnamed;

import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class BundleListBinder extends Binder {
    /**
     * Page-size budget: 65536 bytes below API 30, otherwise the platform's suggested maximum IPC
     * size.
     */
    public static final int MAX_BUNDLE_BYTES;
    public final Preconditions bundles;

    static {
        int maxBytes = 65536;
        if(Build.VERSION.SDK_INT >= 30) {
            maxBytes = IBinder.getSuggestedMaxIpcSizeBytes();
        }

        MAX_BUNDLE_BYTES = maxBytes;
    }

    public BundleListBinder(List bundleList) {
        super();
        // The list is copied at construction.
        this.bundles = Preconditions.copyOf(bundleList);
    }

    public static Preconditions fetchBundles(IBinder binder) {
        // A same-process instance skips parceling and returns the stored list.
        if(!(binder instanceof BundleListBinder)) {
            PreconditionsBuilder builder = Preconditions.builder();
            int index = 0;
            int status = 1;
            while(status != 0) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The index tells the server where to resume, so each page continues where the
                    // previous one stopped.
                    data.writeInt(index);
                    try {
                        binder.transact(1, data, reply, 0);
                    }
                    catch(RemoteException e) {
                        throw new RuntimeException(e);
                    }

                    while(true) {
                        // Example: with 5 bundles and the limit reached after 3, the reply is
                        // 1,b0,1,b1,1,b2,2. Index becomes 3, status 2 repeats the outer loop, and
                        // the next request writes 3.
                        status = reply.readInt();
                        if(status == 1) {
                            Bundle bundle = reply.readBundle();
                            // Throws NullPointerException if readBundle returned null, instead of
                            // adding null to the list.
                            bundle.getClass();
                            builder.add(bundle);
                            ++index;
                            continue;
                        }

                        break;
                    }
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            return builder.build();
        }

        return ((BundleListBinder)binder).bundles;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if(code != 1) {
            return super.onTransact(code, data, reply, flags);
        }

        // Each bundle is preceded by 1; the list ends with 2 if more remain, else 0.
        int status = 0;
        if(reply == null) {
            return false;
        }

        Preconditions bundles = this.bundles;
        int size = bundles.size();
        int index;
        // The size check runs before each write, so a page can overshoot the limit by its last
        // bundle.
        for(index = data.readInt(); index < size && reply.dataSize() < MAX_BUNDLE_BYTES; ++index) {
            reply.writeInt(1);
            reply.writeBundle(((Bundle)bundles.get(index)));
        }

        // Status 2 means bundles remain and the client must call again.
        if(index < size) {
            status = 2;
        }

        reply.writeInt(status);
        return true;
    }
}
