package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the OSM POI servers 1-3 (/overpass/N/interpreter?data=QUERY, an Overpass-like API). It reads
 * the subset of Overpass QL that the app writes: "[out:xml]", a union of statements
 * TYPE["key"] / ["key"="value"] / ["key"~"^(a|b)$"](around:RADIUS,LAT,LON); (TYPE node, way, relation or nwr),
 * optionally "(._;>;);" (add the nodes of the ways and the members of the relations) and "out;" or
 * "out center;" (centres of ways and relations). It answers OSM XML from data/pharmacies.osm: the elements whose
 * tags match and one of whose nodes lies within the radius, nodes first, then ways, then relations. A query it
 * cannot read gets 400.
 */
public final class OverpassHandler implements HttpHandler {

    private static final Pattern STATEMENT = Pattern.compile(
            "(node|way|relation|nwr)((?:\\[[^\\]]*\\])*)\\(around:([0-9.]+),(-?[0-9.]+),(-?[0-9.]+)\\)\\s*;");
    private static final Pattern FILTER = Pattern.compile("\\[\\s*\"([^\"]*)\"\\s*(?:(=|!=|~)\\s*\"([^\"]*)\"\\s*)?\\]");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = FuelPriceHandler.query(exchange).get("data");
        if (query == null && "POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            query = body.startsWith("data=") ? URLDecoder.decode(body.substring(5), StandardCharsets.UTF_8) : body;
        }
        Matcher statement = STATEMENT.matcher(query == null ? "" : query);
        // Any query without an around statement gets 400 here, though Overpass itself runs such
        // queries.
        if (query == null || !query.contains("[out:xml]") || !statement.find()) {
            FuelPriceHandler.send(exchange, 400, "text/plain", "Error: line 1: parse error: expected an XML query with around filters");
            return;
        }
        Map<String, Map<Long, OsmData.Element2>> found = new TreeMap<>();
        for (String type : new String[]{"node", "way", "relation"}) {
            found.put(type, new TreeMap<>());
        }
        do {
            double radius = Double.parseDouble(statement.group(3));
            double lat = Double.parseDouble(statement.group(4)), lon = Double.parseDouble(statement.group(5));
            for (Map.Entry<String, Map<Long, OsmData.Element2>> byType : OsmData.ELEMENTS.entrySet()) {
                if (!statement.group(1).equals("nwr") && !statement.group(1).equals(byType.getKey())) {
                    continue;
                }
                for (OsmData.Element2 element : byType.getValue().values()) {
                    if (matches(element, statement.group(2)) && OsmData.within(element, lat, lon, radius)) {
                        found.get(element.type).put(element.id, element);
                    }
                }
            }
        } while (statement.find());
        if (query.replace(" ", "").contains("(._;>;);")) {
            for (String type : new String[]{"relation", "way"}) {
                for (OsmData.Element2 element : found.get(type).values().toArray(new OsmData.Element2[0])) {
                    addMembers(found, element);
                }
            }
        }
        boolean centre = query.replace(" ", "").contains("outcenter;");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<osm version=\"0.6\" generator=\"stubserver\">\n"
                + "<note>The data included in this document is from the stub server's data file.</note>\n");
        for (Map<Long, OsmData.Element2> byId : new Map[]{found.get("node"), found.get("way"), found.get("relation")}) {
            for (OsmData.Element2 element : byId.values()) {
                xml.append('<').append(element.type).append(" id=\"").append(element.id).append('"');
                if (element.type.equals("node")) {
                    xml.append(" lat=\"").append(element.lat).append("\" lon=\"").append(element.lon).append('"');
                }
                xml.append(">\n");
                if (centre && !element.type.equals("node")) {
                    double[] c = OsmData.centre(element);
                    xml.append(String.format(java.util.Locale.ROOT, "  <center lat=\"%.7f\" lon=\"%.7f\"/>\n", c[0], c[1]));
                }
                for (String[] ref : element.refs) {
                    xml.append(element.type.equals("way") ? "  <nd ref=\"" + ref[1] + "\"/>\n"
                            : "  <member type=\"" + ref[0] + "\" ref=\"" + ref[1] + "\" role=\"" + escape(ref[2]) + "\"/>\n");
                }
                for (Map.Entry<String, String> tag : element.tags.entrySet()) {
                    xml.append("  <tag k=\"").append(escape(tag.getKey())).append("\" v=\"").append(escape(tag.getValue())).append("\"/>\n");
                }
                xml.append("</").append(element.type).append(">\n");
            }
        }
        FuelPriceHandler.send(exchange, 200, "application/osm3s+xml", xml.append("</osm>\n").toString());
    }

    /** All filters of the statement hold for the element's tags. */
    private static boolean matches(OsmData.Element2 element, String filters) {
        Matcher filter = FILTER.matcher(filters);
        // Brackets that FILTER cannot read, such as a "!~" test or a case-insensitive ",i" regex,
        // are skipped and so add no condition, where Overpass would apply them.
        while (filter.find()) {
            String value = element.tags.get(filter.group(1));
            String op = filter.group(2);
            boolean ok = op == null ? value != null
                    : op.equals("=") ? filter.group(3).equals(value)
                    : op.equals("!=") ? !filter.group(3).equals(value)
                    : value != null && Pattern.compile(filter.group(3)).matcher(value).find();
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static void addMembers(Map<String, Map<Long, OsmData.Element2>> found, OsmData.Element2 element) {
        for (String[] ref : element.refs) {
            OsmData.Element2 member = OsmData.get(ref[0], ref[1]);
            // Each member of a relation is added, member relations included, though these are not
            // recursed into; Overpass's ">" recursion adds a relation's nodes and ways and those
            // ways' nodes, but not its member relations.
            if (member != null && found.get(member.type).put(member.id, member) == null && member.type.equals("way")) {
                addMembers(found, member);
            }
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
