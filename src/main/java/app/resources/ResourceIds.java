/*
 * Holds one resource identifier in a public, mutable static integer.
 */
package app.resources;

public abstract class ResourceIds
{
    public static int resourceId = 2131362081;
}
