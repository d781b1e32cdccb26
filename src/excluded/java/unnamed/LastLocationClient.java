/*
 * Reads the last known device location from a location service over Binder and hands it to a
 * ResultSink. The transaction form depends on the features the connected client reports. The class
 * also serves as a TextFilter that accepts no text, with a shared EMPTY instance built through the
 * int constructor.
 */
package unnamed;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzee;
import com.google.android.gms.location.LastLocationRequest;

import java.util.Collections;
import java.util.List;

public class LastLocationClient implements TextFilter, ClientCall {
    public static final LastLocationClient EMPTY;
    public static LastLocationClient sInstance;

    static {
        EMPTY = new LastLocationClient(0);
    }

    public LastLocationClient() {
        List list = Collections.EMPTY_LIST;
    }

    public LastLocationClient(int unused) {
    }

    /**
     * Rejects every input, whatever its content.
     */
    public boolean acceptsText(CharSequence s) {
        return false;
    }

    @Override
    public void accept(Object val1, Object val2) {
        try {
            LocationClientImpl client = (LocationClientImpl) val1;
            ResultSink sink = (ResultSink) val2;
            // Both callback paths serialize this request; the synchronous fallback sends only the
            // interface token.
            LastLocationRequest lastLocationRequest = new LastLocationRequest(Long.MAX_VALUE, 0, false, null);
            // Order of preference: receiver-based transaction 90, then callback-based 82, then
            // synchronous transaction 7 with an immediate reply.
            if (client.hasFeature(ParcelReader.LAST_LOCATION_WITH_RECEIVER)) {
                ServiceProxy service = (LocationServiceProxy) client.getService();
                LocationCallbackBinder callback = new LocationCallbackBinder(sink);
                zzee receiver = new zzee(4, null, callback, null, null);
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(service.descriptor);
                int marker = ParcelHelper.marker;
                // Writing 1 before a parcelable marks it as present. The fallback reader applies
                // the same convention, where 0 means null.
                data.writeInt(1);
                lastLocationRequest.writeToParcel(data, 0);
                data.writeInt(1);
                receiver.writeToParcel(data, 0);
                // One-way call. The location arrives later through the callback binder wrapping
                // sink, not through a reply.
                service.transactOneway(data, 90);
                return;
            }
            if (client.hasFeature(ParcelReader.LAST_LOCATION_WITH_CALLBACK)) {
                ServiceProxy service = (LocationServiceProxy) client.getService();
                LocationCallbackBinder callback = new LocationCallbackBinder(sink);
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(service.descriptor);
                int marker = ParcelHelper.marker;
                data.writeInt(1);
                lastLocationRequest.writeToParcel(data, 0);
                // This older form passes the callback as a raw binder instead of inside a receiver
                // object.
                data.writeStrongBinder(callback);
                service.transactOneway(data, 82);
                return;
            }
            ServiceProxy service = (LocationServiceProxy) client.getService();
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(service.descriptor);
            Parcel reply = Parcel.obtain();
            try {
                // Blocking call; readException rethrows any exception the service wrote into the
                // reply.
                service.remote.transact(7, data, reply, 0);
                reply.readException();
            }
            catch (RuntimeException e) {
                reply.recycle();
                throw e;
            }
            finally {
                data.recycle();
            }
            Parcelable.Creator<Location> creator = Location.CREATOR;
            int marker = ParcelHelper.marker;
            Location location = reply.readInt() == 0 ? null : creator.createFromParcel(reply);
            reply.recycle();
            sink.setResult(location);
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as RemoteException unchanged, so callers see the
            // original type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as RemoteException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
