/*
 * Receives a Huawei push click as an intent whose data URI carries the query parameters. It shows
 * a loading gif, then passes the parsed values to PushUtils, which updates shelf state, opens the
 * target page and finishes this activity. The same path runs from configViews on first start and
 * from onNewIntent when the activity is reused.
 */
package com.zalratec.hailiangxs.page.push

import android.content.Intent
import android.widget.ImageView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.zalratec.hailiangxs.utils.LogUtils

/**
 * 华为推送自定义动作
 */
class HuaweiPushCustomActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.view_loading

    override fun configViews() {
        // 加载推送中间页 gif 动画
        val gif = findViewById<ImageView>(R.id.mGifImg)
        ImageLoader.loadGif(gif, R.mipmap.gif_transcoding)
        openAction()
    }

    override fun initDatas() {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent, which getContent reads, returns the new
        // push data rather than the data from the first launch.
        setIntent(intent)
        openAction()
    }

    /**
     * 从 data 中读取 key=value 形式的参数
     */
    private fun getContent(key: String): String {
        // Returns an empty string when the key is absent, so callers test for empty values rather
        // than null.
        var content = ""
        val data: String = intent.data.toString()
        if (data.contains("$key=")) {
            content = intent.data.getQueryParameter(key)
        }
        return content
    }

    /**
     * 统一处理推送到达后的打开动作
     * 参数格式：type=xxx&id=xxx&chapter_name=xxx&jump_url=xxx&module_name=xxx
     */
    private fun openAction() {
        LogUtils.e("----华为收到data------->" + intent.data.toString())

        val type = getContent("type")            //1新书 2更新 5客服回复 7H5
        val id = getContent("id")                //id
        val chapter_name = getContent("chapter_name") //更新到的章节名
        val jump_url = getContent("jump_url")          // 跳转链接url
        val module_name = getContent("module_name")    //跳转模块

        //更新书架
        PushUtils.updateShuJia(type, id, chapter_name)
        //点击打开通知
        PushUtils.openNotification(this, type, id, jump_url, module_name)

        LogUtils.e("华为自定义动作type=$type  id=$id  chapter_name=$chapter_name  jump_url=$jump_url")
    }

    override fun getPageName(): String {
        return "华为推送自定义动作"
    }
}
