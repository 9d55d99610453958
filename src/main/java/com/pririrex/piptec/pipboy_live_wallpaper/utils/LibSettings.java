/*
 * Stores and reads the live wallpaper's settings through SimpleSettings, with every value filed
 * under LibSettings.class and a key string from LiveWallpaper. The provider names its store file
 * from a fixed prefix, the UID and a ".sqlite" suffix. Typed static getters supply a default, and
 * several setters reject values out of range. Backgrounds are built once from a resource array of
 * themes and kept in a static list, and the saved background id is matched against that list. Line
 * size, blur and scanline speed are saved as indices into enums or a table, and their getters fall
 * back to a default index when the saved one is out of range.
 */
package com.pririrex.piptec.pipboy_live_wallpaper.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.pririrex.libs.commons.Themes;
import com.pririrex.piptec.pipboy_live_wallpaper.R;

import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The lib's settings.
 */
public class LibSettings extends SimpleSettingsProvider {
    /* settings */
    public static final String UID = "4c3d96e7-4c54-4669-b8bb-1c4181c1665b";

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDatabaseFileName() {
        // The name is the fixed prefix, then the UID, then ".sqlite", so changing UID or either
        // literal gives a different file name.
        return "pipboy-live-wallpaper-settings." //$NON-NLS-1$
                + UID + ".sqlite"; //$NON-NLS-1$
    }

    /**
     * Live wallpaper settings.
     */
    public static final class LiveWallpaper {
        /**
         * Every key below starts with this prefix. Readers look values up by the exact key string,
         * so renaming a key leaves values saved under the old string unread.
         */
        private static final String KEY_PREFIX = "live_wallpaper."; //$NON-NLS-1$

        private static final String KEY_DRAW_CLOCK = KEY_PREFIX + "draw_clock"; //$NON-NLS-1$

        private static final String KEY_DRAW_FRAME = KEY_PREFIX + "draw_frame"; //$NON-NLS-1$

        private static final String KEY_DRAW_FOREGROUND_SCANLINE = KEY_PREFIX + "draw_foreground_scanline"; //$NON-NLS-1$

        /**
         * Holds an integer that the setter only accepts from 0 to 100 inclusive.
         */
        private static final String KEY_FOREGROUND_SCANLINE_OPACITY = KEY_PREFIX + "foreground_scanline_opacity"; //$NON-NLS-1$

        private static final String KEY_BACKGROUND_ID = KEY_PREFIX + "background_id"; //$NON-NLS-1$

        private static final String KEY_USE_BACKGROUND_WITH_LINES = KEY_PREFIX + "use_background_with_lines"; //$NON-NLS-1$

        private static final String KEY_BACKGROUND_LINES_OPACITY = KEY_PREFIX + "background_lines_opacity"; //$NON-NLS-1$

        /**
         * Holds the ordinal of a BackgroundLinesSize, so reordering that enum's constants changes
         * which size a saved index picks.
         */
        private static final String KEY_BACKGROUND_LINES_SIZE_INDEX = KEY_PREFIX + "background_lines_size_index"; //$NON-NLS-1$

        /**
         * Holds the ordinal of a BackgroundLinesBlur, so the order of that enum's constants
         * matters in the same way.
         */
        private static final String KEY_BACKGROUND_LINES_BLUR_INDEX = KEY_PREFIX + "background_lines_blur_index"; //$NON-NLS-1$

        /**
         * Holds an index into FOREGROUND_SCANLINE_SPEEDS, not the speed value itself.
         */
        private static final String KEY_FOREGROUND_SCANLINE_SPEED = KEY_PREFIX + "foreground_scanline_speed"; //$NON-NLS-1$

        private static final String KEY_FRAME_TEXT = KEY_PREFIX + "frame_text"; //$NON-NLS-1$

        private static final String KEY_FRAME_VERTICAL_PADDING_INDEX = KEY_PREFIX + "frame_vertical_padding_index"; //$NON-NLS-1$

