/*
 * Parses an icon config in one pass over the pull parser's events, acting only on start tags: the
 * root's version attribute is checked against the highest version this parser accepts, and the
 * seven attributes of each icon tag go to PlaceStyle.parse.
 */
package parser;

import android.util.Xml;

import app.poi.PlaceStyle;

import logging.ErrorLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import validation.ValidationException;

/**
 * Reads an icon config:
 * {@code <iconconfig version="3"><icon country="^de$" name="(?i)apotheke" text="A" textColor="#ffffff"
 * color="#d32f2f" secondaryColor="#ffffff" secondaryFraction="0.3"/>...</iconconfig>}.
 * Entries keep the file's order; an entry that PlaceStyle rejects is logged and left out. A file of a newer format
 * version than this parser reads is refused.
 */
public final class IconConfigParser {
    public final int version;

    public IconConfigParser(int version) {
        this.version = version;
    }

    public ArrayList<PlaceStyle> parse(InputStream in) throws IOException {
        ArrayList<PlaceStyle> styles = new ArrayList<>();
        // The stream is closed on every exit, including the thrown IOExceptions.
        try (InputStream stream = in) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(stream, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("iconconfig")) {
                    String fileVersion = parser.getAttributeValue(null, "version");
                    // A missing version is accepted; with version 3, a file of version 4 is
                    // refused while 2 or 3 pass, and a non-numeric version throws
                    // NumberFormatException, which becomes an IOException below.
                    if (fileVersion != null && Integer.parseInt(fileVersion) > version) {
                        throw new IOException("icon config version " + fileVersion + " is newer than " + version);
                    }
                } else if (parser.getName().equals("icon")) {
                    try {
                        // Absent attributes reach PlaceStyle.parse as null; icon tags are read
                        // wherever they occur in the document.
                        styles.add(PlaceStyle.parse(parser.getAttributeValue(null, "country"),
                                parser.getAttributeValue(null, "name"),
                                parser.getAttributeValue(null, "text"),
                                parser.getAttributeValue(null, "textColor"),
                                parser.getAttributeValue(null, "color"),
                                parser.getAttributeValue(null, "secondaryColor"),
                                parser.getAttributeValue(null, "secondaryFraction")));
                    } catch (ValidationException e) {
                        ErrorLogger.getInstance().log(e);
                    }
                }
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            // Pull parser errors and bad version numbers become IOException with the cause kept;
            // the version refusal above is already an IOException and passes through unchanged.
            throw new IOException("icon config unreadable: " + e.getMessage(), e);
        }
        return styles;
    }
}
