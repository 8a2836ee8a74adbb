/*
 * Runs the text and text_sort channels through the host player and checks the exact reply text,
 * then tests SortComparator on its own. play returns everything printed after the first line as
 * one newline-joined string, so a single assertion covers the whole script in order. The
 * comparator test fixes how empty titles, descending order, the search mode and equal titles
 * interact.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;

import app.text.TextComparator;
import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextChannelTest {
    /**
     * Trimming drops the final newline, and the substring starts after the first newline, so every
     * later line is kept.
     */
    private static String play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
        String text = bytes.toString("UTF-8").trim();
        return text.substring(text.indexOf('\n') + 1);
    }

    @Test
    public void textHandlersAnswerKeysAndSortedIndexes() throws Exception {
        // The sort replies hold positions in this list. Index 1 is the empty title.
        String titles = "[\"Zebra\", \"\", \"apple\", \"\\u00c9clair\", \"Track 10\", \"Track 2\"]";
        // sort puts index 1 last and Track 10 (4) ahead of Track 2 (5). sortNumericDescending
        // reverses the other titles but still puts 4 ahead of 5, since 10 is the larger number,
        // and keeps 1 last. A list holding a number gives invalid_arguments. The base64 payload
        // sent to decodeGb18030 answers success with null.
        assertEquals(String.join("\n",
                        "reply com.lordatix.ultrapod/text_sort sort success [2,3,4,5,0,1]",
                        "reply com.lordatix.ultrapod/text_sort sortNumericDescending success [0,4,5,3,2,1]",
                        "reply com.lordatix.ultrapod/text_sort alphaKeys success [\"privet mir\",\"dong jing tower\",\"cafe\"]",
                        "reply com.lordatix.ultrapod/text_sort searchKeys success [{\"folded\":\"cafe del mar\",\"cacheFolded\":\"cafe\u00a0 del mar\",\"simplified\":\"cafe del mar\",\"traditional\":\"cafe del mar\"}]",
                        "reply com.lordatix.ultrapod/text_sort sort error invalid_arguments Expected a list of titles. null",
                        "reply com.lordatix.ultrapod/text normalizeLyricsNames success [\"cafe del mar\"]",
                        "reply com.lordatix.ultrapod/text decodeGb18030 success null"),
                play("{\"call\": \"com.lordatix.ultrapod/text_sort\", \"method\": \"sort\", \"args\": " + titles + "}",
                        "{\"call\": \"com.lordatix.ultrapod/text_sort\", \"method\": \"sortNumericDescending\", \"args\": " + titles + "}",
                        "{\"call\": \"com.lordatix.ultrapod/text_sort\", \"method\": \"alphaKeys\", \"args\": [\"\\u041f\\u0440\\u0438\\u0432\\u0435\\u0442 \\u043c\\u0438\\u0440\", \"\\u6771\\u4eac tower\", \" \\uff23\\uff41\\uff46\\u00e9 \"]}",
                        "{\"call\": \"com.lordatix.ultrapod/text_sort\", \"method\": \"searchKeys\", \"args\": [\" \\uff23\\uff41\\uff46\\u00e9\\u00a0 DEL Mar \"]}",
                        "{\"call\": \"com.lordatix.ultrapod/text_sort\", \"method\": \"sort\", \"args\": [\"a\", 1]}",
                        "{\"call\": \"com.lordatix.ultrapod/text\", \"method\": \"normalizeLyricsNames\", \"args\": [\"  \\uff23\\uff41\\uff46\\u00e9 DEL Mar \"]}",
                        "{\"call\": \"com.lordatix.ultrapod/text\", \"method\": \"decodeGb18030\", \"args\": {\"$base64\": \"gQ==\"}}"));
    }

    @Test
    public void comparatorPutsEmptiesLastAndBreaksTiesByIndex() {
        ArrayList<String> items = new ArrayList<>(Arrays.asList("b", "", "a", "b"));
        SortComparator ascending = new SortComparator("sort", items, new TextComparator(false));
        SortComparator descending = new SortComparator("sortDescending", items, new TextComparator(false));
        SortComparator search = new SortComparator("sortSearchTitles", items, new TextComparator(false));
        // The items are b, empty, a, b. An empty title sorts after a non-empty one in both sort
        // and sortDescending, so descending does not bring it to the front. sortSearchTitles puts
        // it first instead.
        assertEquals(1, ascending.invoke(1, 2));
        assertEquals(1, descending.invoke(1, 0));
        assertEquals(-1, search.invoke(1, 2));
        // Equal titles at 0 and 3 give -1 in both directions, so the lower index wins and the
        // tie-break is not reversed. Comparing 2 with 0 (a against b) gives 1 only because
        // descending flips the text order.
        assertEquals(-1, ascending.invoke(0, 3));
        assertEquals(-1, descending.invoke(0, 3));
        assertEquals(1, descending.invoke(2, 0));
    }
}
