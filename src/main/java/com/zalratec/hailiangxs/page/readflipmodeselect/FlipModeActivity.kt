/*
 * Shows a vertical list of page-flip mode choices on a screen that slides in from the right and
 * slides back out when closed. The companion `invoke` starts the screen from a caller activity and
 * sets the entering animation. `configViews` creates the adapter and attaches it to the
 * RecyclerView, and `initDatas` fills that same adapter. If `initDatas` ran before `configViews`,
 * its null-safe call would skip filling, and the list would stay empty.
 */
package com.zalratec.hailiangxs.page.readflipmodeselect

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.FIlpModeBean
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.page.fontsettings.FilpModeAdapter

class FlipModeActivity : BaseActivity() {

    private var titleView: TitleView? = null
    private var flipRecycler: RecyclerView? = null
    private var flipModeAdapter: FilpModeAdapter? = null

    companion object {
        /**
         * Lets callers write `FlipModeActivity(activity)`. A null activity starts nothing, and the
         * transition is set right after `startActivity` so it replaces the default one.
         */
        operator fun invoke(context: Activity?) {
            context?.run {
                startActivity(Intent(this, FlipModeActivity::class.java))
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    override fun getPageName() = "翻页方式页面"

    override fun getLayoutId() = R.layout.activity_flip_settings

    override fun configViews() {
        titleView = findViewById(R.id.view_title)
        flipRecycler = findViewById(R.id.rv_flip)
        flipModeAdapter = FilpModeAdapter(this)

        flipRecycler?.let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.adapter = flipModeAdapter
        }

        titleView?.let {
            it.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
                override fun onClickLeft() {
                    finish()
                }
            })
        }
    }

    /**
     * Five fixed entries, each pairing a label with an integer code from 1 to 5, shown in this
     * order.
     */
    override fun initDatas() {
        flipModeAdapter?.let {
            it.setData(
                listOf(
                    FIlpModeBean("报纸翻页", 1),
                    FIlpModeBean("仿真翻页", 2),
                    FIlpModeBean("上下滚动", 3),
                    FIlpModeBean("上下翻页", 4),
                    FIlpModeBean("无动画", 5)
                )
            )
        }

    }

    /**
     * Every close path, including the title's left button, goes through here, so the exit
     * animation is set after `super.finish()`.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

}
