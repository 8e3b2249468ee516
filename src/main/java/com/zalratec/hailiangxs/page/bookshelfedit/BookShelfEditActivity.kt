/*
 * Shows the app's shared book list in a three-column grid where the user selects books and removes
 * them after confirming. The adapter reports every selection change through a listener, which
 * keeps the delete label's count and the select-all/cancel label in step. The two bottom text
 * views share one click handler: one toggles select-all or unselect-all, and the other asks before
 * deleting. configViews builds the adapter and initDatas hands it the list; if the adapter were
 * still null, that call would do nothing.
 */
package com.zalratec.hailiangxs.page.bookshelfedit

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.utils.DialogUtils

class BookShelfEditActivity : BaseActivity(),View.OnClickListener {

    /**
     * Null until configViews builds it, so every later use goes through a null check or a safe
     * call.
     */
    private var mSjAdapter: BookShelfEditAdapter?=null

    override fun getLayoutId()= R.layout.activity_bookshelf_edit

    override fun getPageName()="编辑书架页面"

    override fun configViews() {
        findViewById<TitleView>(R.id.viewTitle).setOnClickLeftListener(object : TitleView.OnClickLeftListener{
            override fun onClickLeft() {
                finish()
            }

        })
        mSjAdapter = BookShelfEditAdapter(this)
        // Three books per row.
        val layoutManager = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.rvEdit).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvEdit).adapter = mSjAdapter
        mSjAdapter?.let {
            it.setSelectionListener(object : BookShelfEditAdapter.SelectionListener{
                // The adapter passes the new selected count. The toggle shows its cancel text only
                // when every item is selected, so with 5 books and 5 selected it reads cancel, and
                // with 4 selected it reads select-all.
                override fun onSelectionChanged(selectCount:Int) {
                    findViewById<TextView>(R.id.tv_del).text = String.format("删除(%d)",selectCount)
                    if (mSjAdapter!=null && mSjAdapter!!.isAllSelected()){
                        findViewById<TextView>(R.id.tv_sel).text = "取消"
                    }else{
                        findViewById<TextView>(R.id.tv_sel).text = "全选"
                    }
                }
            })
        }

        findViewById<TextView>(R.id.tv_sel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_del).setOnClickListener(this)
    }

    override fun initDatas() {
        mSjAdapter?.setData(XsApp.getInstance().books)
    }

    companion object {
        /**
         * overridePendingTransition runs after startActivity so the slide-in-from-right animation
         * applies to this launch.
         */
        fun invoke(context: Activity){
            context.startActivity(Intent(context,BookShelfEditActivity::class.java))
            context.overridePendingTransition(R.anim.in_from_right,R.anim.stay_300)
        }
    }

    override fun onClick(v: View?) {
        // One handler serves both buttons, which are told apart by comparing the clicked view with
        // the looked-up views.
        if (v==findViewById<TextView>(R.id.tv_sel)){
            if (mSjAdapter!=null && mSjAdapter!!.isAllSelected()){
                // When all items are already selected, a tap clears them and resets both labels
                // here, with the count set straight to 0.
                mSjAdapter?.unselectAll()
                findViewById<TextView>(R.id.tv_del).text = String.format("删除(%d)",0)
                findViewById<TextView>(R.id.tv_sel).text = "全选"
            }else{
                mSjAdapter?.selectAll()
                findViewById<TextView>(R.id.tv_del).text = String.format("删除(%d)",mSjAdapter?.getSelectedCount())
                findViewById<TextView>(R.id.tv_sel).text = "取消"
            }

        }else if (v == findViewById<TextView>(R.id.tv_del)){
            // With nothing selected, no confirmation dialog is shown.
            if (mSjAdapter !=null && mSjAdapter?.getSelectedCount()==0){
                return
            }
            DialogUtils.showConfirmDialog(this,"书籍移出","确认要移出所选"+mSjAdapter?.getSelectedCount() +"本书籍？",
                DialogInterface.OnClickListener { dialog, which ->
                    mSjAdapter?.deleteSelected()
                    dialog.dismiss()
                })
        }
    }

}
