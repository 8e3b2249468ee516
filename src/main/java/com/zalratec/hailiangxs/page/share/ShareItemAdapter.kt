/*
 * Fills the share grid from a list of platform name strings, giving each of the four known names a
 * label and icon. A tap closes the owning dialog, builds share parameters and posts them as a
 * ShareEvent on the default EventBus, then records an analytics label for that platform. A
 * non-empty title and description give a webpage share. Otherwise it sends an image share read
 * from the cached file for img_url. The grid stays empty until setData is called.
 */
package com.zalratec.hailiangxs.page.share

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.support.v7.widget.RecyclerView

import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.qqmodel.QZone
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments

import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.ShareEvent
import com.zalratec.hailiangxs.utils.SplashImageLoader

import org.greenrobot.eventbus.EventBus

/**
 * 分享item
 */
class ShareItemAdapter(val context: Activity
                       , var url: String = "",var title:String="", var des:String="",var img_url:String="",var shareDialog:ShareDialog) : RecyclerView.Adapter<ShareItemAdapter.VH>() {
    private val mData: MutableList<String> = mutableListOf()
    private val mLayoutInflater = LayoutInflater.from(context)


    /**
     * Replaces the whole list, or clears it when given null, then redraws every item.
     */
    fun setData(list: List<String>?) {
        mData.clear()
        list?.let {
            mData.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(mLayoutInflater.inflate(R.layout.item_share, parent, false))
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var shareTypeIv = itemView.findViewById<ImageView>(R.id.shareTypeIv)
        var shareTypeTv = itemView.findViewById<TextView>(R.id.shareTypeTv)

        fun bindData(platform:String?) {

         if (platform == Wechat.Name){
             shareTypeTv?.text = "微信"
             shareTypeIv?.setImageResource(R.drawable.ic_weixin)
         }else if(platform == WechatMoments.Name){
             shareTypeTv?.text = "朋友圈"
             shareTypeIv?.setImageResource(R.drawable.ic_weixin_circle)

         }else if (platform == QQ.Name){
             shareTypeTv?.text = "QQ"
             shareTypeIv?.setImageResource(R.drawable.ic_qq_share)
         }else if (platform == QZone.Name){
             shareTypeTv?.text = "QQ空间"
             shareTypeIv?.setImageResource(R.drawable.ic_qqzone)

         }

            // The listener is set again on each bind, so a recycled view shares to the platform it
            // shows now. The dialog is dismissed before the share event is posted.
            itemView?.setOnClickListener {
               shareDialog.dismiss()
                if (platform != null) {

                    // Both fields must be non-empty for a webpage share. For example, title "A"
                    // with an empty des falls through to an image share that uses only img_url.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(des)) {
                        shareBook(platform)
                    }else{
                        shareImg(platform,img_url)
                    }
                    //统计
                    if(platform==Wechat.Name)
                        // Each known platform maps to its own label under one click event. A name
                        // outside the four still shares but records nothing.
                        XsApp.getInstance().trackEventWithLabel(StatLabels.MINE_SHARE_CLICK,StatLabels.SHARE_WECHAT)
                    else if(platform==WechatMoments.Name)
                        XsApp.getInstance().trackEventWithLabel(StatLabels.MINE_SHARE_CLICK,StatLabels.SHARE_MOMENTS)
                    else if (platform==QQ.Name)
                        XsApp.getInstance().trackEventWithLabel(StatLabels.MINE_SHARE_CLICK,StatLabels.SHARE_QQ)
                    else if (platform==QZone.Name)
                        XsApp.getInstance().trackEventWithLabel(StatLabels.MINE_SHARE_CLICK,StatLabels.SHARE_QZONE)
                }
            }
        }
    }

    fun shareImg(platName: String,img_url:String){
        val shareParams = ShareParams()
        //图片分享
        shareParams.shareType = Platform.SHARE_IMAGE
        // The image path is the local cache location that SplashImageLoader gives for img_url, so
        // the image is not fetched here.
        shareParams.imagePath = SplashImageLoader.getInstance().getCachePath(img_url)
        EventBus.getDefault().post(ShareEvent(platName, shareParams))
    }
    fun shareBook(platName: String){
        val shareParams = ShareParams()
        //网页分享
        shareParams.shareType = Platform.SHARE_WEBPAGE
        // The webpage share sends img_url as a remote image URL, not as a cached file path the way
        // shareImg does.
        shareParams.url = url
        shareParams.title = title
        shareParams.text= des
        shareParams.imageUrl = img_url
        EventBus.getDefault().post(ShareEvent(platName, shareParams))
    }
}
