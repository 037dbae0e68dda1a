/*
 * Shared mutable bounds that ImageLoadTask reads when sizing a decode; any code in the app can
 * reassign them.
 */
package com.taltatec.txtlyrics;

/**
 * The largest bitmap the screen can draw. MaxTextureSizeLinearLayout records the real limits on
 * its first hardware-accelerated draw; until then they are 2048, which every GPU takes.
 */
public class TextureLimits {
    public static int maxBitmapWidth = 2048;
    public static int maxBitmapHeight = 2048;
}
