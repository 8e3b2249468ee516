package com.zalratec.hailiangxs.page.login

import android.graphics.Color
import android.os.CountDownTimer
import android.widget.TextView

/**
 * The "获取验证码" countdown: the button reads "重新发送Ns" each tick and goes back to exactly
 * "获取验证码" at the end, the label LoginActivity.getCode waits for before it sends again.
 */
class TimerCount(millisInFuture: Long, countDownInterval: Long, private val button: TextView) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        button.text = "重新发送${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        button.text = "获取验证码"
        button.setTextColor(Color.parseColor("#333333"))
    }
}
