package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The OSM data of data/pharmacies.osm (nodes, ways, relations with their tags), read once, with the geometry
 * that the OSM query and the Places search need: whether an element lies within a radius, and its centre.
 */
final class OsmData {

    static final class Element2 {
        final String type;
        final long id;
        final double lat, lon;
        final Map<String, String> tags = new LinkedHashMap<>();
        /** way: node ids; relation: members as {type, ref, role} */
        final List<String[]> refs = new ArrayList<>();

        Element2(String type, long id, double lat, double lon) {
            this.type = type;
            this.id = id;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final Map<String, Map<Long, Element2>> ELEMENTS = load();

    private static Map<String, Map<Long, Element2>> load() {
        Map<String, Map<Long, Element2>> all = new LinkedHashMap<>();
        try {
            org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("stubs/stubserver/data/pharmacies.osm"));
            for (String type : new String[]{"node", "way", "relation"}) {
                Map<Long, Element2> byId = new LinkedHashMap<>();
                NodeList list = doc.getElementsByTagName(type);
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    Element2 element = new Element2(type, Long.parseLong(e.getAttribute("id")),
                            type.equals("node") ? Double.parseDouble(e.getAttribute("lat")) : 0,
                            type.equals("node") ? Double.parseDouble(e.getAttribute("lon")) : 0);
                    NodeList children = e.getElementsByTagName("*");
                    for (int j = 0; j < children.getLength(); j++) {
                        Element child = (Element) children.item(j);
                        switch (child.getTagName()) {
                            case "tag": element.tags.put(child.getAttribute("k"), child.getAttribute("v")); break;
                            case "nd": element.refs.add(new String[]{"node", child.getAttribute("ref"), ""}); break;
                            case "member": element.refs.add(new String[]{child.getAttribute("type"), child.getAttribute("ref"),
                                    child.getAttribute("role")}); break;
                        }
                    }
                    byId.put(element.id, element);
                }
                all.put(type, byId);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/stubserver/data/pharmacies.osm", e);
        }
        return all;
    }

    static Element2 get(String type, String ref) {
        Map<Long, Element2> byId = ELEMENTS.get(type);
        return byId == null ? null : byId.get(Long.parseLong(ref));
    }

    /** All nodes of an element (itself, a way's nodes, a relation's members' nodes). */
    static List<Element2> nodes(Element2 element) {
        List<Element2> nodes = new ArrayList<>();
        if (element.type.equals("node")) {
            nodes.add(element);
        } else {
            for (String[] ref : element.refs) {
                Element2 member = get(ref[0], ref[1]);
                if (member != null && !member.type.equals("relation")) {
                    nodes.addAll(nodes(member));
                }
            }
        }
        return nodes;
    }

    /** Within the radius when one of its nodes is. */
    static boolean within(Element2 element, double lat, double lon, double radius) {
        // An element counts as inside only when one of its nodes is within the radius; Overpass's
        // around filter measures the distance to a way's line segments, so a way that passes near
        // the point with all its nodes outside is found there but not here.
        for (Element2 node : nodes(element)) {
            if (FuelPriceHandler.distance(lat, lon, node.lat, node.lon) <= radius) {
                return true;
            }
        }
        return false;
    }

    /** The centre of the element's bounding box, {lat, lon}. */
    static double[] centre(Element2 element) {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (Element2 node : nodes(element)) {
            minLat = Math.min(minLat, node.lat);
            maxLat = Math.max(maxLat, node.lat);
            minLon = Math.min(minLon, node.lon);
            maxLon = Math.max(maxLon, node.lon);
        }
        return new double[]{(minLat + maxLat) / 2, (minLon + maxLon) / 2};
    }
}
