package com.pririrex.libs.app_widgets.flashlight.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.pririrex.libs.app_widgets.flashlight.R;

/**
 * Themes of flashlight app widgets. Stored by ordinal, so DEFAULT stays first.
 */
public enum AppWidgetTheme {
    DEFAULT(R.style.Nw_FlashlightAppWidget_Theme);

    /**
     * A style with the attributes of {@code R.styleable.Nw_FlashlightAppWidget__Theme}.
     */
    public final int resTheme;

    AppWidgetTheme(int resTheme) {
        this.resTheme = resTheme;
    }

    /**
     * Reads the theme's style.
     *
     * @param context the context.
     * @return the resources the theme names.
     */
    public ThemeData parseThemeData(Context context) {
        final TypedArray a = context.obtainStyledAttributes(resTheme,
                R.styleable.Nw_FlashlightAppWidget__Theme);
        try {
            return new ThemeData(
                    a.getResourceId(R.styleable.Nw_FlashlightAppWidget__Theme_nw__flashlight_appwidget__background_flash_on, 0),
                    a.getResourceId(R.styleable.Nw_FlashlightAppWidget__Theme_nw__flashlight_appwidget__background_flash_off, 0));
        } finally {
            a.recycle();
        }
    }

    public static class ThemeData {

        public final int resAppWidgetBackgroundFlashOn;

        public final int resAppWidgetBackgroundFlashOff;

        private ThemeData(int resAppWidgetBackgroundFlashOn, int resAppWidgetBackgroundFlashOff) {
            this.resAppWidgetBackgroundFlashOn = resAppWidgetBackgroundFlashOn;
            this.resAppWidgetBackgroundFlashOff = resAppWidgetBackgroundFlashOff;
        }
    }
}
