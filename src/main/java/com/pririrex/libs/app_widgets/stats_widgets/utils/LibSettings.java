package com.pririrex.libs.app_widgets.stats_widgets.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.pririrex.libs.app_widgets.stats_widgets.R;
import com.pririrex.libs.commons.Themes;
import com.pririrex.libs.commons.utils.CommonRes;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stats widgets' settings. Per-widget values are stored under keys that end with
 * {@code "." + appWidgetId}; the date and time formats and the battery text are shared by all
 * widgets.
 */
public class LibSettings extends SimpleSettingsProvider {

    public static final String UID = "9c870900-16bf-43a9-b8f9-5fbc0a01eba3";

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDatabaseFileName() {
        return "stats-widgets-settings." //$NON-NLS-1$
                + UID + ".sqlite"; //$NON-NLS-1$
    }

    /**
     * The widgets' themes.
     */
    public static final class AppWidgets {

        /**
         * Built on the first call to getThemes() and kept for the life of the process.
         */
        private static List<Theme> mThemes;

        private AppWidgets() {
        }

        /**
         * Gets the themes, in the order of the array {@code nw__stats_widgets__app_widget_themes}.
         *
         * @param context the context.
         * @return the themes.
         */
        public static List<Theme> getThemes(Context context) {
            if (mThemes != null) return mThemes;

            final TypedArray styles = context.getResources().obtainTypedArray(R.array.nw__stats_widgets__app_widget_themes);
            try {
                final List<Theme> result = new ArrayList<>();
                for (int i = 0; i < styles.length(); i++) {
                    result.add(new Theme(Themes.ColorScheme.getColorScheme(context, styles.getResourceId(i, 0))));
                }

                mThemes = Collections.unmodifiableList(result);
                return mThemes;
            } finally {
                styles.recycle();
            }
        }

        /**
         * One theme: the colour scheme of its style.
         */
        public static class Theme implements Parcelable {

            public final Themes.ColorScheme colorScheme;

            private Theme(Themes.ColorScheme colorScheme) {
                this.colorScheme = colorScheme;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                colorScheme.writeToParcel(dest, flags);
            }

            public static final Creator<Theme> CREATOR = new Creator<Theme>() {
                @Override
                public Theme createFromParcel(Parcel source) {
                    return new Theme(Themes.ColorScheme.CREATOR.createFromParcel(source));
                }

                @Override
                public Theme[] newArray(int size) {
                    return new Theme[size];
                }
            };
        }
    }

    /**
     * Settings of every stats widget: date and time, theme, call and message statistics.
     */
    public static class StatsAppWidgets {

        public static final StatsAppWidgets i = new StatsAppWidgets();

        private static final String KEY_DATE_SHOWN = "date_shown"; //$NON-NLS-1$
        private static final String KEY_TIME_SHOWN = "time_shown"; //$NON-NLS-1$
        private static final String KEY_THEME_INDEX = "theme_index"; //$NON-NLS-1$
        private static final String KEY_CALL_STATISTICS_SHOWN = "call_statistics_shown"; //$NON-NLS-1$
        private static final String KEY_MESSAGE_STATISTICS_SHOWN = "message_statistics_shown"; //$NON-NLS-1$

        /** Shared by all widgets. */
        private static final String KEY_DATE_FORMAT = "date_format"; //$NON-NLS-1$
        private static final String KEY_TIME_FORMAT = "time_format"; //$NON-NLS-1$

        protected StatsAppWidgets() {
        }

        /**
         * @return the key of one widget's value.
         */
        protected static String key(String name, int appWidgetId) {
            return name + '.' + appWidgetId;
        }

        /**
         * @return the names of the per-widget keys, without the widget id. Subclasses add theirs.
         */
        protected List<String> getAppWidgetKeyNames() {
            final List<String> result = new ArrayList<>();
            Collections.addAll(result, KEY_DATE_SHOWN, KEY_TIME_SHOWN, KEY_THEME_INDEX,
                    KEY_CALL_STATISTICS_SHOWN, KEY_MESSAGE_STATISTICS_SHOWN);
            return result;
        }

