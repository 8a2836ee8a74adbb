/*
 * Builds an ordered list of candidate image URLs for one URL, with rewritten variants first and
 * the URL itself last. Past the parameter checks, the host family found in the lowercased text
 * picks which MediaSessionBridge regex patterns rewrite the original. A variant is kept only if it
 * differs from the input, and unrecognised hosts yield a list holding just the input.
 */
package app.compat;

import app.bridge.MediaSessionBridge;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class ImageUrlVariants {
   public static List expandUrlVariants(String url) {
      // A LinkedHashSet keeps insertion order and drops a variant equal to one already added, such
      // as two alternatives that rewrite to the same string.
      Set urls = new LinkedHashSet();
      Locale locale = Locale.ROOT;
      Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
      String lower = url.toLowerCase(locale);
      Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
      // Signed or expiring URLs are only returned as they are.
      if (!StringsKt.contains(lower, "x-signature=", false) && !StringsKt.contains(lower, "signature=", false) && !StringsKt.contains(lower, "auth_key=", false) && !StringsKt.contains(lower, "x-amz-signature=", false) && !StringsKt.contains(lower, "ossaccesskeyid=", false) && !StringsKt.contains(lower, "x-expires=", false) && !StringsKt.contains(lower, "policy=", false) && !MediaSessionBridge.SIGNATURE_PARAM_PATTERN.toPattern().matcher(lower).find()) {
         Regex albumCoverPattern = MediaSessionBridge.ALBUMCOVER_SIZE_PATTERN;
         String variant;
         // Hosts are matched as substrings of the lowercased URL and the first matching family in
         // this chain wins; patterns then run on the original url, so its case is preserved.
         if (StringsKt.contains(lower, "music.126.net", false) || StringsKt.contains(lower, "127.net", false)) {
            variant = MediaSessionBridge.SIZE_QUERY_PATTERN.replace(url, new G5.n_2(14));
            if (!Intrinsics.areEqual(variant, url)) {
               urls.add(variant);
            }
         } else if (!StringsKt.contains(lower, "gtimg.cn", false) && !StringsKt.contains(lower, "y.qq.com", false) && !StringsKt.contains(lower, "qpic.cn", false)) {
            if (StringsKt.contains(lower, "byteimg.com", false) || StringsKt.contains(lower, "pstatp.com", false) || StringsKt.contains(lower, "douyinpic.com", false) || StringsKt.contains(lower, "ibytedtos.com", false)) {
               // The two patterns run one after the other on the same string, giving one combined
               // variant rather than one per pattern.
               variant = MediaSessionBridge.TPLV_SIZE_PATTERN.replace(url, new G5.n_2(24));
               variant = MediaSessionBridge.C5_SIZE_PATTERN.replace(variant, new G5.n_2(25));
               if (!Intrinsics.areEqual(variant, url)) {
                  urls.add(variant);
               }
            } else if (!StringsKt.contains(lower, "kugou.com", false) && !StringsKt.contains(lower, "kgimg.com", false)) {
               if (StringsKt.contains(lower, "kuwo.cn", false)) {
                  // Both alternatives start from the original url with different replacement
                  // functions, so up to two variants are added, first before second.
                  String firstVariant = albumCoverPattern.replace(url, new G5.n_2(17));
                  String secondVariant = albumCoverPattern.replace(url, new G5.n_2(18));
                  if (!Intrinsics.areEqual(firstVariant, url)) {
                     urls.add(firstVariant);
                  }

                  if (!Intrinsics.areEqual(secondVariant, url)) {
                     urls.add(secondVariant);
                  }
               } else if (!StringsKt.contains(lower, "dbankcdn.com", false) && !StringsKt.contains(lower, "hicloud.com", false) && !StringsKt.contains(lower, "vmallres.com", false)) {
                  if (StringsKt.contains(lower, "mzstatic.com", false)) {
                     variant = MediaSessionBridge.SIZE_SUFFIX_PATTERN.replace(url, new G5.n_2(20));
                     if (!Intrinsics.areEqual(variant, url)) {
                        urls.add(variant);
                     }
                  } else if (StringsKt.contains(lower, "scdn.co", false)) {
                     // Plain, case-sensitive substring replacements applied in turn; both tokens
                     // map to the same replacement.
                     variant = StringsKt.replace(url, "ab67616d00004851", "ab9f03f67a987889", false);
                     variant = StringsKt.replace(variant, "ab67616d00001e02", "ab9f03f67a987889", false);
                     if (!variant.equals(url)) {
                        urls.add(variant);
                     }
                  }
               } else {
                  variant = MediaSessionBridge.RESIZE_PROCESS_PATTERN.replace(url, new G5.n_2(19));
                  if (!Intrinsics.areEqual(variant, url)) {
                     urls.add(variant);
                  }
               }
            } else {
               // The first variant chains STDMUSIC_SIZE_PATTERN into SINGER_SIZE_PATTERN; the
               // second applies STDMUSIC_SIZE_PATTERN alone with another replacement function.
               variant = MediaSessionBridge.SINGER_SIZE_PATTERN.replace(MediaSessionBridge.STDMUSIC_SIZE_PATTERN.replace(url, new G5.n_2(26)), new G5.n_2(15));
               String secondVariant = MediaSessionBridge.STDMUSIC_SIZE_PATTERN.replace(url, new G5.n_2(16));
               if (!Intrinsics.areEqual(variant, url)) {
                  urls.add(variant);
               }

               if (!Intrinsics.areEqual(secondVariant, url)) {
                  urls.add(secondVariant);
               }
            }
         } else {
            // Both alternatives derive from the SIZE_CODE rewrite and are compared with the
            // original url, so a change made by either step alone keeps them.
            variant = MediaSessionBridge.SIZE_CODE_PATTERN.replace(url, new G5.n_2(21));
            String firstVariant = MediaSessionBridge.SIZE_SEGMENT_PATTERN.replace(variant, new G5.n_2(22));
            String secondVariant = MediaSessionBridge.SIZE_SEGMENT_PATTERN.replace(variant, new G5.n_2(23));
            if (!Intrinsics.areEqual(firstVariant, url)) {
               urls.add(firstVariant);
            }

            if (!Intrinsics.areEqual(secondVariant, url)) {
               urls.add(secondVariant);
            }
         }
      }

      // Every earlier add excluded strings equal to url, so this always appends the original as
      // the last element.
      urls.add(url);
      return CollectionsKt.toList(urls);
   }
}
