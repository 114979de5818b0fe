package t3.utils;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * A WeakKeyMap key: a weak reference enqueued on the map's queue once its referent is collected.
 * Keys with equal referents are equal; a collected key is equal only to itself. The hash is taken
 * at construction, so it stays the same after the referent is gone.
 */
class WeakKey extends WeakReference {
	private final int hash;
	
	WeakKey(WeakKeyMap owner, Object referent) {
		super(referent, owner.queue);
		this.hash = Objects.hashCode(referent);
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof WeakKey)) {
			return false;
		}
		Object referent = get();
		return referent != null && referent.equals(((WeakKey) other).get());
	}
	
	@Override
	public int hashCode() {
		return hash;
	}
}
