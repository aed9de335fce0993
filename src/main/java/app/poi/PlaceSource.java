package app.poi;

import android.os.Bundle;

import support.IntEnums;

/**
 * Describes where a place came from: a fixed int type, a name, an id, fixed extras and a mutable
 * icon key. toString renders the type label with the name and id.
 */
public final class PlaceSource {
    public final int type;
    public String name;
    public String id;
    public final Bundle extras;
    /** The place's category, e.g. "pharmacy" or "atm": picks its name and icon. */
    public String iconKey = "default";

    /**
     * iconKey is not set here; it starts as "default".
     */
    public PlaceSource(int type, String aName, String anId, Bundle someInfo) {
        this.type = type;
        this.name = aName;
        this.id = anId;
        this.extras = someInfo;
    }

    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder();
        // Ordinals 0 to 4 each add a label; any other ordinal adds nothing, leaving the text
        // starting with " / ".
        switch (IntEnums.ordinal(this.type))
        {
            case 0:
                str.append("Unknown");
                break;
            case 1:
                str.append("OverpassAPI");
                break;
            case 2:
                str.append("PlacesAPI");
                break;
            case 3:
                str.append("WikipediaAPI");
                break;
            case 4:
                str.append("LocalDB");
                break;
        }
        // name and id must be non-null; empty ones show as "-", so ordinal 1 with name "" and id
        // "42" gives "OverpassAPI / - / 42".
        String nm = this.name.isEmpty() ? "-" : this.name;
        String ID = this.id.isEmpty() ? "-" : this.id;
        str.append(" / ").append(nm).append(" / ").append(ID);
        return str.toString();
    }

}
