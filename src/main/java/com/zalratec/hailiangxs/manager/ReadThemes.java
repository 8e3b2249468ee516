/*
 * Maps the six reader theme ids, 0 to 5, to colors, color resources or bitmaps and applies them to
 * views. When a caller passes applyNightMode as true, night mode read from CachePrefs.isNightMode
 * overrides whatever theme is chosen. The custom theme has no resource: its color is read from
 * ReadPreferences at call time. The leather theme uses a drawable image instead of a flat color.
 */
package com.zalratec.hailiangxs.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.support.ReadTheme;

import java.util.ArrayList;
import java.util.List;

public class ReadThemes {
    public static final int THEME_WHITE = 0;
    public static final int THEME_YELLOW = 1;
    public static final int THEME_GREEN = 2;
    public static final int THEME_LEATHER = 3;
    public static final int THEME_GRAY = 4;
    public static final int THEME_CUSTOM = 5;

    /**
     * Returns without changing the view for a null view or an id outside 0 to 5, so the old
     * background stays.
     */
    public static void applyThemeBackground(View view, int theme, boolean applyNightMode) {
        if (view == null) return;

        if (!isValidTheme(theme)) return;

        if (applyNightMode && CachePrefs.isNightMode()) {
            view.setBackgroundResource(R.color.read_theme_night);
        } else {
            if (theme == THEME_CUSTOM) {
                // Custom is set as a raw color value because it has no color resource.
                view.setBackgroundColor(ReadPreferences.getInstance().getCustomThemeColor());
            } else {
                // Leather gets its drawable resource as the background; the other ids get color
                // resources.
                view.setBackgroundResource(getThemeColorRes(theme));
            }
        }
    }

    public static void applyThemeImage(ImageView imageView, int theme, boolean applyNightMode) {
        if (imageView == null) return;

        if (!isValidTheme(theme)) return;

        if (applyNightMode && CachePrefs.isNightMode()) {
            // Night mode sets the night color resource directly and skips bitmap creation.
            imageView.setImageResource(R.color.read_theme_night);
        } else {
            if (theme == THEME_CUSTOM) {
                // the custom theme is a color value, not a resource id
                imageView.setImageDrawable(new ColorDrawable(ReadPreferences.getInstance().getCustomThemeColor()));
            } else {
                // Night mode was already handled above, so here createThemeBitmap only builds the
                // bitmap for the theme.
                imageView.setImageBitmap(createThemeBitmap(theme, applyNightMode));
            }
        }
    }

    @ColorInt
    public static int getCurrentThemeColor() {
        int theme = ReadPreferences.getInstance().getReadTheme();
        int colorId = R.color.read_theme_yellow;
        switch (theme) {
            case THEME_WHITE:
                colorId = R.color.read_theme_white;
                break;
            case THEME_YELLOW:
                colorId = R.color.read_theme_yellow;
                break;
            case THEME_GREEN:
                colorId = R.color.read_theme_green;
                break;
            case THEME_GRAY:
                colorId = R.color.read_theme_gray;
                break;
        }
        int color = ResourcesCompat.getColor(XsApp.getInstance().getResources(),
                colorId, XsApp.getInstance().getTheme());

        if (theme == THEME_LEATHER) {
            // Leather's background is an image, so it gets a fixed color constant here.
            color = 0xFFF5E0BC;
        }

        if (theme == THEME_CUSTOM) {
            color = ReadPreferences.getInstance().getCustomThemeColor();
        }
        return color;
    }

    /**
     * Shared decode options set to RGB_565 once in the static block below; every caller reads the
     * same instance.
     */
    public static final BitmapFactory.Options RGB_565_OPTIONS = new BitmapFactory.Options();

    static {
        RGB_565_OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Flat themes become a new 10x10 RGB_565 bitmap filled with one color, and leather decodes its
     * full drawable. When applyNightMode is true and night mode is on, every theme gets the night
     * color instead. A new bitmap is made on each call.
     */
    public static Bitmap createThemeBitmap(int theme, boolean applyNightMode) {
        Bitmap bitmap;
        if (applyNightMode && CachePrefs.isNightMode()) {
            bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
            bitmap.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_night));
        } else {
            switch (theme) {
                case THEME_WHITE:
                    bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                    bitmap.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_white));
                    break;
                case THEME_YELLOW:
                    bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                    bitmap.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_yellow));
                    break;
                case THEME_GREEN:
                    bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                    bitmap.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_green));
                    break;
                case THEME_GRAY:
                    bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                    bitmap.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_gray));
                    break;
                case THEME_LEATHER:
                    bitmap = BitmapFactory.decodeResource(XsApp.getInstance().getResources(), R.drawable.theme_leather_bg);
                    break;
                case THEME_CUSTOM:
                    bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                    bitmap.eraseColor(ReadPreferences.getInstance().getCustomThemeColor());
                    break;
                default:
                    // Unknown ids get a 10x10 bitmap that is never filled with eraseColor.
                    bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                    break;
            }
        }
        return bitmap;
    }

    /**
     * Builds a new list with one ReadTheme per id, in the order white, yellow, green, leather,
     * gray, custom.
     */
    public static List<ReadTheme> getThemeList(int secondShowType) {
        int[] themes = new int[]{THEME_WHITE, THEME_YELLOW, THEME_GREEN, THEME_LEATHER, THEME_GRAY,
                THEME_CUSTOM};

        List<ReadTheme> list = new ArrayList<>();
        for (int i = 0; i < themes.length; i++) {
            ReadTheme readTheme = new ReadTheme();
            readTheme.theme = themes[i];
            list.add(readTheme);
        }
        return list;
    }

    /**
     * Accepts only the ids 0 through 5; the apply methods use it as their guard.
     */
    public static boolean isValidTheme(int curTheme) {
        return curTheme == THEME_WHITE
                || curTheme == THEME_YELLOW
                || curTheme == THEME_GREEN
                || curTheme == THEME_LEATHER
                || curTheme == THEME_GRAY
                || curTheme == THEME_CUSTOM;
    }

    private static int getThemeColorRes(int theme) {
        // Starts from the leather drawable, so an id with no case, such as THEME_CUSTOM, gets that
        // drawable; applyThemeBackground handles custom before it calls here.
        int colorId = R.drawable.theme_leather_bg;
        switch (theme) {
            case THEME_WHITE:
                colorId = R.color.read_theme_white;
                break;
            case THEME_YELLOW:
                colorId = R.color.read_theme_yellow;
                break;
            case THEME_GREEN:
                colorId = R.color.read_theme_green;
                break;
            case THEME_LEATHER:
                colorId = R.drawable.theme_leather_bg;
                break;
            case THEME_GRAY:
                colorId = R.color.read_theme_gray;
                break;
        }
        return colorId;
    }

}
