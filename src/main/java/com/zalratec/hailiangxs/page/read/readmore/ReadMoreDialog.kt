/*
 * Shows a reading-screen side panel and fills it from two book list requests. onCreate makes the
 * window a transparent, undimmed panel 85% of the screen wide and full height, pinned to the top
 * right. Two independent BookApi calls then run, and each one passes its result to its own adapter
 * setter in whatever order the responses arrive. The host activity can later refresh the last row
 * or rebind every row.
 */
package com.zalratec.hailiangxs.page.read.readmore

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.MultiBooksResp
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.read.ReadActivity
import java.util.HashMap

class ReadMoreDialog(activity: ReadActivity,var bookId:Int,var categoryId:Int):Dialog(activity) {
    var mRv: RecyclerView? = null
    var mAdapter: ReadMoreAdapter? = null
    var mContext: ReadActivity=activity
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_read_more)
        val dm = DisplayMetrics()
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        // The width comes from the activity's display metrics. For example, a 1080×1920 screen
        // gives a 918×1920 panel.
        window.setLayout((width * 0.85).toInt(), height)
        window.setGravity(Gravity.TOP or Gravity.RIGHT)
        val params: WindowManager.LayoutParams? = window?.attributes
        // A dim amount of 0 leaves the reading page behind the panel at full brightness.
        params?.dimAmount = 0f
        window.attributes = params
        mRv =findViewById(R.id.rv_read_more)
        mAdapter= ReadMoreAdapter(mContext,mRv,this)
        mRv?.adapter=mAdapter
        // The adapter is attached before the requests start, so late results can still update it.
        // A null response or null result is ignored.
        BookApi.getInstance().getMultiBooks(bookId,categoryId).subscribe(object :ResponseSubscriber<MultiBooksResp>(){
            override fun onSuccess(resp: MultiBooksResp?) {
                resp?.result?.let { mAdapter?.setSimilarBook(it) }
            }
        })
        val params1 = HashMap<String, String?>()
        params1["type_id"] = "11"
        params1["count"] = "3"
        params1["pn"] = "1"
        // These are string query values sent as given. This request does not depend on the first
        // one.
        BookApi.getInstance().changeBookList(params1).subscribe(object :ResponseSubscriber<MultiBooksResp>(){
            override fun onSuccess(t: MultiBooksResp?) {
                super.onSuccess(t)
                t?.result?.let { mAdapter?.setAllRead(it) }
            }
        })
        mAdapter?.setEventListener(object: ReadMoreAdapter.EventListener{
            override fun onClickShujia() {
                // Dismisses before handing off to MainActivity.
                dismiss()
                mContext.markLastAct("")
                MainActivity.launch(mContext)
            }
        })
    }

    fun notifyAdInfo(){
        // The ad row is the last one.
        mAdapter?.let { it.notifyItemChanged(it.itemCount - 1) }
    }
    fun readThemeChange(){
        // Rebinds every row, not only the last one.
        mAdapter?.notifyDataSetChanged()
    }
    override fun show() {
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
    }
}
