/*
 * Shows a vertical list of font entries on a screen that slides in from the right and slides back
 * out when closed. configViews wires the title bar's back button and attaches a FontAdapter to the
 * RecyclerView. initDatas then fills that adapter from FontManager.getFontData(), so configViews
 * must run first or the data is dropped.
 */
package com.zalratec.hailiangxs.page.fontsettings

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.FontManager

class FontSettingsActivity : BaseActivity() {

    private var mTitleView: TitleView? = null
    private var mFontRv: RecyclerView? = null
    private var mFontAdapter: FontAdapter? = null

    companion object {
        /**
         * Returns without doing anything when the host is null, so callers can pass a
         * possibly-null activity without checking it.
         */
        operator fun invoke(context: Activity?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, FontSettingsActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getLayoutId() = R.layout.activity_font_settings

    override fun configViews() {
        mTitleView = findViewById(R.id.view_title)

        mFontRv = findViewById(R.id.rv_font)
        mFontAdapter = FontAdapter(this)
        mFontRv?.let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.adapter = mFontAdapter
        }

        mTitleView?.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })
    }

    override fun initDatas() {
        // The adapter is null until configViews has run, and in that case this call sets no data.
        mFontAdapter?.setData(FontManager.getFontData())
    }


    override fun getPageName(): String = "字体设置页面"

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }
}
