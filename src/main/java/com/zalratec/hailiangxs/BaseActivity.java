/*
 * Gives every screen a shared lifecycle on top of AppCompatActivity. onCreate sets the layout from
 * getLayoutId and registers on the default EventBus only when a class between the runtime class
 * and BaseActivity declares a @Subscribe method; onDestroy undoes only that registration. onResume
 * and onPause report the page name to XsApp as shown or hidden. One lazily built progress dialog
 * backs showLoading and hideLoading and is dismissed on destroy.
 */
package com.zalratec.hailiangxs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of every screen. onCreate sets the screen's layout, then runs its setup hooks in one order:
 * setupStatusBar, initView, configViews, initData, initDatas (screens override either the
 * initView/initData pair or the configViews/initDatas pair). Screens with @Subscribe methods are
 * registered on EventBus while they live.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until the first showLoading call, then reused for every later call.
     */
    private ProgressDialog loadingDialog;
    /**
     * True only when onCreate itself registered, so onDestroy never unregisters a registration
     * made elsewhere.
     */
    private boolean busRegistered;

    public abstract int getLayoutId();

    public abstract String getPageName();

    public void setupStatusBar() {
    }

    public void initView() {
    }

    public void configViews() {
    }

    public void initData() {
    }

    public void initDatas() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any hook runs, so every hook can look up views.
        setContentView(getLayoutId());
        setupStatusBar();
        // EventBus throws for a subscriber class without @Subscribe methods, so only those register.
        if (hasSubscribeMethod() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
        initView();
        configViews();
        initData();
        initDatas();
    }

    private boolean hasSubscribeMethod() {
        // getDeclaredMethods lists one class's own methods only, so the loop climbs superclasses
        // and stops before BaseActivity; a @Subscribe in an intermediate base screen is found on a
        // later step.
        for (Class<?> c = getClass(); c != null && c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        XsApp app = XsApp.getInstance();
        if (app != null) {
            app.trackPageState(getPageName(), true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XsApp app = XsApp.getInstance();
        if (app != null) {
            app.trackPageState(getPageName(), false);
        }
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        // A finishing or destroyed activity has no usable window to attach the dialog to, so the
        // call does nothing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to the window
        // being torn down.
        hideLoading();
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }
}
