// Stand-in for Guava's CharMatcher under the name the text.match copies use (matches only).
package text.match;

public abstract class CharMatcher {
    public abstract boolean matches(char c);
}
