// Stand-in for media3's Util.binarySearchCeil on long arrays.
package search;

import java.util.Arrays;

public final class LongArrays {
  private LongArrays() {
  }

  /** Index of the first element above value (or equal to it when inclusive); array length when none. */
  public static int ceilIndex(long[] array, long value, boolean inclusive) {
    int index = Arrays.binarySearch(array, value);
    if (index < 0) {
      return ~index;
    }
    while (index + 1 < array.length && array[index + 1] == value) {
      index++;
    }
    return inclusive ? index : index + 1;
  }
}
