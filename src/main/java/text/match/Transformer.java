/*
 * Function from one object to another, with equals redeclared on the interface.
 */
package text.match;

public abstract interface Transformer {
	public abstract Object apply(Object paramObject);
    public abstract boolean equals(Object paramObject);
}