        /**
         * Deletes every value of one widget; the shared values stay.
         */
        public void deleteAppWidgetSettings(Context context, int appWidgetId) {
            final List<String> names = getAppWidgetKeyNames();
            final String[] keys = new String[names.size()];
            final StringBuilder selection = new StringBuilder(Settings.COLUMN_KEY).append(" IN (");
            for (int k = 0; k < keys.length; k++) {
                keys[k] = key(names.get(k), appWidgetId);
                selection.append(k == 0 ? "?" : ",?");
            }
            context.getContentResolver().delete(
                    SimpleContract.getContentUri(context, LibSettings.class, Settings.class),
                    selection.append(')').toString(), keys);
        }

        public boolean isDateShown(Context context, int appWidgetId) {
            return SimpleSettings.getBoolean(context, LibSettings.class, key(KEY_DATE_SHOWN, appWidgetId), true);
        }

        public void setDateShown(Context context, int appWidgetId, boolean shown) {
            SimpleSettings.setValue(context, LibSettings.class, key(KEY_DATE_SHOWN, appWidgetId), shown);
        }

        public boolean isTimeShown(Context context, int appWidgetId) {
            return SimpleSettings.getBoolean(context, LibSettings.class, key(KEY_TIME_SHOWN, appWidgetId), true);
        }

        public void setTimeShown(Context context, int appWidgetId, boolean shown) {
            SimpleSettings.setValue(context, LibSettings.class, key(KEY_TIME_SHOWN, appWidgetId), shown);
        }

        /**
         * A stored ordinal outside the enum falls back to the first format.
         */
        public CommonRes.DateFormat getDateFormat(Context context) {
            final CommonRes.DateFormat[] values = CommonRes.DateFormat.values();
            final int i = SimpleSettings.getInt(context, LibSettings.class, KEY_DATE_FORMAT, 0);
            return values[i >= 0 && i < values.length ? i : 0];
        }

        public void setDateFormat(Context context, CommonRes.DateFormat format) {
            SimpleSettings.setValue(context, LibSettings.class, KEY_DATE_FORMAT, format.ordinal());
        }

        /**
         * A stored ordinal outside the enum falls back to the first format.
         */
        public CommonRes.TimeFormat getTimeFormat(Context context) {
            final CommonRes.TimeFormat[] values = CommonRes.TimeFormat.values();
            final int i = SimpleSettings.getInt(context, LibSettings.class, KEY_TIME_FORMAT, 0);
            return values[i >= 0 && i < values.length ? i : 0];
        }

        public void setTimeFormat(Context context, CommonRes.TimeFormat format) {
            SimpleSettings.setValue(context, LibSettings.class, KEY_TIME_FORMAT, format.ordinal());
        }

        /**
         * @return the stored index, 0 when unset; not checked against the themes.
         */
        public int getThemeIndex(Context context, int appWidgetId) {
            return SimpleSettings.getInt(context, LibSettings.class, key(KEY_THEME_INDEX, appWidgetId), 0);
        }

        public void setThemeIndex(Context context, int appWidgetId, int themeIndex) {
            SimpleSettings.setValue(context, LibSettings.class, key(KEY_THEME_INDEX, appWidgetId), themeIndex);
        }

        /**
         * @return the widget's theme; the first theme when the stored index is out of range.
         */
        public AppWidgets.Theme getTheme(Context context, int appWidgetId) {
            final List<AppWidgets.Theme> themes = AppWidgets.getThemes(context);
            final int i = getThemeIndex(context, appWidgetId);
            return themes.get(i >= 0 && i < themes.size() ? i : 0);
        }

        public boolean areCallStatisticsShown(Context context, int appWidgetId) {
            return SimpleSettings.getBoolean(context, LibSettings.class, key(KEY_CALL_STATISTICS_SHOWN, appWidgetId), true);
        }

        public void setCallStatisticsShown(Context context, int appWidgetId, boolean shown) {
            SimpleSettings.setValue(context, LibSettings.class, key(KEY_CALL_STATISTICS_SHOWN, appWidgetId), shown);
        }

