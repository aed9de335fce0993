/*
 * Supplies small string concatenation helpers and a component factory whose create delegates to
 * the factory of DefaultUserAgentPublisher's component for the given container.
 */
package androidx.car.app;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class ProviderFactory implements ComponentFactory
{
    public static String concatInt(final String str, final int i) {
        // Appends the int in decimal, so concatInt("v", 12) gives "v12".
        return new StringBuilder(str).append(i).toString();
    }
    
    public static String concat(final String str, final String s) {
        // String + turns a null operand into the text "null", whereas in concatWithBuilder a null
        // s throws when the StringBuilder is constructed.
        return str + s;
    }
    
    public static String concatWithBuilder(final String s, final String s2) {
        return new StringBuilder(s).append(s2).toString();
    }
    
    @Override
    public Object create(final ComponentContainer componentContainer) {
        return DefaultUserAgentPublisher.component().getFactory().create(componentContainer);
    }
}
