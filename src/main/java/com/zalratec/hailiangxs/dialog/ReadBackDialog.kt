/*
 * Shown when leaving the reader, this dialog reports the points earned in the session and offers
 * to add the book to the shelf. The cancel button, the join button and the auto-close timer all
 * post CloseBookReadEvent on EventBus, but a cancel by outside tap or back does not. If the book
 * is already shelved, a Runnable posted on tvSjStatus ticks once a second through timer2Back and
 * clicks cancel on the second tick.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Window
import android.view.WindowManager
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.CloseBookReadEvent
import com.zalratec.hailiangxs.utils.AppUtils
import kotlinx.android.synthetic.main.dialog_read_back.*
import org.greenrobot.eventbus.EventBus

class ReadBackDialog(var mContext: BaseActivity, var book:Books.Book, var fromSource:String, var timeLen:Int, var integrel:Int) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_read_back)  //自定义漂亮的布局
        val window = window  // 得到对话框窗口
        window.setBackgroundDrawableResource(android.R.color.transparent)// 设置背景为透明
        val wl = window.attributes// 获取窗口属性
        wl.dimAmount = 0.6f
        window.attributes = wl
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)// 启用背景变暗
        setCanceledOnTouchOutside(true)
        // A dialog the user cancels (outside tap, back) stops the auto-close countdown, so the reader stays open.
        setOnCancelListener { tvSjStatus.removeCallbacks(runnable) }

        tvCancel.setOnClickListener {
            // The pending tick is removed first so the timer cannot click again later. dismiss is
            // skipped once the activity is destroyed, but the close event is still posted.
            tvSjStatus.removeCallbacks(runnable)
            if (!mContext.isDestroyed) {
                dismiss()
            }
            EventBus.getDefault().post(CloseBookReadEvent())
        }

        var builder = SpannableString("本次阅读，获得 $integrel 积分")
        // The offset is the prefix length, 8 characters. With integrel 25, the span runs from 8 to
        // 11 and colours "25 " along with its trailing space.
        var offset = "本次阅读，获得 ".length
        builder.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary)), offset, offset + "$integrel ".length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvReadTip.text = builder

        var bookShelf = XsApp.getInstance().books
        if (bookShelf.contains(book)) {
            tvSjStatus.text = "已加入书架"
            tvSjStatus.setBackgroundResource(R.drawable.sel_btn_pressed_false)
            // The book is already shelved, so the button shows its not-pressed style and the
            // two-second auto-close starts.
            tvSjStatus.postDelayed(runnable,1000)
        }else{
            tvSjStatus.text = "加入书架"
            tvSjStatus.setOnClickListener {
                // Joining closes the dialog and the reader at once, without waiting for the shelf
                // result.
                AppUtils.joinShelf(mContext, book, fromSource)
                dismiss()
                EventBus.getDefault().post(CloseBookReadEvent())
            }
        }
    }

    /**
     * Counts the ticks seen by timer2Back, starting at 0.
     */
    var counter = 0

    // 每秒计数一次，第二次时自动关闭
    fun timer2Back(){
        // Trace: tick one at about 1 s makes counter 1 and reposts, and tick two at about 2 s
        // makes it 2 and runs the cancel button's click path.
        counter++
        if (counter == 2){
            tvCancel.performClick()
        }else{
            tvSjStatus.postDelayed(runnable,1000)
        }
    }

    /**
     * Callbacks are posted and removed by this instance on tvSjStatus, so the same object must
     * reach both postDelayed and removeCallbacks.
     */
    var runnable = Runnable {
        timer2Back()
    }

    override fun show() {
        super.show()
    }
}