        public boolean areMessageStatisticsShown(Context context, int appWidgetId) {
            return SimpleSettings.getBoolean(context, LibSettings.class, key(KEY_MESSAGE_STATISTICS_SHOWN, appWidgetId), true);
        }

        public void setMessageStatisticsShown(Context context, int appWidgetId, boolean shown) {
            SimpleSettings.setValue(context, LibSettings.class, key(KEY_MESSAGE_STATISTICS_SHOWN, appWidgetId), shown);
        }
    }

    /**
     * Settings of the stats box widgets.
     */
    public static class StatsBoxAppWidgets extends StatsAppWidgets {

        public static final StatsBoxAppWidgets i = new StatsBoxAppWidgets();

        private static final String KEY_BATTERY_STATISTICS_SHOWN = "battery_statistics_shown"; //$NON-NLS-1$

        /** Shared by all widgets. */
        private static final String KEY_BATTERY_TEXT = "battery_text"; //$NON-NLS-1$

        private StatsBoxAppWidgets() {
        }

        @Override
        protected List<String> getAppWidgetKeyNames() {
            final List<String> result = super.getAppWidgetKeyNames();
            result.add(KEY_BATTERY_STATISTICS_SHOWN);
            return result;
        }

        public boolean areBatteryStatisticsShown(Context context, int appWidgetId) {
            return SimpleSettings.getBoolean(context, LibSettings.class, key(KEY_BATTERY_STATISTICS_SHOWN, appWidgetId), true);
        }

        public void setBatteryStatisticsShown(Context context, int appWidgetId, boolean shown) {
            SimpleSettings.setValue(context, LibSettings.class, key(KEY_BATTERY_STATISTICS_SHOWN, appWidgetId), shown);
        }

        /**
         * @return the text shown before the battery level; a default one when never set.
         */
        public String getBatteryText(Context context) {
            final String result = SimpleSettings.getValue(context, LibSettings.class, KEY_BATTERY_TEXT);
            return result != null ? result : context.getString(R.string.nw__stats_widgets__text__battery_default);
        }

        public void setBatteryText(Context context, CharSequence text) {
            SimpleSettings.setValue(context, LibSettings.class, KEY_BATTERY_TEXT, text);
        }
    }

    /**
     * Settings of the stats list widgets.
     */
    public static class StatsListAppWidgets extends StatsAppWidgets {

        public static final StatsListAppWidgets i = new StatsListAppWidgets();

        private static final String KEY_TITLE = "title"; //$NON-NLS-1$
        private static final String KEY_ACTIVE_GROUP_ID = "active_group_id"; //$NON-NLS-1$

        private StatsListAppWidgets() {
        }

        @Override
        protected List<String> getAppWidgetKeyNames() {
            final List<String> result = super.getAppWidgetKeyNames();
            Collections.addAll(result, KEY_TITLE, KEY_ACTIVE_GROUP_ID);
            return result;
        }

        /**
         * @return the title; a default one when never set.
         */
        public String getTitle(Context context, int appWidgetId) {
            final String result = SimpleSettings.getValue(context, LibSettings.class, key(KEY_TITLE, appWidgetId));
            return result != null ? result : context.getString(R.string.nw__stats_widgets__text__stats__AA);
        }

        public void setTitle(Context context, int appWidgetId, CharSequence title) {
            SimpleSettings.setValue(context, LibSettings.class, key(KEY_TITLE, appWidgetId), title);
        }

        /**
         * @return the id of the app shortcut group shown, 0 when unset.
         */
        public int getActiveGroupId(Context context, int appWidgetId) {
            return SimpleSettings.getInt(context, LibSettings.class, key(KEY_ACTIVE_GROUP_ID, appWidgetId), 0);
        }

        public void setActiveGroupId(Context context, int appWidgetId, int groupId) {
            SimpleSettings.setValue(context, LibSettings.class, key(KEY_ACTIVE_GROUP_ID, appWidgetId), groupId);
        }
    }
}
