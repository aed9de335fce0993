/*
 * Builds a ResultParcel from a parcel written in the safe-parcel layout. The header gives the end
 * position. Each field header's id selects field 1 as the version int, field 2 as a StatusResult
 * or field 3 as a ResponseData; any other id is skipped. checkEnd runs once the loop reaches the
 * end.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import gmsresponse.ResponseData;
import gmsstatus.StatusResult;
import safeparcel.ParcelReader;

public final class ResultParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        // Fields missing from the parcel keep these defaults: version 0, and null status and
        // response.
        int version = 0;
        StatusResult status = null;
        ResponseData response = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The cast to char keeps the header's low 16 bits as the field id; for example, a
            // header of 0x00080002 gives id 2.
            char fieldId = (char) header;
            if (fieldId == 1) {
                version = ParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                status = ParcelReader.readParcelable(parcel, header, StatusResult.CREATOR);
            } else if (fieldId != 3) {
                ParcelReader.skipField(parcel, header);
            } else {
                response = ParcelReader.readParcelable(parcel, header, ResponseData.CREATOR);
            }
        }
        ParcelReader.checkEnd(parcel, end);
        return new ResultParcel(version, status, response);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResultParcel[size];
    }
}
