package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import logging.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Diese Klasse enthält Methoden zum Laden von Ressourcen, die evtl. Exceptions verursachen können, die durch diese
 * Methoden aringiert werden.
 */
public final class ResourceUtils {

    /**
     * Liest eine Raw-Ressource.
     *
     * @param context der Anwendungskontext
     * @param rawId   die Kennung der Ressource
     * @return der Inhalt der Ressource
     */
    public static String readRawResource(Context context, int rawId) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources()
                .openRawResource(rawId)))) {
            String l;
            while ((l = in.readLine()) != null) {
                // Every line, including the last, gets a trailing newline. On IOException the text
                // read so far is returned.
                builder.append(l).append("\n");
            }
        } catch (IOException e) {
            ErrorLogger.getInstance().log(e);
        }
        return builder.toString();
    }

    /**
     * Lädt eine String-Ressource anhand ihres Namens.
     *
     * @param context Anwendungskontext
     * @param key     Schlüssel
     * @return String-Ergebnis
     */
    @SuppressLint("DiscouragedApi")
    public static String getStringByName(Context context, String key) {
        try {
            // An unknown name resolves to id 0, which makes getString throw NotFoundException.
            // That case returns an empty string.
            return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            ErrorLogger.getInstance().log(e);
            return "";
        }
    }

}
