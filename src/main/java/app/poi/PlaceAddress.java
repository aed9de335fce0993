/*
 * Keeps five address strings and a flag and builds display lines from them, adding separators only
 * when both neighbouring parts are non-empty. toString places the subtitle line above the
 * street-and-city line. Every string must be non-null, because the line builders and isIncomplete
 * call methods on each.
 */
package app.poi;

import androidx.car.app.StringUtils;

import support.TextBuilders;

public final class PlaceAddress {
    public String title;
    public String subtitle;
    public String street;
    public String city;
    public String postcode;
    public boolean flagged;

    /**
     * Starts with every text empty, so isIncomplete is true until street, city, title and postcode
     * are filled.
     */
    public PlaceAddress() {
        this.title = "";
        this.subtitle = "";
        this.street = "";
        this.city = "";
        this.postcode = "";
        this.flagged = false;
    }

    public PlaceAddress(String title, String subtitle, String street, String city, String postcode) {
        this.title = title;
        this.subtitle = subtitle;
        this.street = street;
        this.city = city;
        this.postcode = postcode;
        this.flagged = false;
    }

    /**
     * Copies all five strings and the flag.
     */
    public PlaceAddress(PlaceAddress other) {
        this.title = other.title;
        this.subtitle = other.subtitle;
        this.street = other.street;
        this.city = other.city;
        this.postcode = other.postcode;
        this.flagged = other.flagged;
    }

    /**
     * subtitle is not checked; any one of the other four being "" is enough.
     */
    public final boolean isIncomplete() {
        return (this.street.equals("")) || (this.city.equals("")) || (this.title.equals("")) || (this.postcode.equals(""));
    }

    /**
     * Title "T" and city "C" give "T, C"; an empty title gives just "C".
     */
    public final String getCityLine() {
        StringBuilder str = new StringBuilder();
        str.append(this.title);
        if ((this.title.length() > 0) && (this.city.length() > 0))
            str.append(", ");
        str.append(this.city);
        return str.toString();
    }

    /**
     * The subtitle is appended only after a non-empty title: title "" with subtitle "S" gives "".
     */
    public final String getSubtitleLine() {
        StringBuilder str = new StringBuilder();
        str.append(this.title);
        if ((this.title.length() > 0) && (this.subtitle.length() > 0))
            str.append(" ").append(this.subtitle);
        return str.toString();
    }

    /**
     * Street "S" and city "C" give "S C"; either part alone is returned without a space.
     */
    public final String getTitleLine() {
        StringBuilder str = new StringBuilder();
        str.append(this.street);
        if ((this.street.length() > 0) && (this.city.length() > 0))
            str.append(" ");
        str.append(this.city);
        return str.toString();
    }

    /**
     * The newline is added only when the subtitle line has text, so an address with no title
     * yields just the street-and-city line.
     */
    @Override
    public final String toString() {
        String subtitle = getSubtitleLine();
        String title = getTitleLine();
        return StringUtils.appendAll(TextBuilders.startWith(subtitle),
                (subtitle.length() > 0) ? "\n" : "", title);
    }

    /** The address as shown in one text, the same as toString. */
    public final String toText() {
        return toString();
    }

    public static final int DEFAULT_VALUE = 0;
}
