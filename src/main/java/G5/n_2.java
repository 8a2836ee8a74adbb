/*
 * Builds the replacement text for one regex match in an artwork URL, so that a Regex.replace call
 * rewrites only the size part. The kind fixed at construction decides which pattern's groups are
 * expected and which fixed size is written. A caller that wants a fallback builds a second
 * instance with the other kind of the pair.
 */
package G5;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

/**
 * The replacement for one artwork-size pattern of ImageUrlVariants, by kind: the matched size
 * numbers are raised to a larger size that the image host serves, the rest of the match is kept.
 * Kinds 17/18, 22/23 and 26/16 give a first and a second choice for one pattern.
 */
public final class n_2 implements Function1<MatchResult, CharSequence> {
    public final int kind;

    public n_2(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(MatchResult match) {
        List<String> g = match.getGroupValues();
        // Cases 15 to 18 and 26 copy groups 1 and 3 around the new size and never copy group 2.
        // For example, case 15 turns groups (a, 150, b) into a480b.
        switch (kind) {
            case 14: // ?param=NyN / ?thumbnail=NyN
                return g.get(1) + "1200y1200";
            case 15: // /singer/N/
                return g.get(1) + "480" + g.get(3);
            case 16: // /stdmusic/N/, second choice
                return g.get(1) + "400" + g.get(3);
            case 17: // /albumcover/N/, first choice
                return g.get(1) + "700" + g.get(3);
            case 18: // /albumcover/N/, second choice
                return g.get(1) + "500" + g.get(3);
            case 19: // x-image-process=image/resize,w_N[,h_N]
                // Group 3 only decides whether a height is written, so a match with an empty group
                // 3 gets w_1200 alone.
                return g.get(1) + "w_1200" + (g.get(3).isEmpty() ? "" : ",h_1200");
            case 20: // /WxH<suffix>.jpg
                return "/1200x1200" + g.get(3);
            case 21: // T00?RWxHM000
                return "T00" + g.get(1) + "R800x800M000";
            case 22: // /120|150|200|300 segment, first choice
                return "/800";
            case 23: // the same segment, second choice
                return "/500";
            case 24: // ~tplv-...:W:H
                return g.get(1) + "1200:1200";
            case 25: // ~c5_WxH
                return g.get(1) + "1200x1200";
            case 26: // /stdmusic/N/, first choice
                return g.get(1) + "500" + g.get(3);
            // An unknown kind returns the whole match, so the replace leaves the URL unchanged.
            default:
                return match.getValue();
        }
    }
}
