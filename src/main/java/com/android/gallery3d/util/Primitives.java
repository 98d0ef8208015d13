/*
 * Copies between a List<Long> and a long[], keeping the order.
 */
package com.android.gallery3d.util;

import java.util.ArrayList;
import java.util.List;

/** Conversions between lists of boxed longs and long arrays. */
public class Primitives {
    public static long[] asArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            // Unboxing a null element throws NullPointerException.
            array[i] = list.get(i);
        }
        return array;
    }

    public static List<Long> asList(long[] array) {
        List<Long> list = new ArrayList<Long>(array.length);
        for (long value : array) {
            list.add(value);
        }
        return list;
    }
}
