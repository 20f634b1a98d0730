// Stand-in: the support library's ArrayMap, handed on to java.util.LinkedHashMap.
package com.kf5.support.v4.util;

import java.util.LinkedHashMap;

public class ArrayMap<K, V> extends LinkedHashMap<K, V> {
}
