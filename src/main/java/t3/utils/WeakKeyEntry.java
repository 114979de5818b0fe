/*
 * Read-only key and value pair that WeakKeyMap.entrySet hands out, holding the dereferenced key,
 * its value and the owning map.
 */
package t3.utils;

import java.util.Map;

class WeakKeyEntry implements Map.Entry {
	final Object key;
	final Object value;
	final WeakKeyMap owner;
	
	WeakKeyEntry(WeakKeyMap owner, Object key, Object value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}
	
	@Override
	public Object getKey() {
		return key;
	}
	
	@Override
	public Object getValue() {
		return value;
	}
	
	@Override
	public Object setValue(Object newValue) {
		throw new UnsupportedOperationException();
	}
}
