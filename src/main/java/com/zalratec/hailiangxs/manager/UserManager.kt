/*
 * Keeps the signed-in user's state in CachePrefs and derives session checks from it. Login stores
 * the login bean and its token; saving the profile stores name and id and registers push aliases
 * with JPush and Xiaomi push; logout resets these and clears local data. A device alias is derived
 * once from hardware or system identifiers and then reused. isLogin looks only at a non-empty
 * token, so clearing the token is what ends a session.
 */
package com.zalratec.hailiangxs.manager

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.LoginBean
import com.zalratec.hailiangxs.bean.UserInfoResp
import com.zalratec.hailiangxs.dao.DatabaseManager
import com.zalratec.hailiangxs.utils.AppUtils
import com.xiaomi.mipush.sdk.MiPushClient
import java.util.UUID

/**
 * 用户信息管理类
 */
object UserManager {

    /**
     * 首先确认别名是否存在
     */
    fun init() {
        // Returns early so an existing alias is never replaced by a newly derived id.
        if (!TextUtils.isEmpty(CachePrefs.getUserAlias())) return
        CachePrefs.setUserAlias(getDeviceId())
    }

    /**
     * 登录回来保存用户再token
     */
    fun userLogin(mLoginBean : LoginBean?){
        CachePrefs.setLoginInfo(mLoginBean)
        // A null bean stores an empty token, which makes isLogin return false.
        CachePrefs.setUserToken(mLoginBean?.token ?: "")
    }

    fun getLoginInfo(): LoginBean = CachePrefs.getLoginInfo()

    /**
     * 保存个人 账户信息
     */
    fun saveUserInfo(mUserInfo: UserInfoResp.UserInfo?) {
        CachePrefs.setUserInfo(mUserInfo)
        CachePrefs.setUserName(mUserInfo?.nickname ?: "")
        CachePrefs.setUserId(mUserInfo?.uid ?: 0)
        mUserInfo?.let {
            val userId = mUserInfo.uid
            // 注册别名
            JPushInterface.setAlias(XsApp.getInstance(), userId.toInt(), AppUtils.pushAlias + userId)
            // 小米推送别名
            MiPushClient.setAlias(XsApp.getInstance(), AppUtils.pushAlias + userId, null)
        }
    }

    /**
     * @return 获取登录用户信息
     */
    fun getUserInfo(): UserInfoResp.UserInfo {
        return CachePrefs.getUserInfo()
    }

    fun getUid(): Long {
        // If the cache yields null, -100 is returned; after logout the stored id is 0, not -100.
        return CachePrefs.getUserId() ?: -100
    }

    /**
     * @return user token
     */
    fun getUserToken(): String {
        return CachePrefs.getUserToken() ?: ""
    }


    fun isPhone():Boolean {
        // A missing login bean maps to -1, so only an explicit 0 from is_device counts as a phone.
        val isDevice = CachePrefs.getLoginInfo()?.is_device() ?: -1
        return isDevice == 0
    }

    /**
     * @return 当前用户是否登录
     */
    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(getUserToken())
    }

    /**
     * 退出登录清楚用户信息
     */
    fun logout() {
        CachePrefs.setUserName("")
        CachePrefs.setUserId(0)
        // This empty token is what isLogin checks, so the user counts as logged out from here on.
        CachePrefs.setUserToken("")
        CachePrefs.setUserInfo(UserInfoResp.UserInfo())
        ClickTracker.setLogin(false)
        DatabaseManager.LocalDataCleaner.clearAll()
    }

    /**
     * 获取用户别名
     * @return 用户别名
     */
    fun getUserAlias(): String {
        val alias = CachePrefs.getUserAlias()
        if (TextUtils.isEmpty(alias)) {
            CachePrefs.setUserAlias(getDeviceId())
        } else if (alias.contains('-')) {
            CachePrefs.setUserAlias(alias.replace("-", ""))
        }
        // Rereads the cache so the returned value is the one just stored.
        return CachePrefs.getUserAlias()
    }

    @SuppressLint("MissingPermission")
    private fun getDeviceId(): String {
        val deviceId = StringBuilder()
        deviceId.append("a_")
        try {
            val tm = XsApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            try {
                // From API 26 the imei getter is used, earlier the deviceId one; any exception
                // falls through to the next source.
                val id = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.imei else tm.deviceId
                if (!TextUtils.isEmpty(id)) {
                    deviceId.append("imei")
                    deviceId.append(id)
                    return deviceId.toString()
                }
            } catch (e: Exception) {
            }

            try {
                val simSerialNumber = tm.simSerialNumber
                if (!TextUtils.isEmpty(simSerialNumber)) {
                    deviceId.append("sn")
                    deviceId.append(simSerialNumber)
                    return deviceId.toString()
                }
            } catch (e: Exception) {
            }

            val androidId = Settings.Secure.getString(XsApp.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
            if (!TextUtils.isEmpty(androidId)) {
                deviceId.append("aId")
                deviceId.append(androidId)
                return deviceId.toString()
            }

            val wifiMan = XsApp.getInstance().applicationContext.getSystemService(
                    Context.WIFI_SERVICE) as WifiManager

            val info = wifiMan.connectionInfo
            val mac = info.macAddress
            if (!TextUtils.isEmpty(mac)) {
                deviceId.append("mac")
                deviceId.append(mac)
                return deviceId.toString()
            }

            // A random UUID differs on every call, so the alias stays stable only because init and
            // getUserAlias store it.
            val randomUUID = getUUID()
            if (!TextUtils.isEmpty(randomUUID)) {
                deviceId.append("_id")
                deviceId.append(randomUUID)
                return deviceId.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            deviceId.append("_id")
            deviceId.append(getUUID())
        }

        // Only the catch path reaches here, since the UUID branch always returns; this drops
        // hyphens and colons from that id.
        return deviceId.toString().replace("-", "").replace(":", "")
    }

    private fun getUUID(): String {
        return UUID.randomUUID().toString()
    }
}
