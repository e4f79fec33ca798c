/*
 * Setters store each value unchecked in a key-sorted map, which describe(), a method only this
 * stub has, prints after the name.
 */
package com.ironsource.mediationsdk;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the IronSource LevelPlay SDK's user segment: keeps what the code sets. */
public class IronSourceSegment
{
    String m_name;
    private final Map<String, Object> m_values = new TreeMap<>();

    public void setSegmentName(String name) { m_name = name; }

    public void setAge(int age) { m_values.put("age", age); }

    public void setGender(String gender) { m_values.put("gender", gender); }

    public void setIsPaying(boolean paying) { m_values.put("paying", paying); }

    public void setIAPTotal(double total) { m_values.put("iapt", total); }

    public void setUserCreationDate(long creationDate) { m_values.put("ucd", creationDate); }

    public void setCustom(String key, String value) { m_values.put("custom_" + key, value); }

    String describe() { return m_name + " " + m_values; }
}
