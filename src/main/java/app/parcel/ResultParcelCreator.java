package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a ResultParcel from a field-tagged parcel. Fields may come in any order, and any field
 * that is absent keeps its default: version 0, status null, response null.
 */
public final class ResultParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        ConnectionResult status = null;
        zav response = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id is the low 16 bits of the header. The whole header is still passed to
            // each reader.
            char fieldId = (char) header;
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                status = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
            } else if (fieldId != 3) {
                // Unknown field ids are skipped, not rejected, so extra fields leave the rest of
                // the parcel readable.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                response = SafeParcelReader.createParcelable(parcel, header, zav.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ResultParcel(version, status, response);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResultParcel[size];
    }
}
