/*
 * Base for XStream converters that prefix their output with a version number and read older
 * formats through per-version handlers. A subclass fills a map from version to handler supplier
 * during construction. The highest key becomes the version that marshal writes and whose handler
 * writes the fields. unmarshal reads the leading VERSION node, creates the target type through its
 * public no-argument constructor, and passes each following child node to that version's handler.
 * toSerializable and fromDeserialized are hooks around the two directions.
 */
package t3.utils;

import com.google.common.collect.ImmutableMap;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

public abstract class VersionedConverter implements Converter {
  private final Class type;
  private final int currentVersion;
  private final ImmutableMap<Integer, Supplier<VersionedHandler>> converters;
  
  private Object newInstance(Class type) {
    try {
      // getConstructor finds only a public no-argument constructor, so types with a private or
      // package-level constructor fail here.
      Constructor constructor = type.getConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    } catch (Exception e) {
      throw new IllegalArgumentException("Unable to invoke parameterless constructor.", e);
    }
  }
  
  protected VersionedConverter(Class type) {
    newInstance(type); // fails early if the type has no parameterless constructor
    this.type = type;
    Map<Integer, Supplier<VersionedHandler>> mutableConverters = new HashMap<>();
    // populateConverters runs inside this superclass constructor, so subclass instance fields are
    // not yet initialized when it executes.
    populateConverters(mutableConverters);
    this.converters = ImmutableMap.copyOf(mutableConverters);
    // getAsInt throws NoSuchElementException if populateConverters adds no entries. With keys 1, 2
    // and 5, every object is written as version 5.
    this.currentVersion = converters.keySet().stream().mapToInt(v -> v).max().getAsInt();
  }
  
  protected abstract void populateConverters(Map<Integer, Supplier<VersionedHandler>> converters);
  
  @Override
  public final void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    Object serializable = toSerializable(source);
    writer.startNode("VERSION");
    writer.setValue(Integer.toString(currentVersion));
    writer.endNode();
    // Each marshal call asks the supplier for a fresh handler.
    converters.get(currentVersion).get().writeField(serializable, writer, context);
  }
  
  protected Object toSerializable(Object deserialized) {
    return deserialized;
  }
  
  @Override
  public final Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // The first child must be the VERSION node. A non-numeric value makes parseInt throw
    // NumberFormatException.
    reader.moveDown();
    Supplier<VersionedHandler> handler = converters.get(Integer.parseInt(reader.getValue()));
    reader.moveUp();
    Object result = newInstance(type);
    // For an unregistered version, the freshly constructed default object is returned, the
    // remaining children are left unread and fromDeserialized is skipped.
    if (handler == null) {
      return result;
    }
    VersionedHandler versionedHandler = handler.get();
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      // Ignore unknown properties
      if (!versionedHandler.readField(result, reader.getNodeName(), reader, context)) {
        Logger.warn("Ignored value: {0}:{1}", reader.getNodeName(), reader.getValue());
      }
      reader.moveUp();
    }
    return fromDeserialized(result);
  }
  
  protected Object fromDeserialized(Object deserialized) {
    return deserialized;
  }
  
  @Override
  public boolean canConvert(Class type) {
    return this.type.equals(type);
  }
}
