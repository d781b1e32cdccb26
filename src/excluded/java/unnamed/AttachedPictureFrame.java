/*
 * Holds an embedded picture metadata entry under the frame id "APIC": picture type, MIME type,
 * optional description and raw image bytes. When the entry is written to a metadata target, only
 * the type and the bytes are passed on. Equality and hashing cover all four fields, and the byte
 * array is compared by content rather than by reference.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class AttachedPictureFrame extends NamedValue {
    public final String description;
    public final String mimeType;
    public final byte[] pictureData;
    public final int pictureType;

    public AttachedPictureFrame(int pictureType, String mimeType, String description, byte[] pictureData) {
        super("APIC");
        this.mimeType = mimeType;
        this.description = description;
        this.pictureType = pictureType;
        this.pictureData = pictureData;
    }

    @Override
    public final void writeBody(MetadataTarget target) {
        target.setPicture(this.pictureType, this.pictureData);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && AttachedPictureFrame.class == obj.getClass()) {
            AttachedPictureFrame attachedPictureFrame = (AttachedPictureFrame) obj;
            // A null mimeType here throws NullPointerException, while a null description is
            // handled by Objects.equals.
            if (this.pictureType == attachedPictureFrame.pictureType && this.mimeType.equals(attachedPictureFrame.mimeType) && Objects.equals(this.description, attachedPictureFrame.description) && Arrays.equals(this.pictureData, attachedPictureFrame.pictureData)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts the usual 31-multiplier chain: 527 is 17 * 31, so pictureType enters as (527 +
        // pictureType) * 31 before the MIME type is folded in.
        int f = FormattingUtil.addHash((527 + this.pictureType) * 31, this.mimeType, 31);
        String str = this.description;
        return Arrays.hashCode(this.pictureData) + ((f + (str != null ? str.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return this.id + ": mimeType=" + this.mimeType + ", description=" + this.description;
    }
}
