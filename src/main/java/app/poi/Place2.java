/*
 * Holds one place with its fix, distance, contact text, extras, source, location history and
 * routes, and turns it into display lines or a Bundle. getLines puts the name before the five
 * entries of getDetailLines, and toString joins those at detail level 1. toBundle and fromBundle
 * must stay in step: every value sits under a fixed key such as "db.n3", with the fix, address,
 * source and each route held in nested bundles. compareTo orders places nearest first, breaking
 * ties by name.
 */
package app.poi;

import android.location.Location;
import android.os.Bundle;

import androidx.car.app.CarAdHelper;
import androidx.car.app.StringUtils;

import app.device.LocationListBundle;
import settings.Settings;
import support.IntEnums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class Place2 implements Comparable
{
    public String name;
    public PlaceFix fix;
    public double distance;
    /**
     * Filled from the constructor's score argument and written to and read from the bundle under
     * "db.n4".
     */
    public float bearing;
    public String notes;
    public String phone;
    public String website;
    public int category;
    public Bundle extras;

    public final PlaceSource source;
    /**
     * Fixes read back from a bundle with LocationFix.class; each entry pairs a provider string
     * with a Location.
     */
    public final ArrayList<LocationFix> history;
    /**
     * Each inner list is one route; toBundle writes them by index, so list order is preserved.
     */
    public final ArrayList<ArrayList<Location>> routes;

    /**
     * The lists and bundles are stored as given, not copied, so the caller and this object share
     * them.
     */
    public Place2(String name, PlaceFix fix, double distance, float score, String notes,
                  String phone, String website, int category, Bundle extras, PlaceSource source,
                  ArrayList history, ArrayList routes)
    {
        this.name = name;
        this.fix = fix;
        this.distance = distance;
        this.bearing = score;
        this.notes = notes;
        this.phone = phone;
        this.website = website;
        this.category = category;
        this.extras = extras;

        this.source = source;
        this.history = history;
        this.routes  = routes;
    }

    /**
     * notes must be non-null, or isEmpty throws; the " / " separator is used only when notes
     * already holds text, so a first note on "" gets no leading separator, while appending "b" to
     * "a" puts " / " between them.
     */
    public final void appendNote(String aNote)
    {
        StringBuilder str = new StringBuilder().append(this.notes);
        String sep = this.notes.isEmpty() ? "" : " / ";
        this.notes = StringUtils.appendAll(str, sep, aNote);
    }

    /**
     * Returns five entries in a fixed order: address text, phone, website, formatted extras,
     * notes. Phone and website turn into "" when their Settings switch is off, which keeps later
     * positions stable. fix and fix.address must be non-null. The list is a fresh ArrayList, so
     * getLines can add to it.
     */
    public final ArrayList getDetailLines(int detailLevel)
    {
        CharSequence[] strArray = new CharSequence[]
        {
            this.fix.address.toString(),
            Settings.getInstance().showPhone ? this.phone : "",
            Settings.getInstance().showWebsite ? this.website : "",
            CarAdHelper.formatBundleAsSpannable(this.extras, detailLevel),
            this.notes
        };
        return new ArrayList<>( Arrays.asList(strArray) );
    }

    /**
     * The name goes in first, so the result has six entries.
     */
    public final ArrayList getLines(int detailLevel)
    {
        ArrayList strList = new ArrayList<>(Collections.singletonList(this.name));
        strList.addAll(getDetailLines(detailLevel));
        return strList;
    }

    /**
     * Uses detail level 1 and joins the lines with "\n" through CarAdHelper.joinNonEmpty.
     */
    @Override
    public final String toString()
    {
        ArrayList strList = getLines(1);
        String retStr = CarAdHelper.joinNonEmpty("\n", strList).toString();
        return retStr;
    }

    /**
     * Throws ClassCastException if other is not a Place2. Smaller distance sorts first: 80.5
     * against 120.0 gives -1. On equal distances, and also when either distance is NaN because
     * both comparisons are then false, names are compared, so name must be non-null.
     */
    @Override
    public final int compareTo(Object other)
    {
        int ret = 0;
        Place2 otherPlace = (Place2) other;
        if (this.distance < otherPlace.distance)
            ret = -1;
        else if (this.distance > otherPlace.distance)
            ret = 1;
        else
            ret = this.name.compareTo(otherPlace.name);
        return ret;
    }

    /**
     * A null place gives a null bundle. source and routes must be non-null, since both are
     * dereferenced below; fix and address may be null and then are stored as null bundles.
     */
    public static Bundle toBundle(Place2 place2)
    {
        Bundle bundle = null;
        if (place2 != null)
        {
            bundle = new Bundle();
            bundle.putString("db.n" + "1", place2.name);
            Bundle fixBundle = null;
            if (place2.fix != null)
            {
                fixBundle = new Bundle();
                fixBundle.putParcelable("db.b" + "1", place2.fix.location);
                Bundle addrBundle = null;
                if (place2.fix.address != null)
                {
                    addrBundle = new Bundle();
                    addrBundle.putString("db.a" + "1", place2.fix.address.title);
                    addrBundle.putString("db.a" + "2", place2.fix.address.subtitle);
                    addrBundle.putString("db.a" + "3", place2.fix.address.street);
                    addrBundle.putString("db.a" + "4", place2.fix.address.city);
                    addrBundle.putString("db.a" + "5", place2.fix.address.postcode);
                }
                fixBundle.putBundle("db.b" + "2", addrBundle);
            }
            bundle.putBundle("db.n" + "2", fixBundle);
            bundle.putDouble("db.n" + "3", place2.distance);
            bundle.putFloat("db.n" + "4", place2.bearing);
            bundle.putString("db.n" + "5", place2.notes);
            bundle.putString("db.n" + "6", place2.phone);
            bundle.putString("db.n" + "7", place2.website);
            // Category is stored as its IntEnums ordinal; fromBundle maps it back by indexing
            // IntEnums.values(4).
            bundle.putInt("db.n" + "8", IntEnums.ordinal(place2.category));
            bundle.putBundle("db.n" + "9", place2.extras);

            Bundle sourceBundle = new Bundle();
            sourceBundle.putInt("db.o" + "1", IntEnums.ordinal(place2.source.type));
            sourceBundle.putString("db.o" + "2", place2.source.name);
            sourceBundle.putString("db.o" + "3", place2.source.id);
            sourceBundle.putBundle("db.o" + "4", place2.source.extras);
            bundle.putBundle("db.n" + "10", sourceBundle);

            // The history list is written by LocationListBundle.
            bundle.putBundle("db.n" + "11", LocationListBundle.toBundle(place2.history));

            // one nested bundle per route, plus the route count
            Bundle routesBundle = new Bundle();
            // Routes are keyed by the prefix plus index: two routes give a size of 2 and items at
            // the prefix followed by "0" and "1".
            routesBundle.putInt(LocationListBundle.KEY_SIZE, place2.routes.size());
            for (int i = 0; i < place2.routes.size(); i++)
                routesBundle.putBundle(LocationListBundle.KEY_ITEM_PREFIX + i,
                                       LocationListBundle.toBundle(place2.routes.get(i)));
            bundle.putBundle("db.n" + "12", routesBundle);
        }
        return bundle;
    }

    /**
     * A null bundle gives null. bundle2 is reused three times: first for the fix, then for the
     * address inside it, then for the source. A missing fix bundle leaves fix null; a fix without
     * an address gives a PlaceFix with a null address.
     */
    public static Place2 fromBundle(Bundle bundle)
    {
        Place2 p2 = null;
        if (bundle != null)
        {
            String name = bundle.getString("db.n" + "1");
            Bundle bundle2 = bundle.getBundle("db.n" + "2");
            PlaceFix fix = null;
            if (bundle2 != null)
            {
                Location loc = (Location) bundle2.getParcelable("db.b" + "1");
                bundle2 = bundle2.getBundle("db.b" + "2");
                PlaceAddress addr = null;
                if (bundle2 != null)
                {
                    String addTitle = bundle2.getString("db.a" + "1");
                    String addSub = bundle2.getString("db.a" + "2");
                    String addStreet = bundle2.getString("db.a" + "3");
                    String addCity = bundle2.getString("db.a" + "4");
                    String addPost = bundle2.getString("db.a" + "5");
                    addr = new PlaceAddress(addTitle, addSub, addStreet, addCity, addPost);
                }
                fix = new PlaceFix(loc, addr);
            }
            // Bundle getters return 0 for absent keys, so a missing distance, score or category
            // reads as 0.
            double distance = bundle.getDouble("db.n" + "3");
            float score = bundle.getFloat("db.n" + "4");
            String notes = bundle.getString("db.n" + "5");
            String phone = bundle.getString("db.n" + "6");
            String website = bundle.getString("db.n" + "7");
            // A stored ordinal outside the array throws ArrayIndexOutOfBoundsException.
            int category = IntEnums.values(4)[bundle.getInt("db.n" + "8")];
            Bundle extras = bundle.getBundle("db.n" + "9");
            // The source bundle must be present, since getInt is called on it without a null
            // check.
            bundle2 = bundle.getBundle("db.n" + "10");
            int srcType = IntEnums.values(5)[bundle2.getInt("db.o" + "1")];
            String srcName = bundle2.getString("db.o" + "2");
            String srcId = bundle2.getString("db.o" + "3");
            Bundle srcExtras = bundle2.getBundle("db.o" + "4");
            PlaceSource src = new PlaceSource(srcType, srcName, srcId, srcExtras);
            // History comes back as LocationFix items, while each route comes back as Location
            // items.
            ArrayList locList = LocationListBundle.fromBundle(bundle.getBundle("db.n" + "11"),
                                                              LocationFix.class);
            Bundle routesBundle = bundle.getBundle("db.n" + "12");
            ArrayList rtList  = new ArrayList<>();
            // The routes bundle must also be present; its stored count sets how many indexed items
            // are read.
            int routeCount = routesBundle.getInt(LocationListBundle.KEY_SIZE);
            for (int i = 0; i < routeCount; i++)
                rtList.add(LocationListBundle.fromBundle(
                        routesBundle.getBundle(LocationListBundle.KEY_ITEM_PREFIX + i), Location.class));
            p2 = new Place2(name, fix, distance, score, notes, phone, website,
                            category, extras, src, locList, rtList);
        }
        return p2;
    }
}
