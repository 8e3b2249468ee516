package com.zalratec.hailiangxs.page.main.view;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalratec.hailiangxs.XsApp;

import kotlinx.android.extensions.LayoutContainer;

/**
 * One main tab page. MainActivity builds it once (constructor, then onCreate), shows it with
 * attachTo, hides it with onHide when another tab is chosen and ends it with onDestroy. A hidden
 * page stays in the container (gone), so its state survives tab switches. Pages inflate their
 * layout into the view itself, which is also the container of their synthetic view ids.
 */
public abstract class ContentView extends FrameLayout implements LayoutContainer {

    public ContentView(Context context) {
        super(context);
    }

    @Override
    public View getContainerView() {
        return this;
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public void onCreate() {
    }

    public void initStatusBar() {
    }

    public void onShow() {
    }

    public void onDismiss() {
    }

    /**
     * onDestory is the hook subclasses override; onDestroy only forwards to it, so both names must
     * stay.
     */
    public void onDestory() {
    }

    public void onDestroy() {
        onDestory();
    }

    public void attachTo(ViewGroup container) {
        ViewParent parent = getParent();
        // Attaching again to the same container skips the remove and add, so only the visibility
        // and the show hooks run again. A view held by another parent is removed from it first,
        // since a view with a parent cannot be added.
        if (parent != container) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            container.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The page is made visible before initStatusBar and onShow run.
        setVisibility(VISIBLE);
        initStatusBar();
        onShow();
        // With no app instance the page state is simply not tracked.
        XsApp app = XsApp.getInstance();
        if (app != null) {
            app.trackPageState(getPageName(), true);
        }
    }

    public void onHide() {
        setVisibility(GONE);
        onDismiss();
        XsApp app = XsApp.getInstance();
        if (app != null) {
            app.trackPageState(getPageName(), false);
        }
    }
}
