package app.bridge;

import java.util.Locale;
import util.LruCache;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lazily created ICU transforms and the word breaker of the current locale, shared by
 * {@link SearchKeyBuilder}.
 */
public abstract class SearchNormalizer {
  public static String localeTag;
  public static l4.Q_2 fullwidthTransform;
  public static l4.Q_2 foldTransform;
  public static l4.Q_2 traditionalToSimplified;
  public static l4.Q_2 simplifiedToTraditional;
  public static l4.Q_2 latinTransform;
  public static l4.Q_2 latinAsciiTransform;
  public static l4.e_2 wordBreaker;
  public static final LruCache transliterationCache = new LruCache(512, 0.75F, true, 2);

  /** Prepares cached locale components; a changed locale clears the transliteration cache. */
  public static void configureForLocale(java.util.Locale locale) {
    String tag = locale.toLanguageTag();
    // Only a changed language tag clears the cache and rebuilds the word breaker, because cached
    // index terms were split with the old locale's word breaks.
    if (!Intrinsics.areEqual(localeTag, tag)) {
      localeTag = tag;
      transliterationCache.clear();
      wordBreaker = l4.e_2.b(m4.N_2.d(locale), 0);
    }

    // These transforms are created once and kept across locale changes, since their rules do not
    // depend on the locale.
    if (fullwidthTransform == null) {
      fullwidthTransform = l4.Q_2.c("Fullwidth-Halfwidth; NFD; [:Nonspacing Mark:] Remove; NFC");
    }
    if (latinTransform == null)
      latinTransform = l4.Q_2.c("Any-Latin; NFD; [:Nonspacing Mark:] Remove; NFC");
    if (latinAsciiTransform == null)
      latinAsciiTransform = l4.Q_2.c("Any-Latin; Latin-ASCII");
  }

  /** Strips nonspacing marks; with halfwidth set, also folds fullwidth forms to halfwidth. */
  public static l4.Q_2 selectFoldTransform(boolean halfwidth) {
    if (halfwidth) {
      if (fullwidthTransform == null)
        fullwidthTransform = l4.Q_2.c("Fullwidth-Halfwidth; NFD; [:Nonspacing Mark:] Remove; NFC");
      return fullwidthTransform;
    }
    // Without the Fullwidth-Halfwidth step, fullwidth letters are kept as they are and only marks
    // are stripped.
    if (SearchNormalizer.foldTransform == null)
      SearchNormalizer.foldTransform = l4.Q_2.c("NFD; [:Nonspacing Mark:] Remove; NFC");
    return SearchNormalizer.foldTransform;
  }
}
