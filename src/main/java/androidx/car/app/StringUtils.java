/*
 * Provides string joining helpers built on StringBuilder.
 */
package androidx.car.app;

public final class StringUtils
{
    
    
    
    
    
    
    public static String concat3(final String s, final String s2, final String s3) {
        return new StringBuilder(s).append(s2).append(s3).toString();
    }
    
    
    
    
    
    
    /**
     * Changes sb itself and returns its whole contents, including any text already in it; for
     * example, "key: " plus "1.5" and "€" gives "key: 1.5€".
     */
    public static String appendAll(final StringBuilder sb, final String s, final String s2) {
        sb.append(s);
        sb.append(s2);
        return sb.toString();
    }
}
