/*
 * Backports TextView layout helpers across API levels. createTextParams collects the paint,
 * text-direction heuristic, break strategy and hyphenation frequency that r0.b_2 is built from,
 * and hands the view to j0.b_2.m instead from API 28. The baseline and line-height setters reach
 * the requested distances through padding or line spacing measured against font metrics, and
 * reject negative values. wrapCallback wraps action-mode callbacks in w0.h_2 on API 26 and 27
 * only, while unwrapCallback unwraps from API 26 upward.
 */
package app.compat;

import android.graphics.Paint;
import android.icu.text.DecimalFormatSymbols;
import android.os.Build;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.widget.TextView;

public abstract class TextViewCompat {
   public static r0.b_2 createTextParams(l.c0_2 textView) {
      int version = Build.VERSION.SDK_INT;
      if (version >= 28) {
         return new r0.b_2(j0.b_2.m(textView));
      } else {
         TextPaint paint = new TextPaint(textView.getPaint());
         TextDirectionHeuristic textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;
         int breakStrategy = textView.getBreakStrategy();
         int hyphenationFrequency = textView.getHyphenationFrequency();
         // A password transformation forces LTR before the view's own text direction is consulted.
         if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDirection = TextDirectionHeuristics.LTR;
         } else if (version >= 28 && (textView.getInputType() & 15) == 3) {
            // Phone numbers follow the direction of the locale's digits.
            byte digitDir = Character.getDirectionality(j0.b_2.c(DecimalFormatSymbols.getInstance(textView.getTextLocale()))[0].codePointAt(0));
            textDirection = digitDir != 1 && digitDir != 2 ? TextDirectionHeuristics.LTR : TextDirectionHeuristics.RTL;
         } else {
            // Layout direction 1 is RTL; it matters only in the default case, which covers
            // inherit, first-strong and unknown values and picks the first-strong heuristic
            // matching the layout.
            boolean isRtl = textView.getLayoutDirection() == 1;

            switch(textView.getTextDirection()) {
               case 2:
                  textDirection = TextDirectionHeuristics.ANYRTL_LTR;
                  break;
               case 3:
                  textDirection = TextDirectionHeuristics.LTR;
                  break;
               case 4:
                  textDirection = TextDirectionHeuristics.RTL;
                  break;
               case 5:
                  textDirection = TextDirectionHeuristics.LOCALE;
                  break;
               case 6:
                  textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                  break;
               case 7:
                  textDirection = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                  break;
               default:
                  if (isRtl) {
                     textDirection = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                  } else {
                     textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                  }
            }
         }
         return new r0.b_2(paint, textDirection, breakStrategy, hyphenationFrequency);
      }
   }

   public static void setFirstBaselineToTopHeight(TextView textView, int firstBaselineToTopHeight) {
      if (firstBaselineToTopHeight < 0) {
         throw new IllegalArgumentException();
      } else if (Build.VERSION.SDK_INT >= 28) {
         j0.b_2.q(textView, firstBaselineToTopHeight);
      } else {
         Paint.FontMetricsInt fontMetrics = textView.getPaint().getFontMetricsInt();
         // Top and ascent are negative offsets above the baseline, so padding becomes target plus
         // offset: target 40 with ascent -30 gives 10, while a target of 30 or less leaves padding
         // unchanged.
         int offset = textView.getIncludeFontPadding() ? fontMetrics.top : fontMetrics.ascent;
         if (firstBaselineToTopHeight > Math.abs(offset)) {
            textView.setPadding(textView.getPaddingLeft(), firstBaselineToTopHeight + offset, textView.getPaddingRight(), textView.getPaddingBottom());
         }

      }
   }

   public static void setLastBaselineToBottomHeight(TextView textView, int lastBaselineToBottomHeight) {
      if (lastBaselineToBottomHeight < 0) {
         throw new IllegalArgumentException();
      } else {
         Paint.FontMetricsInt fontMetrics = textView.getPaint().getFontMetricsInt();
         // Bottom and descent are positive, so bottom padding is target minus that extent: target
         // 20 with descent 8 gives 12; this setter has no API-28 path.
         int offset = textView.getIncludeFontPadding() ? fontMetrics.bottom : fontMetrics.descent;
         if (lastBaselineToBottomHeight > Math.abs(offset)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), lastBaselineToBottomHeight - offset);
         }

      }
   }

   public static void setLineHeightPx(TextView textView, int lineHeight) {
      if (lineHeight < 0) {
         throw new IllegalArgumentException();
      } else {
         // With a null argument the call returns the font's recommended line spacing; the
         // difference, possibly negative, becomes extra spacing with multiplier 1, so 50 against
         // 42 adds 8.
         int fontHeight = textView.getPaint().getFontMetricsInt(null);
         if (lineHeight != fontHeight) {
            textView.setLineSpacing(lineHeight - fontHeight, 1.0F);
         }

      }
   }

   public static ActionMode.Callback unwrapCallback(ActionMode.Callback callback) {
      // Below API 26, or for any other callback type, the callback comes back as given; otherwise
      // field a of the w0.h_2 is returned.
      return callback instanceof w0.h_2 && Build.VERSION.SDK_INT >= 26 ? ((w0.h_2)callback).a : callback;
   }

   public static ActionMode.Callback wrapCallback(ActionMode.Callback callback, TextView textView) {
      int version = Build.VERSION.SDK_INT;
      // An existing w0.h_2 or null is returned as is, so repeated calls never nest wrappers.
      if (version >= 26 && version <= 27 && !(callback instanceof w0.h_2) && callback != null) {
         return new w0.h_2(callback, textView);
      } else {
         return callback;
      }
   }
}
