package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Gibt Information zur Package-Variante der Anwendung.
 */
public final class PackageNames {

    /**
     * Ermittelt den Namen der Software.
     *
     * @param context Android-Kontext
     * @return der Name der Applikation
     */
    public static String getAppName(Context context) {
        // Takes the third segment, e.g. "aa.bbbb.name.x" gives "name".
        String name = context.getPackageName();
        int begin = name.indexOf('.', name.indexOf('.') + 1) + 1;
        int start = name.indexOf(".", begin);
        return name.substring(begin, start == -1 ? name.length() : start);
    }

    /**
     * Ermittelt den Elternnamen eines Pakets, sofern entsprechend den Namenskonventionen vorhanden.
     *
     * @param name ein Paketbezeichner
     * @return leerer String oder Paketname der Eltern
     */
    public static String getParentPackage(String name) {
        String result;
        int index = name.lastIndexOf('.');
        // With three or more segments the last segment is dropped, e.g. "a.b.c" gives "a.b". A
        // name without a dot gives an empty string.
        if (name.matches(".+\\..+\\..+")) {
            result = name.substring(0, index);
        } else if (name.matches(".+\\..+") && name.length() > index + 1) {
            result = name.substring(0, index + 2);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Stellt fest, ob es sich um eine Cashlocator-Variante handelt.
     *
     * @param context Android-Kontext
     * @return true, falls eine Cashlocator-Variante
     */
    public static boolean isCashApp(Context context) {
        // These are substring checks, so any package name containing either word counts.
        return context.getPackageName().contains("cashgrouplocator")
                || context.getPackageName().contains("cashpoollocator");
    }

    /**
     * Stellt fest, ob es sich um die Knowledgelocator-Variante handelt.
     *
     * @param context Android-Kontext
     * @return true, falls die Knowledgelocator-Variante
     */
    public static boolean isKnowledgeApp(Context context) {
        return context.getPackageName().contains("knowledgelocator");
    }

    /**
     * Stellt fest, ob das Gerät eine Uhr ist.
     *
     * @param context Android-Kontext
     * @return true, falls eine Uhr
     */
    public static boolean isWatch(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

}
