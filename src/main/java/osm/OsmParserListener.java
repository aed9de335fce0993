package osm;

/**
 * The data model's load tasks, handed to the parsers as their ParseListener.
 */
public interface OsmParserListener extends ParseListener {
}
