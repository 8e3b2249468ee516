/*
 * Dispatches JPush broadcasts by action string. Custom messages and received notifications carry a
 * JSON extra whose type, id and chapter_name go to PushUtils.updateShuJia. An opened
 * notification's extra instead supplies type, id, URL-decoded jump_url and module_name to
 * PushUtils.openNotification. Registration, rich-push, connection and unknown actions are only
 * logged. Each bundle is first dumped through extrasToString for the log.
 */
package com.zalratec.hailiangxs.page.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.EncodeUtils;
import com.zalratec.hailiangxs.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // The whole dispatch sits in one try whose catch is empty, so an exception in any branch,
        // including in the logging, ends handling with nothing recorded.
        try{
            Bundle bundle = intent.getExtras();
            LogUtils.e("[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + extrasToString(bundle));

            // The constant is compared first, so a null action matches no branch and reaches the
            // unhandled log instead of throwing.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                LogUtils.e("[JPushReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtils.e("[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                String message = bundle.getString("cn.jpush.android.EXTRA");
                // Custom messages and received notifications share this handler, so both update
                // through updateShuJia; only an opened notification navigates.
                handlePushExtras(message);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtils.e("[JPushReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtils.e("[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                String message = bundle.getString("cn.jpush.android.EXTRA");
                handlePushExtras(message);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtils.e("[JPushReceiver] 用户点击打开了通知");
                String message = bundle.getString("cn.jpush.android.EXTRA");
                handleOpenedExtras(context,message);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtils.e("[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Reads as false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtils.e("[JPushReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                LogUtils.e("[JPushReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){

        }

    }

    // 打印所有的 intent extra 数据
    private static String extrasToString(Bundle bundle) {
        // Builds one line per bundle key. The notification id is read as an int and the connection
        // flag as a boolean, the JSON extra is expanded field by field, and every other key uses
        // the untyped bundle.get.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if(key.equals("cn.jpush.android.NOTIFICATION_ID")){
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if(key.equals("cn.jpush.android.EXTRA")){
                // An empty or missing extra is logged and skipped, so that key adds no line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.e("This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON field becomes its own line tagged with the bundle key.
                    // For example, the extra {"type":"1","id":"9"} yields
                    // "key:cn.jpush.android.EXTRA, value: [type - 1]" and "[id - 9]", in the order
                    // json.keys() returns them.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A non-JSON extra adds no line to the dump; only these two error logs record
                    // it.
                    LogUtils.e("This message has no Extra data");
                    LogUtils.e("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    //处理推送附带的数据
    private void handlePushExtras(String message) {
        // A null or empty message returns here, before JSON parsing would throw.
        if(TextUtils.isEmpty(message)){
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(message);
            String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
            String id = jsonObject.has("id") ? jsonObject.getString("id"):"";
            String chapterName = jsonObject.has("chapter_name") ? jsonObject.getString("chapter_name"):"";
            PushUtils.INSTANCE.updateShuJia(type,id,chapterName);
        }catch (Exception e){
            // Parse failures are logged at debug level through the utilcode logger, not the app's
            // LogUtils, and nothing is passed to PushUtils.
            com.blankj.utilcode.util.LogUtils.d("Unexpected: extras is not a valid json", e);
        }
    }


    //点击通知的App跳转
    private void handleOpenedExtras(Context context,String message) {
        try {
            // The empty check is inside the try here, but as in handlePushExtras it simply
            // returns.
            if(TextUtils.isEmpty(message)){
                return;
            }

            JSONObject jsonObject = new JSONObject(message);
            String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
            String id = jsonObject.has("id") ? jsonObject.getString("id"):"";
            // jump_url is URL-decoded before use, while the other fields pass through unchanged.
            String jump_url = jsonObject.has("jump_url") ? EncodeUtils.urlDecode(jsonObject.getString("jump_url")):"";
            String module_name = jsonObject.has("module_name") ? jsonObject.getString("module_name"):"";
            // chapter_name is not read on this path. openNotification gets type, id, jump_url and
            // module_name, each an empty string when its key is missing.
            PushUtils.INSTANCE.openNotification(context,type,id,jump_url,module_name);
        }catch (Exception e){
            com.blankj.utilcode.util.LogUtils.d( "Unexpected: extras is not a valid json", e);
        }
    }

}
