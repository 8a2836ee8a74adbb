/*
 * Char matcher that rejects every character; the shared NONE instance prints as
 * CharMatcher.none().
 */
package text.match;

public final class NoneMatcher extends CharMatcher {
	public static final NoneMatcher NONE = new NoneMatcher("CharMatcher.none()");
	public final String description;
	
	public NoneMatcher(String description) {
		this.description = description;
	}
	
	@Override
	public boolean matches(char c) {
		return false;
	}
	
	@Override
	public String toString() {
		return description;
	}
}
