package data;

/**
 * An OSM element kept while parsing, so that later relation members can refer to it: its name, its location
 * and, for a way, the path of its nodes.
 */
public final class MapillaryRequest<N, L, P> {
    public final N name;
    public final L location;
    public final P path;

    public MapillaryRequest(N name, L location, P path) {
        this.name = name;
        this.location = location;
        this.path = path;
    }
}
