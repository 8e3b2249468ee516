/*
 * Shows a dimmed dialog with no title that displays a book's title, intro, author, category,
 * status and cover. It lets the user add the book to the shelf or start reading at chapterId.
 * onCreate sets up the window and then calls initBook, which fills the views from mBook and wires
 * both buttons. Reading opens ReadActivity and then closes the dialog.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import kotlinx.android.synthetic.main.dialog_password.*

class PasswordDialog(var mContext: Activity ,var mBook: Books.Book ,var chapterId:String) : Dialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {

        // The no-title feature must be requested before any content is set, so this call comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_password)  //自定义漂亮的布局
        val window = window  // 得到对话框窗口
        window.setBackgroundDrawableResource(android.R.color.transparent)// 设置背景为透明
        val wl = window.attributes// 获取窗口属性
        // On the 0 to 1 scale, 0.6 dims the screen behind the dialog more than halfway, and it
        // only takes effect with FLAG_DIM_BEHIND below.
        wl.dimAmount = 0.6f
        window.attributes = wl
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)// 启用背景变暗
        setCanceledOnTouchOutside(true)
        initBook()
    }




    fun initBook(){
        tv_book_title.text = mBook.book_name
        tv_book_intro.text = mBook.book_brief
        tv_book_author.text = mBook.author_name
        tv_book_cate_name.text = mBook.category_name
        AppUtils.setBookStatus(tv_book_status,mBook.book_is_action)
        ImageLoader.load(iv_book_icon,mBook.book_cover)

        var bookShelf = XsApp.getInstance().books
        // The join button gets a listener only when the shared shelf list does not contain this
        // book. Otherwise tapping it does nothing.
        if (!bookShelf.contains(mBook)) {
            tvJoin.setOnClickListener {
                // This cast requires the dialog to be created from a BaseActivity.
                AppUtils.joinShelf(mContext as BaseActivity, mBook, "",object : AppUtils.ShelfCallBack {
                    override fun onResult(result: Int) {
                        // On result 1 the label changes and the listener is cleared, so a second
                        // tap cannot add the book again.
                        if (result == 1){
                            tvJoin.text = "已加入书架"
                            tvJoin.setOnClickListener(null)
                        }
                    }
                })
            }
        }

        tvRead.setOnClickListener {
            ReadActivity.startRead(mContext, mBook,100,chapterId)
            dismiss()
        }

    }

    override fun show() {
        super.show()
    }
}
