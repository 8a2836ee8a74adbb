// Stand-in for Guava's Predicate under the name the text.match copies use.
package text.match;

public interface Predicate {
    boolean apply(Object input);
}
