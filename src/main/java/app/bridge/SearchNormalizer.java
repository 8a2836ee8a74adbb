/*
 * Holds process-wide ICU objects created on first use: two folds, Han conversions, Latin
 * transforms, the locale's word breaker and a transliteration cache. configureForLocale must run
 * before wordBreaker or latinTransform is read, since it creates both; selectFoldTransform can be
 * called at any time.
 */
package app.bridge;

import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.text.Transliterator;
import com.ibm.icu.util.ULocale;
import java.util.Locale;
import util.LruCache;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lazily created ICU transforms and the word breaker of the current locale, shared by
 * {@link SearchKeyBuilder}.
 */
public abstract class SearchNormalizer {
  /**
   * Tag of the locale last configured. It is null until configureForLocale first runs, so the
   * first call always builds the word breaker.
   */
  public static String localeTag;
  public static Transliterator fullwidthTransform;
  public static Transliterator foldTransform;
  public static Transliterator traditionalToSimplified;
  public static Transliterator simplifiedToTraditional;
  public static Transliterator latinTransform;
  public static Transliterator latinAsciiTransform;
  public static BreakIterator wordBreaker;
  public static final LruCache transliterationCache = new LruCache(512, 0.75F, true, 2);

  /** Prepares cached locale components; a changed locale clears the transliteration cache. */
  public static void configureForLocale(java.util.Locale locale) {
    String tag = locale.toLanguageTag();
    // A changed tag clears the cached index terms, which were segmented with the previous locale's
    // word breaker.
    if (!Intrinsics.areEqual(localeTag, tag)) {
      localeTag = tag;
      transliterationCache.clear();
      wordBreaker = BreakIterator.getWordInstance(ULocale.forLocale(locale));
    }

    // Uses the same rule string as selectFoldTransform, so whichever method runs first creates the
    // shared instance.
    if (fullwidthTransform == null) {
      fullwidthTransform = Transliterator.getInstance("Fullwidth-Halfwidth; NFD; [:Nonspacing Mark:] Remove; NFC");
    }
    if (latinTransform == null)
      latinTransform = Transliterator.getInstance("Any-Latin; NFD; [:Nonspacing Mark:] Remove; NFC");
    if (latinAsciiTransform == null)
      latinAsciiTransform = Transliterator.getInstance("Any-Latin; Latin-ASCII");
  }

  /** Strips nonspacing marks; with halfwidth set, also folds fullwidth forms to halfwidth. */
  public static Transliterator selectFoldTransform(boolean halfwidth) {
    if (halfwidth) {
      if (fullwidthTransform == null)
        fullwidthTransform = Transliterator.getInstance("Fullwidth-Halfwidth; NFD; [:Nonspacing Mark:] Remove; NFC");
      return fullwidthTransform;
    }
    if (SearchNormalizer.foldTransform == null)
      SearchNormalizer.foldTransform = Transliterator.getInstance("NFD; [:Nonspacing Mark:] Remove; NFC");
    return SearchNormalizer.foldTransform;
  }
}