        private static final String KEY_FRAME_HORIZONTAL_PADDING_INDEX = KEY_PREFIX + "frame_horizontal_padding_index"; //$NON-NLS-1$

        /**
         * Null until getBackgrounds finishes once; after that every call returns this same list,
         * whatever context is passed.
         */
        private static List<Background> mBackgrounds;

        /**
         * Indexed by the saved scanline speed index, which defaults to 1 and so gives 2f.
         */
        public static final float[] FOREGROUND_SCANLINE_SPEEDS = {
                0.8f, 2f, 4f, 5f, 8f,
        };

        /**
         * Gets available backgrounds.
         *
         * @param context the context.
         * @return available backgrounds.
         */
        public static List<Background> getBackgrounds(Context context) {
            // Cache hit: the resource array is not read again once the list exists.
            if (mBackgrounds != null) return mBackgrounds;

            //noinspection ConstantConditions
            final TypedArray childrenAsTypedArray =
                    context.getResources().obtainTypedArray(R.array.pipboy_live_wallpaper__backgrounds);
            // The finally block recycles the outer TypedArray even if reading a theme throws
            // partway through the loop.
            try {
                final List<Background> result = new ArrayList<>();
                for (int i = 0; i < childrenAsTypedArray.length(); i++) {
                    // Each array entry is a theme resource, and getResourceId gives 0 for an entry
                    // that is not a resource.
                    final int resTheme = childrenAsTypedArray.getResourceId(i, 0);
                    // The background's id and its color scheme are both taken from the theme
                    // through the Themes helper.
                    final int id = Themes.getThemeId(context, resTheme);
                    final Themes.ColorScheme colorScheme = Themes.ColorScheme.getColorScheme(context, resTheme);
                    // Reads the background attributes from the theme style. Any attribute the
                    // style does not set comes back as 0 through the getResourceId defaults below.
                    final TypedArray a = context.obtainStyledAttributes(
                            resTheme, R.styleable.Nw_PipBoyLiveWallpaper__Background);
                    final int resTitle = a.getResourceId(
                            R.styleable.Nw_PipBoyLiveWallpaper__Background_pipboy_live_wallpaper__title, 0);
                    final int resBackgroundPortrait = a.getResourceId(
                            R.styleable.Nw_PipBoyLiveWallpaper__Background_pipboy_live_wallpaper__bgr_portrait,
                            0
                    );
                    final int resLinesColor = a.getResourceId(
                            R.styleable.Nw_PipBoyLiveWallpaper__Background_pipboy_live_wallpaper__lines_color,
                            0
                    );
                    // The lines color is resolved only when a resource id was found. API 23 and
                    // above uses Context.getColor, older versions use Resources.getColor, and a
                    // theme with no lines color gets 0.
                    final int linesColor =
                            resLinesColor > 0 ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? context.getColor(resLinesColor)
                                    : context.getResources().getColor(resLinesColor))
                                    : 0;
                    // Recycled inside the loop, so each theme's attribute array is released before
                    // the next one is obtained.
                    a.recycle();
                    // hasLines is true exactly when the theme names a lines color.
                    // colorScheme.color becomes the theme color, which the constructor also copies
                    // into the frame and scanline colors.
                    result.add(new Background(
                            id, resTitle, resBackgroundPortrait,
                            colorScheme.color,
                            resLinesColor > 0,
                            linesColor));
                }

                // Cached only after the whole loop succeeds, so if an exception is thrown the
                // cache stays null and the next call tries again.
                mBackgrounds = result;

                return result;

            } finally {
                childrenAsTypedArray.recycle();
            }
        }

        /**
         * One selectable background, built only by getBackgrounds from a theme resource.
         */
        public static class Background {
            public static final float LINES_FADING_WIDTH_DP = 15;

            public final int id;

            public final int resTitle;

            public final int resBackgroundPortrait;

            public final int themeColor;

