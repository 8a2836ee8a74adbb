package app.compat;

import app.bridge.MediaSessionBridge;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;

public abstract class ImageUrlVariants {
   /**
    * Returns rewritten variants first and the original URL last. The LinkedHashSet keeps that
    * order and drops repeated variants.
    */
   public static List expandUrlVariants(String url) {
      Set urls = new LinkedHashSet();
      Locale locale = Locale.ROOT;
      x5.h_2.d(locale, "ROOT");
      // The root locale keeps the lowercasing, and so every host and parameter check, independent
      // of the device language.
      String lower = url.toLowerCase(locale);
      x5.h_2.d(lower, "toLowerCase(...)");
      // Signed or expiring URLs are only returned as they are.
      if (!F5.h_2.j(lower, "x-signature=", false) && !F5.h_2.j(lower, "signature=", false) && !F5.h_2.j(lower, "auth_key=", false) && !F5.h_2.j(lower, "x-amz-signature=", false) && !F5.h_2.j(lower, "ossaccesskeyid=", false) && !F5.h_2.j(lower, "x-expires=", false) && !F5.h_2.j(lower, "policy=", false) && !((Pattern) MediaSessionBridge.SIGNATURE_PARAM_PATTERN.b).matcher(lower).find()) {
         // Only the first host group that matches, in the order written, gets rewritten.
         F5.f_2 albumCoverPattern = MediaSessionBridge.ALBUMCOVER_SIZE_PATTERN;
         String variant;
         if (F5.h_2.j(lower, "music.126.net", false) || F5.h_2.j(lower, "127.net", false)) {
            variant = MediaSessionBridge.SIZE_QUERY_PATTERN.a(url, new G5.n_2(14));
            // A rewrite that leaves the URL unchanged is skipped, so the original appears only
            // once, at the end.
            if (!x5.h_2.a(variant, url)) {
               urls.add(variant);
            }
         } else if (!F5.h_2.j(lower, "gtimg.cn", false) && !F5.h_2.j(lower, "y.qq.com", false) && !F5.h_2.j(lower, "qpic.cn", false)) {
            if (F5.h_2.j(lower, "byteimg.com", false) || F5.h_2.j(lower, "pstatp.com", false) || F5.h_2.j(lower, "douyinpic.com", false) || F5.h_2.j(lower, "ibytedtos.com", false)) {
               variant = MediaSessionBridge.TPLV_SIZE_PATTERN.a(url, new G5.n_2(24));
               // Both patterns are applied in sequence and produce one variant.
               variant = MediaSessionBridge.C5_SIZE_PATTERN.a(variant, new G5.n_2(25));
               if (!x5.h_2.a(variant, url)) {
                  urls.add(variant);
               }
            } else if (!F5.h_2.j(lower, "kugou.com", false) && !F5.h_2.j(lower, "kgimg.com", false)) {
               if (F5.h_2.j(lower, "kuwo.cn", false)) {
                  // Two separate rewrites of the same URL give two alternatives. The first is
                  // tried before the second.
                  String firstVariant = albumCoverPattern.a(url, new G5.n_2(17));
                  String secondVariant = albumCoverPattern.a(url, new G5.n_2(18));
                  if (!x5.h_2.a(firstVariant, url)) {
                     urls.add(firstVariant);
                  }

                  if (!x5.h_2.a(secondVariant, url)) {
                     urls.add(secondVariant);
                  }
               } else if (!F5.h_2.j(lower, "dbankcdn.com", false) && !F5.h_2.j(lower, "hicloud.com", false) && !F5.h_2.j(lower, "vmallres.com", false)) {
                  if (F5.h_2.j(lower, "mzstatic.com", false)) {
                     variant = MediaSessionBridge.SIZE_SUFFIX_PATTERN.a(url, new G5.n_2(20));
                     if (!x5.h_2.a(variant, url)) {
                        urls.add(variant);
                     }
                  } else if (F5.h_2.j(lower, "scdn.co", false)) {
                     // Either source marker is replaced with the same target marker. The
                     // replacement is plain text, not a pattern.
                     variant = F5.p_2.h(url, "ab67616d00004851", "ab75c0690763a0cc");
                     variant = F5.p_2.h(variant, "ab67616d00001e02", "ab75c0690763a0cc");
                     if (!variant.equals(url)) {
                        urls.add(variant);
                     }
                  }
               } else {
                  variant = MediaSessionBridge.RESIZE_PROCESS_PATTERN.a(url, new G5.n_2(19));
                  if (!x5.h_2.a(variant, url)) {
                     urls.add(variant);
                  }
               }
            } else {
               // The first variant applies both patterns. The second applies only the first
               // pattern, with a different replacement.
               variant = MediaSessionBridge.SINGER_SIZE_PATTERN.a(MediaSessionBridge.STDMUSIC_SIZE_PATTERN.a(url, new G5.n_2(26)), new G5.n_2(15));
               String secondVariant = MediaSessionBridge.STDMUSIC_SIZE_PATTERN.a(url, new G5.n_2(16));
               if (!x5.h_2.a(variant, url)) {
                  urls.add(variant);
               }

               if (!x5.h_2.a(secondVariant, url)) {
                  urls.add(secondVariant);
               }
            }
         } else {
            variant = MediaSessionBridge.SIZE_CODE_PATTERN.a(url, new G5.n_2(21));
            // Both variants derive from the same intermediate URL, not from the original.
            String firstVariant = MediaSessionBridge.SIZE_SEGMENT_PATTERN.a(variant, new G5.n_2(22));
            String secondVariant = MediaSessionBridge.SIZE_SEGMENT_PATTERN.a(variant, new G5.n_2(23));
            if (!x5.h_2.a(firstVariant, url)) {
               urls.add(firstVariant);
            }

            if (!x5.h_2.a(secondVariant, url)) {
               urls.add(secondVariant);
            }
         }
      }

      // The original is always present, including for signed or unlisted URLs, so the list is
      // never empty.
      urls.add(url);
      return CollectionsKt.toList(urls);
   }
}
