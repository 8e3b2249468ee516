// Stand-in for the JShare SDK's cn.jiguang.share.android.api.JShareInterface: QQ/WeChat sign-in and share without the apps; authorize answers a locally made token and open id, getUserInfo a plain user, share success. Answers come on the main thread.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.jiguang.share.android.model.AccessTokenInfo;
import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

public final class JShareInterface {
    public static final int ERROR_UNKNOWN_PLATFORM = 40001;
    public static final int ERROR_NOT_AUTHORIZED = 40002;
    public static final int ERROR_BAD_PARAMS = 40003;
    /** Seconds a made token is valid. */
    public static final long TOKEN_EXPIRES_IN = 7200;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String> OPEN_IDS = new HashMap<>();
    private static final Map<String, AccessTokenInfo> TOKENS = new HashMap<>();
    private static volatile PlatformConfig config;

    private JShareInterface() {}

    /**
     * The real SDK sets itself up with the context, but this stub ignores the context and only
     * keeps the config.
     */
    public static void init(Context context, PlatformConfig platformConfig) {
        config = platformConfig;
    }

    public static PlatformConfig getConfig() {
        return config;
    }

    public static synchronized boolean isAuthorize(String name) {
        return TOKENS.containsKey(name);
    }

    public static void authorize(String name, AuthListener listener) {
        Platform p = platform(name);
        if (!known(p)) {
            MAIN.post(() -> listener.onError(p, Platform.ACTION_AUTHORIZING, ERROR_UNKNOWN_PLATFORM, new IllegalArgumentException(name)));
            return;
        }
        AccessTokenInfo info;
        synchronized (JShareInterface.class) {
            String openid = OPEN_IDS.get(name);
            if (openid == null) OPEN_IDS.put(name, openid = UUID.randomUUID().toString().replace("-", ""));
            String token = UUID.randomUUID().toString().replace("-", "");
            String refresh = UUID.randomUUID().toString().replace("-", "");
            info = new AccessTokenInfo(token, TOKEN_EXPIRES_IN, refresh, openid, json("access_token", token,
                    "expires_in", TOKEN_EXPIRES_IN, "refresh_token", refresh, "openid", openid));
            TOKENS.put(name, info);
        }
        MAIN.post(() -> listener.onComplete(p, Platform.ACTION_AUTHORIZING, info));
    }

    public static void getUserInfo(String name, AuthListener listener) {
        Platform p = platform(name);
        AccessTokenInfo token;
        synchronized (JShareInterface.class) {
            token = TOKENS.get(name);
        }
        if (token == null) {
            MAIN.post(() -> listener.onError(p, Platform.ACTION_USER_INFO, ERROR_NOT_AUTHORIZED, new IllegalStateException(name + " not authorized")));
            return;
        }
        String openid = token.getOpenid();
        String nickname = name + "用户" + openid.substring(0, 6);
        // The avatar url is always empty and the gender always 0 here, whereas the SDK reports the
        // platform account's own profile.
        UserInfo user = new UserInfo(openid, nickname, "", 0,
                json("openid", openid, "nickname", nickname, "figureurl", "", "gender", 0));
        MAIN.post(() -> listener.onComplete(p, Platform.ACTION_USER_INFO, user));
    }

    /** A web page needs a url, an image a path or url, a text its text; then the share succeeds. */
    public static void share(String name, ShareParams params, PlatActionListener listener) {
        Platform p = platform(name);
        if (!known(p)) {
            MAIN.post(() -> listener.onError(p, Platform.ACTION_SHARE, ERROR_UNKNOWN_PLATFORM, new IllegalArgumentException(name)));
            return;
        }
        boolean ok = params != null && (params.getShareType() == Platform.SHARE_WEBPAGE ? !TextUtils.isEmpty(params.getUrl())
                : params.getShareType() == Platform.SHARE_IMAGE ? !TextUtils.isEmpty(params.getImagePath()) || !TextUtils.isEmpty(params.getImageUrl())
                : params.getShareType() == Platform.SHARE_TEXT && !TextUtils.isEmpty(params.getText()));
        if (!ok) {
            MAIN.post(() -> listener.onError(p, Platform.ACTION_SHARE, ERROR_BAD_PARAMS, new IllegalArgumentException("share params")));
            return;
        }
        MAIN.post(() -> listener.onComplete(p, Platform.ACTION_SHARE, new HashMap<>()));
    }

    private static Platform platform(String name) {
        if (QQ.Name.equals(name)) return new QQ();
        if (QZone.Name.equals(name)) return new QZone();
        if (Wechat.Name.equals(name)) return new Wechat();
        if (WechatMoments.Name.equals(name)) return new WechatMoments();
        return new Platform(name);
    }

    private static boolean known(Platform p) {
        return p.getClass() != Platform.class;
    }

    private static String json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }
}
