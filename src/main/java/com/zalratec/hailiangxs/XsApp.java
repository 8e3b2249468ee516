/*
 * Runs app-wide startup and holds process-wide state reached through the static instance. onCreate
 * stores the instance, skips the leak-analysis process, and runs init only in the process named
 * after the package. init registers page tracking, sets up SDKs partly on a background thread,
 * starts a 10-second timer and requests location. The timer refreshes the ad cache and counts down
 * the free time given to setFreeTime, and both report changes through EventBus. Other members
 * cache the book list, system init data and channel, and wrap TCAgent event calls.
 */
package com.zalratec.hailiangxs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatformConfig;
import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ar;
import com.huawei.android.hms.agent.HMSAgent;
import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.zalratec.hailiangxs.api.BookApi;
import com.zalratec.hailiangxs.bean.AdBeanRefreshEvent;
import com.zalratec.hailiangxs.bean.AdInfoResp;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.RewardVideoEvent;
import com.zalratec.hailiangxs.bean.SysInitBean;
import com.zalratec.hailiangxs.bean.support.NightModelEvent;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;
import com.zalratec.hailiangxs.manager.AdManager;
import com.zalratec.hailiangxs.manager.CachePrefs;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.service.InitializeService;
import com.zalratec.hailiangxs.utils.AppUtils;
import com.zalratec.hailiangxs.utils.image.ImageLoader;
import com.zalratec.hailiangxs.utils.LocationHelper;
import com.zalratec.hailiangxs.utils.LogUtils;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class XsApp extends Application{
    /**
     * Set in onCreate before anything else runs. Each process has its own copy, including
     * processes where init is skipped.
     */
    private static XsApp instance;

    public static XsApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Taken before MultiDex.install, so the SplashActivity log in onActivityStarted measures
        // from here, MultiDex installation included.
        appStartTime = System.currentTimeMillis();
        MultiDex.install(this);
    }


    public static int maxAdTimerTicks = 50;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate and before the early return, so getInstance works even in
        // processes that skip init.
        instance = this;
        super.onCreate();
        if (LeakCanary.isInAnalyzerProcess(this)) { // 内存分析进程中不做初始化
            return;
        }

        // getCurrentProcessName returns null when no running process has this pid. equals(null) is
        // false, so init is skipped then, as it is in any process whose name differs from the
        // package.
        if (getPackageName().equals(getCurrentProcessName())) {
            init();
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HMSAgent.destroy();
    }


    /**
     * Both stay 0 until the first live location update arrives in the callback at the end of init.
     */
    public double longitude = 0;
    public double latitude = 0;
    private long appStartTime;
    private void init() {
        // Starts the stopwatch, so the first logTiming reports only the time spent registering
        // lifecycle callbacks.
        resetTimer();

        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        logTiming("注册生命周期");

        TCAgent.init(this);
        logTiming("TD统计");
        InitializeService.init(this);
        logTiming("InitializeService");

        ImageLoader.init(this);
        logTiming("ImgLoader");

        Utils.init(this);
        logTiming("Utilscode");

        disableHiddenApiWarning();
        logTiming("closeAndroidPDialog");

        // The SDK setup below runs off the main thread and may still be running after init returns
        // and activities start. Code that uses the ad SDK, sharing, push or crash reporting early
        // cannot assume it is ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdManager.init(XsApp.getInstance());
                logTiming("广告sdk");

                LogUtils.error("--机型--->"+DeviceUtils.getManufacturer());
                PlatformConfig wxp = new PlatformConfig().setQQ(AppUtils.instance.getResourceString(R.string.qq_appid),
                        AppUtils.instance.getResourceString(R.string.qq_appkey))
                        .setWechat(AppUtils.instance.getResourceString(R.string.wechat_appid),
                                AppUtils.instance.getResourceString(R.string.wechat_appsecret));
                JShareInterface.init(XsApp.getInstance(), wxp);
                logTiming("极光分享");

                // DeviceUtils.getManufacturer() gives the device brand. The vendor push channel is used where one exists
                // and JPush is stopped so there are not two channels. Every other brand tags JPush
                // with the channel. The brand strings must match exactly, case included.
                switch (DeviceUtils.getManufacturer()) {
                    case "HUAWEI":
                        HMSAgent.init(XsApp.getInstance());
                        logTiming("华为推送");
                        LoadedApkHuaWei.hookHuaWeiVerifier(XsApp.getInstance());
                        JPushInterface.stopPush(getApplicationContext());
                        break;
                    case "Xiaomi":
                        initXiaomiPush();
                        logTiming("小米推送");
                        JPushInterface.stopPush(getApplicationContext());
                        break;
                    default:
                        JPushInterface.setChannel(XsApp.getInstance(), getChannel());
                        logTiming("极光推送");
                }

                CrashReport.initCrashReport(getApplicationContext(), AppUtils.instance.getResourceString(R.string.bugly_app_id), false);
                logTiming("Bugly");
            }
        }).start();

        // Scheduled right after the background thread starts, not after it finishes; the first
        // tick runs at once.
        startAdTimer();

        LocationHelper.getInstance(this).stopUpdates();
        LocationHelper.getInstance(this).requestLocation(new LocationHelper.LocationCallback(){

            @Override
            public void onLocationUpdated(Location location) {
                XsApp.this.longitude = location.getLongitude();
                XsApp.this.latitude = location.getLatitude();
            }

            // A last-known location is not stored; only live updates change longitude and
            // latitude.
            @Override
            public void onLastKnownLocation(Location location) {

            }
        });
    }

    private void initXiaomiPush() {
        // Registration happens only when isMainProcess passes, but the silent logger below is
        // installed on every call.
        if(XsApp.getInstance().isMainProcess()) {
            com.xiaomi.mipush.sdk.MiPushClient.registerPush(this, AppUtils.instance.getResourceString(R.string.xiaomi_app_id),
                    AppUtils.instance.getResourceString(R.string.xiaomi_app_key));
        }
        // 设置小米推送的日志接口（不输出任何内容）
        com.xiaomi.mipush.sdk.Logger.setLogger(this, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void setTag(String tag) { }

            @Override
            public void log(String content) { }

            @Override
            public void log(String content, Throwable throwable) { }
        });
    }

    /**
     * True only when a running process has both this pid and a name equal to the package name.
     * Unlike getCurrentProcessName, it checks the name, so it is false in a secondary process.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the running processes for this pid and returns the first match's name, or null when
     * none matches.
     */
    private  String getCurrentProcessName() {
        int myPid = android.os.Process.myPid();
        String processName = null;
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == myPid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }

    private long lastTimingStamp;
    /**
     * Logs the milliseconds since the previous mark and then resets the mark, so each figure is
     * one step's own duration; marks at 1000 and 1040 ms log 40.
     */
    private void logTiming(String step) {
        LogUtils.debug("耗时--"+ step +" = " + (System.currentTimeMillis()-lastTimingStamp));
        resetTimer();
    }

    private void resetTimer() {
        lastTimingStamp = System.currentTimeMillis();
    }

    public String getAppName() {
        String appName = "小说";
        // If the package lookup throws, the fixed default label is returned.
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            appName = (String)packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }

    /** 获取版本号 */
    public int getVersionCode() {
        PackageManager pm = getPackageManager();
        // -1 is returned when the lookup throws, which no real version code here uses.
        int versionCode = -1;
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /** 获取版本名称 */
    public String getVersionName() {
        PackageManager pm = getPackageManager();
        // "1.0" is returned when the package lookup throws.
        String versionName = "1.0";
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Empty means not loaded yet; getChannel fills it from manifest metadata on the first call.
     */
    private String channel = "";
    public String getChannel() {
        // Null and empty both count as not loaded, so if MTA_CHANNEL is absent the lookup repeats
        // on every call and returns null.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        try {
        ApplicationInfo info = XsApp.getInstance().getPackageManager().getApplicationInfo(XsApp.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("MTA_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // Only a failed package lookup gives the "guan" default; a missing key leaves the
            // channel null.
            channel = "guan";
        }

        return channel;
    }


    /**
     * Registered first in init, so tracking covers every activity started after that.
     * onActivityStarted and onActivityStopped open and close a TCAgent page named by the
     * activity's simple class name, so each start pairs with its stop.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtils.debug("------->>> Lifecycle "+activity.getClass().getSimpleName()+" is onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            TCAgent.onPageStart(activity, activity.getClass().getSimpleName());
            // Matches by simple name only, so a class named SplashActivity in any package triggers
            // the startup-time log.
            if (activity.getClass().getSimpleName().equals("SplashActivity")) {
                LogUtils.debug("耗时--SplashActivity = " + (System.currentTimeMillis()-appStartTime));
            }
            LogUtils.debug("------->>> Lifecycle "+activity.getClass().getSimpleName()+" is onActivityStarted");

        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.debug("------->>> Lifecycle "+activity.getClass().getSimpleName()+" is onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.debug("------->>> Lifecycle "+activity.getClass().getSimpleName()+" is onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            TCAgent.onPageEnd(activity, activity.getClass().getSimpleName());

            LogUtils.debug("------->>> Lifecycle "+activity.getClass().getSimpleName()+" is onActivityStopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtils.debug("------->>> Lifecycle "+activity.getClass().getSimpleName()+" is onActivityDestroyed");
        }
    };




    /**
     * Backs both the getBooks and getShuJiaList accessor pairs. The setters store the caller's
     * list itself, so later changes to that list show through both getters.
     */
    private List<Books.Book> books = new ArrayList<>();

    public boolean readRewardLimitReached = false;

    /**
     * The event carries the value read back from CachePrefs after the write, not the argument.
     */
    public static void setNightMode(boolean nightMode) {
        CachePrefs.setNightMode(nightMode);
        EventBus.getDefault().post(new NightModelEvent(CachePrefs.isNightMode()));
    }

    public void trackEvent(String event) {
        // Sends an empty label; trackEventWithLabel attaches one.
        TCAgent.onEvent(XsApp.getInstance(), event, "");
    }

    public void trackEventWithLabel(String event, String label) {
        TCAgent.onEvent(XsApp.getInstance(), event, label);
    }

    public void trackPageState(String page, boolean start) {
        if (start) {
            TCAgent.onPageStart(XsApp.getInstance(), page);
        } else {
            TCAgent.onPageEnd(XsApp.getInstance(), page);
        }
    }

    public List<Books.Book> getBooks() {
        return books;
    }

    public void setBooks(List<Books.Book> books) {
        this.books = books;
    }

    public List<Books.Book> getShuJiaList() { return books; }

    public void setShuJiaList(List<Books.Book> books) { this.books = books; }

    private SysInitBean sysInitBean;
    /**
     * Loads from CachePrefs only while the field is null, so setSysInitBean(null) makes the next
     * call reload it.
     */
    public SysInitBean getSysInitBean() {
        if (sysInitBean == null ) {
            sysInitBean = CachePrefs.getSysInit();
        }
        return sysInitBean;
    }

    public void setSysInitBean(SysInitBean sysInitBean) {
        this.sysInitBean = sysInitBean;
    }

    public boolean isCommendShown = false;            // the shelf's 为您推荐 popup has shown in this run
    public boolean isAdRefreshEnabled = false;        // 标识是否定时刷新广告
    private long freeTimeRemaining = 0;
    /**
     * time is in seconds: the timer subtracts 10 on each 10-second run. The value passed with key
     * uid + "freeTimeEnd" is the current time plus time × 1000 ms; for time 60 at clock 1,000,000
     * ms it is 1,060,000.
     */
    public void setFreeTime(long time) {
        freeTimeRemaining = time;
        ar.a().a(UserManager.INSTANCE.getUid()+"freeTimeEnd", System.currentTimeMillis() + 1000*time);
    }

    public long getFreeTime() {
        return freeTimeRemaining;
    }

    /**
     * Replaced as a whole by a successful timer refresh. This class assigns it nowhere else, so it
     * is null until the first one.
     */
    public HashMap<String, AdInfoResp.AdBean> adCache;

    private int adTimerTicks = 0;                   // 广告刷新计时（秒）, 每次加10
    /**
     * This fires every 10 s from the moment it is scheduled. Ads refresh every 30 ticks, or 300 s,
     * and only while isAdRefreshEnabled is set. The counter resets even when refresh is off.
     */
    private void startAdTimer() {
        // java.util.Timer runs the task on its own thread, not the main thread. With delay 0 and
        // period 10000 the first run is immediate, so the counter first reaches 300 on the 30th
        // run, 290 s after scheduling.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                adTimerTicks += 10;
                if (adTimerTicks >= 300) {
                    adTimerTicks = 0;
                    if (isAdRefreshEnabled) {
                        BookApi.getInstance().getAdInfo().subscribe(new ResponseSubscriber<AdInfoResp>() {
                            @Override
                            public void onSuccess(AdInfoResp infoResp) {
                                // A response whose code is not a success leaves the cache
                                // unchanged and posts nothing.
                                if (AppUtils.instance.isSuccess(infoResp.code)) {
                                    XsApp.getInstance().adCache = infoResp.getResult();
                                    EventBus.getDefault().post(new AdBeanRefreshEvent());
                                }
                            }
                        });
                    }
                }

                // Zero means no countdown, so nothing is posted. With 25 left, runs leave 15, then
                // 5, then -5, which is clamped to 0 and posts RewardVideoEvent(false) once.
                if (freeTimeRemaining != 0) {
                    freeTimeRemaining -= 10;
                    if (freeTimeRemaining <= 0) {
                        freeTimeRemaining = 0;
                        EventBus.getDefault().post(new RewardVideoEvent(false));
                    }
                }
            }
        }, 0, 10000);

    }

    /**
     * Each reflective block has its own try, so a failure in the first does not stop the second;
     * exceptions are printed and startup goes on.
     */
    private void disableHiddenApiWarning() {
        try {
            Class c = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = c.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver; the field
            // below is then set on the object it returns.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
