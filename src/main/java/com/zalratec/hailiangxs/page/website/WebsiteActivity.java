/*
 * Shows a web page in a WebView, using a URL and module name passed in the intent, and routes the
 * page's link clicks itself. A link ending in .apk opens a DownloadPopupWindow, a link on the
 * starting URL's host loads in place, and any other link goes to an external app. For the two
 * module names it checks, the page also gets a JsBridge object. Through it the page can check
 * login, open the store tab, start a reward video, read request headers and report point or ad
 * changes. The activity calls back into the page with evaluateJavascript. The back key and the
 * title's left button step back through WebView history before finishing.
 */
package com.zalratec.hailiangxs.page.website;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.KeyboardUtils;
import com.google.gson.Gson;
import com.zalratec.hailiangxs.BaseActivity;
import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.api.BookApi;
import com.zalratec.hailiangxs.bean.CheckSignStatus;
import com.zalratec.hailiangxs.bean.FenLeiRefreshEvent;
import com.zalratec.hailiangxs.bean.FreeTimeResp;
import com.zalratec.hailiangxs.bean.RankChangeEvent;
import com.zalratec.hailiangxs.bean.RetroactiveEvent;
import com.zalratec.hailiangxs.bean.RewardVideoEvent;
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.commonViews.TitleView;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;
import com.zalratec.hailiangxs.page.login.LoginActivity;
import com.zalratec.hailiangxs.page.videoad.FullScreenVideoActivity;
import com.zalratec.hailiangxs.utils.AppUtils;
import com.zalratec.hailiangxs.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebsiteActivity extends BaseActivity {

    TitleView titleView;
    WebView webView;
    LinearLayout rootLayout;

    ProgressBar progressBar;
    private DownloadPopupWindow downloadPopup;
    boolean integralChanged = false;

    String moduleName;

    @Override
    public void setupStatusBar(){
        // The module_name extra must be present, because equals is called on moduleName here, in
        // initData and in onDestroy, and initView shows it as the first title.
        moduleName = getIntent().getStringExtra("module_name");
        if (moduleName.equals("积分商城")) {
            super.setupStatusBar();
        } else {
            super.setupStatusBar();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Supplies both extras this activity reads; the slide-in animation pairs with the slide-out in
     * finish.
     */
    public static void start(Activity activity, String url, String moduleName) {
        Intent intent = new Intent(activity, WebsiteActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("module_name", moduleName);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }


    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.ww_website);
        rootLayout = (LinearLayout)findViewById(R.id.activity_website);

        titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setTitle(moduleName);
        titleView.setOnClickLeftListener(new TitleView.OnClickLeftListener() {
            @Override
            public void onClickLeft() {
                // Steps back in page history first, and closes the activity only when there is no
                // history left, the same as onKeyDown.
                if(webView.canGoBack()){
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });
        progressBar = findViewById(R.id.loading_progress);
    }

    @Override
    public void initData() {

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page itself and for the JsBridge and evaluateJavascript
        // calls below.
        webSettings.setJavaScriptEnabled(true);


        if (moduleName.equals("积分商城")) {
            // Page scripts see the bridge as the global object iqiyTest; both modules use the same
            // name.
            webView.addJavascriptInterface(new JsBridge(), "iqiyTest");
            KeyboardUtils.registerSoftInputChangedListener(WebsiteActivity.this, new KeyboardUtils.OnSoftInputChangedListener() {
                @Override
                public void onSoftInputChanged(int keyboardHeight) {
                    // Passes the keyboard height reported by KeyboardUtils to the page's
                    // setKeyBoardHeight function.
                    webView.evaluateJavascript("javascript:setKeyBoardHeight(" + keyboardHeight + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogUtils.e("=========>>> value = " + value);
                        }
                    });
                }
            });
        } else if (moduleName.equals("签到")){
            webView.addJavascriptInterface(new JsBridge(), "iqiyTest");
        }

        // Every load goes to the network and skips the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100 and shown again when a later load reports less, so it
                // reappears for each new page.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reads the page title after 500 ms; if the title is empty, the module name stays.
                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(view.getTitle())) {
                            titleView.setTitle(view.getTitle());
                        }
                    }
                }, 500);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.endsWith(".apk")) {
                    // An .apk link is offered for download, not loaded in the page.
                    downloadPopup = new DownloadPopupWindow(WebsiteActivity.this, url);
                    // The callback hands the .apk URL to whichever app handles ACTION_VIEW. Any
                    // exception, such as no app matching, is ignored, and the popup still closes.
                    downloadPopup.setCallback(() -> {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri downloadMaterialsUri = Uri.parse(url);
                        intent.setData(downloadMaterialsUri);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    });
                    // Each .apk click builds a new popup, which starts its own size request, and
                    // shows it at the bottom of the root layout.
                    downloadPopup.toggle(rootLayout);
                } else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost())) {
                    view.loadUrl(url);
                } else {
                    // A link to another site opens in the browser, away from the JS bridge and its headers.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                    }
                }

                // Returning true for every URL means the WebView never navigates by itself;
                // same-host pages load only through the loadUrl call above.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogUtils.e(url);
            }


        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CheckSignStatus is posted only when the sign-in page reported a points change through
        // integralChange during this visit.
        if (moduleName.equals("签到") && integralChanged) {
            EventBus.getDefault().post(new CheckSignStatus());
        }
        KeyboardUtils.unregisterSoftInputChangedListener(this);
    }

    /**
     * Page scripts call these JavascriptInterface methods, and they run on a WebView thread, not
     * on the main thread.
     */
    class JsBridge {
        //用户是否登录
        @JavascriptInterface
        public boolean isUserLogin() {
            // When the user is logged out, this starts the login screen and returns false at once,
            // without waiting for the login result.
            if (!UserManager.INSTANCE.isLogin()) {
                LoginActivity.launcher.start(WebsiteActivity.this);
            }
            return UserManager.INSTANCE.isLogin();
        }

        //跳转书城
        @JavascriptInterface
        public void jumpToSc() {
            EventBus.getDefault().post(new ChangeTabEvent(2)); // MainActivity's tab 2 is the store (1 is the shelf)
            WebsiteActivity.this.finish();
        }

        //展示广告视频
        @JavascriptInterface
        public void showAdVideo() {
            FullScreenVideoActivity.start(WebsiteActivity.this, "sign", 0);
        }

        @JavascriptInterface
        public String getHeaderData() {
            // Returns the API request headers as a JSON string.
            return new Gson().toJson(BookApi.buildHeaders());
        }
        //积分改变
        @JavascriptInterface
        public void integralChange(){
            // Only sets the flag, which onDestroy reads.
            integralChanged = true;
        }

        @JavascriptInterface
        public void wipeAdSuccess() {
            updateNightOverlay();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void retroactive(RetroactiveEvent event) {
        // Runs on the main thread, where evaluateJavascript must be called, and tells the page
        // through videoSuccess() that a RetroactiveEvent arrived.
        webView.evaluateJavascript("javascript:videoSuccess()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtils.e("=========>>> value = " + value);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 重新获取免费时长并通知相关页面刷新
    private void updateNightOverlay() {
        // Fetches the free time again. Only a success code stores the new value in XsApp and posts
        // the three refresh events, so a failed request changes nothing.
        BookApi.getInstance().getFreeTime()
                .subscribe(new ResponseSubscriber<FreeTimeResp>() {
                    @Override
                    public void onSuccess(FreeTimeResp freeTimeResp) {
                        super.onSuccess(freeTimeResp);
                        if (AppUtils.instance.isSuccess(freeTimeResp.code)) {
                            XsApp.getInstance().setFreeTime(freeTimeResp.getResult().getFree_time());
                            EventBus.getDefault().post(new RewardVideoEvent(true));
                            EventBus.getDefault().post(new RankChangeEvent());
                            EventBus.getDefault().post(new FenLeiRefreshEvent());
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_website;

    }

    @Override
    public String getPageName() {
        return "H5页面";
    }
}
