/*
 * Binds a mixed RecyclerView list of book rows (view type 1) and feed-ad rows (view type 2) from
 * MultiBooksEntity items. convert picks the branch by view type. Book rows are filled directly,
 * while ad rows go through renderAd and then registerAd, which attaches the ad's click and show
 * callbacks to the row's container. Those callbacks map the holder's current adapter position,
 * shifted by delta, back to a data entry. They report each click or show to AdEventTracker at most
 * once per entry, using the canReportClick and canReportShow flags stored on that entity.
 */
package com.zalratec.hailiangxs.page.main

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.LogUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader

class MultiBooksAdapter(val context: Context?, data: List<MultiBooksEntity>, adPostion: Int) : BaseMultiItemQuickAdapter<MultiBooksEntity, BaseViewHolder>(data) {


    // Offset subtracted from adapter positions when looking up items
    var delta = 0

    init {
        delta = if (adPostion == 6) {
            1
        } else {
            0
        }
        // Each entity's item type must be 1 or 2 for convert to fill its row. Any other value
        // falls to the empty else branch.
        addItemType(1, R.layout.item_book_info)
        addItemType(2, R.layout.lt_book_info_ad)
    }

    override fun convert(helper: BaseViewHolder, item: MultiBooksEntity) {
        when (helper.itemViewType) {
            1 -> {
                val book = item.book
                // A type-1 entry without a book leaves whatever the recycled view showed before.
                if (book != null) {
                    helper.setText(com.xiaoshuo.yuntengxs.R.id.tv_book_title, book.book_name)
                            .setText(com.xiaoshuo.yuntengxs.R.id.tv_book_intro, book.book_brief)
                            .setText(com.xiaoshuo.yuntengxs.R.id.tv_book_author, book.author_name)
                            .setText(com.xiaoshuo.yuntengxs.R.id.tv_book_cate_name, book.category_name)
                            .setVisible(R.id.ll_book_num, false)

                    AppUtils.setBookStatus(helper.getView<TextView>(com.xiaoshuo.yuntengxs.R.id.tv_book_status), book.book_is_action)
                    ImageLoader.load(helper.getView<ImageView>(com.xiaoshuo.yuntengxs.R.id.iv_book_icon), book.book_cover)
                }
            }


            2 -> {
                // A type-2 entry must carry an ad; a null ad throws here.
                val ad = item.ad!!
                renderAd(helper, ad)
            }
            else -> { }
        }

    }

    fun renderAd(helper: BaseViewHolder, item: TTFeedAd) {
        helper.setText(R.id.tvName, item.title)
        helper.setText(R.id.tvDescription, item.description)
        // Only the first ad image is shown. An empty image list throws, and a null first image
        // fails on the !! below.
        val img = item.imageList[0]
        ImageLoader.load(helper.getView<ImageView>(R.id.simpleView), img!!.imageUrl)

        helper.setImageBitmap(R.id.adlogo, item.adLogo)
        // Registration runs on every bind, so a recycled holder is re-registered for the ad it now
        // shows.
        registerAd(helper, item)
    }

    fun registerAd(helper: BaseViewHolder, item: TTFeedAd) {
        // The ad container is the only click view, and the creative view list is left empty.
        val clickView: MutableList<View> = ArrayList<View>()
        clickView.add(helper.getView<View>(com.xiaoshuo.yuntengxs.R.id.adContainer))
        val creativeView: MutableList<View> = ArrayList<View>()


        item.registerViewForInteraction(helper.getView<ViewGroup>(com.xiaoshuo.yuntengxs.R.id.adContainer), clickView, creativeView, object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View, ad: TTNativeAd?) {

                if (ad != null) {
                    // The position is read when the callback fires, not at bind time. A holder no
                    // longer in the list reports -1, so the difference is negative and the click
                    // is ignored.
                    if ((helper.adapterPosition - delta) >= 0) {
                        LogUtils.e("广告 onAdClicked" + ad.title + "被点击")
                        val item = getItem(helper.adapterPosition - delta)


                        if (item != null) {
                            // The flag is cleared after the first pass, so later clicks on the
                            // same entry are only logged. Ad types other than 6 and 7 clear the
                            // flag without reporting anything.
                            if (item.canReportClick) {
                                if(item.adType==7){
                                    AdEventTracker.reportAdEvent(3, 7, 1, 6)
                                }else if(item.adType==6){
                                    AdEventTracker.reportAdEvent(3, 6, 1, 6)
                                }
                                item.canReportClick = false
                            }
                        }
                    }
                }


            }


            // Creative clicks are only logged and are never reported to AdEventTracker.
            override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {

                if (ad != null) {
                    LogUtils.e("广告 onAdCreativeClick" + ad.title + "被点击")
                }

            }

            override fun onAdShow(ad: TTNativeAd?) {


                if (ad != null) {
                    // Same position mapping and guard as in onAdClicked.
                    if ((helper.adapterPosition - delta) >= 0) {
                        LogUtils.e("广告" + ad.title + "展示")
                        val item = getItem(helper.adapterPosition - delta)
                        if (item != null) {
                            // Same once-per-entry rule as clicks, but using canReportShow and 2 as
                            // the first reportAdEvent argument instead of 3.
                            if (item.canReportShow) {
                                if(item.adType==7){
                                    AdEventTracker.reportAdEvent(2, 7, 1, 6)
                                }else if(item.adType==6){
                                    AdEventTracker.reportAdEvent(2, 6, 1, 6)
                                }
                                item.canReportShow = false
                            }
                        }
                    }
                }


            }


        })

    }
}
