/*
 * Stores library-wide settings: the app theme is kept through SimpleSettings under one key for
 * this class, while per-widget alternate flags live only in a static in-memory map. getAppTheme
 * reads the saved theme and, when neither known value is saved, falls back to the theme integer in
 * resources. setAppTheme saves only the two known constants.
 */
package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;

import com.pririrex.libs.commons.R;

import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider;
import bratania.android.simpleprovider.utils.Strings;

/**
 * Common library settings.
 */
public class CommonSettings extends SimpleSettingsProvider {

  public static final int APP_THEME_LIGHT = 0;

  public static final int APP_THEME_DARK = 1;

  private static final String KEY_APP_THEME = "app_theme";

  /**
   * Class key passed with every SimpleSettings call in this class, so the theme is read and
   * written in this provider's storage.
   */
  private static final Class<? extends SimpleSettingsProvider> CLASS = CommonSettings.class;

  /**
   * Maps a widget id to its alternate flag; it is held only in memory, so it starts empty each
   * time the class is loaded in a new process.
   */
  private static final SparseBooleanArray APP_WIDGETS_VARIANTS = new SparseBooleanArray();

  /**
   * Sets {@linkplain #APP_THEME_LIGHT light} or {@linkplain #APP_THEME_DARK dark}.
   *
   * @param context the context.
   * @param theme   the theme, value may be {@link #APP_THEME_LIGHT} or {@link #APP_THEME_DARK}.
   */
  public static void setAppTheme(@NonNull final Context context,
                                 final int theme) {
    // Any other value matches no case and is dropped, leaving the saved theme unchanged.
    switch (theme) {
      case APP_THEME_LIGHT:
      case APP_THEME_DARK:
        SimpleSettings.setValue(context, CLASS, KEY_APP_THEME, theme);
        break;

        /* no default */
    }//switch
  }//setAppTheme()

  /**
   * @param context the context.
   * @return {@link #APP_THEME_LIGHT} or {@linkplain #APP_THEME_DARK dark}.
   */
  public static int getAppTheme(@NonNull final Context context) {
    // -1 is the default when nothing is saved; it matches neither constant, so it sends the read
    // to the resource fallback.
    int result = SimpleSettings.getInt(context, CLASS, KEY_APP_THEME, -1);
    switch (result) {
      case APP_THEME_LIGHT:
      case APP_THEME_DARK:
        break;

      // Example: with nothing saved the read gives -1; if the resource theme equals the dark
      // resource value the result is APP_THEME_DARK, and an unknown resource value gives light.
      // The fallback result is returned but not saved.
      default: {
        final int xmlThemeId = context.getResources().getInteger(R.integer.nw_commons__theme);
        if (xmlThemeId == context.getResources()
                                 .getInteger(R.integer.nw_commons__theme_light))
          result = APP_THEME_LIGHT;
        else if (xmlThemeId == context.getResources()
                                      .getInteger(R.integer.nw_commons__theme_dark))
          result = APP_THEME_DARK;
        else
          result = APP_THEME_LIGHT;
      }
    }//switch

    return result;
  }//getAppTheme()

  public static void setAppWidgetAlternate(final int appWidgetId, final boolean alternate) {
    // Setting an id that is already present replaces its flag.
    APP_WIDGETS_VARIANTS.append(appWidgetId, alternate);
  }

  public static boolean isAppWidgetAlternate(final int appWidgetId) {
    // Ids that were never set read as false.
    return APP_WIDGETS_VARIANTS.get(appWidgetId, false);
  }

  @Override
  protected String getDatabaseFileName() {
    return Strings.joinWith(',',
                            "commons",
                            "dac3b8b7-2e33-4c08-ad74-9630608c2d70",
                            "common-settings.sqlite");
  }//getDatabaseFileName()

}
