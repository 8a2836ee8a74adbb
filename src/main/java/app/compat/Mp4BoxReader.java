package app.compat;

import java.io.IOException;

public abstract class Mp4BoxReader {
   /**
    * The first box must be the type box with the checked brand. Without fragmentation that alone
    * returns true. Otherwise later boxes are skipped until the matching type is found.
    */
   public static boolean hasMoovBox(p1.l_2 input, boolean isFragmented) throws IOException {
      boolean expectFtyp = true;
      N0.v_2 buffer = new N0.v_2(16);

      while(true) {
         buffer.J(8);
         if (!input.w(0, 8, true, buffer.a)) {
            return false;
         }

         long atomSize = buffer.B();
         int atomType = buffer.m();
         int headerSize = 8;
         // A size of 1 means a 64-bit size follows the type.
         if (atomSize == 1L) {
            headerSize = 16;
            if (!input.w(8, 8, true, buffer.a)) {
               return false;
            }

            atomSize = buffer.F();
         }

         // A size smaller than its own header cannot describe a box, so the check stops with
         // false.
         if (atomSize < headerSize) {
            return false;
         }

         int remaining = (int)(atomSize - headerSize);
         if (expectFtyp) {
            // 'ftyp'
            if (atomType != 1718909296 || remaining < 8) {
               return false;
            }

            buffer.J(4);
            input.w(0, 4, false, buffer.a);
            // 'heic' major brand
            if (buffer.m() != 1751476579) {
               return false;
            }

            expectFtyp = false;
            if (isFragmented) {
               // The brand's 4 bytes were already read, so only the rest of the box is skipped.
               remaining -= 4;
               input.B(remaining, false);
            } else {
               return true;
            }
         } else {
            // 'mpvd'
            if (atomType == 1836086884) {
               return true;
            }

            if (remaining != 0) {
               input.B(remaining, false);
            }
         }
      }
   }
}
