package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.VersionedHandler;

/**
 * Writes and reads the options' fields, one node per field named as the field. Static and
 * transient fields are left out. List and Map fields are written and read as ArrayList and
 * HashMap; a null value is written as an empty node marked isNull.
 */
public class DefaultOptionsFactory implements VersionedHandler {
    public static final int VERSION = 1;
    private static final String NULL_MARK = "isNull";

    @Override
    public boolean readField(Object target, String fieldKey, HierarchicalStreamReader reader, UnmarshallingContext context) {
        Field field = findField(target.getClass(), fieldKey);
        if (field == null) {
            return false;
        }
        Class<?> type = field.getType() == List.class ? ArrayList.class : field.getType() == Map.class ? HashMap.class : field.getType();
        Object value = reader.getAttribute(NULL_MARK) != null ? null : context.convertAnother(target, type);
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public void writeField(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (Field declared : source.getClass().getDeclaredFields()) {
            Field field = findField(source.getClass(), declared.getName());
            if (field == null) {
                continue;
            }
            Object value;
            try {
                value = field.get(source);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            writer.startNode(field.getName());
            if (value == null) {
                writer.addAttribute(NULL_MARK, "true");
            } else {
                context.convertAnother(value instanceof List ? new ArrayList<>((List<?>) value)
                        : value instanceof Map ? new HashMap<>((Map<?, ?>) value) : value);
            }
            writer.endNode();
        }
    }

    /**
     * @return the accessible field of that name, or null when the type has none that is stored
     */
    private static Field findField(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                return null;
            }
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
