package com.Zenletor.Game.Extra.AudioData;

/**
 * Stable merge sort that trusts its comparer. Unlike Arrays.sort it never checks the comparer's
 * contract, so one that is not a total order (the folder comparer) gives some order instead of
 * throwing.
 */
public class ArraySorter {
    public interface Comparer<T> {
        int compare(T lhs, T rhs);
    }

    /**
     * Sorts a[from] up to, but not including, a[to].
     */
    public static <T> void sort(T[] a, int from, int to, Comparer<T> c) {
        T[] tmp = a.clone();
        mergeSort(a, tmp, from, to, c);
    }

    private static <T> void mergeSort(T[] a, T[] tmp, int from, int to, Comparer<T> c) {
        if (to - from < 2) {
            return;
        }

        int mid = (from + to) >>> 1;
        mergeSort(a, tmp, from, mid, c);
        mergeSort(a, tmp, mid, to, c);

        System.arraycopy(a, from, tmp, from, to - from);
        int i = from, j = mid;
        for (int k = from; k < to; k++) {
            // Equal elements keep their order: the left half wins ties.
            if (j >= to || (i < mid && c.compare(tmp[i], tmp[j]) <= 0)) {
                a[k] = tmp[i++];
            } else {
                a[k] = tmp[j++];
            }
        }
    }
}
