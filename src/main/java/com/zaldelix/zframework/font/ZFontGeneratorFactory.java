package com.zaldelix.zframework.font;

/**
 * Handed to the engine under "fontGeneratorFactory"; the engine's font generators read the sets
 * that ZFontConfigs holds.
 */
public class ZFontGeneratorFactory
{
}
