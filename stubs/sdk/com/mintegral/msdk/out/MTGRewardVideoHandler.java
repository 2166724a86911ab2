// Stand-in for Mintegral's rewarded-video handler: load gets a video at once; show plays it through and rewards.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {
    private final String placementId, unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void clearVideoCache() {
        ready = false;
    }

    /** Nothing is played aloud here. */
    public void playVideoMute(int mute) {
    }

    public void load() {
        post(() -> {
            ready = true;
            if (listener != null) {
                listener.onLoadSuccess(placementId, unitId);
                listener.onVideoLoadSuccess(placementId, unitId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shown, video complete, end card, closed with the reward named by rewardId (amount 1). */
    public void show(final String rewardId, String userId) {
        if (listener == null) return;
        if (!ready) {
            post(() -> listener.onShowFail("video not ready"));
            return;
        }
        ready = false;
        post(() -> listener.onAdShow());
        post(() -> {
            listener.onVideoComplete(placementId, unitId);
            listener.onEndcardShow(placementId, unitId);
        });
        post(() -> listener.onAdClose(true, rewardId, 1));
    }
}
