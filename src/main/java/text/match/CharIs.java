/*
 * Char matcher for exactly one character, whose toString shows it as a four-digit uppercase hex
 * escape.
 */
package text.match;

public final class CharIs extends CharMatcher
{
	public final char match;
	
	public CharIs(char match)
	{
		this.match = match;
	}
	
	@Override
	public boolean matches(char c)
	{
		return c == match;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("CharMatcher.is('");
		char[] out = new char[6];
		out[0] = '\\';
		out[1] = 'u';
		char value = match;
		for (int i = 0; i < 4; ++i) {
			out[5 - i] = "0123456789ABCDEF".charAt(value & 15);
			value >>= 4;
		}
		sb.append(String.copyValueOf(out));
		sb.append("')");
		return sb.toString();
	}
	
	
}
