/*
 * Decides from peeked bytes, without consuming input, whether the stream starts with a file-type
 * box carrying the checked major brand. Each box header gives a 32-bit size, or a 64-bit one when
 * that field is 1, followed by the type. Non-fragmented input is accepted right after that first
 * box; fragmented input keeps skipping boxes until one has the type tested in the else branch. End
 * of input or a size smaller than its header gives false.
 */
package app.compat;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

public abstract class Mp4BoxReader {
   public static boolean hasMoovBox(ExtractorInput input, boolean isFragmented) throws IOException {
      boolean expectFtyp = true;
      ParsableByteArray buffer = new ParsableByteArray(16);

      while(true) {
         buffer.reset(8);
         if (!input.peekFully(buffer.getData(), 0, 8, true)) {
            return false;
         }

         long atomSize = buffer.readUnsignedInt();
         int atomType = buffer.readInt();
         int headerSize = 8;
         // A size of 1 means a 64-bit size follows the type.
         if (atomSize == 1L) {
            headerSize = 16;
            if (!input.peekFully(buffer.getData(), 8, 8, true)) {
               return false;
            }

            atomSize = buffer.readUnsignedLongToLong();
         }

         // Catches a size of 0 and any size too small for its own header; a 16-byte extended
         // header with size 24 passes and leaves remaining 8.
         if (atomSize < headerSize) {
            return false;
         }

         int remaining = (int)(atomSize - headerSize);
         if (expectFtyp) {
            // 'ftyp'
            if (atomType != 1718909296 || remaining < 8) {
               return false;
            }

            buffer.reset(4);
            input.peekFully(buffer.getData(), 0, 4, false);
            // 'heic' major brand
            if (buffer.readInt() != 1751476579) {
               return false;
            }

            expectFtyp = false;
            if (isFragmented) {
               // The 4 brand bytes are already peeked, so only the rest of the box is skipped to
               // reach the next header.
               remaining -= 4;
               input.advancePeekPosition(remaining, false);
            } else {
               return true;
            }
         } else {
            // 'mpvd'
            if (atomType == 1836086884) {
               return true;
            }

            if (remaining != 0) {
               input.advancePeekPosition(remaining, false);
            }
         }
      }
   }
}
