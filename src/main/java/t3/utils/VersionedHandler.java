/*
 * Read and write logic for one format version, looked up by VersionedConverter. readField returns
 * false for a field name it does not handle, and the converter logs and skips that node.
 */
package t3.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public interface VersionedHandler {
  boolean readField(Object target, String fieldKey, HierarchicalStreamReader reader, UnmarshallingContext context);
  
  void writeField(Object source, HierarchicalStreamWriter writer, MarshallingContext context);
}
