/*
 * Shows a caller-given layout as a full-width dialog docked to the bottom over a transparent
 * window, and routes taps on chosen views to one listener. The constructor only stores the layout
 * and the ids. onCreate inflates the layout and wires this dialog as click handler on each id it
 * finds, so the ids must belong to that layout. onClick reads the listener field at tap time, so
 * the listener may be set any time before a tap.
 */
package com.zalratec.hailiangxs.commonViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Menu dialog at the bottom of the screen, showing the given layout. A tap on any of the given
 * item ids goes to the OnBottomMenuItemClickListener with the tapped view.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    public interface OnBottomMenuItemClickListener {
        void onBottomMenuItemClick(BottomDialog popup, View v);
    }

    private final int layoutResId;
    private final int[] clickIds;
    private OnBottomMenuItemClickListener listener;

    public BottomDialog(Context context, int layoutResId, int[] clickIds) {
        super(context);
        this.layoutResId = layoutResId;
        this.clickIds = clickIds;
    }

    public void setOnBottomMenuItemClickListener(OnBottomMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No-title must be requested before setContentView adds content, or the window throws, so
        // it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full screen width and content height; the transparent background lets the layout's
            // own shape show.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
        // A null array wires nothing; an id missing from the layout is skipped, so that view never
        // reaches the listener.
        if (clickIds != null) {
            for (int id : clickIds) {
                View v = findViewById(id);
                if (v != null) {
                    v.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing, and the dialog is never dismissed here; closing
        // it is up to the listener.
        if (listener != null) {
            listener.onBottomMenuItemClick(this, v);
        }
    }
}
