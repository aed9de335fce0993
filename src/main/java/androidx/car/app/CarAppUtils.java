/*
 * Gathers static helpers: geometry on LatLng points, cursor column lookup, and intents that open
 * details, navigation, a website, a web search or a share sheet for a Place2. It also covers byte
 * and hex formatting, a transport-stream timestamp reader, precondition checks and small display
 * queries. Every intent except the watch branch of openWebsite goes through startActivitySafely,
 * which turns a missing target activity into a toast and a logged error instead of a crash; that
 * branch hands the intent to RemoteActivityHelper. The static arrays and instances are filled once
 * when the class loads, and nothing here changes them afterwards.
 */
package androidx.car.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.gms.maps.model.LatLng;

import com.google.protobuf.ByteString;

import app.poi.Place2;
import app.poi.PlaceFix;

import de.alratia.osmlocator.base.activities.AppDetailsActivity;
import de.alratia.osmlocator.base.activities.WearDetailsActivity;
import de.alratia.pharmacylocator.R;

import app.device.PackageNames;



import java.util.List;
import java.util.concurrent.Executors;


import androidx.wear.remote.interactions.RemoteActivityHelper;

import logging.ErrorLogger;

public class CarAppUtils
{
    /**
     * Three flags, all false after class load; no method in this class writes to them.
     */
    public static final boolean[] booleanFlags;
    public static final CarAppUtils defaultInstance;
    public static final CarAppUtils sharedInstance;
    /**
     * Has 33 entries, as reservedParamPrefixes does, so lookupMapping can pair the two arrays by
     * index: "ad_click" at index 1 maps to "_ac".
     */
    public static final String[] eventNames;
    public static final String[] adImpressionEvents;
    public static final String[] reservedParamPrefixes;
    public static final String[] ecommerceEventNames;
    
    
    /**
     * Computes the great-circle destination reached from latLng after travelling distance metres
     * on an initial bearing given in degrees clockwise from north. Example: a distance of 0 gives
     * an angular distance of 0, so sinDestLat equals sin(lat), deltaLng is atan2(0, positive) = 0,
     * and the start point comes back.
     */
    public static LatLng destinationPoint(final LatLng latLng, final double distance, final double bearing) {
        // Distance divided by the earth's mean radius in metres
        final double angularDistance = distance / 6371009.0;
        final double bearingRad = Math.toRadians(bearing);
        final double latRad = Math.toRadians(latLng.latitude);
        final double lngRad = Math.toRadians(latLng.longitude);
        final double cosDistance = Math.cos(angularDistance);
        final double sinDistance = Math.sin(angularDistance);
        final double sinLat = Math.sin(latRad);
        final double sinDistanceCosLat = sinDistance * Math.cos(latRad);
        // This is sin(lat)cos(d) + cos(lat)sin(d)cos(bearing), the sine of the destination
        // latitude.
        final double sinDestLat = Math.cos(bearingRad) * sinDistanceCosLat + cosDistance * sinLat;
        // atan2 keeps the longitude offset in the correct quadrant. The returned longitude is the
        // start value plus this offset without wrapping, so a path across the antimeridian can
        // exceed 180.
        final double deltaLng = Math.atan2(Math.sin(bearingRad) * sinDistanceCosLat, cosDistance - sinLat * sinDestLat);
        return new LatLng(Math.toDegrees(Math.asin(sinDestLat)), Math.toDegrees(lngRad + deltaLng));
    }
    
    
    /**
     * Tries the plain column name first, and when that gives -1 retries with the name in
     * backticks, e.g. "name" and then "`name`". getColumnIndexOrThrow throws
     * IllegalArgumentException if the second try also fails.
     */
    public static int getColumnIndexCompat(final Cursor cursor, final String s) {
        final int columnIndex = cursor.getColumnIndex(s);
        if (columnIndex >= 0) {
            return columnIndex;
        }
        return cursor.getColumnIndexOrThrow('\u0060' + s + '\u0060');
    }
    
    
    /**
     * Only ActivityNotFoundException is caught: the user sees a long toast (duration 1 is
     * Toast.LENGTH_LONG) with the app_not_found text and the exception is recorded. Any other
     * exception from startActivity propagates.
     */
    public static void startActivitySafely(final Context context, final Intent intent) {
        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.app_not_found, 1).show();
            ErrorLogger.getInstance().record(ex);
        }
    }
    
    
    
    
    public static void openDetails(final Context context, final Place2 place2) {
        // When PackageNames.isKnowledgeApp is true, the details screen is skipped and the place's
        // website opens instead.
        if (PackageNames.isKnowledgeApp(context)) {
            openWebsite(context, place2);
            return;
        }
        // On a watch WearDetailsActivity is used, otherwise AppDetailsActivity; both receive the
        // place as a Bundle under the "poi" extra.
        final Intent intent = new Intent(context, (Class<?>)(PackageNames.isWatch(context) ? WearDetailsActivity.class : AppDetailsActivity.class));
        intent.putExtra("poi", Place2.toBundle(place2));
        startActivitySafely(context, intent);
    }
    
    public static void openFaq(final Context context) {
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(context.getString(R.string.faq_url)));
        startActivitySafely(context, intent);
    }
    
    public static void openNavigation(final Context context, final Place2 place2) {
        final PlaceFix fix = place2.fix;
        // Builds a URI such as "google.navigation:q=52.5,13.4". Concatenating doubles always uses
        // a dot, whatever the locale.
        final Uri parse = Uri.parse("google.navigation:q=" + fix.location.getLatitude() + "," + fix.location.getLongitude());
        startActivitySafely(context, new Intent("android.intent.action.VIEW", parse));
    }
    
    
    
    
    public static void openWebsite(final Context context, final Place2 place2) {
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(place2.website));
        // On a watch, the page opens on a remote device through RemoteActivityHelper, and the
        // BROWSABLE category is added only on this path. The toast fallback of startActivitySafely
        // does not apply here.
        if (PackageNames.isWatch(context)) {
            intent.addCategory("android.intent.category.BROWSABLE");
            // Attach a completer to the request; a failure is stored in its future
            new RemoteActivityHelper(context, Executors.newSingleThreadExecutor()).startRemoteActivity(intent);
            return;
        }
        startActivitySafely(context, intent);
    }
    
    
    
    public static void webSearch(final Context context, final Place2 place2) {
        final Intent intent = new Intent("android.intent.action.WEB_SEARCH");
        // The query is the place name and the address city line joined by ", ", e.g. "Name, City".
        intent.putExtra("query", place2.name + ", " + place2.fix.address.getCityLine());
        startActivitySafely(context, intent);
    }
    
    public static void shareText(final Context context, final Place2 place2) {
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // Shares only the address text as text/plain; the chooser is given a null title.
        intent.putExtra("android.intent.extra.TEXT", place2.fix.address.toString());
        startActivitySafely(context, Intent.createChooser(intent, (CharSequence)null));
    }
    
    
    
    
    
    
    
    // Escapes the bytes as the content of a C-style string literal.
    public static String escapeBytes(final ByteString bytes) {
        // Capacity starts at one character per byte, but escapes make the result longer; for
        // example, a newline byte becomes a backslash followed by n.
        final StringBuilder sb = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); ++i) {
            final byte value = bytes.byteAt(i);
            switch (value) {
                default: {
                    // Printable ASCII passes through unchanged, except double quote, apostrophe
                    // and backslash, which match their own cases first.
                    if (value >= 32 && value <= 126) {
                        sb.append((char)value);
                        break;
                    }
                    // Any other byte becomes a backslash and three octal digits of its unsigned
                    // value: 0 gives "\000", and -1 (0xFF) gives "\377", because after >>> on the
                    // sign-extended int the masks still leave 3, 7 and 7.
                    sb.append('\\');
                    sb.append((char)((value >>> 6 & 0x3) + 48));
                    sb.append((char)((value >>> 3 & 0x7) + 48));
                    sb.append((char)((value & 0x7) + 48));
                    break;
                }
                case 34: {
                    sb.append("\\\"");
                    break;
                }
                case 13: {
                    sb.append("\\r");
                    break;
                }
                case 12: {
                    sb.append("\\f");
                    break;
                }
                case 11: {
                    sb.append("\\v");
                    break;
                }
                case 10: {
                    sb.append("\\n");
                    break;
                }
                case 9: {
                    sb.append("\\t");
                    break;
                }
                case 92: {
                    sb.append("\\\\");
                    break;
                }
                case 39: {
                    sb.append("\\'");
                    break;
                }
                case 8: {
                    sb.append("\\b");
                    break;
                }
                case 7: {
                    sb.append("\\a");
                    break;
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Produces exactly the same output as escapeBytes, since the switch and the octal escaping
     * match it byte for byte.
     */
    public static String escapeBytesWrapper(final ByteString bytes) {
        final StringBuilder sb = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); ++i) {
            final byte value = bytes.byteAt(i);
            switch (value) {
                default: {
                    if (value >= 32 && value <= 126) {
                        sb.append((char)value);
                        break;
                    }
                    sb.append('\\');
                    sb.append((char)((value >>> 6 & 0x3) + 48));
                    sb.append((char)((value >>> 3 & 0x7) + 48));
                    sb.append((char)((value & 0x7) + 48));
                    break;
                }
                case 34: {
                    sb.append("\\\"");
                    break;
                }
                case 13: {
                    sb.append("\\r");
                    break;
                }
                case 12: {
                    sb.append("\\f");
                    break;
                }
                case 11: {
                    sb.append("\\v");
                    break;
                }
                case 10: {
                    sb.append("\\n");
                    break;
                }
                case 9: {
                    sb.append("\\t");
                    break;
                }
                case 92: {
                    sb.append("\\\\");
                    break;
                }
                case 39: {
                    sb.append("\\'");
                    break;
                }
                case 8: {
                    sb.append("\\b");
                    break;
                }
                case 7: {
                    sb.append("\\a");
                    break;
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Writes two lowercase hex digits per byte, high nibble first. Masking with 0xFF reads
     * negative bytes as unsigned, so {0x0F, -1} gives "0fff", and an empty array gives "".
     */
    public static String toHex(final byte[] array) {
        final int length = array.length;
        final StringBuilder sb = new StringBuilder(length + length);
        for (int i = 0; i < length; ++i) {
            final int n = array[i] & 0xFF;
            sb.append("0123456789abcdef".charAt(n >> 4));
            sb.append("0123456789abcdef".charAt(n & 0xF));
        }
        return sb.toString();
    }
    
    
    
    
    
    
    
    // Reads the 33-bit timestamp from the packet's adaptation field; -9223372036854775807L when there is none.
    public static long readTimestamp(final ParsableByteArray buffer, final int position, final int pid) {
        // Reading starts at position, and the buffer's position is left wherever reading stopped,
        // so callers must set it again before further reads.
        buffer.setPosition(position);
        // Five bytes cover the four-byte header plus the adaptation field length byte read below.
        if (buffer.bytesLeft() < 5) {
            return -9223372036854775807L;
        }
        // readInt is big-endian, so the first header byte ends up in the top eight bits of h.
        final int h = buffer.readInt();
        // A set 0x800000 bit, the transport error indicator, rejects the packet.
        if ((0x800000 & h) != 0x0) {
            return -9223372036854775807L;
        }
        // Bits 8 to 20 hold the 13-bit PID; packets with any other PID are ignored.
        if ((h >> 8 & 0x1FFF) != pid) {
            return -9223372036854775807L;
        }
        // Requires the adaptation-field bit 0x20, a field length of at least 7, seven further
        // bytes and the 0x10 flag (PCR present). The checks short-circuit, so the length byte is
        // consumed only when the field exists.
        if ((h & 0x20) != 0x0 && buffer.readUnsignedByte() >= 7 && buffer.bytesLeft() >= 7 && (buffer.readUnsignedByte() & 0x10) == 0x10) {
            final byte[] bytes = new byte[6];
            buffer.readBytes(bytes, 0, 6);
            // Assembles 33 bits: bytes 0 to 3 give 32 bits shifted up by one, and only the top bit
            // of byte 4 is added, so the largest possible result is 2^33 - 1.
            return (bytes[0] & 0xFFL) << 25 | ((bytes[1] & 0xFFL) << 17 | (bytes[2] & 0xFFL) << 9 | (bytes[3] & 0xFFL) << 1 | (bytes[4] & 0xFFL) >> 7);
        }
        return -9223372036854775807L;
    }
    
    
    
    
    
    
    
    
    
    
    
    /**
     * The message comes first and the condition second; a false condition throws
     * IllegalArgumentException carrying s.
     */
    public static void checkArgumentWithMessage(final String s, final boolean b) {
        if (!b) {
            throw new IllegalArgumentException(s);
        }
    }
    
    
    
    
    
    /**
     * Works like checkArgumentWithMessage, but a false condition throws IllegalStateException
     * carrying s.
     */
    public static void checkStateWithMessage(final String s, final boolean b) {
        if (!b) {
            throw new IllegalStateException(s);
        }
    }
    
    
    
    
    
    
    
    
    public static float dpToPx(final Context context, final float n) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result is n times the display density; for
        // example, 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(1, n, context.getResources().getDisplayMetrics());
    }
    
    
    
    
    
    
    
    public static boolean equalsNullable(final Object o, final Object obj) {
        // The inner expression is true when the values differ, and ^ true inverts it. The result
        // is true for the same reference or two nulls, false when only o is null, and otherwise
        // o.equals(obj); for example, (null, null) gives true and (null, "a") gives false.
        return (o != obj && (o == null || !o.equals(obj))) ^ true;
    }
    
    
    
    public static boolean isLandscape(final Context context) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE; any other orientation value counts as not
        // landscape.
        return context.getResources().getConfiguration().orientation == 2;
    }
    
    
    
    
    
    
    
    /**
     * Works like checkArgumentWithMessage, but the exception carries no message.
     */
    public static void checkArgument(final boolean b) {
        if (!b) {
            throw new IllegalArgumentException();
        }
    }
    
    
    
    
    
    /**
     * Works like checkStateWithMessage, but the exception carries no message.
     */
    public static void checkState(final boolean b) {
        if (!b) {
            throw new IllegalStateException();
        }
    }
    
    static {
        // The arrays and both instances are built exactly once here, during class initialisation.
        booleanFlags = new boolean[3];
        defaultInstance = new CarAppUtils();
        sharedInstance = new CarAppUtils();
        eventNames = new String[] { "ad_activeview", "ad_click", "ad_exposure", "ad_query", "ad_reward", "adunit_exposure", "app_background", "app_clear_data", "app_exception", "app_remove", "app_store_refund", "app_store_subscription_cancel", "app_store_subscription_convert", "app_store_subscription_renew", "app_upgrade", "app_update", "ga_campaign", "error", "first_open", "first_visit", "in_app_purchase", "notification_dismiss", "notification_foreground", "notification_open", "notification_receive", "os_update", "session_start", "session_start_with_rollout", "user_engagement", "ad_impression", "screen_view", "ga_extra_parameter", "firebase_campaign" };
        adImpressionEvents = new String[] { "ad_impression" };
        reservedParamPrefixes = new String[] { "_aa", "_ac", "_xa", "_aq", "_ar", "_xu", "_ab", "_cd", "_ae", "_ui", "app_store_refund", "app_store_subscription_cancel", "app_store_subscription_convert", "app_store_subscription_renew", "_ug", "_au", "_cmp", "_err", "_f", "_v", "_iap", "_nd", "_nf", "_no", "_nr", "_ou", "_s", "_ssr", "_e", "_ai", "_vs", "_ep", "_cmp" };
        ecommerceEventNames = new String[] { "purchase", "refund", "add_payment_info", "add_shipping_info", "add_to_cart", "add_to_wishlist", "begin_checkout", "remove_from_cart", "select_item", "select_promotion", "view_cart", "view_item", "view_item_list", "view_promotion", "ecommerce_purchase", "purchase_refund", "set_checkout_option", "checkout_progress", "select_content", "view_search_results" };
    }
}
