// Stand-in for the stream copy of Google Play services under the name MapUtils calls (see README); it hands on to
// play-services-basement's IOUtils.
package streams;

import com.google.android.gms.common.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    private StreamUtils() {
    }

    /** Copies all of in to out, closing both when close is set; returns the byte count. */
    public static long copyStream(InputStream in, OutputStream out, boolean close) throws IOException {
        return IOUtils.copyStream(in, out, close, 1024);
    }
}
