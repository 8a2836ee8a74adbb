/*
 * Produces normalised search text from lists of strings, using ICU transforms held in
 * SearchNormalizer's static fields. buildSearchKeys maps each query, at the same index, to a
 * whitespace-collapsed fold, a trimmed root-lowercased fold, and Simplified and Traditional Han
 * conversions of the first fold. buildIndexTerms calls configureForLocale for the default locale,
 * then folds each term with foldString. When non-ASCII text remains, it rebuilds the term from
 * word segments with the non-ASCII ones converted to Latin, and caches results by raw term in the
 * shared LRU cache. transliterateAll only applies the chosen fold transform.
 */
package app.bridge;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.text.Transliterator;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import util.LruCache;
import util.NamedThreadFactory;

import kotlin.text.CharsKt;

/** Builds folded search keys and transliterated index terms. */
public abstract class SearchKeyBuilder {
  public static final ExecutorService executor =
    Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

  /** One entry per input preserving index alignment, with keys
   * `folded`/`cacheFolded`/`simplified`/`traditional`. */
  public static ArrayList<Map<String, String>> buildSearchKeys(ArrayList<String> queries) {
    // The halfwidth variant also folds fullwidth forms, so fullwidth letters match their ASCII
    // forms.
    Transliterator foldTransform = SearchNormalizer.selectFoldTransform(true);
    // The Han conversion transforms are created once and stored in SearchNormalizer for later
    // calls.
    if (SearchNormalizer.traditionalToSimplified == null) SearchNormalizer.traditionalToSimplified = Transliterator.getInstance("Traditional-Simplified");
    if (SearchNormalizer.simplifiedToTraditional == null) SearchNormalizer.simplifiedToTraditional = Transliterator.getInstance("Simplified-Traditional");
    Transliterator toSimplified = SearchNormalizer.traditionalToSimplified;
    Transliterator toTraditional = SearchNormalizer.simplifiedToTraditional;

    ArrayList<Map<String, String>> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(queries, 10));
    for (String query : queries) {
      // cacheFolded trims before folding and lowercases in the root locale, but keeps inner
      // whitespace as it was typed.
      String normalized = UCharacter.foldCase(foldTransform.transliterate(StringsKt.trim(query).toString()), UCharacter.FOLD_CASE_DEFAULT);
      String cacheFolded = normalized.toLowerCase(Locale.ROOT);

      String nbspQuery = UCharacter.foldCase(foldTransform.transliterate(StringsKt.replace(query, '\u00a0', ' ', false)), UCharacter.FOLD_CASE_DEFAULT);
      String folded = StringsKt.trim(
              whitespacePattern.toPattern().matcher(nbspQuery).replaceAll(" ")).toString();

      // Both Han variants are derived from folded, so they share its spacing.
      String simplified = toSimplified.transliterate(folded);
      String traditional = toTraditional.transliterate(folded);

      result.add(MapsKt.mapOf(new Pair[]{
              new Pair("folded", folded),
              new Pair("cacheFolded", cacheFolded),
              new Pair("simplified", simplified),
              new Pair("traditional", traditional)
      }));
    }
    return result;
  }

  /**
   * Folds each term; a term that still holds non-ASCII text is split into words,
   * whose non-ASCII words are transliterated to Latin. Results are cached per term.
   */
  public static ArrayList<String> buildIndexTerms(ArrayList<String> terms) {
    // Configuring first creates the word breaker and Latin transform read below, and resets the
    // cache if the locale has changed.
    Locale locale = Locale.getDefault();
    SearchNormalizer.configureForLocale(locale);
    Transliterator fullwidthTransform = SearchNormalizer.fullwidthTransform;
    Transliterator transform = SearchNormalizer.latinTransform;
    BreakIterator wordBreaker = SearchNormalizer.wordBreaker;
    LruCache cache = SearchNormalizer.transliterationCache;

    ArrayList<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(terms, 10));
    for (String source : terms) {
      // The cache key is the raw term, so " abc" and "abc" are cached separately even though both
      // map to the same value.
      String transliterated = (String) cache.get(source);
      if (transliterated == null) {
        // Trims characters that are whitespace or space separators from both ends: "  ab " gives
        // "ab", and an all-space term gives an empty string.
        int begin = 0;
        int end = source.length() - 1;
        boolean trimStart = true;
        while (begin <= end) {
          char value = source.charAt(trimStart ? begin : end);
          boolean skippable = CharsKt.isWhitespace(value) || Character.isSpaceChar(value);
          if (trimStart) {
            if (!skippable)
              trimStart = false;
            else
              begin++;
          } else if (skippable)
            end--;
          else
            break;
        }
        String logical = source.subSequence(begin, end + 1).toString();
        transliterated = foldString(fullwidthTransform, logical);
        // Any char at or above 128 after folding means non-ASCII text remains, which triggers the
        // word-based rebuild.
        boolean needsParts = false;
        for (int index = 0; index < transliterated.length(); index++) {
          if (transliterated.charAt(index) >= 128) {
            needsParts = true;
            break;
          }
        }
        if (needsParts) {
          // Segments come from the unfolded trimmed text. ASCII segments are kept in folded form
          // and merged into a run, while each non-ASCII segment is converted to Latin from its
          // original text. For segments A, B, C where only B is non-ASCII, the parts are A,
          // Latin(B), C.
          ArrayList<String> parts = new ArrayList<>();
          StringBuilder latinRun = new StringBuilder();
          CharacterIterator characterIterator = new StringCharacterIterator(logical);
          // The breaker is shared static state; setting its text here replaces whichever term it
          // last held.
          wordBreaker.setText(characterIterator);
          int start = wordBreaker.first();
          int stop = wordBreaker.next();
          // DONE marks the end of the word boundaries.
          while (stop != BreakIterator.DONE) {
            String segment = logical.substring(start, stop);
            String segmentFolded = foldString(fullwidthTransform, segment);
            boolean latinSegment = true;
            for (int index = 0; index < segmentFolded.length(); index++) {
              if (segmentFolded.charAt(index) >= 128) {
                latinSegment = false;
                break;
              }
            }
            if (latinSegment)
              latinRun.append(segmentFolded);
            else {
              if (latinRun.length() > 0) {
                parts.add(latinRun.toString());
                latinRun.setLength(0);
              }
              parts.add(transform.transliterate(segment));
            }
            start = stop;
            stop = wordBreaker.next();
          }
          if (latinRun.length() > 0)
            parts.add(latinRun.toString());
          // Parts are joined with single spaces, with no limit, and folded once more, so the Latin
          // output is also case-folded, lowercased and trimmed.
          transliterated = foldString(fullwidthTransform, CollectionsKt.joinToString(parts, " ", "", "", -1, "...", null));
        }
        // Stored even when unchanged, so each distinct raw term is folded only once until the
        // cache evicts it or the locale changes.
        cache.put(source, transliterated);
      }
      result.add(transliterated);
    }
    return result;
  }

  public static final Regex whitespacePattern = new Regex("\\s+");

  /**
   * Applies only the selected transform, with no case folding, trimming or whitespace changes.
   */
  public static ArrayList<String> transliterateAll(ArrayList<String> items, boolean halfwidth) {
    Transliterator transform = SearchNormalizer.selectFoldTransform(halfwidth);
    ArrayList<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
    for (String raw : items) {
      result.add(transform.transliterate(raw));
    }
    return result;
  }

  /** Applies folding, case-folds, lower-cases in the root locale and trims. */
  public static final String foldString(Transliterator folding, String source) {
    String folded = UCharacter.foldCase(folding.transliterate(source), UCharacter.FOLD_CASE_DEFAULT);
    Locale root = Locale.ROOT;
    String rootText = folded.toLowerCase(root);
    int begin = 0;
    int end = rootText.length() - 1;
    boolean trimStart = true;
    while (begin <= end) {
      char value = rootText.charAt(trimStart ? begin : end);
      boolean skippable = CharsKt.isWhitespace(value) || Character.isSpaceChar(value);
      if (trimStart) {
        if (!skippable)
          trimStart = false;
        else
          begin++;
      } else if (skippable)
        end--;
      else
        break;
    }
    return rootText.subSequence(begin, end + 1).toString();
  }
}
