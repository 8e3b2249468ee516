/*
 * Drives a reading-reward progress bar from a Handler loop that adds timeUnit ms to currentTime on
 * each 100 ms tick and shows currentTime / timePeriod on the PrizeProgressView. The loop halts
 * itself at each quarter of timePeriod, and only setTouch restarts it, so progress advances only
 * while setTouch keeps being called. At the three-quarter mark a logged-in user triggers
 * getReadReward, whose coin count replaces the gif when the bar fills. lauch must be called once
 * to start the first tick, and the app-wide readRewardLimitReached flag freezes the bar full and
 * stops all later restarts.
 */
package com.zalratec.hailiangxs.commonViews.readprofit

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.annotation.Nullable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.ReadRewardResp
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader

class ReadProfitView : FrameLayout {

    /**
     * Used both as the ms added per tick and as the message what code passed to
     * sendEmptyMessageDelayed.
     */
    val timeUnit = 100//计时 ms

    /**
     * One full cycle takes 200 ticks of 100 ms; the quarter checks at 5000, 10000 and 15000 match
     * exactly only because each is a multiple of timeUnit.
     */
    val timePeriod = 20000//总时间

    /**
     * Starts true so the first tick from lauch runs; a tick that sees false returns without
     * scheduling another.
     */
    var timerRunning = true //当前计时器运行状态

    var currentTime = 0 //当前读的积累时间

    var deltaIntegral = 0 //本次阅读积累的积分数

    lateinit var progressView: PrizeProgressView

    lateinit var profitImg: ImageView //gif

    lateinit var coinText: TextView  //积分

    lateinit var minehandler: MineHandler

    /**
     * Set when a user who is not logged in fills the bar; that tick returns with timerRunning
     * still true, so setTouch uses this flag to force it false before deciding whether to resume.
     */
    var checkComplePause = false

    var lauchSuccess = false

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, @Nullable attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context?, @Nullable attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        progressView = PrizeProgressView(context)
        var layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        progressView.setLayoutParams(layoutParams)
        addView(progressView)
        profitImg = ImageView(context)
        val imgSize = SizeUtils.dp2px(28.0f)
        var layoutParams2 = LayoutParams(imgSize, imgSize)
        layoutParams2.gravity = Gravity.CENTER
        profitImg.setLayoutParams(layoutParams2)
        addView(profitImg)
        ImageLoader.loadGif(profitImg, com.zalratec.hailiangxs.R.mipmap.gif_profit)
        coinText = TextView(context)
        coinText.setTextColor(Color.parseColor("#FF0000"))
        coinText.textSize = SizeUtils.sp2px(3f)
        var textLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textLayoutParams.gravity = Gravity.CENTER;
        coinText.setLayoutParams(textLayoutParams)
        coinText.text = "+5积分"
        coinText.visibility = View.GONE
        addView(coinText)
        minehandler = MineHandler()
        // When the limit is already reached, the view starts with a full bar.
        if (XsApp.getInstance().readRewardLimitReached) {
            progressView.setProgress(1.0f);
        }
    }

    fun lauch(){
        if(!lauchSuccess){
            // The first tick fires after 2000 ms; lauchSuccess keeps repeat calls from queueing a
            // second tick chain.
            minehandler.sendEmptyMessageDelayed(timeUnit, 2000)
            lauchSuccess = true
        }
    }

    fun setTouch() {
        if (XsApp.getInstance().readRewardLimitReached) {
            return;
        }
        if (checkComplePause) {
            timerRunning = false
            checkComplePause = false
        }
        if(!timerRunning){
            // A user who is not logged in and is parked at the full bar stays paused; touches
            // cannot restart the bar until login.
            if(!UserManager.isLogin() && currentTime == timePeriod){

            }else {
                timerRunning = true
                // Resumes after 100 ms from currentTime, or from 0 if the cycle had completed.
                minehandler.sendEmptyMessageDelayed(timeUnit, 100)
            }
        }
    }

    private fun applyVisibility(complete : Boolean) {
        profitImg.visibility = if (complete) GONE else View.VISIBLE
        coinText.visibility = if (complete) View.VISIBLE else GONE
    }

    /**
     * Once the limit is reached, visibility changes are ignored and the view keeps its current
     * visibility.
     */
    override fun setVisibility(visibility: Int) {
        if (XsApp.getInstance().readRewardLimitReached) {
            return
        }
        super.setVisibility(visibility)
    }

    inner class MineHandler : Handler() {
        /**
         * Each delivered message is one tick; the tick logic runs after super.dispatchMessage.
         */
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            if (XsApp.getInstance().readRewardLimitReached) {
                progressView.setProgress(1.0f);
                return;
            }
            if (!timerRunning) {
                return;
            }
            if(currentTime == timePeriod){
                //重新开始，
                currentTime = 0
            }
            currentTime += timeUnit
            var progress: Float = currentTime.toFloat() / timePeriod
            progressView.setProgress(progress)
            // Example: tick 50 gives 5000 and progress 0.25, and the loop stops without scheduling
            // another tick until setTouch. The same happens at 10000 (0.5).
            if (currentTime == timePeriod / 4 || currentTime == timePeriod * 2 / 4) {
                timerRunning = false
            } else if (currentTime == timePeriod * 3 / 4) {
                // At 15000 (0.75) the loop also halts, and only logged-in users request the
                // reward, so a run without login earns nothing.
                timerRunning = false;
                //开始获取奖励
                if(UserManager.isLogin()){
                    getReadReward()
                }
            } else if (currentTime == timePeriod) {
                if(!UserManager.isLogin()){
                    checkComplePause = true
                    return
                }
                // Swaps the gif for the coin text for 1500 ms, then empties the bar and halts.
                // timerRunning stays true during the display, so setTouch cannot restart the bar.
                applyVisibility(true)
                postDelayed({
                    timerRunning = false
                    applyVisibility(false)
                    progressView.setProgress(0.0f)
                }, 1500)
            } else {
                // Every tick that is not a stop point schedules the next one, which keeps the loop
                // alive.
                minehandler.sendEmptyMessageDelayed(timeUnit, 100)
            }
        }
    }

    fun getReadReward(){
        // The request is asynchronous, so the coin text may update before or after the bar fills.
        BookApi.getInstance().readReward
                .subscribe(object : ResponseSubscriber<ReadRewardResp>() {
                    override fun onSuccess(resp: ReadRewardResp?) {
                        super.onSuccess(resp)
                        if(AppUtils.isSuccess(resp?.code)){
                            // Coins add up across cycles for this view; a missing coin adds 0.
                            deltaIntegral += resp?.result?.coin ?: 0
                            coinText.setText("+" + resp?.result?.coin + "积分")
                        }else if(resp?.code == 90011){
                            // After this code, readRewardLimitReached is set, so setTouch and setVisibility
                            // return early and every tick just holds the bar full. Timing stops
                            // for the rest of the run.
                            XsApp.getInstance().readRewardLimitReached = true
                            progressView.setProgress(1.0f);
                        }
                    }
                })
    }
}
