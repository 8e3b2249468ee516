// Stand-in for the Pangle (ByteDance) ad SDK's com.bytedance.sdk.openadsdk.TTRewardVideoAd: "plays" when shown by calling show, complete, reward verify and close in turn; before the reward it makes the ad network's server-to-server reward callback to the app's server (xs.server.url) with the slot's user id.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public String getCodeId() { return slot.getCodeId(); }

    public void setRewardAdInteractionListener(RewardAdInteractionListener l) { listener = l; }

    /**
     * The activity goes unused and nothing plays, unlike the SDK, which shows the video full
     * screen.
     */
    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        if (l == null) return;
        new Thread(() -> {
            rewardCallback();
            TTAdNative.MAIN.post(() -> {
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardVerify(true, 1, slot.getCodeId());
                l.onAdClose();
            });
        }).start();
    }

    /** The network tells the app's server of the verified reward (user id, amount, name); a failed call only goes unheard. */
    private void rewardCallback() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("xs.server.url") + "/api/ad/reward_callback?user_id="
                    + URLEncoder.encode(String.valueOf(slot.getUserID()), "UTF-8") + "&reward_amount=1&reward_name="
                    + URLEncoder.encode(slot.getCodeId(), "UTF-8")).openConnection();
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onAdClose();
    }
}
