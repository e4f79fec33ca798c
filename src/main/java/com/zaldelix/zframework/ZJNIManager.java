package com.zaldelix.zframework;

import java.util.HashMap;

/**
 * The services the native engine reaches, each under the string key that ZView declares for it.
 */
public class ZJNIManager
{
    private final HashMap<String, Object> objects = new HashMap<String, Object>();

    public void put(String key, Object object)
    {
        objects.put(key, object);
    }

    public Object get(String key)
    {
        return objects.get(key);
    }
}
