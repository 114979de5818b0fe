/*
 * Map that wraps each key in a WeakKey tied to this map's reference queue, backed by a plain
 * HashMap from wrapper to value. Every operation except equals and putAll first calls
 * expungeStaleEntries. That method drains the queue and removes the wrappers it yields, so entries
 * whose keys were collected vanish on a later access rather than at collection time. Lookups build
 * a fresh WeakKey for their argument, so finding an existing entry depends on WeakKey's equals and
 * hashCode.
 */
package t3.utils;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map that holds its keys through weak references and drops entries whose keys were collected.
 */
public class WeakKeyMap implements Map {
	
	/**
	 * Package-visible. expungeStaleEntries polls it and casts every reference it yields to
	 * WeakKey.
	 */
	final ReferenceQueue queue = new ReferenceQueue();
	
	private Map delegate = new HashMap();
	
	@Override
	public void clear() {
		delegate.clear();
		expungeStaleEntries();
	}
	
	@Override
	public boolean containsKey(Object key) {
		expungeStaleEntries();
		WeakKey weakKey = new WeakKey(this, key);
		return delegate.containsKey(weakKey);
	}
	
	@Override
	public boolean containsValue(Object value) {
		expungeStaleEntries();
		return delegate.containsValue(value);
	}
	
	@Override
	public Set entrySet() {
		expungeStaleEntries();
		
		// entrySet and keySet return unmodifiable snapshots with the keys dereferenced, so later
		// changes to the map do not show in them.
		Set result = new HashSet();
		for (Iterator i = delegate.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			Object key = ((WeakKey) entry.getKey()).get();
			Object value = entry.getValue();
			result.add(new WeakKeyEntry(this, key, value));
		}
		return Collections.unmodifiableSet(result);
	}
	
	@Override
	public Set keySet() {
		expungeStaleEntries();
		Set result = new HashSet();
		for (Iterator i = delegate.keySet().iterator(); i.hasNext(); ) {
			WeakKey weakKey = (WeakKey) i.next();
			result.add(weakKey.get());
		}
		return Collections.unmodifiableSet(result);
	}
	
	@Override
	public boolean equals(Object other) {
		// Compares the wrapper-keyed delegates, so the result depends on WeakKey equality and is
		// false for any Map that is not a WeakKeyMap.
		return other instanceof WeakKeyMap && delegate.equals(((WeakKeyMap) other).delegate);
	}
	
	@Override
	public Object get(Object key) {
		expungeStaleEntries();
		WeakKey weakKey = new WeakKey(this, key);
		return delegate.get(weakKey);
	}
	
	@Override
	public Object put(Object key, Object value) {
		expungeStaleEntries();
		WeakKey weakKey = new WeakKey(this, key);
		return delegate.put(weakKey, value);
	}
	
	@Override
	public int hashCode() {
		expungeStaleEntries();
		return delegate.hashCode();
	}
	
	@Override
	public boolean isEmpty() {
		expungeStaleEntries();
		return delegate.isEmpty();
	}
	
	@Override
	public void putAll(Map map) {
		// Entries can only be added one at a time through put.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object remove(Object key) {
		expungeStaleEntries();
		return delegate.remove(new WeakKey(this, key));
	}
	
	@Override
	public int size() {
		expungeStaleEntries();
		return delegate.size();
	}
	
	@Override
	public Collection values() {
		expungeStaleEntries();
		// Unlike keySet and entrySet, this returns the delegate's live values view, so removing a
		// value through it removes the entry from the map.
		return delegate.values();
	}
	
	private synchronized void expungeStaleEntries() {
		for (Reference reference = queue.poll(); reference != null; reference = queue.poll()) {
			WeakKey weakKey = (WeakKey) reference;
			delegate.remove(weakKey);
		}
	}
}
