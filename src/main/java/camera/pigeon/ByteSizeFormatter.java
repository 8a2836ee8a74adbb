/*
 * Turns a non-negative byte count into text using binary units up to TB. Counts below 1024 print
 * as one number with "B". Larger counts first find the largest unit by dividing by 1024
 * repeatedly. The code then walks back down, printing the whole count of each non-zero unit and
 * subtracting it from the remainder.
 */
package camera.pigeon;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import kotlin.text.StringsKt;

public abstract class ByteSizeFormatter {
    public static final String format(long bytes) {
        if (bytes < 0) {
            throw new IllegalArgumentException("Bytes cannot be negative");
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        NumberFormat numberFormat = new DecimalFormat("#.##");
        double remaining = bytes;
        int unitIndex = 0;
        double scaled = remaining;
        // The index cap keeps TB as the largest unit, so 2^50 bytes stops at index 4 with 1024
        // left and reads "1024 TB".
        while (scaled >= 1024.0d && unitIndex < 4) {
            scaled /= 1024.0d;
            unitIndex++;
        }
        if (unitIndex == 0) {
            return numberFormat.format(scaled) + " " + units[unitIndex];
        }
        // Lists every non-zero unit from the largest down, e.g. "1 MB 24 KB"
        StringBuilder builder = new StringBuilder();
        while (true) {
            int nextIndex = unitIndex + (-1);
            if (-1 >= unitIndex) {
                return StringsKt.trim(builder).toString();
            }
            double unitSize = Math.pow(1024.0d, unitIndex);
            // For example, 1,074,790,400 bytes gives 1 GB and leaves 1,048,576, which is 1 MB; the
            // zero KB and B counts are skipped, giving "1 GB 1 MB".
            double count = Math.floor(remaining / unitSize);
            if (count > 0.0d) {
                builder.append(numberFormat.format(count));
                builder.append(" ");
                builder.append(units[unitIndex]);
                builder.append(" ");
                remaining -= count * unitSize;
            }
            unitIndex = nextIndex;
        }
    }
}
