/*
 * Base for interstitial ad helpers that ties a caller's follow-up action to an ad's life cycle.
 * show stores the callback, and the subclass's ShowTiming picks when it runs: before showing,
 * right after showing, when the ad is closed, or when it is closed or fails. If showAd returns
 * false, the callback runs at once. runPendingAction clears the callback after running it, so it
 * runs at most once however many of these paths are taken. The paths also report to
 * AdLoader.onInterstitialFinished. The class also holds an audio broadcast receiver with static
 * fields for the last paused item.
 */
package com.taltatec.txtlyrics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

@SuppressWarnings("unused")
public abstract class InterstitialHelperBase {
    protected abstract boolean showAd(Activity activity);
    protected abstract boolean canShowAd(Activity activity);
    protected void onBeforeShow(Activity activity) {}
    protected void onAfterShow(Activity activity) { }

    protected abstract boolean isAdReady();
    protected abstract boolean isAdLoaded();
    protected abstract void loadAd();

    protected abstract ShowTiming getShowTiming();

    boolean enabled = true;
    private Runnable pendingAction;

    /**
     * With RUN_BEFORE_SHOWING and a failed showAd, the callback runs before showAd, and the later
     * runPendingAction finds it already null.
     */
    public final boolean show(Activity activity, Runnable callback) {
        pendingAction = callback;
        if (getShowTiming() == ShowTiming.RUN_BEFORE_SHOWING) {
            runPendingAction();

            AdLoader.onInterstitialFinished();
        }

        boolean result = showAd(activity);

        if (! result || getShowTiming() == ShowTiming.RUN_AFTER_SHOWING) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        return result;
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Subclasses call this when the ad closes; the action runs only for the two on-closed timings.
     */
    protected final void onAdClosed() {
        if (getShowTiming() == ShowTiming.RUN_ON_CLOSED || getShowTiming() == ShowTiming.RUN_ON_CLOSED_OR_FAILED)
            runPendingAction();

        AdLoader.onInterstitialFinished();
    }

    protected void onDismissed() {
    }

    /**
     * On failure the action runs only for RUN_ON_CLOSED_OR_FAILED; with RUN_ON_CLOSED it stays
     * pending.
     */
    protected final void onAdFailed() {
        if (getShowTiming() == ShowTiming.RUN_ON_CLOSED_OR_FAILED)
            runPendingAction();

        AdLoader.onInterstitialFinished();
    }

    public String getAdPlacement() {
        return "developer_forgot_about_this_one";
    }

    /**
     * Listens for audio playback state broadcasts
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Only the Paused state does anything: while audioPending is true, the item from the
         * broadcast is stored in lastAudio and the flag is cleared.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || ! "".equals(intent.getAction()))
                return;

            AudioPlayback.PlaybackState state = AudioPlayback.PlaybackState.valueOf(intent.getStringExtra(""));
            switch (state) {
                case Preparing:
                    // Do nothing
                    break;

                case Stopped:
                    // Do nothing
                    break;

                case Playing:
                    // Do nothing
                    break;

                case Paused:
                    if (audioPending) {
                        lastAudio = intent.getParcelableExtra("");
                        audioPending = false;
                    }
                    break;
            }
        }
    }

    /**
     * One-shot flag: only the first Paused broadcast after it is set fills lastAudio, then it goes
     * back to false.
     */
    static boolean audioPending;
    static AudioItem lastAudio;

    static Context appContext;
    static LocalBroadcastManager broadcaster;

    static AudioServiceReceiver audioReceiver;
}
