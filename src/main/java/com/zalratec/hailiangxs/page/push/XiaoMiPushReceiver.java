package com.zalratec.hailiangxs.page.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.PermissionUtils;
import com.zalratec.hailiangxs.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message){
        LogUtils.e("小米透传消息---->"+message.toString());
        // Missing keys give "", as in the other receivers.
        String type = extra(message, "type");
        String id = extra(message, "id");
        String chapterName = extra(message, "chapter_name");
        PushUtils.INSTANCE.updateShuJia(type,id,chapterName);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message){
        LogUtils.e("小米通知消息---->"+message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message){
        // The superclass handler runs before the extras are read and the activity is started.
        super.onNotificationMessageClicked(context,message);
        LogUtils.e("小米点击---->"+message.toString());
        String type = extra(message, "type");
        String id = extra(message, "id");
        String chapterName = extra(message, "chapter_name");
        String jump_url = extra(message, "jump_url");
        String module_name = extra(message, "module_name");
        Intent intent = new Intent(context,HuaweiPushCustomActivity.class);
        // The link is URL-encoded so its own query (& and =) stays part of jump_url.
        intent.setData(Uri.parse("xiaomi://com.zalratec.hailiangxs/notification?type="+type+"&id="+id+"&chapter_name="+chapterName+"&jump_url="+Uri.encode(jump_url)+"&module_name="+module_name));
        // Starting an activity from a non-activity context needs NEW_TASK; CLEAR_TOP drops
        // activities above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message){
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // cmdArg1 is null when the command has no arguments; for register it is the value logged
        // on success.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only result code 0 counts as success, and any other code logs a failure without the
            // code itself.
            if (message.getResultCode() == 0L) {
                LogUtils.e("register_success---->"+cmdArg1);
            }else{
                LogUtils.e("register_fail---->");
            }
        }
    }

    /**
     * android 6.0以上需要动态申请权限
     */
    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        LogUtils.e("onRequirePermissions is called. need permission" + arrayToString(permissions));
        // Both the running device and the app's target SDK must be at least 23, the level with
        // runtime permissions; otherwise only the log above happens.
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23) {
            Intent intent = new Intent();
            intent.putExtra("permissions", permissions);
            // The target is addressed by the canonical name of utilcode's
            // PermissionUtils.PermissionActivity, and the requested permissions travel as the
            // "permissions" extra.
            intent.setComponent(new ComponentName(context.getPackageName(), PermissionUtils.PermissionActivity.class.getCanonicalName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    /**
     * An absent key is turned into an empty string; otherwise string concatenation would write the
     * text "null" into the URI.
     */
    private static String extra(MiPushMessage message, String key) {
        String value = message.getExtra().get(key);
        return value == null ? "" : value;
    }

    /**
     * Joins with spaces and keeps a leading space. For example, {"a","b"} returns " a b ", and an
     * empty array returns " ".
     */
    public String arrayToString(String[] permissions) {
        String result = " ";
        for (int i = 0, len = permissions.length; i < len; i++) {
            result += permissions[i] + " ";
        }
        return result;
    }

}
