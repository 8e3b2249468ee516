package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.bean.UpdateBookFlagEvent
import com.zalratec.hailiangxs.bean.UpdateShuJiaEvent
import org.greenrobot.eventbus.EventBus

object BusEventTracker {
    /** The shelf list changed: the shelf reloads and the main tab re-checks its update flag. */
    fun refreshShelf() {
        // These are the same two events, in the same order, as ClickTracker.notifyShelfChanged.
        EventBus.getDefault().post(UpdateShuJiaEvent())
        EventBus.getDefault().post(UpdateBookFlagEvent())
    }
}
