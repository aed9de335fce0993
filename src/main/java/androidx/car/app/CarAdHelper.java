/*
 * Formats Bundle values as styled text and offers small helpers: a Result.Failure wrapper, an
 * index-based lookup across two string arrays, a resource lookup for google_app_id and an int
 * clamp. formatBundleAsSpannable turns each double into a labelled amount with a superscript last
 * digit and a euro sign, optionally colours it by where it falls in a range held by DataModel, and
 * passes the pieces to joinNonEmpty. The helpers share no state, and the three static instances
 * are created once when the class loads.
 */
package androidx.car.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;


import kotlin.jvm.internal.Intrinsics;


import com.google.android.gms.common.internal.Preconditions;

import kotlin.Result;

import app.config.DataModel;



import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;


public final class CarAdHelper
{
    public static final CarAdHelper primary;
    
    public static final CarAdHelper tertiary;
    public static final CarAdHelper quaternary;
    
    
    public static final Result.Failure wrapException(final Throwable t) {
        // checkNotNullParameter throws for a null throwable, so the returned Failure always wraps
        // a real exception.
        Intrinsics.checkNotNullParameter(t, "exception");
        return new Result.Failure(t);
    }
    
    /**
     * Keys are visited in the bundle's key-set order, and every value is read with getDouble, so a
     * missing or non-double entry gives getDouble's default. Mode 2 turns on range colouring and
     * joins with a single space; any other mode joins with " / ".
     */
    public static SpannableStringBuilder formatBundleAsSpannable(final Bundle bundle, final int mode) {
        final ArrayList<CharSequence> list = new ArrayList<CharSequence>();
        final Iterator<String> iterator = bundle.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            // An empty key gets no "key: " prefix, so only the number and the currency sign
            // appear.
            final StringBuilder sb = new StringBuilder().append(!key.isEmpty() ? key.concat(": ") : "");
            // The default locale decides the decimal separator, e.g. 1.5 becomes "1.500" in an
            // English locale and "1,500" in a German one.
            String format = String.format(Locale.getDefault(), "%.3f", bundle.getDouble(key));
            final String substring = format.substring(0, format.length() - 1);
            // The last digit is shown as a superscript
            switch (format.charAt(format.length() - 1)) {
                // Example: "1.500" keeps "1.50" and gains a superscript zero. A result whose last
                // character is not a digit, such as "NaN" or "Infinity", falls to the default case
                // and is kept whole, because substring is used only when a digit matched.
                case '0': {
                    format = ProviderFactory.concat(substring, "\u2070");
                    break;
                }
                case '1': {
                    format = ProviderFactory.concat(substring, "\u00b9");
                    break;
                }
                case '2': {
                    format = ProviderFactory.concat(substring, "\u00b2");
                    break;
                }
                case '3': {
                    format = ProviderFactory.concat(substring, "\u00b3");
                    break;
                }
                case '4': {
                    format = ProviderFactory.concat(substring, "\u2074");
                    break;
                }
                case '5': {
                    format = ProviderFactory.concat(substring, "\u2075");
                    break;
                }
                case '6': {
                    format = ProviderFactory.concat(substring, "\u2076");
                    break;
                }
                case '7': {
                    format = ProviderFactory.concat(substring, "\u2077");
                    break;
                }
                case '8': {
                    format = ProviderFactory.concat(substring, "\u2078");
                    break;
                }
                case '9': {
                    format = ProviderFactory.concat(substring, "\u2079");
                    break;
                }
                default: {
                    break;
                }
            }
            // appendAll writes into sb, which already holds the key prefix, so text reads like
            // "key: 1.50⁰€".
            final String text = StringUtils.appendAll(sb, format, "\u20ac");
            SpannableString spannableString = new SpannableString(text);
            // Range styling applies only in mode 2 and only to keys present in DataModel's
            // attributeRanges; all other entries stay unstyled.
            if (mode == 2 && DataModel.getInstance().attributeRanges.containsKey(key)) {
                // The padding spaces lie inside the spans set below, so the coloured background
                // also covers them.
                spannableString = new SpannableString(" " + spannableString + " ");
                final Pair pair = DataModel.getInstance().attributeRanges.get(key);
                Objects.requireNonNull(pair);
                final double value = bundle.getDouble(key);
                // pair.first serves as the lower bound and pair.second as the upper, and the range
                // is cut into three equal parts. Example: a range from 1.0 to 1.6 gives a third of
                // 0.2, so 1.1 takes the first colour, 1.3 the second and 1.5 the third.
                final double third = ((Double)pair.second - (Double)pair.first) / 3.0;
                // Colour by the third of the range the value falls in
                int backgroundColor;
                // Band limits are inclusive; values below the range land in the first band and
                // values above it in the last.
                if (value <= (Double)pair.first + third) {
                    backgroundColor = -11108315;
                }
                else if (value <= third * 2.0 + (Double)pair.first) {
                    backgroundColor = -689152;
                }
                else {
                    backgroundColor = -2145216;
                }
                spannableString.setSpan(new BackgroundColorSpan(backgroundColor), 0, spannableString.length(), 33);
                // -1 has all ARGB bits set, giving opaque white text over the chosen background.
                spannableString.setSpan(new ForegroundColorSpan(-1), 0, spannableString.length(), 33);
                final double currentValue = bundle.getDouble(key);
                final Pair pair2 = DataModel.getInstance().attributeRanges.get(key);
                Objects.requireNonNull(pair2);
                // Only exact equality with the lower bound makes the entry bold, since StyleSpan 1
                // is Typeface.BOLD.
                if (currentValue == (Double)pair2.first) {
                    spannableString.setSpan(new StyleSpan(1), 0, spannableString.length(), 33);
                }
            }
            list.add(spannableString);
        }
        return joinNonEmpty(mode != 2 ? " / " : " ", list);
    }
    
    /**
     * Puts s only between entries, never before the first one, and drops zero-length entries
     * entirely, so ["a", "", "b"] joined with " / " gives "a / b". Entries are appended as
     * CharSequences, so their spans carry over.
     */
    public static SpannableStringBuilder joinNonEmpty(final String s, final ArrayList list) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (final CharSequence charSequence : (ArrayList<CharSequence>)list) {
            if (charSequence.length() == 0) {
                continue;
            }
            String output;
            if (spannableStringBuilder.length() > 0) {
                output = s;
            }
            else {
                output = "";
            }
            spannableStringBuilder.append((CharSequence)output).append(charSequence);
        }
        return spannableStringBuilder;
    }
    
    public static String lookupMapping(final String s, final String[] array, final String[] array2) {
        // Scans only up to the shorter array's length and returns the array2 value at the first
        // index whose array entry matches s, or null when none matches. A null s matches only a
        // null entry. Example: s "b" with ["a","b"] and ["x","y"] gives "y".
        for (int i = Math.min(array.length, array2.length), j = 0; j < i; ++j) {
            if ((s != null || array[j] != null) && (s == null || !s.equals(array[j]))) {
                continue;
            }
            return array2[j];
        }
        return null;
    }
    
    
    
    
    public static String getGoogleAppId(final Context context, final String s) {
        Preconditions.checkNotNull(context);
        final Resources resources = context.getResources();
        // With a null or empty s, the lookup searches the package that owns the Play services
        // common resource; otherwise s names the package to search.
        final int identifier = resources.getIdentifier("google_app_id", "string", TextUtils.isEmpty((CharSequence)s) ? resources.getResourcePackageName(com.google.android.gms.common.R.string.common_google_play_services_unknown_issue) : s);
        final String s2 = null;
        // getIdentifier returns 0 when the resource does not exist, so an absent google_app_id
        // yields null without a lookup.
        if (identifier == 0) {
            return null;
        }
        String string2;
        try {
            string2 = resources.getString(identifier);
        }
        catch (Resources.NotFoundException ex) {
            string2 = s2;
        }
        return string2;
    }
    
    
    
    
    
    
    
    
    /**
     * Bounds n to [n2, n3]. The lower bound is tested first, so if n2 exceeds n3, any n below n2
     * returns n2. Example: clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0.
     */
    public static int clamp(final int n, final int n2, final int n3) {
        if (n < n2) {
            return n2;
        }
        if (n > n3) {
            return n3;
        }
        return n;
    }
    
    static {
        primary = new CarAdHelper();
        tertiary = new CarAdHelper();
        quaternary = new CarAdHelper();
    }
}
