/*
 * Moves one list element to a new index in place, where the target index counts after removal, so
 * moving 0 to 2 in [a,b,c,d] gives [b,c,a,d].
 */
package com.jalvalix.stackandroidapp.util;

import java.util.List;

public class ListUtils {
    public static <T> void moveItem(List<T> list, int from, int to) {
        T removed = list.remove(from);
        list.add(to, removed);
    }
}
