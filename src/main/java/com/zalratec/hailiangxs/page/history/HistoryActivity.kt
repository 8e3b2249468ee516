/*
 * Shows the reading history kept in the local store and, for a logged-in user, first syncs it with
 * the server. initDatas picks syncWithServer or loadFromLocal by login state, and the sync path
 * ends in loadFromLocal, so the list always shows the local copy. Database work runs on the io
 * scheduler and view updates on the main thread. The title bar's right button asks for
 * confirmation and then clears all history. An empty result switches to a placeholder whose button
 * posts ChangeTabEvent and closes the page.
 */
package com.zalratec.hailiangxs.page.history

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.History
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.dao.HistoryDao
import com.zalratec.hailiangxs.manager.HistoryManager
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.rxjava.EasySubscriber
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.DialogUtils
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HistoryActivity : BaseActivity() {


    companion object {
        operator fun invoke(context: Activity?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, HistoryActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }


    private var mHistoryAdapter: HistoryAdapter? = null
    /**
     * This is written on the io thread inside loadFromLocal and read on the main thread
     * afterwards. Reading it before the first load throws UninitializedPropertyAccessException.
     */
    lateinit var historyData: List<History>
    /**
     * This is passed as the page number to the server sync. Nothing here changes it, so the first
     * page is always requested.
     */
    private var mCurrentPage = 1


    override fun configViews() {

        findViewById<TitleView>(R.id.mTitleView).setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })

        findViewById<TitleView>(R.id.mTitleView).setOnClickRightListener(object : TitleView.OnClickRightListener {
            override fun onClickRight() {
                DialogUtils.showConfirmDialog(this@HistoryActivity, "删除提示", "确认删除全部历史？",
                        DialogInterface.OnClickListener { dialog, _ ->
                            deleteAll()
                            dialog.dismiss()
                        })
            }
        })

        mHistoryAdapter = HistoryAdapter(this)
        findViewById<RecyclerView>(R.id.mHistoryRv).apply {
            layoutManager = LinearLayoutManager(this@HistoryActivity, RecyclerView.VERTICAL, false)
            adapter = mHistoryAdapter
        }
    }

    override fun initDatas() {
        if (UserManager.isLogin()) syncWithServer() else loadFromLocal()
    }

    /**
     * Sends the rows not yet sent and the rows deleted here; the server's page comes back and is
     * stored as synced. The local history is shown afterwards, whether the server answered or not.
     */
    private fun syncWithServer() {
        showLoading()
        // Reads the unsent rows and the locally deleted rows on the io thread and pairs them, so
        // flatMap can destructure them as posts and dels.
        Observable.fromCallable { HistoryManager.getNew() to HistoryManager.getDeleted() }
                .subscribeOn(Schedulers.io())
                .flatMap { (posts, dels) ->
                    HistoryManager.syncWithServer(posts, dels, mCurrentPage).observeOn(Schedulers.io()).map { resp ->
                        if (resp.code == AppUtils.successCode) {
                            HistoryManager.deleteSome(dels.map { it.book_id })
                            HistoryManager.saveOrUpdateSome(posts + resp.result.orEmpty(), HistoryDao.STATE_SYNCED)
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : EasySubscriber<Unit>() {
                    // loadFromLocal calls showLoading again and hides it when done. This replaces
                    // the loading view started at the top of syncWithServer.
                    override fun onFinish(success: Boolean, t: Unit?, e: Throwable?) {
                        loadFromLocal()
                    }
                })
    }


    override fun onStop() {
        super.onStop()

    }

    private fun loadFromLocal() {
        showLoading()
        // just(null) emits a single item, so the map body runs once on the io scheduler. The map
        // yields Unit, so the subscriber ignores its value and reads historyData instead.
        Observable.just<Void>(null)
                .map {
                    historyData = HistoryManager.getAll()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    hideLoading()
                    // An empty list leaves the adapter without data and shows the placeholder
                    // instead.
                    if (historyData.isNotEmpty()) {
                        mHistoryAdapter?.setData(historyData)
                    } else {
                        showNoHistoryData()
                    }
                }
    }


    fun deleteAll() {
        showLoading()
        Observable.just<Void>(null)
                .map {
                    // Local rows are removed first, on the io thread. The server is told
                    // afterwards with alldel = 1, and the placeholder is shown without waiting for
                    // the server's answer.
                    HistoryManager.hardDeleteAll()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    hideLoading()
                    // Guests have nothing stored remotely, so only logged-in users trigger the
                    // server-side clear.
                    if (UserManager.isLogin()) HistoryManager.syncWithServer(alldel = 1).subscribe(EasySubscriber())
                    showNoHistoryData()
                }
    }


    fun showNoHistoryData() {
        // Hides the title bar's delete-all button, since no rows remain to delete.
        findViewById<TitleView>(R.id.mTitleView).setRightVisible(false)
        findViewById<View>(R.id.mNoNetContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTips).text = "您还没有看过书籍"
        findViewById<TextView>(R.id.tvbutton).text = "去看书>"
        findViewById<TextView>(R.id.tvbg).setBackgroundResource(R.drawable.no_record_bg)
        findViewById<TextView>(R.id.tvbutton).setOnClickListener {
            // Posts ChangeTabEvent(2) for whichever subscriber handles tab changes, then closes
            // this page.
            EventBus.getDefault().post(ChangeTabEvent(2))
            finish()
        }
    }


    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    override fun getLayoutId() = R.layout.activity_history


    override fun getPageName(): String = "阅读历史页面"

}
