/*
 * Lazily splits a character sequence at each character the matcher accepts, trimming
 * trimmer-matched characters from both ends of each piece. The piece limit and the trimmer come
 * from the splitter passed in. hasNext computes the next piece and caches it in next, and next
 * hands that piece out, so pieces are produced one call at a time.
 */
package text.match;

import app.widget.Preconditions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.tasks.StateCodes;

import model.ModelRunner;

public final class SplitIterator implements Iterator
{
	public final CharIs matcher;
	public final CharSequence toSplit;
	public final CharMatcher trimmer;
	
	public int limit;
	
	public int offset;
	public int state;
	public String next;
	
	public SplitIterator(ModelRunner splitter, CharSequence toSplit, CharIs matcher)
	{
		this.matcher = matcher;
		this.state = 2;
		this.offset = 0;
		this.trimmer = (CharMatcher) splitter.trimmer;
		this.limit = splitter.limit;
		this.toSplit = toSplit;
	}
	
	@Override
	public boolean hasNext() {
		// The state is set to 4 while a piece is being computed, so re-entering hasNext during
		// that work fails this check.
		Preconditions.checkState(state != 4);
		switch (StateCodes.code(state)) {
			case 0:
				return true;
			case 2:
				return false;
			default:
				state = 4;
				int start = offset;
				String result;
				while (true) {
					int end = offset;
					// An offset of -1 means the input is used up. For example, "a," yields "a" and
					// then an empty piece, and only after that does hasNext report no more.
					if (end == -1) {
						state = 3;
						result = null;
						break;
					}
					CharSequence toSplit = this.toSplit;
					int length = toSplit.length();
					Preconditions.checkPositionIndex(end, length);
					// find the next separator at or after the offset
					while (true) {
						if (end >= length) {
							end = -1;
							break;
						}
						if (matcher.matches(toSplit.charAt(end))) {
							break;
						}
						end++;
					}
					if (end == -1) {
						end = toSplit.length();
						offset = -1;
					}
					else {
						offset = end + 1;
					}
					if (offset == start) {
						offset++;
						if (offset > toSplit.length()) {
							offset = -1;
						}
						continue;
					}
					while (start < end && trimmer.matches(toSplit.charAt(start))) {
						++start;
					}
					while (end > start && trimmer.matches(toSplit.charAt(end - 1))) {
						--end;
					}
					// Example: with limit 2, "a,b,c" yields "a", which lowers the limit to 1, and
					// then "b,c", whose separators are kept.
					if (limit == 1) {
						// the last allowed piece takes the rest of the input
						end = toSplit.length();
						offset = -1;
						while (end > start && trimmer.matches(toSplit.charAt(end - 1))) {
							--end;
						}
					}
					else {
						limit--;
					}
					result = toSplit.subSequence(start, end).toString();
					break;
				}
				this.next = result;
				if (this.state != 3) {
					this.state = 1;
					return true;
				}
				return false;
		}
	}
	
	@Override
	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// The cached piece is cleared once handed out, so each piece is returned only once.
		state = 2;
		String result = next;
		next = null;
		return result;
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
