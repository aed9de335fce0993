/*
 * Serializes Java values as JSON through an Android JsonWriter. typeSerializer picks the form from
 * the runtime type, in this order: null, numbers, byte arrays as Base64, other arrays and
 * collections as JSON arrays, and String-keyed maps as objects. After those come per-class writers
 * from objectWriters and then valueWriters, then enum names, and finally fallbackWriter. Named
 * members go through fieldSerializer, which writes the name first and, when skipNulls is set,
 * drops a null member entirely. Many write paths call checkOpen first, so once open is cleared
 * they throw.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import z8.a_2;
import z8.b_2;
import z8.c_2;
import z8.d_2;
import z8.e_2;
import z8.f_2;
import z8.g_2;

/**
 * Implementation of {@link e_2} and {@link g_2} that writes JSON into a {@link JsonWriter}.
 */
public final class JsonValueWriter implements e_2, g_2 {
    public final JsonWriter writer;
    /**
     * Looked up by the value's exact runtime class, so a subclass of a registered class does not
     * match; such a writer writes the complete value itself, with no surrounding braces.
     */
    public final Map<Class<?>, f_2<?>> valueWriters;
    /**
     * Also keyed by exact class and consulted before valueWriters; typeSerializer adds the braces
     * around these writers, so they emit only member entries.
     */
    public final Map<Class<?>, d_2<?>> objectWriters;
    /**
     * Used for any object that no earlier branch of typeSerializer handles, and wrapped in braces
     * like the objectWriters entries.
     */
    public final d_2<Object> fallbackWriter;
    /** When set, fields with a null value are left out instead of being written as null. */
    public final boolean skipNulls;

    /**
     * Once this is false, checkOpen throws IllegalStateException; the class never changes this
     * flag itself.
     */
    public boolean open = true;

    public JsonValueWriter(
            Writer writer,
            HashMap objectWriters,
            HashMap valueWriters,
            FallbackEncoder fallbackWriter,
            boolean skipNulls) {
        // The given Writer is wrapped with JsonWriter defaults, so output has no indentation and
        // is not lenient.
        this.writer = new JsonWriter(writer);
        // Both maps are kept by reference, so later changes to them change what typeSerializer
        // finds.
        this.objectWriters = objectWriters;
        this.valueWriters = valueWriters;
        this.fallbackWriter = fallbackWriter;
        this.skipNulls = skipNulls;
    }

    @Override
    public final g_2 d(String value) throws IOException {
        checkOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final e_2 a(c_2 field, int value) throws IOException {
        String name = field.a;
        checkOpen();
        writer.name(name);
        checkOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final e_2 b(c_2 field, long value) throws IOException {
        String name = field.a;
        checkOpen();
        writer.name(name);
        checkOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final e_2 c(c_2 field, boolean value) throws IOException {
        String name = field.a;
        checkOpen();
        writer.name(name);
        checkOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final e_2 e(c_2 field, Object value) throws IOException {
        return fieldSerializer(value, field.a);
    }

    @Override
    public final g_2 f(boolean value) throws IOException {
        checkOpen();
        writer.value(value);
        return this;
    }

    /**
     * Writes a value into the stream, choosing the representation from its type.
     *
     * @param value value to write into the stream.
     * @return The non-null parent object for method chaining.
     */
    public final JsonValueWriter typeSerializer(Object value) throws IOException {
        // Null at this level is always written as JSON null, even with skipNulls, so null elements
        // inside arrays and collections keep their place.
        if (value == null) {
            writer.nullValue();
            return this;
        }
        // Any Number subclass, such as Integer, Double or BigDecimal, is written here before the
        // class maps are consulted, so a writer registered for a Number type is not reached.
        if (value instanceof Number) {
            writer.value((Number) value);
            return this;
        }
        if (value.getClass().isArray()) {
            // bytes have a special representation
            if (value instanceof byte[]) {
                checkOpen();
                // For example, the bytes {1, 2, 3} become the string "AQID"; NO_WRAP keeps the
                // encoded text on one line.
                writer.value(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
                return this;
            }
            writer.beginArray();
            if (value instanceof int[]) {
                for (int number : (int[]) value) {
                    writer.value(number);
                }
            } else if (value instanceof long[]) {
                for (long number : (long[]) value) {
                    checkOpen();
                    writer.value(number);
                }
            } else if (value instanceof double[]) {
                for (double number : (double[]) value) {
                    writer.value(number);
                }
            } else if (value instanceof boolean[]) {
                for (boolean bool : (boolean[]) value) {
                    writer.value(bool);
                }
            } else if (value instanceof Number[]) {
                // Boxed elements recurse through typeSerializer, so a null entry becomes JSON
                // null.
                for (Number number : (Number[]) value) {
                    typeSerializer(number);
                }
            } else {
                for (Object obj : (Object[]) value) {
                    typeSerializer(obj);
                }
            }
            writer.endArray();
            return this;
        }
        if (value instanceof Collection) {
            writer.beginArray();
            for (Object object : (Collection<?>) value) {
                typeSerializer(object);
            }
            writer.endArray();
            return this;
        }
        if (value instanceof Map) {
            writer.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object key = entry.getKey();
                try {
                    String name = (String) key;
                    // Entry values go through fieldSerializer, so with skipNulls a null value
                    // drops the whole entry; entries appear in the map's iteration order.
                    fieldSerializer(entry.getValue(), name);
                } catch (ClassCastException e) {
                    // A non-String key fails the cast and is reported as b_2 naming the key and
                    // its class; entries written before it remain in the output.
                    throw new b_2(
                            String.format(
                                    "Only String keys are currently supported in maps, "
                                            + "got %s of type %s instead.",
                                    key, key.getClass()),
                            e);
                }
            }
            writer.endObject();
            return this;
        }
        a_2 objectWriter = objectWriters.get(value.getClass());
        // Registered class writers take precedence over the enum rule below, so an enum with its
        // own writer is not written by name.
        if (objectWriter != null) {
            writer.beginObject();
            objectWriter.a(value, this);
            writer.endObject();
            return this;
        }
        a_2 valueWriter = valueWriters.get(value.getClass());
        if (valueWriter != null) {
            valueWriter.a(value, this);
            return this;
        }
        if (value instanceof Enum<?>) {
            // For example, an enum constant RED is written as the string "RED".
            String name = ((Enum<?>) value).name();
            checkOpen();
            writer.value(name);
            return this;
        }
        writer.beginObject();
        fallbackWriter.a(value, this);
        writer.endObject();
        return this;
    }

    /**
     * Writes a named field into the stream.
     *
     * @param object value of the field
     * @param name   name of the field
     * @return The non-null parent object for method chaining.
     */
    public final JsonValueWriter fieldSerializer(Object object, String name) throws IOException {
        // With skipNulls, a null value writes neither name nor value, so {a=null, b=1} becomes
        // {"b":1}; without it, the name is written followed by null.
        if (skipNulls) {
            if (object == null) {
                return this;
            }
            checkOpen();
            writer.name(name);
            return typeSerializer(object);
        }
        checkOpen();
        writer.name(name);
        if (object == null) {
            writer.nullValue();
            return this;
        }
        return typeSerializer(object);
    }

    public final void checkOpen() {
        if (!open) {
            throw new IllegalStateException(
                    "Parent context used since this context was created. Cannot use this context"
                            + " anymore.");
        }
    }

}
