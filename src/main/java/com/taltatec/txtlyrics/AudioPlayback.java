/*
 * Serves only as the outer class of the nested PlaybackState enum.
 */
package com.taltatec.txtlyrics;

public class AudioPlayback {
    /**
     * The playback states that an audio playback broadcast reports.
     */
    public enum PlaybackState {
        Preparing,
        Stopped,
        Playing,
        Paused
    }
}
