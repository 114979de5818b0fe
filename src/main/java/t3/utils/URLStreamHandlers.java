/*
 * Installs one JVM-wide URL stream handler factory when the class is first loaded, and lets
 * callers add further factories through register. For each protocol, the installed factory asks
 * every registered factory and returns the last non-null handler it sees; if none answers, it
 * returns null. Registered factories are held only weakly.
 */
package t3.utils;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 
 * Register protocols / URL stream handlers
 * 
 */
public final class URLStreamHandlers {
	
	private static Map<URLStreamHandlerFactory, Object> factories = Collections.synchronizedMap(new WeakHashMap<>());

	static {
		URL.setURLStreamHandlerFactory(protocol -> {
			AtomicReference<URLStreamHandler> ref = new AtomicReference<>();
			factories.forEach((factory, holder) -> {
				URLStreamHandler handler = factory.createURLStreamHandler(protocol);
				if(handler != null)
					ref.set(handler);
			});
			return ref.get();
		});
	}
	
	/**
	 * Register a URLStreamHandlerFactory
	 * 
	 * @param factory the factory to consult for protocol handlers
	 */
	public static void register(URLStreamHandlerFactory factory) {
		factories.put(factory, null);
	}
}
