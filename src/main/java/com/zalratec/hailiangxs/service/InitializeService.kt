package com.zalratec.hailiangxs.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.zalratec.hailiangxs.manager.UserManager

/**
 * Start-up work that need not hold up the first screen, run on the service's worker thread:
 * the device alias the account and push calls use.
 */
class InitializeService : IntentService("InitializeService") {

    /**
     * Only the INIT action starts the set-up; a null intent or any other action does nothing.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent?.action == ACTION_INIT) {
            UserManager.init()
        }
    }

    companion object {
        private const val ACTION_INIT = "com.zalratec.hailiangxs.service.action.INIT"

        @JvmStatic
        fun init(context: Context) {
            // IntentService runs each queued intent on its one worker thread, one after another.
            context.startService(Intent(context, InitializeService::class.java).setAction(ACTION_INIT))
        }
    }
}
