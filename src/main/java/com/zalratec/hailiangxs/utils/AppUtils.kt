/*
 * Shared helpers, held in one singleton object: display formatting, bookshelf add/remove/sync,
 * ad-slot lookups, banner navigation and small view tweaks. Shelf add and remove follow one
 * pattern: show the activity's loading state, call BookApi, update the in-memory XsApp books list
 * and notify BusEventTracker when the response carries the success code, then hide loading in
 * onFinish. Most helpers read state from XsApp.getInstance(). pushAlias and appId are resolved
 * from resources when the object is first initialized, so the application instance must exist
 * before AppUtils is first touched.
 */
package com.zalratec.hailiangxs.utils

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.NetworkUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AdInfoResp
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.rxjava.EasySubscriber
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.BusEventTracker
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.service.UpgradeService
import java.text.DecimalFormat
import java.util.Random

object AppUtils {
    /** Callers reach the object as AppUtils.x, AppUtils.instance.x (Java too) and AppUtils.getInstance().x. */
    @JvmField val instance = this
    fun getInstance() = this
    /**
     * Server response code that marks a request as successful; isSuccess and the shelf helpers
     * compare against it.
     */
    val successCode: Int
        get() = 10000
    /**
    * 推送alias
    */
    val pushAlias: String = getResourceString(R.string.push_alias)
    /**
     * appId
     */
    val appId = getResourceString(R.string.mine_app_id)

    /**
     * Pattern "#.0" keeps one decimal and rounds half-even, so 1.25 formats as "1.2"; formatCount
     * uses it only for values of at least 1, so no leading-zero case arises.
     */
    internal var decimalFormat = DecimalFormat("#.0")

    /**
     * A null code counts as failure, so a response without a code never passes.
     */
    fun isSuccess(code: Int?): Boolean {
        return code != null && code == successCode
    }

    /**
     * 旋转动画
     */
    fun rotateView(view: View?) {
        view?.apply {
            // One full turn, from 0 to 360 degrees over 800 ms; a null view does nothing.
            val animator = ObjectAnimator.ofFloat(
                view,
                "rotation",
                0.0f,
                360.0f
            )
            animator.duration = 800
            animator.start()
        }
    }

    /**
     * 转换阅读人数--按照万转换
     */
    fun formatCount(count: String?): String {
        if (count != null) {
            // The checks run largest unit first. "123456789" gives 1.23… hundred-millions, shown
            // as "1.2亿". "150000" is 15 ten-thousands, which is at least 10, so integer division
            // gives "15万". "25000" gives "2.5万". "9999" is returned unchanged. A non-numeric
            // string throws NumberFormatException here.
            return if (count.toFloat() / 100000000f >= 1) decimalFormat.format((count.toFloat() / 100000000f)) + "亿" else if (count.toFloat() / 10000f >= 10) (count.toLong() / 10000).toString() + "万" else if (count.toFloat() / 10000f >= 1) decimalFormat.format((count.toFloat() / 10000f)) + "万" else count
        }
        return ""
    }

