// Stand-in for the JShare SDK's cn.jiguang.share.android.api.PlatformConfig: the QQ and WeChat app ids and keys.
package cn.jiguang.share.android.api;

public class PlatformConfig {
    private String qqAppId, qqAppKey, wechatAppId, wechatAppSecret;

    public PlatformConfig setQQ(String appId, String appKey) {
        qqAppId = appId;
        qqAppKey = appKey;
        return this;
    }

    public PlatformConfig setWechat(String appId, String appSecret) {
        wechatAppId = appId;
        wechatAppSecret = appSecret;
        return this;
    }
}
