package com.fenmero.voicechanger.media.sort;

public final class MergeSort {
  /** Sorts the given range of the array with a stable in-place merge sort. */
  public static <E> void sort(E[] a, int off, int len, Comparator<E> c) {
    // If we're supposed to sort 0 or 1 elements, we're done.
    if (len <= 1) return;

    // end is exclusive: the range is a[off] up to a[end - 1].
    int end = off + len;

    // Insertion sort on smallest arrays
    if (len < 8) {
      for (int p = off; p < end; p++) {
        for (int q = p; q > off; q--) {
          E left = a[q - 1];
          E right = a[q];
          // Stops at an equal element, so equal keys keep their original order and the sort stays
          // stable.
          if (c.compare(left, right) <= 0) break;
          a[q - 1] = right;
          a[q] = left;
        }
      }
      return;
    }

    // Split the array in half and recursively sort the two halves.
    int half = len >> 1;
    sort(a, off, half, c);
    int middle = off + half;
    sort(a, middle, len - half, c);

    // Merge the two sorted halves in place, shifting the left run right
    // whenever an element of the right run has to go before it.
    E lhs = a[off];
    E rhs = a[middle];
    while (true) {
      if (c.compare(lhs, rhs) > 0) {
        int next = off + 1;
        // Moves the whole left run one slot right to make room for rhs at off. Each such move
        // costs time proportional to the run's length.
        System.arraycopy(a, off, a, next, middle - off);
        a[off] = rhs;
        if (++middle < end) {
          // When the left run is used up, the rest of the right run is already in place.
          if (next >= middle) return;
          rhs = a[middle];
          off = next;
          continue;
        }
        return;
      }
      // lhs is already in place. Once off reaches middle, every left element is placed.
      if (++off >= middle) return;
      lhs = a[off];
    }
  }

  public interface Comparator<E> {
    /**
     * Compares the two arguments for order. Returns a negative integer, zero, or a positive integer
     * as the first argument is less than, equal to, or greater than the second.
     *
     * @param lhs the first object to be compared.
     * @param rhs the second object to be compared.
     * @return a negative integer if the first argument is less than the second, zero if they are
     *     equal, or a positive integer if the first argument is greater.
     */
    int compare(E lhs, E rhs);
  }
}
