// Stand-in for the Pangle (ByteDance) ad SDK's com.bytedance.sdk.openadsdk.TTAdConfig and its Builder: holds the app's SDK settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId;
    private String appName;
    private boolean useTextureView, allowShowNotify, allowShowPageWhenScreenLock, debug, supportMultiProcess;
    private int titleBarTheme;
    private int[] directDownloadNetworkType = new int[0];

    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public boolean isDebug() { return debug; }

    public static class Builder {
        private final TTAdConfig c = new TTAdConfig();

        public Builder appId(String appId) { c.appId = appId; return this; }
        public Builder appName(String appName) { c.appName = appName; return this; }
        public Builder useTextureView(boolean use) { c.useTextureView = use; return this; }
        public Builder titleBarTheme(int theme) { c.titleBarTheme = theme; return this; }
        public Builder allowShowNotify(boolean allow) { c.allowShowNotify = allow; return this; }
        public Builder allowShowPageWhenScreenLock(boolean allow) { c.allowShowPageWhenScreenLock = allow; return this; }
        public Builder debug(boolean debug) { c.debug = debug; return this; }
        public Builder directDownloadNetworkType(int... types) { c.directDownloadNetworkType = types.clone(); return this; }
        public Builder supportMultiProcess(boolean support) { c.supportMultiProcess = support; return this; }

        public TTAdConfig build() { return c; }
    }
}
