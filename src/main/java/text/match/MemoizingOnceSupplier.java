/*
 * Supplier that calls its delegate once, on the first get, and then returns the cached value.
 * After the call the delegate field is replaced by the shared UNSET sentinel. Because that
 * volatile write comes after value is set, a reader that sees UNSET also sees the value without
 * taking the lock.
 */
package text.match;

import engine.NumberedSupplier;

public final class MemoizingOnceSupplier implements Supplier
{
	public volatile Supplier delegate;
	public final Object lock = new Object();
	public Object value;
	public static final NumberedSupplier UNSET = new NumberedSupplier(2);
	
	public MemoizingOnceSupplier(Supplier delegate)
	{
		this.delegate = delegate;
	}
	
	@Override
	public Object get() {
		// A 2-field variant of Double Checked Locking.
		if (delegate != UNSET) {
				Object lock = this.lock;
			synchronized (lock) {
				if (delegate != UNSET) {
					Object t = delegate.get();
					value = t;
					delegate = UNSET;
					return t;
				}
			}
		}
		return value;
	}
	
	@Override
	public String toString() {
		Object delegate = this.delegate;
		return "Suppliers.memoize(" + (delegate == UNSET ? "<supplier that returned " + value + ">" : delegate) + ")";
	}
}
