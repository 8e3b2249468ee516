/*
 * Handles the free-time response that follows a login, storing the value and posting refresh
 * events.
 */
package com.zalratec.hailiangxs.page.login

import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.FenLeiRefreshEvent
import com.zalratec.hailiangxs.bean.FreeTimeResp
import com.zalratec.hailiangxs.bean.RankChangeEvent
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.rxjava.SimpleEasySubscriber
import com.zalratec.hailiangxs.utils.AppUtils

import org.greenrobot.eventbus.EventBus

// Stores the returned free time and notifies the listening pages
class PostVideoFreeAdSubscriber: SimpleEasySubscriber<FreeTimeResp?>() {
    /**
     * Calls the base handler first. On a success code it stores free_time, then posts three events
     * to the default EventBus; only subscribers registered at that moment receive them.
     */
    override fun onSuccess(resp: FreeTimeResp?) {
        super.onSuccess(resp)
        if (AppUtils.isSuccess(resp?.code)) {
            XsApp.getInstance().setFreeTime(resp?.result!!.free_time)
            EventBus.getDefault().post(RewardVideoEvent(true))
            EventBus.getDefault().post(RankChangeEvent())
            EventBus.getDefault().post(FenLeiRefreshEvent())
        }
    }

}
