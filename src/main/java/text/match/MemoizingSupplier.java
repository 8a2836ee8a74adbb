/*
 * Supplier that computes its delegate's value on the first get and caches it. The volatile flag is
 * set after the value, so later reads can skip the lock. Only the delegate is serialized, and
 * readResolve returns a fresh, uninitialised instance, so the value is recomputed after
 * deserialization.
 */
package text.match;

import java.io.Serializable;

public final class MemoizingSupplier implements Supplier, Serializable
{
	public final Supplier delegate;
	public transient volatile boolean initialized;
	public final transient Object lock = new Object();
	public transient Object value;
	
	public MemoizingSupplier(Supplier delegate)
	{
		this.delegate = delegate;
	}
	
	@Override
	public Object get() {
		if (!initialized) {
				Object lock = this.lock;
			synchronized (lock) {
				if (!initialized) {
					Object t = delegate.get();
					value = t;
					initialized = true;
					return t;
				}
			}
		}
		return value;
	}
	
	private Object readResolve() {
		return new MemoizingSupplier(delegate);
	}
	
	@Override
	public String toString() {
		return "Suppliers.memoize(" + (initialized ? "<supplier that returned " + value + ">" : delegate) + ")";
	}
}