            public final int frameBorderColor;

            public final int frameTextColor;

            public final int scanlineColor;

            public final boolean hasLines;

            public final int linesColor;

            /**
             * Private, so instances come only from getBackgrounds. The frame border, frame text
             * and scanline colors are all set to themeColor.
             */
            private Background(int id, int resTitle,
                               int resBackgroundPortrait,
                               int themeColor,
                               boolean hasLines, int linesColor) {
                this.id = id;
                this.resTitle = resTitle;
                this.resBackgroundPortrait = resBackgroundPortrait;
                this.themeColor = themeColor;
                this.frameBorderColor = themeColor;
                this.frameTextColor = themeColor;
                this.scanlineColor = themeColor;
                this.hasLines = hasLines;
                this.linesColor = linesColor;
            }

            @Override
            public boolean equals(Object obj) {
                // Equality compares ids alone, so two instances built from the same theme are
                // equal.
                return obj instanceof Background && (((Background) obj).id == this.id);
            }

            /**
             * Saved by ordinal, and NORMAL, at index 0, is what the getter falls back to.
             */
            public enum BackgroundLinesSize {
                NORMAL(R.string.pipboy_live_wallpaper__normal, 2f),
                THICK(R.string.pipboy_live_wallpaper__thick, 3f),
                THIN(R.string.pipboy_live_wallpaper__thin, 1.5f);

                public final int resTitle;

                public final float sizeInDp;

                private BackgroundLinesSize(int resTitle, float sizeInDp) {
                    this.resTitle = resTitle;
                    this.sizeInDp = sizeInDp;
                }

                /**
                 * Gets the title
                 *
                 * @param context the context
                 * @return the title.
                 */
                @SuppressWarnings("unused")
                public final String getTitle(Context context) {
                    return context.getString(this.resTitle);
                }

                /**
                 * Gets the real size in pixels.
                 *
                 * @param context the context.
                 * @return the real size.
                 */
                public final float getRealSize(Context context) {
                    // Converts dp to pixels with the display density. For example, THICK at 3dp on
                    // a density of 2 gives 6 pixels.
                    return TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            this.sizeInDp,
                            context.getResources().getDisplayMetrics());
                }
            }

            /**
             * Saved by ordinal, and BLUR_0 at index 0 is the fallback.
             */
            public enum BackgroundLinesBlur {
                BLUR_0(R.string.pipboy_live_wallpaper__text__blur_1, 0.5f),
                BLUR_1(R.string.pipboy_live_wallpaper__text__blur_2, 1f);

                public final int resTitle;

                public final float blurRadiusInDp;

                private BackgroundLinesBlur(int resTitle, float blurRadiusInDp) {
                    this.resTitle = resTitle;
                    this.blurRadiusInDp = blurRadiusInDp;
                }

                /**
                 * Gets the title
                 *
                 * @param context the context
                 * @return the title.
                 */
                @SuppressWarnings("unused")
                public final String getTitle(Context context) {
                    return context.getString(this.resTitle);
                }

