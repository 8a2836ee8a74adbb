/*
 * Predicate that holds only when every component holds. It checks components in list order, stops
 * at the first false, and accepts everything when the list is empty. Equality and hash code follow
 * the component list, and toString prints the components comma-separated inside
 * Predicates.and(...).
 */
package text.match;

import java.io.Serializable;
import java.util.List;

public final class AndPredicate implements Predicate, Serializable
{
	public final List components;
	
	public AndPredicate(List components)
	{
		this.components = components;
	}
	
	@Override
	public boolean apply(Object t)
	{
		for (int i = 0; i < components.size(); ++i) {
			if (!((Predicate) components.get(i)).apply(t)) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof AndPredicate) {
			AndPredicate that = (AndPredicate) obj;
			return components.equals(that.components);
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return 306654252 + components.hashCode();
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Predicates.and(");
		boolean first = true;
		for (Object term : components) {
			if (!first) {
				sb.append(',');
			}
			sb.append(term);
			first = false;
		}
		return sb.append(')').toString();
	}
}
