package androidx.car.app;

import components.ComponentContainer;
import components.ComponentFactory;

import java.util.Set;

import platform.ComponentMarker;
import platform.LazySingleton;
import platform.ServiceImpl;

public final class ProviderFactory implements ComponentFactory
{
    /**
     * The int is appended in decimal, so ("v", 3) gives "v3". A null str throws
     * NullPointerException.
     */
    public static String concatInt(final String str, final int i) {
        return new StringBuilder(str).append(i).toString();
    }
    
    /**
     * A null on either side becomes the text "null". This differs from concatWithBuilder, where a
     * null first argument throws.
     */
    public static String concat(final String str, final String s) {
        return str + s;
    }
    
    public static String concatWithBuilder(final String s, final String s2) {
        return new StringBuilder(s).append(s2).toString();
    }
    
    /**
     * Checks LazySingleton.instance again inside the lock, so two threads cannot both create one.
     */
    @Override
    public Object handle(final ComponentContainer componentContainer) {
        final Set markers = componentContainer.getAll(ComponentMarker.class);
        LazySingleton lazySingleton;
        if ((lazySingleton = LazySingleton.instance) == null) {
            synchronized (LazySingleton.class) {
                if ((lazySingleton = LazySingleton.instance) == null) {
                    lazySingleton = new LazySingleton();
                    LazySingleton.instance = lazySingleton;
                }
            }
        }
        return new ServiceImpl(markers, lazySingleton);
    }
}
