package com.norlalia.palmfactory.utils;

import java.util.Collection;

/**
 * Null-safe emptiness checks for the lists that come back from the server.
 */
public class DataUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
