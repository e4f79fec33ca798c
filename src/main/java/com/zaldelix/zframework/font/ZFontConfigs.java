package com.zaldelix.zframework.font;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/**
 * The font configurations the font generators draw glyphs with: for each game font a set of three
 * configs, each with its metrics and the paints made from them.
 */
public class ZFontConfigs
{
    public static int gray = Color.GRAY;

    public enum FONT
    {
        BIG,
        SMALL
    }

    public static final Map<FONT, FontConfigSet> configs = new EnumMap<FONT, FontConfigSet>(FONT.class);

    public static void redefineConfig(FONT font, FontConfigSet set)
    {
        configs.put(font, set);
    }

    public static class FontConfigSet
    {
        public final ZFontConfig[] configs;

        public FontConfigSet(ZFontConfig first, ZFontConfig second, ZFontConfig third)
        {
            configs = new ZFontConfig[] { first, second, third };
        }
    }

    public static class ZFontConfig
    {
        public int size;
        public int o_top, o_bottom, o_xTotal;
        public boolean bold;
        public int charoff, lineoff, spacewidth;

        public Paint backgroundPaint, strokePaint, letterPaint;

        public void generateBackgroundPaint()
        {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.TRANSPARENT);
        }

        /** An outline of the given color and width with a shadow of the given radius and offset. */
        public void generateStrokePaint(int color, float width, float shadowRadius, float shadowDx, float shadowDy)
        {
            strokePaint = textPaint(color);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(width);
            strokePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
        }

        public void generateLetterPaint(int color)
        {
            letterPaint = textPaint(color);
        }

        private Paint textPaint(int color)
        {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTextSize(size);
            paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            return paint;
        }
    }
}
