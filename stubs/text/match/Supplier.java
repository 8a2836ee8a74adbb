// Stand-in for Guava's Supplier under the name the text.match copies use.
package text.match;

public interface Supplier {
    Object get();
}
