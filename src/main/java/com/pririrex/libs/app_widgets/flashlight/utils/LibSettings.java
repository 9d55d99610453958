package com.pririrex.libs.app_widgets.flashlight.utils;

import android.content.Context;

import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider;

/**
 * The flashlight widgets' settings.
 */
public class LibSettings extends SimpleSettingsProvider {

    @Override
    protected String getDatabaseFileName() {
        return "flashlight-settings.sqlite"; //$NON-NLS-1$
    }

    /**
     * Settings of each app widget.
     */
    public static final class AppWidgets {

        private static final String KEY_PREFIX = "app_widgets."; //$NON-NLS-1$

        private AppWidgets() {
        }

        /**
         * The widget's theme, stored by ordinal; DEFAULT when unset or unknown.
         */
        public static final AppWidgetTheme getTheme(Context context, int appWidgetId) {
            final AppWidgetTheme[] themes = AppWidgetTheme.values();
            int i = SimpleSettings.getInt(context, LibSettings.class,
                    KEY_PREFIX + appWidgetId + ".theme", 0); //$NON-NLS-1$
            if (i < 0 || i >= themes.length) i = 0;
            return themes[i];
        }
    }
}
