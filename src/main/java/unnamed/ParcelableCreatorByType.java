/*
 * Parcelable creator whose behaviour depends on an integer type given at construction. Only type
 * 19 is handled: it rebuilds a TitleMetadata from a parcel and allocates TitleMetadata arrays. Any
 * other type makes both methods throw IllegalArgumentException.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivavan.mobile.android.nautilus.data.TitleMetadata;

public final class ParcelableCreatorByType implements Parcelable.Creator {
    public final int type;

    public ParcelableCreatorByType(int i) {
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (type) {
            case 19:
                // Fields not carried in the parcel are set first. openbook and expireDate stay
                // null and available stays false, while coverUrl is cleared and then overwritten
                // by its read below.
                TitleMetadata titleMetadata = new TitleMetadata();
                titleMetadata.coverUrl = null;
                titleMetadata.openbook = null;
                titleMetadata.expireDate = null;
                titleMetadata.available = false;
                // Reads must match the exact order and types in which the fields were written.
                // Reading one out of place shifts every later field.
                titleMetadata.id = parcel.readString();
                titleMetadata.title = parcel.readString();
                titleMetadata.creator = parcel.readString();
                titleMetadata.format = parcel.readString();
                titleMetadata.coverUrl = parcel.readString();
                titleMetadata.duration = parcel.readLong();
                // The flag travels as an int and only 1 means true, so 0, 2 or any other value
                // gives false.
                titleMetadata.sample = parcel.readInt() == 1;
                titleMetadata.openbookUri = parcel.readString();
                titleMetadata.openPath = parcel.readString();
                return titleMetadata;
            default:
                throw new IllegalArgumentException("No parcel creator of type " + type);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 19:
                return new TitleMetadata[i];
            default:
                throw new IllegalArgumentException("No parcel creator of type " + type);
        }
    }
}
