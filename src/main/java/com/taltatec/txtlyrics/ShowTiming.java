/*
 * Four choices for running an action before or after an interstitial shows, or when it closes or
 * fails.
 */
package com.taltatec.txtlyrics;

/**
 * When an interstitial's pending action runs, relative to the ad.
 */
public enum ShowTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED
}
