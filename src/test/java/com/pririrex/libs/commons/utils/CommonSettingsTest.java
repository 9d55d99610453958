/*
 * Checks how CommonSettings resolves the app theme and per-widget alternate flags. A value that
 * setAppTheme refuses leaves the stored one in place. A bad value written straight into the store
 * falls back to dark.
 */
package com.pririrex.libs.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider.SimpleSettings;

@RunWith(RobolectricTestRunner.class)
public class CommonSettingsTest {

  /** The stored theme wins; none, or an unknown one, falls back to nw_commons__theme (dark). */
  @Test
  public void appThemeFallsBackToResourcesAndAlternateFlagsStayPerWidget() {
    final Context context = RuntimeEnvironment.getApplication();
    // Nothing is stored yet, so the resource default applies.
    assertEquals(CommonSettings.APP_THEME_DARK, CommonSettings.getAppTheme(context));

    CommonSettings.setAppTheme(context, CommonSettings.APP_THEME_LIGHT);
    // 7 is refused by the setter, so light stays stored.
    CommonSettings.setAppTheme(context, 7);
    assertEquals(CommonSettings.APP_THEME_LIGHT, CommonSettings.getAppTheme(context));

    // Writing under the raw "app_theme" key bypasses the setter's check, and the getter itself
    // must fall back.
    SimpleSettings.setValue(context, CommonSettings.class, "app_theme", 7);
    assertEquals(CommonSettings.APP_THEME_DARK, CommonSettings.getAppTheme(context));

    // The flag is kept per widget id: setting 901 leaves 902 false.
    CommonSettings.setAppWidgetAlternate(901, true);
    assertTrue(CommonSettings.isAppWidgetAlternate(901));
    assertFalse(CommonSettings.isAppWidgetAlternate(902));
    CommonSettings.setAppWidgetAlternate(901, false);
    assertFalse(CommonSettings.isAppWidgetAlternate(901));
  }
}
