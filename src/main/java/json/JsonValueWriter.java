package json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

/**
 * Implementation of {@link e_2} and {@link g_2} that writes JSON into a {@link JsonWriter}.
 */
public abstract class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {
    public final JsonWriter writer;
    public final Map<Class<?>, ValueEncoder<?>> valueWriters;
    public final Map<Class<?>, ObjectEncoder<?>> objectWriters;
    public final ObjectEncoder<Object> fallbackWriter;
    /** When set, fields with a null value are left out instead of being written as null. */
    public final boolean skipNulls;

    /**
     * Starts true. Once it is false, checkOpen rejects every later write with
     * IllegalStateException.
     */
    public boolean open = true;

    /**
     * The maps are stored by reference, not copied, so later changes to them change which writer
     * is picked.
     */
    public JsonValueWriter(
            Writer writer,
            HashMap objectWriters,
            HashMap valueWriters,
            ObjectEncoder<Object> fallbackWriter,
            boolean skipNulls) {
        this.writer = new JsonWriter(writer);
        this.objectWriters = objectWriters;
        this.valueWriters = valueWriters;
        this.fallbackWriter = fallbackWriter;
        this.skipNulls = skipNulls;
    }

    @Override
    public final ValueEncoderContext add(String value) throws IOException {
        checkOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
        String name = field.getName();
        checkOpen();
        writer.name(name);
        checkOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
        String name = field.getName();
        checkOpen();
        writer.name(name);
        checkOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
        String name = field.getName();
        checkOpen();
        writer.name(name);
        checkOpen();
        writer.value(value);
        return this;
    }

    /**
     * Goes through fieldSerializer, so a null value here follows the skipNulls rule.
     */
    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException {
        return fieldSerializer(value, field.getName());
    }

    @Override
    public final ValueEncoderContext add(boolean value) throws IOException {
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
        // A top-level or element null is always written as JSON null. Only fieldSerializer drops
        // nulls.
        if (value == null) {
            writer.nullValue();
            return this;
        }
        if (value instanceof Number) {
            writer.value((Number) value);
            return this;
        }
        // Order matters: Number, array, Collection and Map are checked before the registered
        // writers, so writers registered for those types are never consulted.
        if (value.getClass().isArray()) {
            // bytes have a special representation
            if (value instanceof byte[]) {
                // A byte array becomes one Base64 string with no line breaks instead of an array
                // of numbers, e.g. {1, 2, 3} becomes "AQID".
                checkOpen();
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
                // Elements go through typeSerializer, so null entries are written as null.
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
            // Each entry is written as a named field, so skipNulls also drops null map values.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object key = entry.getKey();
                try {
                    String name = (String) key;
                    fieldSerializer(entry.getValue(), name);
                } catch (ClassCastException e) {
                    // Any key that is not a String fails the cast and is reported as b_2, with the
                    // ClassCastException as its cause.
                    throw new EncodingException(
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
        // The lookup uses the exact runtime class, so a subclass does not match a writer
        // registered for its parent. Object writers are wrapped in braces; value writers write
        // bare.
        ObjectEncoder objectWriter = objectWriters.get(value.getClass());
        if (objectWriter != null) {
            writer.beginObject();
            objectWriter.encode(value, this);
            writer.endObject();
            return this;
        }
        ValueEncoder valueWriter = valueWriters.get(value.getClass());
        if (valueWriter != null) {
            valueWriter.encode(value, this);
            return this;
        }
        // An enum with no registered writer is written as its constant name, not its ordinal.
        if (value instanceof Enum<?>) {
            String name = ((Enum<?>) value).name();
            checkOpen();
            writer.value(name);
            return this;
        }
        // Any remaining type is written as an object by the fallback writer.
        writer.beginObject();
        fallbackWriter.encode(value, this);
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
        // With skipNulls, a null field writes neither name nor value. Otherwise the name is
        // followed by JSON null.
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
