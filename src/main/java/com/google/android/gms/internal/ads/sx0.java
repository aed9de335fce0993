package com.google.android.gms.internal.ads;

import java.util.regex.Pattern;

/**
 * The two patterns an icon-config entry is chosen by: a = the place's country, b = its name.
 */
public final class sx0 {
    public final Pattern a;
    public final Pattern b;

    public sx0(String countryRegex, String nameRegex) {
        this.a = Pattern.compile(countryRegex);
        this.b = Pattern.compile(nameRegex);
    }
}
