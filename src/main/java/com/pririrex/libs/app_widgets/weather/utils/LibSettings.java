package com.pririrex.libs.app_widgets.weather.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.support.annotation.NonNull;

import com.pririrex.libs.commons.R;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider;
import bratania.android.simpleprovider.utils.Strings;

/**
 * Weather library settings: the weather service's base address and what each app widget shows.
 */
public class LibSettings extends SimpleSettingsProvider {

    /**
     * When set, overrides the string resource {@code nw__weather__service_base_url}.
     */
    public static final String KEY_SERVICE_BASE_URL = "service_base_url";

    private static final Class<? extends SimpleSettingsProvider> CLASS = LibSettings.class;

    public static String getServiceBaseUrl(@NonNull Context context) {
        String result = SimpleSettings.getValue(context, CLASS, KEY_SERVICE_BASE_URL);
        return result != null ? result : context.getString(R.string.nw__weather__service_base_url);
    }

    /**
     * What each app widget shows, under keys that carry its id.
     */
    public static class AppWidgets {

        private static final String[] NAMES = {"place", "temperature", "conditions"};

        public static void setWeather(@NonNull Context context, int appWidgetId,
                                      CharSequence place, CharSequence temperature,
                                      CharSequence conditions) {
            CharSequence[] values = {place, temperature, conditions};
            String[] keys = getKeys(appWidgetId);
            for (int i = 0; i < keys.length; i++)
                SimpleSettings.setValue(context, CLASS, keys[i], values[i]);
        }

        /**
         * @return the place, temperature and conditions kept for {@code appWidgetId}, or
         * {@code null} when nothing is kept.
         */
        public static String[] getWeather(@NonNull Context context, int appWidgetId) {
            String[] keys = getKeys(appWidgetId);
            String[] result = new String[keys.length];
            for (int i = 0; i < keys.length; i++)
                result[i] = SimpleSettings.getValue(context, CLASS, keys[i]);
            return result[0] != null ? result : null;
        }

        /**
         * @return one operation that deletes the keys of {@code appWidgetId} and no other's.
         */
        public static ContentProviderOperation getCpoToDeleteSettings(@NonNull Context context,
                                                                      int appWidgetId) {
            return ContentProviderOperation
                    .newDelete(SimpleContract.getContentUri(context, CLASS, Settings.class))
                    .withSelection(Settings.COLUMN_KEY + " IN (?, ?, ?)", getKeys(appWidgetId))
                    .build();
        }

        private static String[] getKeys(int appWidgetId) {
            String[] result = new String[NAMES.length];
            for (int i = 0; i < NAMES.length; i++)
                result[i] = Strings.joinWith('.', "app_widget", Integer.toString(appWidgetId), NAMES[i]);
            return result;
        }
    }

    @Override
    protected String getDatabaseFileName() {
        // "weather,<id>,weather-settings.sqlite"
        return Strings.joinWith(',',
                "weather",
                "5b0e7c2a-8f3d-4e61-9a47-2c1d6e8b9f30",
                "weather-settings.sqlite");
    }
}