    fun formatTimeAgo(originTime: String): String {
        if (TextUtils.isEmpty(originTime)) return ""
        return try {
            // Elapsed seconds between now and an epoch-seconds string. The comparisons are strict,
            // so exactly 3600 s falls through to "60分钟前" and 7200 s gives "2小时前". Zero or negative
            // elapsed time returns "". A string that is not an Int is caught and also returns "".
            val value = System.currentTimeMillis() / 1000 - originTime.toInt()
            val year: Long = 60 * 60 * 24 * 365
            if (value > year) {
                return (value / year).toString() + "年前"
            }
            val month: Long = 60 * 60 * 24 * 30
            if (value > month) {
                return (value / month).toString() + "月前"
            }
            val day: Long = 60 * 60 * 24
            if (value > day) {
                return (value / day).toString() + "天前"
            }
            val hour: Long = 60 * 60
            if (value > hour) {
                return (value / hour).toString() + "小时前"
            }
            val minute: Long = 60
            if (value > minute) {
                return (value / minute).toString() + "分钟前"
            } else if (value > 0) {
                return "刚刚"
            }
            ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 返回对应渠道的应用商店包名
     */
    val marketPackage: String
        get() {
            // Maps the build channel to an app-store package name. Several channel values share
            // one store, and any unlisted channel yields "".
            return when (XsApp.getInstance().channel) {
                "xiaomi" -> "com.xiaomi.market" // 小米
                "huawei" -> "com.huawei.appmarket" // 华为
                "anzhi" -> "com.hiapk.marketpho" // 安智
                "vivo" -> "com.bbk.appstore" // VIVO
                "oppo" -> "com.oppo.market" // OPPO
                "sg", "sg1_", "sg2_", "sg3_", "sg4_", "sg5_", "sg6_", "sg7_", "sg8_", "sg9_", "sg10_" -> "com.sogou.androidtool" // 搜狗
                "s360" -> "com.qihoo.appstore" // 奇虎360
                "bd" -> "com.baidu.appsearch" // 百度
                "yyb" -> "com.yingyonghui.market" // 应用宝
                "lenovo" -> "com.lenovo.leos.appstore" // 联想
                "sx" -> "com.sec.android.app.samsungapps" // 三星
                "meizu" -> "com.meizu.mstore" // 魅族
                else -> ""
            }
        }

    /**
     * 同步书架
     */
    fun syncBookShelf(subscriber: EasySubscriber<BaseBean> = ResponseSubscriber<BaseBean>()) {
        val app = XsApp.getInstance()
        // Persists the local list before the network call, so the cache holds it even if the sync
        // fails.
        CachePrefs.setShujiaBooks(app.books)
        if (app.books.size > 0) {
            val str = StringBuilder("[")
            for (book in app.books) {
                str.append(book.book_id).append(",")
            }
            // Replaces the trailing comma with "]", so ids 3 and 7 become "[3,7]".
            val bookIds = str.replace(str.lastIndexOf(","), str.length, "]").toString()
            BookApi.getInstance().syncBookshelf(bookIds).subscribe(subscriber)
        } else {
            // An empty shelf still syncs, sending "[]" so the server list is cleared too.
            BookApi.getInstance().syncBookshelf("[]")
                .subscribe(subscriber)
        }
    }

    /**
     * 加入书架
     */
    fun joinShelf(
        act: BaseActivity, book: Books.Book?,
        from_source: String,
        callBack: ShelfCallBack? = null
    ) {
        // Returns early when offline, before the tracking call and before any loading state is
        // shown.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show("请检查你的网络")
            return
        }
        XsApp.getInstance().trackEventWithLabel(
            StatLabels.SHELF_ADD_RANK,
            book?.book_name + "-" + book?.book_id
        )
        // A null book is tracked with the name "null" and then skipped, so no request is sent.
        book?.apply {
            act.showLoading()
            BookApi.getInstance().joinBookshelf(book_id)
                .subscribe(object : ResponseSubscriber<BaseBean>() {
                    override fun onSuccess(t: BaseBean?) {
                        super.onSuccess(t)
                        if (isSuccess(t?.code)) {
                            val books = XsApp.getInstance().books
                            // Only a book not already in the list is inserted at the front. A
                            // duplicate gets no toast, no refresh, no report and no callback.
                            if (!books.contains(book)) {
                                books.add(0, book)
                                BusEventTracker.refreshShelf()
                                ToastUtils.show("已加入书架")
                                AdEventTracker.reportBookEvent(
                                    5,
                                    from_source,
                                    book.category_name ?: "", book.book_id.toString()
                                )
                                // Invoked only when the book was newly added, always with the
                                // value 0x0001.
                                callBack?.onResult(0x0001)
                            }
                        } else {
                            ToastUtils.show(t?.message)
                        }
                    }

                    override fun onFail(reason: String?) {
                        super.onFail(reason)
                        ToastUtils.show("加入书架失败")
                    }

                    // Loading is hidden here, not in onSuccess or onFail, so it ends on every
                    // outcome.
                    override fun onFinish(suc: Boolean, result: BaseBean?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        act.hideLoading()
                    }
                })
        }
    }

    interface ShelfCallBack {
        fun onResult(result: Int)
    }

    /**
     * 从书架中移除
     */
    fun removeFromShelf(
        act: BaseActivity, book: Books.Book?,
        from_source: String
    ) {
        // Unlike joinShelf, there is no connectivity check before tracking and the request.
        XsApp.getInstance().trackEventWithLabel(StatLabels.SHELF_REMOVE_RANK, book?.book_name)
        book?.apply {
            act.showLoading()
            // The id is sent as a one-element bracketed list, the same format syncBookShelf
            // builds.
            BookApi.getInstance().delShelf("[" + book_id + "]").subscribe(object :
                ResponseSubscriber<BaseBean>() {
                override fun onSuccess(base: BaseBean) {
                    super.onSuccess(base)
                    if (isSuccess(base.code)) {
                        // Removes the book from the in-memory list, then broadcasts a shelf
                        // refresh so other screens see the change.
                        XsApp.getInstance().books.remove(book)
                        BusEventTracker.refreshShelf()
                        ToastUtils.show("已移出书架")
                        AdEventTracker.reportBookEvent(
                            6,
                            from_source,
                            book.category_name ?: "", book.book_id.toString()
                        )
                    } else {
                        ToastUtils.show(base.message)
                    }
                }

                override fun onFinish(suc: Boolean, result: BaseBean?, throwable: Throwable?) {
                    super.onFinish(suc, result, throwable)
                    act.hideLoading()
                }
            })
        }
    }

    /**
     * 获取广告位配置，pos_15/16/17 以外的广告位在免广告期间不返回
     */
    fun getAdBean(pos_id: String): AdInfoResp.AdBean? {
        val adCache: Map<String, AdInfoResp.AdBean>? = XsApp.getInstance().adCache
        if (adCache == null) return null
        // pos_15, pos_16 and pos_17 are returned whenever cached. Any other slot returns null
        // while freeTime is nonzero. A missing key or an absent cache also gives null.
        if (adCache.containsKey(pos_id)) {
            return if (pos_id == "pos_17" || pos_id == "pos_15" || pos_id == "pos_16") {
                adCache[pos_id]
            } else {
                if (XsApp.getInstance().freeTime != 0L) return null
                adCache[pos_id]
            }
        }
        return null
    }

    /**
     * banner跳转逻辑
     *
     * @param jump_id
     * @param data_id
     */
    fun handleBannerJump(
        activity: Activity,
        jump_id: Int,
        data_id: Int,
        from_source: String = ""
    ) {
        // Ids 2 and 4 only report an event and open no screen. Id 3 uses data_id as the book id.
        // Any id not matched falls to the last branch, which treats from_source as a URI.
        if (jump_id == 1) {
            //兑换商城
            if (UserManager.isLogin()) {
                WebsiteActivity.start(
                    activity,
                    getResourceString(R.string.SHOP_URL),
                    "积分商城"
                )
                if (!TextUtils.isEmpty(from_source))
                    AdEventTracker.reportEvent(
                        10,
                        from_source,
                        data = from_source
                    )
            } else {

                LoginActivity.start(activity)
            }
        } else if (jump_id == 2) {
            //签到
            if (!TextUtils.isEmpty(from_source))
                AdEventTracker.reportEvent(
                    10,
                    from_source,
                    data = from_source
                )
        } else if (jump_id == 3) {
            //小说详情
            BookDetailActivity.start(activity, data_id, from_source)
        } else if (jump_id == 4) {
            //任务中心
            if (!TextUtils.isEmpty(from_source))
                AdEventTracker.reportEvent(
                    10,
                    from_source,
                    data = from_source
                )
        } else if (jump_id == 5) {
            //升级
            if (!TextUtils.isEmpty(from_source)) {
                // Constructs the service with from_source and keeps no reference to it.
                UpgradeService(activity, from_source)
            }
        } else {
            //链接
            if (!TextUtils.isEmpty(from_source)) {
                // ACTION_VIEW with the parsed from_source; if no app can handle it, startActivity
                // throws.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(from_source)))
            }
        }
    }

    fun setBookStatus(textView: TextView, isFinished: Boolean) {
        if (isFinished) {
            textView.text = "完结"
            // Finished books get the red text and outline, ongoing ones the orange pair; both
            // colors come from the application's resources.
            textView.setTextColor(XsApp.getInstance().resources.getColor(R.color._FE5D5D))
            textView.setBackgroundResource(R.drawable.shap_red_line3)
        } else {
            textView.text = "连载"
            textView.setTextColor(XsApp.getInstance().resources.getColor(R.color._FC9647))
            textView.setBackgroundResource(R.drawable.shap_orange_line3)
        }
    }

    /**
     * 生成指定数组长度内的随机数
     *
     * @param len
     */
    fun randomIndex(len: Int): Int {
        // Returns a value from 0 to len - 1; len must be positive, or Random.nextInt throws
        // IllegalArgumentException.
        return Random().nextInt(len)
    }

    /**
     * 广告位对应的广告ID
     */
    fun getAdUnitId(pos_id: String): String {
        // When the channel and app id both match the literals checked here, fixed slot ids are
        // returned instead of resource strings.
        if (XsApp.getInstance().channel.equals("meitu") && getResourceString(R.string.mine_app_id) == "hailiangxs") {
            return when (pos_id) {
                "pos_1" -> "YOUR_AD_SLOT_ID_1"
                "pos_2" -> "YOUR_AD_SLOT_ID_2"
                "pos_3" -> "YOUR_AD_SLOT_ID_3"
                "pos_4" -> "YOUR_AD_SLOT_ID_4"
                "pos_5" -> "YOUR_AD_SLOT_ID_5"
                "pos_6" -> "YOUR_AD_SLOT_ID_6"
                "pos_7" -> "YOUR_AD_SLOT_ID_7"
                "pos_8" -> "YOUR_AD_SLOT_ID_8"
                "pos_9" -> "YOUR_AD_SLOT_ID_9"
                "pos_10" -> "YOUR_AD_SLOT_ID_10"
                "pos_11" -> "YOUR_AD_SLOT_ID_11"
                "pos_12" -> "YOUR_AD_SLOT_ID_12"
                "pos_13" -> "YOUR_AD_SLOT_ID_13"
                "pos_14" -> "YOUR_AD_SLOT_ID_14"
                "pos_15" -> "YOUR_AD_SLOT_ID_15"
                "pos_16" -> "YOUR_AD_SLOT_ID_16"
                "pos_17" -> "YOUR_AD_SLOT_ID_17"
                "pos_18" -> "YOUR_AD_SLOT_ID_18"
                "pos_19", "pos_20" -> "YOUR_AD_SLOT_ID_19"
                else -> ""
            }
        }
        // pos_19 and pos_20 share one resource, and an unknown slot yields "".
        return when (pos_id) {
            "pos_1" -> getResourceString(R.string.mianis_pos_1)
            "pos_2" -> getResourceString(R.string.mianis_pos_2)
            "pos_3" -> getResourceString(R.string.mianis_pos_3)
            "pos_4" -> getResourceString(R.string.mianis_pos_4)
            "pos_5" -> getResourceString(R.string.mianis_pos_5)
            "pos_6" -> getResourceString(R.string.mianis_pos_6)
            "pos_7" -> getResourceString(R.string.mianis_pos_7)
            "pos_8" -> getResourceString(R.string.mianis_pos_8)
            "pos_9" -> getResourceString(R.string.mianis_pos_9)
            "pos_10" -> getResourceString(R.string.mianis_pos_10)
            "pos_11" -> getResourceString(R.string.mianis_pos_11)
            "pos_12" -> getResourceString(R.string.mianis_pos_12)
            "pos_13" -> getResourceString(R.string.mianis_pos_13)
            "pos_14" -> getResourceString(R.string.mianis_pos_14)
            "pos_15" -> getResourceString(R.string.mianis_pos_15)
            "pos_16" -> getResourceString(R.string.mianis_pos_16)
            "pos_17" -> getResourceString(R.string.mianis_pos_17)
            "pos_18" -> getResourceString(R.string.mianis_pos_18)
            "pos_19", "pos_20" -> getResourceString(R.string.mianis_pos_19)
            else -> ""
        }
    }

    fun getResourceString(resourceId: Int): String {
        // Reads through the application's resources, so it works without an Activity but needs
        // XsApp already created.
        return XsApp.getInstance().resources.getString(resourceId)
    }

    fun setHuaweiBadge(context: Context, badgeNum: Int) {
        // Runs only when DeviceUtils reports the manufacturer string checked here; on other
        // devices the call does nothing.
        if (DeviceUtils.getManufacturer() == "HUAWEI") {
            try {
                val bundle = Bundle()
                bundle.putString("class", "com.zalratec.hailiangxs.page.splash.SplashActivity")
                bundle.putInt("badgenumber", badgeNum)
                bundle.putString("package", "com.xiaoshuo.yuntengxs")
                // Sends the badge count through the launcher's content provider; any exception is
                // swallowed, so a missing provider leaves the badge unchanged.
                context.contentResolver.call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge",
                    null,
                    bundle
                )
            } catch (e: java.lang.Exception) {
            }
        }
    }
}
