/*
 * Lists ad placements. NONE is the only value, and the AdLoader overload without a position passes
 * it.
 */
package com.taltatec.txtlyrics.ads;

/**
 * Where an ad goes in a screen's ad container.
 */
public enum AdPosition {
    NONE
}
