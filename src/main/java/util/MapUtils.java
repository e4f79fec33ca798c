package util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Small helpers for maps. */
public final class MapUtils
{
    private MapUtils()
    {
    }

    /** A map of the given keys and values, in pairs (key, value, key, value, ...), kept in that order. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> of(Object... keysAndValues)
    {
        Map<K, V> map = new LinkedHashMap<K, V>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
        {
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }
}
