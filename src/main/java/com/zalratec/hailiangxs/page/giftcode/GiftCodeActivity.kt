/*
 * Lets the user type a gift code and redeem it through BookApi.postGiftCode. Tapping the convert
 * text sends the trimmed-or-not typed code after a blank check, with a loading view shown until
 * the subscriber's onFinish clears it along with the input field. On a success code it shows a
 * coin dialog with the granted amount, posts RefreshCoinEvent on the default EventBus so
 * subscribers elsewhere can refresh the coin count, and records a tracking event. initDatas loads
 * an animated image that opens a web page when tapped.
 */
package com.zalratec.hailiangxs.page.giftcode

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.GiftConvertResp
import com.zalratec.hailiangxs.bean.RefreshCoinEvent
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import org.greenrobot.eventbus.EventBus

class GiftCodeActivity : BaseActivity() {
    companion object  Factory{
        /**
         * Takes a non-null Activity, unlike a nullable launcher, and starts this screen with a
         * slide-in-from-right enter animation and a stay animation for the page underneath.
         */
        operator fun invoke(context: Activity) {
            val intent = Intent(context, GiftCodeActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }
    override fun configViews() {

        findViewById<TitleView>(R.id.title_bar).setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })


        findViewById<TextView>(R.id.tvConvert).setOnClickListener {



            val code = findViewById<EditText>(R.id.mSearchTv).text.toString()
            // isBlank also treats whitespace-only input such as "   " as empty, so the toast is
            // shown and no request is sent.
            if (!code.isBlank()) {
                showLoading(false)
                BookApi.getInstance().postGiftCode(code)
                        .subscribe(object : ResponseSubscriber<GiftConvertResp>() {
                            override fun onError(e: Throwable?) {
                                super.onError(e)
                            }

                            override fun onFail(message: String?) {
                                super.onFail(message)
                            }

                            // Clears the typed code and hides the loading view. Because this runs
                            // in onFinish rather than onSuccess, a code the server rejects also
                            // has to be typed again.
                            override fun onFinish(complete: Boolean, response: GiftConvertResp?, e: Throwable?) {
                                super.onFinish(complete, response, e)
                                findViewById<EditText>(R.id.mSearchTv).setText("")
                                hideLoading()
                            }

                            override fun onSuccess(bean: GiftConvertResp?) {
                                // A response whose code AppUtils.isSuccess rejects shows the
                                // server's message as a toast. A successful response with a null
                                // result shows nothing and posts no event.
                                if (AppUtils.isSuccess(bean?.code)) {
                                    bean?.result?.let {
                                        DialogUtils.showCoinDialog(this@GiftCodeActivity, it.coin)
                                        EventBus.getDefault().post(RefreshCoinEvent())
                                        XsApp.getInstance().trackEventWithLabel(StatLabels.GIFT_CODE, StatLabels.GIFT_CODE_REDEEM)

                                    }
                                } else {
                                    ToastUtils.show(bean?.message)

                                }
                            }

                        })
            }else{
                ToastUtils.show("请输入礼包码")
            }
        }
    }

    override fun initDatas() {
        ImageLoader.load(findViewById<ImageView>(R.id.ivCodeLink), R.mipmap.gif_gift_code)

        findViewById<ImageView>(R.id.ivCodeLink).setOnClickListener {
            // The web page's address comes from the GET_GIFT_CODE string resource, and the last
            // argument is passed as the page title.
            WebsiteActivity.start(this, AppUtils.getResourceString(R.string.GET_GIFT_CODE), "天天领积分")
        }

    }

    override fun getLayoutId() = R.layout.activity_gift_code

    override fun getPageName()="礼包码"
}