                /**
                 * Gets the real blur radius in pixels.
                 *
                 * @param context the context.
                 * @return the real blur radius.
                 */
                public final float getRealBlurRadius(Context context) {
                    // Same dp to pixel conversion: BLUR_1 at 1dp on a density of 3 gives a radius
                    // of 3 pixels.
                    return TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            this.blurRadiusInDp,
                            context.getResources().getDisplayMetrics());
                }
            }
        }

        /**
         * Prevents this class from being instantiated.
         */
        private LiveWallpaper() {
        }

        public static final boolean isDrawClock(Context context) {
            // Defaults to true when no value is saved.
            return SimpleSettings.getBoolean(context, LibSettings.class, KEY_DRAW_CLOCK, true);
        }

        public static final void setDrawClock(Context context, boolean yes) {
            SimpleSettings.setValue(context, LibSettings.class, KEY_DRAW_CLOCK, yes);
        }

        public static final boolean isDrawFrame(Context context) {
            // Defaults to true when no value is saved.
            return SimpleSettings.getBoolean(context, LibSettings.class, KEY_DRAW_FRAME, true);
        }

        public static final void setDrawFrame(Context context, boolean yes) {
            SimpleSettings.setValue(context, LibSettings.class, KEY_DRAW_FRAME, yes);
        }

        public static final boolean isDrawForegroundScanline(Context context) {
            // Defaults to true when no value is saved.
            return SimpleSettings.getBoolean(context, LibSettings.class, KEY_DRAW_FOREGROUND_SCANLINE, true);
        }

        public static final void setDrawForegroundScanline(Context context, boolean yes) {
            SimpleSettings.setValue(context, LibSettings.class, KEY_DRAW_FOREGROUND_SCANLINE, yes);
        }

        public static final int getForegroundScanlineOpacity(Context context) {
            // Defaults to 10 when no value is saved.
            return SimpleSettings.getInt(context, LibSettings.class, KEY_FOREGROUND_SCANLINE_OPACITY, 10);
        }

        public static final void setForegroundScanlineOpacity(Context context, int opacity) {
            // A value outside 0 to 100 is dropped without notice, and the saved value stays as it
            // was.
            if (opacity < 0 || opacity > 100) return;
            SimpleSettings.setValue(context, LibSettings.class, KEY_FOREGROUND_SCANLINE_OPACITY, opacity);
        }


        public static final Background getBackground(Context context) {
            final List<Background> backgrounds = getBackgrounds(context);
            // The -1 default means that with no saved choice the loop below finds no match.
            final int id = SimpleSettings.getInt(context, LibSettings.class, KEY_BACKGROUND_ID, -1);
            // Linear search by id. When the saved id matches no background, the first entry is
            // returned, so the resource array must hold at least one theme.
            for (Background bgr : backgrounds) if (bgr.id == id) return bgr;
            return backgrounds.get(0);
        }

        public static final void setBackground(Context context, Background background) {
            // Only the id is saved, and getBackground maps it back to an instance from the cached
            // list.
            SimpleSettings.setValue(context, LibSettings.class, KEY_BACKGROUND_ID, background.id);
        }

        public static final boolean isUsingBackgroundWithLines(Context context) {
            // Defaults to false when no value is saved.
            return SimpleSettings.getBoolean(context, LibSettings.class, KEY_USE_BACKGROUND_WITH_LINES, false);
        }

        public static final void setUsingBackgroundWithLines(Context context, boolean use) {
            SimpleSettings.setValue(context, LibSettings.class, KEY_USE_BACKGROUND_WITH_LINES, use);
        }

        public static final int getBackgroundLinesOpacity(Context context) {
            // Defaults to 80 when no value is saved.
            return SimpleSettings.getInt(context, LibSettings.class, KEY_BACKGROUND_LINES_OPACITY, 80);
        }

        public static final void setBackgroundLinesOpacity(Context context, int opacity) {
            // Out-of-range values are dropped, as in setForegroundScanlineOpacity.
            if (opacity < 0 || opacity > 100) return;
            SimpleSettings.setValue(context, LibSettings.class, KEY_BACKGROUND_LINES_OPACITY, opacity);
        }

        public static final Background.BackgroundLinesSize getBackgroundLinesSize(Context context) {
            int defValuesLength = Background.BackgroundLinesSize.values().length;
            int i = SimpleSettings.getInt(context, LibSettings.class, KEY_BACKGROUND_LINES_SIZE_INDEX, 0);
            // Guards against a saved ordinal that no longer fits the enum. For example, a saved 5
            // with three constants becomes 0, which is NORMAL.
            if (i < 0 || i >= defValuesLength) i = 0;
            return Background.BackgroundLinesSize.values()[i];
        }

        public static final void setBackgroundLinesSize(Context context, Background.BackgroundLinesSize size) {
            // Saves the ordinal, which the getter checks against the enum's current length.
            SimpleSettings.setValue(context, LibSettings.class, KEY_BACKGROUND_LINES_SIZE_INDEX, size.ordinal());
        }

        public static final Background.BackgroundLinesBlur getBackgroundLinesBlur(Context context) {
            int defValuesLength = Background.BackgroundLinesBlur.values().length;
            int i = SimpleSettings.getInt(context, LibSettings.class, KEY_BACKGROUND_LINES_BLUR_INDEX, 0);
            // The same guard: any index other than 0 or 1 falls back to BLUR_0.
            if (i < 0 || i >= defValuesLength) i = 0;
            return Background.BackgroundLinesBlur.values()[i];
        }

        public static final void setBackgroundLinesBlur(Context context, Background.BackgroundLinesBlur blur) {
            SimpleSettings.setValue(context, LibSettings.class, KEY_BACKGROUND_LINES_BLUR_INDEX, blur.ordinal());
        }

        public static final float getForegroundScanlineSpeed(Context context) {
            int i = getForegroundScanlineSpeedIndex(context);
            // An out-of-range index falls back to 1 rather than 0. For example, a saved 7 gives
            // FOREGROUND_SCANLINE_SPEEDS[1], which is 2f.
            if (i < 0 || i >= FOREGROUND_SCANLINE_SPEEDS.length) i = 1;
            return FOREGROUND_SCANLINE_SPEEDS[i];
        }

        @SuppressWarnings("WeakerAccess")
        public static final int getForegroundScanlineSpeedIndex(Context context) {
            // Returns the raw saved index with no range check. getForegroundScanlineSpeed applies
            // the check before indexing.
            return SimpleSettings.getInt(context, LibSettings.class, KEY_FOREGROUND_SCANLINE_SPEED, 1);
        }

        @SuppressWarnings("unused")
        public static final void setForegroundScanlineSpeedIndex(Context context, int speedIndex) {
            // Only indices 0 to 4, the bounds of the speed table, are saved. Any other value is
            // ignored.
            if (speedIndex < 0 || speedIndex >= FOREGROUND_SCANLINE_SPEEDS.length) return;
            SimpleSettings.setValue(context, LibSettings.class, KEY_FOREGROUND_SCANLINE_SPEED, speedIndex);
        }

        public static final String getFrameText(Context context) {
            // Unlike the other getters, no default value is passed in.
            return SimpleSettings.getValue(context, LibSettings.class, KEY_FRAME_TEXT);
        }

        @SuppressWarnings("unused")
        public static final void setFrameText(Context context, CharSequence text) {
            SimpleSettings.setValue(context, LibSettings.class, KEY_FRAME_TEXT, text);
        }

        public static final int getFrameVerticalPaddingIndex(Context context) {
            // Returns the raw saved index, 3 when unset, with no range check.
            return SimpleSettings.getInt(context, LibSettings.class, KEY_FRAME_VERTICAL_PADDING_INDEX, 3);
        }

        @SuppressWarnings("unused")
        public static final void setFrameVerticalPaddingIndex(Context context, int index) {
            // Saved as given, with no range check.
            SimpleSettings.setValue(context, LibSettings.class, KEY_FRAME_VERTICAL_PADDING_INDEX, index);
        }

        public static final int getFrameHorizontalPaddingIndex(Context context) {
            // Returns the raw saved index, 0 when unset, with no range check.
            return SimpleSettings.getInt(context, LibSettings.class, KEY_FRAME_HORIZONTAL_PADDING_INDEX, 0);
        }

        @SuppressWarnings("unused")
        public static final void setFrameHorizontalPaddingIndex(Context context, int index) {
            // Saved as given, with no range check, like the vertical padding index.
            SimpleSettings.setValue(context, LibSettings.class, KEY_FRAME_HORIZONTAL_PADDING_INDEX, index);
        }
    }
}
