/*
 * Exercises four small utilities: a map whose keys are held weakly, a common-ancestor search over
 * a parent lookup function, a version-aware XStream converter and a registry of URL stream
 * handlers. Each test builds its own inputs and checks the results directly. The weak map test has
 * to coax the garbage collector before it can check the map. The URL test must register its
 * handler before it creates a URL with the custom scheme.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class BaseUtilsTest {
  
  @Test
  void weakKeyMapDropsCollectedKeys() throws Exception {
    WeakKeyMap map = new WeakKeyMap();
    // new String makes a distinct instance that this local keeps strongly reachable; a literal
    // could stay reachable through the constant pool and prove nothing.
    String kept = new String("kept");
    map.put(kept, 1);
    // After this put, nothing but the map refers to this key, so it is the one the collector may
    // take.
    map.put(new String("dropped"), 2);
    // A separate String instance with equal contents finds the value, so lookups go by equals
    // rather than identity.
    assertEquals(1, map.get(new String("kept")));
    
    // System.gc is only a request, so it is repeated up to 100 times with 20 ms pauses (about two
    // seconds at most), stopping as soon as the dropped entry is gone.
    for (int i = 0; i < 100 && map.size() > 1; i++) {
      System.gc();
      Thread.sleep(20);
    }
    assertEquals(1, map.size());
    assertEquals(java.util.Set.of("kept"), map.keySet());
    // remove hands back the stored value 1, and the map is then empty.
    assertEquals(1, map.remove("kept"));
    assertTrue(map.isEmpty());
  }
  
  @Test
  void findCommonRoot() {
    // Each key maps to its parent: r is above a, a is above b and c, and x hangs under q in a
    // separate tree.
    Map<String, String> parents = Map.of("a", "r", "b", "a", "c", "a", "x", "q");
    assertEquals("a", TreePaths.findCommonRoot(List.of("b", "c"), parents::get));
    // When one node is an ancestor of the other, that node itself is the common root.
    assertEquals("a", TreePaths.findCommonRoot(List.of("b", "a"), parents::get));
    assertNull(TreePaths.findCommonRoot(List.of(), parents::get));
    // b climbs through a to r and x climbs to q, so the two chains never meet and the search
    // throws.
    assertThrows(IllegalArgumentException.class, () -> TreePaths.findCommonRoot(List.of("b", "x"), parents::get));
  }
  
  public static class Settings {
    String name;
    int size;
  }
  
  /** Version 1 stored the name as "title"; version 2 stores "name" and "size". */
  static class SettingsConverter extends VersionedConverter {
    SettingsConverter() {
      super(Settings.class);
    }
    
    @Override
    protected void populateConverters(Map<Integer, Supplier<VersionedHandler>> converters) {
      // Each version number maps to a supplier of the handler for that layout; the two layouts
      // differ only in the node that holds the name.
      converters.put(1, () -> handler("title"));
      converters.put(2, () -> handler("name"));
    }
    
    private static VersionedHandler handler(String nameNode) {
      return new VersionedHandler() {
        @Override
        public boolean readField(Object target, String key, HierarchicalStreamReader reader, UnmarshallingContext context) {
          Settings settings = (Settings) target;
          if (key.equals(nameNode)) {
            settings.name = reader.getValue();
          } else if (key.equals("size")) {
            // A size that is not a decimal integer makes parseInt throw NumberFormatException.
            settings.size = Integer.parseInt(reader.getValue());
          } else {
            return false;
          }
          return true;
        }
        
        @Override
        public void writeField(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
          // The name is written under whichever node name this handler was built with, then size
          // follows.
          writer.startNode(nameNode);
          writer.setValue(((Settings) source).name);
          writer.endNode();
          writer.startNode("size");
          writer.setValue(Integer.toString(((Settings) source).size));
          writer.endNode();
        }
      };
    }
  }
  
  @Test
  void versionedConverterThroughXStream() {
    XStream xstream = new XStream();
    // XStream refuses to create types that are not allowed explicitly, so Settings must be listed;
    // the alias gives the element name settings used in the hand-written XML below.
    xstream.allowTypes(new Class[] {Settings.class});
    xstream.alias("settings", Settings.class);
    xstream.registerConverter(new SettingsConverter());
    Settings settings = new Settings();
    settings.name = "n";
    settings.size = 3;
    
    String xml = xstream.toXML(settings);
    // The test expects writes to use version 2, recorded in a VERSION element.
    assertTrue(xml.contains("<VERSION>2</VERSION>"), xml);
    Settings back = (Settings) xstream.fromXML(xml);
    assertEquals("n", back.name);
    assertEquals(3, back.size);
    
    // A version 1 document with an extra colour element that no handler knows.
    Settings old = (Settings) xstream.fromXML("<settings><VERSION>1</VERSION><title>t</title><colour>red</colour></settings>");
    assertEquals("t", old.name);
    // an unknown version gives a new object, and the reader goes on after it
    List<?> unknown = (List<?>) xstream.fromXML("<list><settings><VERSION>9</VERSION><name>x</name></settings>"
        + "<settings><VERSION>2</VERSION><name>y</name></settings></list>");
    assertNull(((Settings) unknown.get(0)).name);
    assertEquals("y", ((Settings) unknown.get(1)).name);
  }
  
  @Test
  void urlStreamHandlersServeRegisteredProtocol() throws Exception {
    URLStreamHandlers.register(protocol -> !protocol.equals("t3test") ? null : new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL url) {
        return new URLConnection(url) {
          @Override
          public void connect() {
          }
          
          @Override
          public InputStream getInputStream() {
            // The connection returns the URL path as UTF-8 bytes, which shows which URL reached
            // the handler.
            return new ByteArrayInputStream(url.getPath().getBytes(StandardCharsets.UTF_8));
          }
        };
      }
    });
    // new URL looks up a handler for the scheme when it is constructed and throws
    // MalformedURLException if none is found, so the registration above must come first.
    try (InputStream in = new URL("t3test://host/hello").openStream()) {
      assertEquals("/hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }
}
