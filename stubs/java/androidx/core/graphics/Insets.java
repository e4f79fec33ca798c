package androidx.core.graphics;

/**
 * Stand-in for androidx's Insets (Google's Maven repository is not reachable from this build):
 * the four edges of a platform android.graphics.Insets.
 */
public final class Insets
{
    public final int left, top, right, bottom;

    private Insets(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static Insets toCompatInsets(android.graphics.Insets insets)
    {
        return new Insets(insets.left, insets.top, insets.right, insets.bottom);
    }
}
