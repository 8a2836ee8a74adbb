/*
 * Answers a text method call off the main thread. run computes the reply with titles() or names()
 * and then posts one reply, either the success or a text_failed error, through the handler. The
 * result is therefore answered on the handler's thread, never on the executor.
 */
package app.bridge

import android.os.Handler
import app.text.TextComparator
import io.flutter.plugin.common.MethodChannel

/**
 * The text handler's work, run on [SearchKeyBuilder.executor]; the reply goes out through [handler].
 *
 * Kind 0 (titles): `sort`, `sortDescending`, `sortNumeric`, `sortNumericDescending` answer the
 * permutation of indexes that orders the titles ([SortComparator]: empty titles last, ties in input
 * order); `sortSearchTitles` orders by the titles' Latin index terms; `alphaKeys` answers those
 * index terms, `searchKeys` the search-key maps, `displayKeys` the titles with marks stripped and
 * fullwidth forms folded.
 *
 * Kind 1 (names): `normalizeLyricsNames` folds, lowercases and trims each name; `foldNameBases`
 * strips marks and folds fullwidth forms; `foldDiacriticBases` strips marks only.
 */
internal class SortKeysTask(
    private val method: String,
    private val values: List<String>,
    private val handler: Handler,
    private val result: MethodChannel.Result,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val answer: Any = try {
            if (kind == 0) titles() else names()
        } catch (error: Throwable) {
            // A failure without a message sends the throwable's toString instead.
            handler.post { result.error("text_failed", error.message ?: error.toString(), null) }
            return
        }
        handler.post { result.success(answer) }
    }

    private fun titles(): Any {
        val items = ArrayList(values)
        return when (method) {
            "alphaKeys" -> SearchKeyBuilder.buildIndexTerms(items)
            "searchKeys" -> SearchKeyBuilder.buildSearchKeys(items)
            "displayKeys" -> SearchKeyBuilder.transliterateAll(items, true)
            else -> {
                // Only sortSearchTitles sorts by index terms; the other sort methods compare the
                // raw titles.
                val keys = if (method == "sortSearchTitles") SearchKeyBuilder.buildIndexTerms(items) else items
                // sortNumeric and sortNumericDescending both start with "sortNumeric", so both get
                // a numeric TextComparator. Any other method that matched no case also reaches
                // this branch, with a non-numeric comparator.
                val comparator = SortComparator(method, keys, TextComparator(method.startsWith("sortNumeric")))
                // The indexes are sorted, not the titles. If the comparator orders item 2, then
                // item 0, then item 1, the reply is [2, 0, 1].
                items.indices.sortedWith { first, second -> comparator.invoke(first, second) as Int }
            }
        }
    }

    /**
     * Any method not named here, not only foldDiacriticBases, takes the marks-only path.
     */
    private fun names(): Any = when (method) {
        "normalizeLyricsNames" -> {
            // The fold transform is chosen once and applied to each name in order, so the reply
            // lines up with values.
            val folding = SearchNormalizer.selectFoldTransform(true)
            values.map { SearchKeyBuilder.foldString(folding, it) }
        }
        "foldNameBases" -> SearchKeyBuilder.transliterateAll(ArrayList(values), true)
        else -> SearchKeyBuilder.transliterateAll(ArrayList(values), false)
    }
}
