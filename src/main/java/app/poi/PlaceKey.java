package app.poi;

/**
 * Identifies a place by source and index; equals and hashCode both use these two fields. The
 * fields are mutable, so changing a key while it is stored in a hash-based collection changes its
 * hash.
 */
public final class PlaceKey
{
    public int index;
    public LocationSource source;

    public PlaceKey(int index, LocationSource source)
    {
        this.index = index;
        this.source = source;
    }

    /**
     * Copies both fields, giving a key that is equal to the original but separate from it.
     */
    public PlaceKey(PlaceKey other)
    {
        this.index = other.index;
        this.source = other.source;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // A null or non-PlaceKey argument gives false.
        boolean equal = obj instanceof PlaceKey;
        if (!equal)
            return false;
        PlaceKey other = (PlaceKey) obj;
        equal = (this.source == other.source);
        equal = equal && (this.index == other.index);
        return equal;
    }

    /**
     * Built from the same source and index as equals, so equal keys hash alike.
     */
    @Override
    public final int hashCode()
    {
        // A null source counts as 0, so source null and index 7 hash to 7.
        return 31 * (this.source == null ? 0 : this.source.hashCode()) + this.index;
    }

    public static final int DEFAULT_VALUE = 0;
}
