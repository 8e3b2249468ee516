/*
 * Handles Huawei HMS push callbacks and turns them into app-side updates. A pass-through message
 * arrives as UTF-8 JSON bytes, and its type, id and chapter_name fields go to
 * PushUtils.updateShuJia. A new token is cached in CachePrefs and then starts loadSysInit, which
 * fetches init data from BookApi and spreads it across the app singleton, preferences and
 * UserManager. Opening a notification or tapping its button cancels that notification by id.
 */
package com.zalratec.hailiangxs.page.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.api.BookApi;
import com.zalratec.hailiangxs.bean.SysInitBean;
import com.zalratec.hailiangxs.bean.SysInitResp;
import com.zalratec.hailiangxs.bean.WordsResp;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;
import com.zalratec.hailiangxs.manager.CachePrefs;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.utils.LogUtils;

import org.json.JSONObject;

/**
 * 华为推送消息接收器
 */

public class HuaweiPushRevicer extends PushReceiver {

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {

            // A bad charset throws UnsupportedEncodingException and malformed JSON throws
            // JSONException; both land in the catch below, so the payload is dropped before it
            // reaches updateShuJia.
            String content = new String(msg, "UTF-8");
            LogUtils.e("华为【onPushMsg】" + content);
            JSONObject jsonObject = new JSONObject(content);
            // Absent keys become empty strings rather than null, so updateShuJia gets three
            // strings even from a sparse payload.
            String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
            String id = jsonObject.has("id") ? jsonObject.getString("id") : "";
            String chapterName = jsonObject.has("chapter_name") ? jsonObject.getString("chapter_name") : "";
            PushUtils.INSTANCE.updateShuJia(type, id, chapterName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "华为【onToken】" + "token=" + token + "  belongId=" + belongId;
        LogUtils.e("----" + content);
        // The token is stored before loadSysInit runs, so it is already cached when the init
        // request goes out.
        CachePrefs.setHuaweiToken(token);
        loadSysInit();
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // A missing pushNotifyId reads as 0, which the check below treats as nothing to cancel.
        int notifyId = extras.getInt("pushNotifyId", 0);
        String message = extras.getString("pushMsg");
        String content = "华为【onEvent】" + "event=" + event + "  notifyId=" + notifyId + "  message=" + message;
        LogUtils.e("---" + content);
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (0 != notifyId && manager != null) {
                manager.cancel(notifyId);
            }
        }
        // The superclass still receives every event, whether or not a notification was cancelled
        // here.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean state) {
        String content = "华为【onPushState】" + "连接状态：" + state;
        LogUtils.e(content);
    }

    public void loadSysInit() {
        // Only onSuccess is overridden, and a null response or a null result leaves all cached
        // state unchanged.
        BookApi.getInstance().initSystemBackground().subscribe(new ResponseSubscriber<SysInitResp>() {
            @Override
            public void onSuccess(SysInitResp sysInitResp) {
                super.onSuccess(sysInitResp);
                if (sysInitResp != null) {
                    SysInitBean bean = sysInitResp.getResult();
                    if (bean != null) {
                        // The bean is set on the application object and also persisted. Each
                        // optional section below is then written only when present, so an absent
                        // section does not overwrite its earlier cached value.
                        XsApp.getInstance().setSysInitBean(bean);
                        CachePrefs.setSysInit(bean);
                        if (bean.getLogin_info() != null) {
                            UserManager.INSTANCE.userLogin(bean.getLogin_info());
                        }
                        if (bean.getUser_info() != null) {
                            UserManager.INSTANCE.saveUserInfo(bean.getUser_info());
                        }
                        if (bean.getReadtime_info() != null) {
                            CachePrefs.setWeekReadtimelen(bean.getReadtime_info());
                        }
                        if (bean.getHot_info() != null) {
                            // Hot words are wrapped in a new WordsResp because
                            // CachePrefs.setSearchHot takes that type.
                            WordsResp wordsResp = new WordsResp();
                            wordsResp.setResult(bean.getHot_info());
                            CachePrefs.setSearchHot(wordsResp);
                        }
                    }
                }
            }
        });
    }

}
