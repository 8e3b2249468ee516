/*
 * Shows a full-width, dimmed dialog pinned to the bottom of the screen, holding a four-column grid
 * of share targets: WeChat, WeChat Moments, QQ and QZone. The url, title, description and image it
 * receives go to ShareItemAdapter, together with the dialog itself, so that tapping an item can
 * close the dialog and send the share request.
 */
package com.zalratec.hailiangxs.page.share

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.Window
import android.view.WindowManager

import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.qqmodel.QZone
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments

import com.zalratec.hailiangxs.R

/**
 * 分享
 */
class ShareDialog(var context: Activity, var url: String = "", var title: String = "", var des: String = "", var img: String = "") : Dialog(context) {
    var mShareItemAdapter: ShareItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true) //外部点击取消
        val window = window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.bottom_menu_animation)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)

        //设置窗口背景
        val attrs = window.attributes
        // A dim amount of 0.4 darkens the screen behind the dialog partly, and it only takes
        // effect because FLAG_DIM_BEHIND is added just below.
        attrs.dimAmount = 0.4f
        window.attributes = attrs
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        //设置窗口宽度为充满全屏
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT) //设置窗口高度为包裹内容

        mShareItemAdapter = ShareItemAdapter(context, url, title, des, img, this)
        findViewById<RecyclerView>(R.id.mShareItem).apply {
            // Four columns let the four platforms fill exactly one row.
            layoutManager = GridLayoutManager(context, 4)
            adapter = mShareItemAdapter
        }

        mShareItemAdapter?.setData(listOf(Wechat.Name,
                WechatMoments.Name, QQ.Name,QZone.Name))
    }

}
