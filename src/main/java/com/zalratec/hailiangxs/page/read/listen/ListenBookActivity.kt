/*
 * A screen for listening to a book that drives playback only through EventBus events: its controls
 * post SpeakEvents, and the ReadEvents that come back scroll the chapter catalog, hide the loading
 * view and sync the play button. The book arrives serialized in the intent, and the start chapter
 * comes from saved read progress. A main-thread Handler runs the sleep countdown, which SpeakEvent
 * type 4 restarts. An optional banner ad is loaded into flBannerContainer.
 */
package com.zalratec.hailiangxs.page.read.listen

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.ReadEvent
import com.zalratec.hailiangxs.bean.SpeakEvent
import com.zalratec.hailiangxs.manager.BookCatalogRepository
import com.zalratec.hailiangxs.manager.ReadPreferences
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.LogUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_listen_book.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ListenBookActivity : BaseActivity() {

    companion object Factory {
        /**
         * Passes the book in the "book" extra that configViews reads back, then slides the screen
         * in from the right.
         */
        operator fun invoke(context: Activity, book: Books.Book) {
            val intent = Intent(context, ListenBookActivity::class.java)
            intent.putExtra("book", book)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_listen_book
    override fun getPageName(): String = "听书页面"

    lateinit var book: Books.Book
    lateinit var adapter: ListenBookAdapter
    var leftSec: Int = 0
    /**
     * Chapters are counted from 1, and the catalog row for chapter n is n - 1.
     */
    var currentChapter = 1
    var maxChapterSize = 1
    val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    var isPlaying = true
    internal var handler = Handler()
    /**
     * One shared Runnable, so removeCallbacks can cancel the pending tick before a restart or on
     * destroy.
     */
    val runnable = Runnable { setTimerText() }

    override fun configViews() {
        if (AppUtils.getAdBean("pos_14") != null) {
            // A quarter of the screen width matches the 4:1 600x150 size requested below, so a
            // screen 1080 pixels wide gives a container 270 pixels high.
            flBannerContainer.layoutParams.height = ScreenUtils.getScreenWidth() / 4
            loadMainisBannerAd()
        }

        book = intent.getSerializableExtra("book") as Books.Book
        tvTitle.text = book.book_name
        // Element 0 of the saved progress is the starting chapter.
        currentChapter = ReadPreferences.getInstance().getReadProgress(book.book_id)[0]
        val bookCatalogs = BookCatalogRepository.getInstance().getCatalogs(book.book_id)
        maxChapterSize = bookCatalogs.size

        tvExit.setOnClickListener {
            EventBus.getDefault().post(SpeakEvent(1))
            finish()
        }
        llTimer.setOnClickListener {
            EventBus.getDefault().post(SpeakEvent(0))
            TimerCloseDialog(this).show()
        }
        llSetting.setOnClickListener {
            ListenSettingsDialog(this).show()
        }

        rvCatalog.let {
            adapter = ListenBookAdapter(this)
            it.layoutManager = mLayoutManager
            it.adapter = adapter
        }
        adapter.setData(book.book_id, currentChapter, bookCatalogs)

        // 上一章
        ivPlayPrevious.setOnClickListener {
            // Chapter 1 has no previous chapter; otherwise type 101 carries the target chapter,
            // and the loading view stays until ReadEvent type 2 arrives.
            if (currentChapter == 1) {
                ToastUtils.showToast("没有上一章")
            } else {
                EventBus.getDefault().post(SpeakEvent(101, currentChapter - 1))
                showLoading(false)
            }
        }
        // 播放暂停
        ivPlay.setOnClickListener {
            // Flips the button at once, posting type 0 when pausing and type 5 when resuming;
            // ReadEvent types 3 and 4 can override this state later.
            if (isPlaying) {
                ivPlay.setImageResource(R.drawable.ic_play)
                tvPlay.text = "播放"
                EventBus.getDefault().post(SpeakEvent(0))
                isPlaying = false
            } else {
                ivPlay.setImageResource(R.drawable.ic_play_pause)
                tvPlay.text = "暂停"
                EventBus.getDefault().post(SpeakEvent(5))
                isPlaying = true
            }
        }

        // 下一章
        ivPlayNext.setOnClickListener {
            if (currentChapter == maxChapterSize) {
                ToastUtils.showToast("没有下一章")
            } else {
                EventBus.getDefault().post(SpeakEvent(101, currentChapter + 1))
                showLoading(false)
            }
        }
    }

    override fun initDatas() {
        // ReadEvent type 2 posts this same type 100 again after each chapter switch.
        EventBus.getDefault().post(SpeakEvent(100))
        setScrollChapter(currentChapter)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        EventBus.getDefault().post(SpeakEvent(1))
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadEvent(event: ReadEvent) {
        when (event.type) {
            1 -> {
                setScrollChapter(event.num)
            }
            2 -> {
                hideLoading()
                EventBus.getDefault().post(SpeakEvent(100))
            }
            3 -> {
                isPlaying = true
                ivPlay.setImageResource(R.drawable.ic_play_pause)
                tvPlay.text = "暂停"
            }
            4 -> {
                isPlaying = false
                ivPlay.setImageResource(R.drawable.ic_play)
                tvPlay.text = "播放"
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeakEvent(event: SpeakEvent) {
        // 重新设置定时
        if (event.type == 4) {
            // Only type 4 is acted on; num is in minutes, so 30 becomes 1800 seconds.
            leftSec = event.num * 60
            LogUtils.e("=======》》》重置分钟数${event.num}")
            // Removing before posting keeps one tick chain; a reset during a countdown would
            // otherwise run two chains at double speed.
            handler.removeCallbacks(runnable)
            handler.post(runnable)
        }
    }

    fun setScrollChapter(chapter: Int) {
        // The adapter learns the chapter even when the scroll below is skipped.
        currentChapter = chapter
        adapter.setCurrentChapter(currentChapter)
        if (adapter.itemCount <= 0 || currentChapter > maxChapterSize) return
        if (currentChapter == maxChapterSize) {
            // The last chapter scrolls to its own row.
            mLayoutManager.scrollToPosition(currentChapter - 1)
        } else {
            // Other chapters wait 300 ms, then place row currentChapter, the row after the current
            // chapter, at half the list height; chapter 5 puts row 5 (chapter 6) mid-list.
            rvCatalog.postDelayed(object : Runnable {
                override fun run() {
                    // 设置偏移量也是在list 显示的一半
                    mLayoutManager.scrollToPositionWithOffset(currentChapter, rvCatalog.height / 2)
                }
            }, 300)
        }
    }

    /**
     * 定时关闭倒计时，每秒刷新一次
     */
    fun setTimerText() {
        // Decrements before showing, so a 30-minute timer first displays 29:59.
        if (leftSec > 0) {
            leftSec--
            if (leftSec <= 3600) {
                // Up to an hour: 89 seconds shows "01 : 29", and 3600 shows "60 : 00".
                tvClock.text = "${String.format("%02d", leftSec / 60)} : ${String.format("%02d", leftSec % 60)}"
            } else {
                // Over an hour, 3999 seconds leaves 399 past the hour, shown as "1 : 06 : 39".
                tvClock.text = "1 : ${String.format("%02d", (leftSec - 3600) / 60)} : ${String.format("%02d", (leftSec - 3600) % 60)}"
            }
            if (leftSec > 0) {
                handler.postDelayed(runnable, 1000)
            } else {
                // At zero, posts type 0 and shows the idle label instead of rescheduling.
                EventBus.getDefault().post(SpeakEvent(0))
                tvClock.text = "定时关闭"
            }
        } else {
            tvClock.text = "定时关闭"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending tick from running after the activity is destroyed; the stored speakTime
        // is also reset to 0.
        handler.removeCallbacks(runnable)
        SPUtils.getInstance().put("speakTime", 0)
    }

    /**
     * 加载banner广告
     */
    private fun loadMainisBannerAd() {
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
        val adSlot = AdSlot.Builder()
                .setCodeId(AppUtils.getAdUnitId("pos_14"))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 150)
                .build()

        /**
         * 加载广告
         */
        mTTAdNative.loadBannerAd(adSlot, object : TTAdNative.BannerAdListener {
            override fun onError(code: Int, message: String?) {
                LogUtils.e(message)
                // Failed loads and successful loads both report, differing only in the final
                // argument.
                AdEventTracker.report(1, 14, 1, 2, 0, 1, 0)
            }

            override fun onBannerAdLoad(ad: TTBannerAd?) {
                // 设置轮播时间：30秒
                ad?.setSlideIntervalTime(30 * 1000)
                // 设置点击“不喜欢”后的动作
                ad?.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                    // Choosing a dislike reason starts a fresh load, whose view replaces this
                    // banner.
                    override fun onSelected(position: Int, value: String?) {
                        loadMainisBannerAd()
                    }

                    override fun onCancel() {
                    }
                })

                // Old children are removed only when a new view exists, so a load without a view
                // keeps the previous banner.
                val mBannerView = ad?.getBannerView()
                if (mBannerView != null) {
                    flBannerContainer.removeAllViews()
                    flBannerContainer.addView(mBannerView)
                }
                AdEventTracker.report(1, 14, 1, 2, 0, 1, 1)
                ad?.setBannerInteractionListener(BannerInteractionListener())
            }
        })
    }
}
