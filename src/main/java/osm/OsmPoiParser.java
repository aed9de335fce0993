/*
 * Reads OpenStreetMap XML with an osm root and turns each matching node, way or relation into a
 * Place2, collected in results. parse sets up a pull parser and hands it to parseOsm. parseOsm
 * builds one Place2 per element, with a default name and with distance and bearing measured from
 * regard.location, then refines it from the element's tag, nd, center and member children. Which
 * elements match is decided by comma-separated key, value and type resources read in the
 * constructor. When relations are enabled, nodes and ways are cached by id, so a relation
 * appearing later in the same document can turn its members into stops and routes.
 */
package osm;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Xml;

import androidx.car.app.StringUtils;

import data.MapillaryRequest;

import app.poi.LocationFix;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import app.poi.PlaceSource;

import de.alratia.pharmacylocator.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import logging.ErrorLogger;

import ch.poole.openinghoursparser.OpeningHoursParser;
import ch.poole.openinghoursparser.ParseException;
import ch.poole.openinghoursparser.Util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import settings.Settings;
import app.device.ResourceUtils;

public final class OsmPoiParser {
    public final Context context;
    public final PlaceFix regard;
    /**
     * Called after each child element of osm has been handled, whether that child was parsed or
     * skipped.
     */
    public final ParseListener listener;

    /**
     * Filled by parseOsm and returned by parse as this same list; it is never cleared, so a second
     * parse on one instance appends to it.
     */
    public final ArrayList<Place2> results;

    public final List<String> keys;
    /**
     * If the resource is empty, split yields [""], and that empty first entry makes any value of a
     * configured key match.
     */
    public final List<String> values;
    /**
     * True only when the comma-separated type resource lists "relation"; it decides whether nodes
     * and ways are cached.
     */
    public final boolean relationsAllowed;

    /**
     * Outer keys are "node" and "way", and inner keys are element ids; each entry holds the
     * element's final name, location and nd point list. Relation members are resolved only against
     * entries already stored.
     */
    public final HashMap<String, HashMap<String, MapillaryRequest<String, Location, ArrayList<Location>>>> elementCache;


    public OsmPoiParser(Context context, PlaceFix regard, ParseListener listener) {
        this.context = context;
        this.regard = regard;
        this.listener = listener;

        results = new ArrayList<>();

        keys = Arrays.asList(context.getString(R.string.osm_keys).split(","));
        values = Arrays.asList(context.getString(R.string.osm_values).split(","));
        relationsAllowed = Arrays.asList(context.getString(R.string.osm_types).split(",")).contains("relation");

        elementCache = new HashMap<>();
        elementCache.put("node", new HashMap<>());
        elementCache.put("way", new HashMap<>());
    }

