/*
 * Reports banner ad clicks and impressions to AdEventTracker, using view tags as flags so each
 * banner view reports each kind once.
 */
package com.zalratec.hailiangxs.page.read.listen

import android.view.View
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.utils.AdEventTracker

class BannerInteractionListener : TTBannerAd.AdInteractionListener {
    override fun onAdClicked(view: View, type: Int) {
        // A null tag means this view has not reported yet, and setting it blocks repeat reports.
        if (view.getTag(R.id.tag_click) == null) {
            AdEventTracker.report(3, 14, 1, 3)
            view.setTag(R.id.tag_click, 1)
        }
    }

    override fun onAdShow(view: View, type: Int) {
        if (view.getTag(R.id.tag_show) == null) {
            AdEventTracker.report(2, 14, 1, 3)
            view.setTag(R.id.tag_show, 1)
        }
    }
}
