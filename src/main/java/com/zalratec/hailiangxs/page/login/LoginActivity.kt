/*
 * Runs the login screen, which offers a phone number with an SMS code or QQ/WeChat sign-in through
 * JShare, and sends each kind to the server. Phone login goes from checkLoginValid to login.
 * Third-party login goes from getThirdInfo through mAuthListener, which authorizes first and then
 * fetches user info, on to thirdlogin; userAuth is sent once authorization succeeds. Both login
 * calls hand login_type 1 to getUserInfo, which stores the user, saves a LastLoginInfo built from
 * the shared platName field, requests free time and closes the page. On the next visit, initDatas
 * reads that record to show the last method used.
 */
package com.zalratec.hailiangxs.page.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import cn.jiguang.share.android.api.AuthListener
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.model.AccessTokenInfo
import cn.jiguang.share.android.model.BaseResponseInfo
import cn.jiguang.share.android.model.UserInfo
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.bean.LastLoginInfo
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.UserInfoResp
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.rxjava.SimpleEasySubscriber
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.LogUtils
import com.zalratec.hailiangxs.utils.NetworkChecker
import com.zalratec.hailiangxs.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {
    // Cleared while a code request is in flight and set again on success, on a non-success code
    // and on onError, so taps in between do nothing.
    var canClick = true
    // Created on the first successful code request and restarted on later ones; finish cancels it.
    private var timer: TimerCount? = null
    override fun configViews() {
        getCodeBt.setOnClickListener(this)
        mLoginBtn.setOnClickListener(this)
        wechatLoginIv.setOnClickListener(this)
        qqLoginIv.setOnClickListener(this)
        mLoginTitleTv.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                KeyboardUtils.hideSoftInput(this@LoginActivity)
                this@LoginActivity.finish()
            }
        })

        // The spans below depend on fixed positions in this text. The prefix before the app name
        // is 8 chars, so with a name of n chars the first 《 is at 10+n and 及 is at 16+n.
        val agreementTip = "登录代表您同意[${resources.getString(R.string.app_name)}]的《使用条款》及《隐私政策》"
        val styledText = SpannableString(agreementTip)

        val agreement = MyClickableSpan(AppUtils.getResourceString(R.string.AGREEMENT_URL), "使用条款")
        val privacy = MyClickableSpan(AppUtils.getResourceString(R.string.PRIVACY_URL), "隐私政策")
        // Colour comes from these spans because MyClickableSpan.updateDrawState does not call
        // super, so no link colour is applied.
        val cs1 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
        val cs2 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
        val privacyTip = "《"
        val agreementTip1 = "及"
        // Both lookups take the first match, so the spans are only right while the app name
        // contains neither 《 nor 及. The first pair covers [10+n, 16+n), which is 《使用条款》, and the
        // second runs from 17+n to the end, which is 《隐私政策》.
        val i1 = agreementTip.indexOf(privacyTip)
        val i2 = agreementTip.indexOf(agreementTip1)
        styledText.setSpan(cs1, i1, i2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        styledText.setSpan(cs2, i2 + 1, styledText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        styledText.setSpan(agreement, i1, i2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        styledText.setSpan(privacy, i2 + 1, styledText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // ClickableSpans only receive taps when the TextView has LinkMovementMethod.
        bottomTip.movementMethod = LinkMovementMethod.getInstance()
        // Shown behind a link while it is pressed.
        bottomTip.highlightColor = Color.parseColor("#36969696")
        bottomTip.text = styledText

        // If the user is already logged in on entry, the bookshelf is synced straight away.
        if (UserManager.isLogin()) {
            AppUtils.syncBookShelf()
        }
    }

    override fun initDatas() {
        // With no saved login (CachePrefs gives an empty record then) the hint is hidden; otherwise
        // the icon shows the last platform, and any platform other than QQ or WeChat counts as
        // phone and refills the number.
        val info = CachePrefs.getLastLoginInfo()
        if (info == null || info.platName == null) {
            llLastTip.visibility = View.GONE
        } else {
            if (info.platName == QQ.Name) {
                viewloginType.setBackgroundResource(R.drawable.ic_login_qq)
            } else if (info.platName == Wechat.Name) {
                viewloginType.setBackgroundResource(R.drawable.ic_login_wechat)
            } else {
                viewloginType.setBackgroundResource(R.drawable.ic_login_phone)
                mLoginTelEt.setText(info.tel)
            }
            llLastTip.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getPageName(): String {
        return "登录页面"
    }

    // Checks run in a fixed order: empty number, empty code, number format, then network. Only the
    // first failure is toasted.
    fun checkLoginValid(): Boolean {
        val tel = mLoginTelEt.text.toString()
        val code = mLoginCodeEt.text.toString()
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.show("手机号为空")
            return false
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码为空")
            return false
        } else if (!RegexUtils.isMobileSimple(tel)) {
            ToastUtils.show("不是有效的手机号码")
            return false
        } else if (!NetworkChecker.isConnected(this)) {
            ToastUtils.show("网络不给力")
            return false
        }
        return true
    }

    // Shared between the two login paths. login sets it to "Phone" and getThirdInfo sets it to the
    // platform name. getUserInfo saves it for initDatas, and the user-info callback maps it to
    // platform_type.
    var platName: String = ""

    // The map is reused on a retry, so any keys added here, such as is_replace, are kept.
    private fun login(map: HashMap<String, String>) {
        platName = "Phone"
        showLoading()
        BookApi.getInstance().login(map)
            .subscribe(object : SimpleEasySubscriber<LoginResp?>() {
                override fun onSuccess(resp: LoginResp?) {
                    // Only login_type 1 completes the login. Type 2 asks for confirmation, and any
                    // other type just ends with onFinish hiding the loading view.
                    if (AppUtils.isSuccess(resp?.code)) {
                        val loginType = resp?.result?.login_type
                        if (loginType != null && loginType == 1) {
                            getUserInfo(resp)
                        } else if (loginType == 2) {
                            // On confirm, is_replace=1 is added to the same map and login is
                            // called again, which shows the loading view again.
                            DialogUtils.showReplaceLoginDialog(this@LoginActivity, object : DialogUtils.OnConfirmListener {
                                override fun onConfirm() {
                                    map["is_replace"] = "1"
                                    login(map)
                                    ToastUtils.show(resp?.message)
                                }
                            })
                        }
                    } else {
                        ToastUtils.show(resp?.message)
                    }
                }

                override fun onFail(message: String?) {
                    ToastUtils.show("登录失败")
                }

                // Runs on both success and failure, so the loading view is hidden even after the
                // user-info request has started.
                override fun onFinish(result: Boolean, t: LoginResp?, exception: Throwable?) {
                    hideLoading()
                }
            })
    }

    // Marks the user as logged in with the login result before fetching the profile. Saving, the
    // last-login record, the free-time request and closing the page all happen only when the
    // profile arrives.
    fun getUserInfo(resp: LoginResp?) {
        UserManager.userLogin(resp?.result)
        BookApi.getInstance().getUserInfo().subscribe(object : SimpleEasySubscriber<UserInfoResp>() {
            override fun onSuccess(userInfo: UserInfoResp) {
                UserManager.saveUserInfo(userInfo.result)
                ClickTracker.setLoginChanged(true)
                ToastUtils.show("登录成功")
                AdEventTracker.onLoginSuccess()
                val info = LastLoginInfo()
                info.platName = platName
                // Reads whatever is in the phone field at this moment, including for QQ or WeChat
                // logins.
                info.tel = mLoginTelEt.text.toString()
                if (userInfo.result?.nickname != null) {
                    info.userName = userInfo.result?.nickname!!
                }
                if (userInfo.result?.avatar != null) {
                    info.userAvater = userInfo.result?.avatar!!
                }
                CachePrefs.setLastLoginInfo(info)
                // The free-time request is started before finish. Its subscriber holds no
                // reference to this activity.
                postVideoFreeAd()
                finish()
            }
        })
    }

    private fun postVideoFreeAd() {
        BookApi.getInstance().getFreeTime()
            .subscribe(PostVideoFreeAdSubscriber())
    }

    private fun userAuth(map: HashMap<String, String>) {
        BookApi.getInstance().userAuth(map).subscribe(UserAuthSubscriber())
    }

    // Mirrors login, but compares the code directly with AppUtils.successCode and shows nothing on
    // a non-success code. platformName is only passed along on the replace retry.
    private fun thirdlogin(map: HashMap<String, String>, platformName: String) {
        BookApi.getInstance().thirdLogin(map)
            .subscribe(object : SimpleEasySubscriber<LoginResp?>() {
                override fun onSuccess(resp: LoginResp?) {
                    if (resp?.code == AppUtils.successCode) {
                        val loginType = resp.result?.login_type
                        if (loginType != null && loginType == 1) {
                            getUserInfo(resp)
                        } else if (loginType == 2) {
                            DialogUtils.showReplaceLoginDialog(this@LoginActivity, object : DialogUtils.OnConfirmListener {
                                override fun onConfirm() {
                                    map["is_replace"] = "1"
                                    thirdlogin(map, platformName)
                                }
                            })
                        }
                    }
                }

                override fun onFail(message: String?) {
                    ToastUtils.show("登录失败")
                }

                override fun onFinish(result: Boolean, t: LoginResp?, exception: Throwable?) {
                    hideLoading()
                }
            })
    }

    //获取验证码
    private fun getCode(isBind: Boolean = false) {
        // Blocks a second request while one is pending.
        if (canClick) {
            val str = getCodeBt.text.toString()
            // A new code can only be requested while the button reads 获取验证码, so any other text,
            // such as the 重新发送60s set below, turns taps away.
            if (str != "获取验证码") {
                return
            }
            //验证手机号
            if (!NetworkChecker.isConnected(this)) {
                ToastUtils.show("网络不给力")
                return
            }
            val tel = mLoginTelEt.text.toString()
            if (TextUtils.isEmpty(tel)) {
                ToastUtils.show("手机号为空")
                return
            } else if (!RegexUtils.isMobileSimple(tel)) {
                ToastUtils.show("不是有效的手机号码")
                return
            }
            // Focus moves to the code field so the user can type the SMS code next.
            canClick = false
            mLoginTelEt.clearFocus()
            mLoginCodeEt.requestFocus()
            // Type "1" is sent for login and "2" when isBind is true. onClick always uses the
            // default, false.
            val type = if (isBind) "2" else "1"
            BookApi.getInstance().getValidateCode(tel, type)
                .subscribe(object : SimpleEasySubscriber<BaseBean?>() {
                    override fun onSuccess(bean: BaseBean?) {
                        if (AppUtils.isSuccess(bean?.code)) {

                            // The button text, colour and timer are changed on the UI thread.
                            runOnUiThread {
                                ToastUtils.show("验证码发送成功")
                                getCodeBt.text = "重新发送60s"
                                canClick = true
                                getCodeBt.setTextColor(Color.parseColor("#888887"))
                                // The timer gets a 60 000 ms total and a 1 000 ms interval and is
                                // built only once.
                                if (timer == null) {
                                    timer = TimerCount(60 * 1000L /* 总时长,60秒 */, 1000L /* 计时的时间间隔 */, getCodeBt)
                                }
                                timer?.start()
                            }


                        }else{
                            bean?.message?.let { ToastUtils.show(it) }
                            canClick = true
                        }
                    }

                    // The base handling runs first, then canClick is restored so the user can try
                    // again.
                    override fun onError(error: Throwable?) {
                        super.onError(error)
                        canClick = true
                    }
                })
        }
    }

    override fun onClick(v: View?) {
        if (v == mLoginBtn) {
            if (checkLoginValid()) {
                val hashMap = HashMap<String, String>()
                hashMap["account"] = mLoginTelEt.text.toString()
                hashMap["verify_code"] = mLoginCodeEt.text.toString()
                login(hashMap)
            }
            // The phone-login event is tracked on every tap, even when validation fails.
            XsApp.getInstance().trackEventWithLabel(StatLabels.LOGIN_PAGE, StatLabels.LOGIN_PHONE)
        } else if (v == getCodeBt) {
            getCode()
        } else if (v == qqLoginIv) {
            getThirdInfo(QQ.Name)
            XsApp.getInstance().trackEventWithLabel(StatLabels.LOGIN_PAGE, StatLabels.LOGIN_QQ)
        } else if (v == wechatLoginIv) {
            getThirdInfo(Wechat.Name)
            XsApp.getInstance().trackEventWithLabel(StatLabels.LOGIN_PAGE, StatLabels.LOGIN_WECHAT)
        }
    }

    // Sets platName before anything else, because both listener paths read it. If the platform is
    // not yet authorized, the result arrives as ACTION_AUTHORIZING. Otherwise the loading view is
    // shown and the result arrives as ACTION_USER_INFO.
    fun getThirdInfo(name: String) {
        platName = name
        LogUtils.e(platName)
        if (!JShareInterface.isAuthorize(name)) {
            JShareInterface.authorize(name, mAuthListener)
        } else {
            showLoading()
            JShareInterface.getUserInfo(name, mAuthListener)
        }
    }

    // The same listener handles both the authorization step and the user-info step, telling them
    // apart by action.
    internal var mAuthListener: AuthListener = object : AuthListener {
        override fun onComplete(
            platform: Platform,
            action: Int,
            baseResponseInfo: BaseResponseInfo
        ) {
            when (action) {
                Platform.ACTION_AUTHORIZING -> {
                    if (baseResponseInfo is AccessTokenInfo) {
                        val accessToken = baseResponseInfo.token
                        val openId = baseResponseInfo.openid
                        val originData = baseResponseInfo.originData
                        LogUtils.e("授权originData:$originData")
                        // The platform is now authorized, so this call shows the loading view and
                        // requests user info, while userAuth below goes out separately.
                        getThirdInfo(platName)

                        val hashMap = HashMap<String, String>()
                        if (platform.name == QQ.Name) {
                            // u_app_key is the lowercase MD5 hex of the QQ app id. Any other
                            // platform gets the WeChat app id's hash.
                            val appId = EncryptUtils.encryptMD5ToString(
                                AppUtils.getResourceString(R.string.qq_appid)
                            )
                                .toLowerCase()
                            hashMap["u_app_key"] = appId
                        } else {
                            val appId = EncryptUtils.encryptMD5ToString(
                                AppUtils.getResourceString(R.string.wechat_appid)
                            )
                                .toLowerCase()
                            hashMap["u_app_key"] = appId
                        }
                        hashMap["openid"] = openId
                        hashMap["access_token"] = accessToken
                        userAuth(hashMap)
                    }
                }


                Platform.ACTION_USER_INFO -> {
                    if (baseResponseInfo is UserInfo) {
                        val userId = baseResponseInfo.openid
                        val userName = baseResponseInfo.name
                        val userIcon = baseResponseInfo.imageUrl
                        val gender = baseResponseInfo.gender
                        val originData = baseResponseInfo.originData
                        val hashMap = HashMap<String, String>()
                        hashMap["icon"] = userIcon
                        hashMap["userID"] = userId
                        hashMap["gender"] = gender.toString()
                        hashMap["nickname"] = userName
                        hashMap["openid"] = baseResponseInfo.openid
                        // QQ maps to 2, WeChat to 1 and anything else to 0.
                        val platformType =
                            if (platName == QQ.Name) 2 else if (platName == Wechat.Name) 1 else 0
                        hashMap["platform_type"] = platformType.toString()
                        hashMap["book_brief"] = originData
                        // The platName read here is the one set by the latest getThirdInfo call.
                        thirdlogin(hashMap, platName)
                    }
                }
            }
        }

        override fun onError(
            platform: Platform,
            action: Int,
            errorCode: Int,
            throwable: Throwable?
        ) {
            LogUtils.e("onError:$platform,action:$action,error:$throwable")
            // For actions not listed here, a null message is passed to toast.
            var errorStr: String? = null
            when (action) {
                Platform.ACTION_AUTHORIZING -> errorStr = "授权失败"
                Platform.ACTION_USER_INFO -> errorStr = "获取个人信息失败"
                Platform.ACTION_REMOVE_AUTHORIZING -> errorStr = "删除授权失败"
            }
            toast(errorStr)
            hideLoading()
        }

        override fun onCancel(platform: Platform, action: Int) {
            LogUtils.e("onCancel:$platform,action:$action")
            var cancelStr: String? = null
            when (action) {
                Platform.ACTION_AUTHORIZING -> cancelStr = "取消授权"
                Platform.ACTION_USER_INFO -> cancelStr = "取消获取个人信息"
            }
            toast(cancelStr)
            hideLoading()
        }
    }

    // Goes through runOnUiThread, so it works on whichever thread the JShare callback arrives.
    fun toast(msg: String?) {
        runOnUiThread(ToastRunnable(msg))
    }


    /**
     * 点击事件要设置颜色和效果
     */
    inner class MyClickableSpan(
        private val url: String,
        private val title: String
    ) : ClickableSpan() {
        /**
         * Leaves out super, so links get no underline and no default link colour; their colour
         * comes from the ForegroundColorSpans.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false //去掉下划线
        }

        /**
         * Opens the page with the url and title given to this span.
         */
        override fun onClick(widget: View) {
            WebsiteActivity.start(this@LoginActivity, url, title)
        }
    }

    // Cancels any running code timer and plays the exit slide that pairs with the launcher's enter
    // animation.
    override fun finish() {
        super.finish()
        timer?.cancel()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    // The invoke operator lets callers write LoginActivity(activity). A null activity starts
    // nothing. The shared isCoupon flag is set before each launch: false here and true in
    // invokeCoupon.
    companion object launcher {
        var isCoupon = false
        operator fun invoke(activity: Activity?) {
            activity ?: return
            isCoupon = false
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }

        /**
         * JvmStatic gives Java callers a static entry point for the same launch.
         */
        @JvmStatic fun start(activity: Activity?) = invoke(activity)

        fun invokeCoupon(activity: Activity?) {
            activity ?: return
            isCoupon = true
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }
}
