// Stand-in for play-services-base's sign-in response com.google.android.gms.signin.internal.zak,
// whose constructor the library keeps package-private: holds what ResultParcelCreator reads.
package app.parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;

public final class ResultParcel {
    public final int version;
    public final ConnectionResult status;
    public final zav response;

    public ResultParcel(int version, ConnectionResult status, zav response) {
        this.version = version;
        this.status = status;
        this.response = response;
    }
}