    /**
     * Must start on a START_TAG, and returns on that element's matching END_TAG by counting depth;
     * for <a><b/></a> the depth goes 1, 2, 1, 0. Text and other events leave the depth unchanged.
     */
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }

    /**
     * Logs and returns null when the XML is malformed, while IOException and runtime errors
     * propagate; the stream is closed in every case.
     */
    public final ArrayList parse(BufferedInputStream input) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, element names are compared exactly as written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(input, null);
            // Moves to the root element, which parseOsm then requires to be osm.
            parser.nextTag();
            parseOsm(parser);
        } catch (XmlPullParserException e) {
            ErrorLogger.getInstance().logException(e);
            return null;
        } finally {
            input.close();
        }
        return results;
    }

    /**
     * Starting point, reads the osm element and parses each node, way or relation in it.
     */
    public final void parseOsm(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "osm");
        // Each child is consumed up to its own end tag, either by the inner loop or by
        // skipElement, so the first END_TAG seen at this level is the one closing osm.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("node") || tagName.equals("way") || tagName.equals("relation")) {

                parser.require(XmlPullParser.START_TAG, null, tagName);
                Bundle extras = new Bundle();
                PlaceSource origin = new PlaceSource(2, "", "default", extras);

                String id = parser.getAttributeValue(null, "id");
                // Without an id attribute, the source keeps its initial empty id and the element
                // is never cached.
                if (id != null) {
                    origin.id = id;
                }

                // Ways and relations keep latitude and longitude 0 until a center child supplies
                // them, so their first distance and bearing are measured to that point.
                Location location = new Location("db");
                if (tagName.equals("node")) {
                    location.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                    location.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                }

                // Set defaults, will be overridden if needed
                String poiName = context.getString(R.string.poi_name_default);
                PlaceAddress address = new PlaceAddress();
                PlaceFix position = new PlaceFix(location, address);

                Location regardLocation = regard.location;
                // Distance is in meters and bearing is the initial bearing in degrees, as the
                // Android Location API defines them.
                double distance = regardLocation.distanceTo(location);
                float direction = regardLocation.bearingTo(location);
                Bundle poiExtras = new Bundle();
                Place2 poi = new Place2(poiName, position, distance, direction, "", "", "", 1, poiExtras, origin,
                        new ArrayList<LocationFix>(), new ArrayList<ArrayList<Location>>());

                // Gets one entry per nd child, in document order; a ref that is not yet cached
                // adds null.
                ArrayList<Location> pointList = new ArrayList<>();

                // Becomes 2 once a tag matched the configured keys and values
                int matchDegree = 1;
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String parameterName;
                    String parameterValue;
                    switch (parser.getName()) {
                    case "tag":
                        parser.require(XmlPullParser.START_TAG, null, "tag");
                        parameterName = parser.getAttributeValue(null, "k");
                        parameterValue = parser.getAttributeValue(null, "v");
                        // For example, with keys "amenity" and values "pharmacy,hospital",
                        // amenity=pharmacy sets the icon key "pharmacy", while amenity=hospital
                        // matches but keeps "default". A matching tag is consumed here and never
                        // reaches the name, address and note handling below.
                        if (keys.contains(parameterName) && (values.get(0).isEmpty() || values.contains(parameterValue))) {
                            String amenityType = "default";
                            if (parameterName.equals("amenity")) {
                                if (parameterValue.equals("bank") || parameterValue.equals("atm")) {
                                    amenityType = "atm";
                                } else if (parameterValue.equals("place_of_worship")) {
                                    amenityType = "church";
                                } else if (parameterValue.equals("fast_food")) {
                                    amenityType = "ff";
                                } else if (parameterValue.equals("fuel") || parameterValue.equals("parking") || parameterValue.equals("pharmacy") || parameterValue.equals("restaurant")) {
                                    amenityType = parameterValue;
                                } else if (parameterValue.equals("toilets")) {
                                    amenityType = "toilet";
                                }
                            } else if (parameterName.equals("tourism")) {
                                if (parameterValue.equals("attraction")) {
                                    amenityType = "attraction";
                                } else if (parameterValue.equals("camp_site") || parameterValue.equals("caravan_site")) {
                                    amenityType = "camping";
                                } else if (parameterValue.equals("guest_house") || parameterValue.equals("hotel")) {
                                    amenityType = "hotel";
                                }
                            } else if (parameterName.equals("shop")) {
                                if (parameterValue.equals("bakery")) {
                                    amenityType = "bakery";
                                } else if (parameterValue.equals("supermarket") || parameterValue.equals("chemist")) {
                                    amenityType = "shop";
                                }
                            } else if (parameterName.equals("historic")) {
                                amenityType = "history";
                            } else if (parameterName.equals("leisure")) {
                                if (parameterValue.equals("playground")) {
                                    amenityType = "playground";
                                }
                            }
                            // When several tags match, the last one sets the icon key; in the
                            // aroundme case, the icon key also selects the resource used to name
                            // an unnamed POI.
                            poi.source.iconKey = amenityType;
                            matchDegree = 2;
                        } else {
                            switch (parameterName) {
                            case "name":
                                poi.name = parameterValue;
                                break;
                            case "operator":
                                // operator fills the name only while it is still the default, and
                                // a later name tag overwrites it, so name wins in either order.
                                if (poi.name.equals(context.getString(R.string.poi_name_default))) {
                                    poi.name = parameterValue;
                                }
                                break;
                            case "wheelchair":
                                // no, yes and limited map through a temporary code to categories
                                // 4, 2 and 3; any other value, such as "designated", gives 1.
                                int wheelchairAccess;
                                switch (parameterValue) {
                                case "no":
                                    wheelchairAccess = 0;
                                    break;
                                case "yes":
                                    wheelchairAccess = 1;
                                    break;
                                case "limited":
                                    wheelchairAccess = 2;
                                    break;
                                default:
                                    wheelchairAccess = -1;
                                    break;
                                }
                                switch (wheelchairAccess) {
                                case 0:
                                    poi.category = 4;
                                    break;
                                case 1:
                                    poi.category = 2;
                                    break;
                                case 2:
                                    poi.category = 3;
                                    break;
                                default:
                                    poi.category = 1;
                                    break;
                                }
                                break;
                            case "website":
                                poi.website = parameterValue;
                                break;
                            case "addr:postcode":
                                poi.fix.address.street = parameterValue;
                                break;
                            case "addr:city":
                                poi.fix.address.city = parameterValue;
                                break;
                            case "addr:street":
                                poi.fix.address.title = parameterValue;
                                break;
                            case "addr:housenumber":
                                poi.fix.address.subtitle = parameterValue;
                                break;
                            case "addr:country":
                                poi.fix.address.postcode = parameterValue;
                                break;
                            case "opening_hours":
                                // Stays empty when the value cannot be parsed
                                String openingHours = "";
                                try {
                                    // getBytes uses the platform default charset.
                                    byte[] bytes = parameterValue.getBytes();
                                    ByteArrayInputStream inStream = new ByteArrayInputStream(bytes);
                                    // The value is parsed into rules and written back as text, so
                                    // what is stored is the library's rendering of the rules
                                    // rather than the raw tag.
                                    openingHours = Util.rulesToOpeningHoursString(new OpeningHoursParser(inStream).rules(false));
                                } catch (ParseException pe) {
                                }
                                poi.phone = openingHours;
                                break;
                            case "fee":
                                // A note is added only while the showFee setting is on, and only
                                // for yes or no; any other value, such as a price, adds nothing.
                                if (Settings.getInstance().showFee) {
                                    String details;
                                    switch (parameterValue) {
                                    case "no":
                                        details = context.getString(R.string.fee_no);
                                        break;
                                    case "yes":
                                        details = context.getString(R.string.fee_yes);
                                        break;
                                    default:
                                        details = "";
                                        break;
                                    }
                                    if (!details.isEmpty()) {
                                        poi.appendNote(details);
                                    }
                                }
                                break;
                            case "ele":
                                if (Settings.getInstance().showElevation) {
                                    // For example, ele=512 adds one note made of the height label,
                                    // ": 512" and the meters abbreviation.
                                    poi.appendNote(context.getString(R.string.height) + ": " + parameterValue + context.getString(R.string.abbreviation_meters));
                                }
                                break;
                            }
                        }

                        // Skip to next element from this one, which is the closing tag
                        parser.nextTag();
                        // nextTag throws on non-whitespace text or on a child element; that
                        // XmlPullParserException makes parse return null.
                        parser.require(XmlPullParser.END_TAG, null, "tag");
                        break;
                    case "nd":
                        parser.require(XmlPullParser.START_TAG, null, "nd");
                        parameterValue = parser.getAttributeValue(null, "ref");
                        parser.nextTag();
                        parser.require(XmlPullParser.END_TAG, null, "nd");
                        // The ref is looked up among nodes cached earlier; the cache fills only
                        // when relations are enabled, so otherwise every entry is null.
                        pointList.add((elementCache.get("node").containsKey(parameterValue)) ? elementCache.get("node").get(parameterValue).location : null);
                        break;
                    case "center":
                        parser.require(XmlPullParser.START_TAG, null, "center");
                        // The new PlaceFix carries a fresh empty address, so address tags read
                        // before center stay on the replaced address and only those after it are
                        // kept.
                        location = new Location("db");
                        location.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                        location.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                        position = new PlaceFix(location, new PlaceAddress());
                        poi.fix = position;
                        poi.distance = regardLocation.distanceTo(location);
                        poi.bearing = regardLocation.bearingTo(location);
                        parser.nextTag();
                        parser.require(XmlPullParser.END_TAG, null, "center");
                        break;
                    case "member":
                        parser.require(XmlPullParser.START_TAG, null, "member");
                        parameterName = parser.getAttributeValue(null, "ref");
                        parameterValue = parser.getAttributeValue(null, "role");
                        String memberType = parser.getAttributeValue(null, "type");

                        // Only node and way members that are already cached are used; relation
                        // members and unknown refs are passed over.
                        if ((memberType.equals("node") || memberType.equals("way")) && elementCache.get(memberType).containsKey(parameterName)) {
                            MapillaryRequest<String, Location, ArrayList<Location>> member = elementCache.get(memberType).get(parameterName);
                            // Roles starting with stop or platform, such as stop_exit_only, become
                            // stops; a stop within 50 m of the last one added is dropped, so a
                            // stop and its platform 20 m apart give one entry.
                            if (parameterValue.startsWith("stop") || parameterValue.startsWith("platform")) {
                                // Stops closer than 50 m to the previous one are skipped
                                if (poi.history.isEmpty() || poi.history.get(poi.history.size() - 1).location.distanceTo(member.location) > 50) {
                                    poi.history.add(new LocationFix(member.name, member.location));
                                }
                            } else if (parameterValue.equals("") || parameterValue.equals("hail_and_ride")) {
                                // With an empty or hail_and_ride role, a way member adds its
                                // cached point list and a node member adds a one-point list; all
                                // other roles are ignored.
                                if (memberType.equals("way")) {
                                    poi.routes.add(member.path);
                                } else {
                                    ArrayList<Location> nodeList = new ArrayList<>();
                                    nodeList.add(member.location);
                                    poi.routes.add(nodeList);
                                }
                            }
                        }

                        // Skip to next element from this one, which is the closing tag
                        parser.nextTag();
                        parser.require(XmlPullParser.END_TAG, null, "member");
                        break;
                    default:
                        skipElement(parser);
                    }
                }

                // Replace the default name by the name for the POI type
                if (context.getPackageName().contains("aroundme") && poi.name.equals(context.getString(R.string.poi_name_default))) {
                    poi.name = ResourceUtils.getStringByName(
                            context,
                            "poi_name_" + poi.source.iconKey);
                }

                // Move the POI to its stop that is closest to the reference location
                if (context.getPackageName().contains("transportlocator") && !poi.history.isEmpty()) {
                    // Only when the package name contains transportlocator: the stop nearest to
                    // regard is chosen, and the first one wins ties.
                    LocationFix nearestStop = null;
                    for (LocationFix member : poi.history) {
                        if (nearestStop == null || regardLocation.distanceTo(member.location) < regardLocation.distanceTo(nearestStop.location)) {
                            nearestStop = member;
                        }
                    }
                    if (nearestStop != null) {
                        // The name becomes the stop's provider text, a newline, and then the
                        // element name in parentheses.
                        poi.name = StringUtils.appendAll(new StringBuilder().append(nearestStop.provider).append("\n("), poi.name, ")");
                        Location stopLocation = nearestStop.location;
                        // Position, distance and bearing switch to the chosen stop, so the cache
                        // below also stores this location.
                        poi.fix = new PlaceFix(stopLocation, new PlaceAddress());
                        poi.distance = regardLocation.distanceTo(stopLocation);
                        poi.bearing = regardLocation.bearingTo(stopLocation);
                    }
                }

                // Kept only if a tag matched and the POI has a non-default name or hideUnnamed is
                // off; in the aroundme case, the default name has already been replaced above.
                if (matchDegree == 2 && (!poi.name.equals(context.getString(R.string.poi_name_default)) || !Settings.getInstance().hideUnnamed)) {
                    results.add(poi);
                }
                // Keep nodes and ways so that later relation members can refer to them
                if (relationsAllowed && id != null && (tagName.equals("node") || tagName.equals("way"))) {
                    // A later element with the same type and id overwrites this entry; the stored
                    // name and location are the final values after any center or stop adjustment.
                    elementCache.get(tagName).put(
                            id, new MapillaryRequest<>(
                                    poi.name, poi.fix.location, pointList));
                }
            } else {
                skipElement(parser);
            }
            listener.showRunning();
        }
    }
}
