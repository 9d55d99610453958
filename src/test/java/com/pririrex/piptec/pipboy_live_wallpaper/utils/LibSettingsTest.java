/*
 * Checks the live wallpaper settings stored through the settings provider: their defaults, that
 * later writes win, and that out-of-range writes leave the stored value as it was. Raw values
 * written under a key with no range check must read back as the defaults. The database file must
 * exist after the writes.
 */
package com.pririrex.piptec.pipboy_live_wallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings.LiveWallpaper;
import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings.LiveWallpaper.Background.BackgroundLinesSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider.SimpleSettings;

@RunWith(RobolectricTestRunner.class)
public class LibSettingsTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void valuesRoundTripThroughTheManifestProvider() {
    // Defaults with nothing stored: clock on, scanline opacity 10, vertical padding index 3, and
    // no frame text.
    assertTrue(LiveWallpaper.isDrawClock(context));
    assertEquals(10, LiveWallpaper.getForegroundScanlineOpacity(context));
    assertEquals(3, LiveWallpaper.getFrameVerticalPaddingIndex(context));
    assertNull(LiveWallpaper.getFrameText(context));

    LiveWallpaper.setDrawClock(context, false);
    LiveWallpaper.setForegroundScanlineOpacity(context, 55);
    LiveWallpaper.setFrameVerticalPaddingIndex(context, 1);
    LiveWallpaper.setFrameText(context, "VAULT 111");
    // The second write replaces the first, so "VAULT 101" is read back.
    LiveWallpaper.setFrameText(context, "VAULT 101");

    assertFalse(LiveWallpaper.isDrawClock(context));
    assertEquals(55, LiveWallpaper.getForegroundScanlineOpacity(context));
    assertEquals(1, LiveWallpaper.getFrameVerticalPaddingIndex(context));
    assertEquals("VAULT 101", LiveWallpaper.getFrameText(context));
    assertTrue(context.getDatabasePath(new LibSettings().getDatabaseFileName()).exists());
  }

  @Test
  public void outOfRangeValuesAreDropped() {
    // 40 is stored; 101 and -1 are refused, so 40 stays.
    LiveWallpaper.setForegroundScanlineOpacity(context, 40);
    LiveWallpaper.setForegroundScanlineOpacity(context, 101);
    LiveWallpaper.setForegroundScanlineOpacity(context, -1);
    assertEquals(40, LiveWallpaper.getForegroundScanlineOpacity(context));

    // 150 is not read back; the getter yields 80.
    LiveWallpaper.setBackgroundLinesOpacity(context, 150);
    assertEquals(80, LiveWallpaper.getBackgroundLinesOpacity(context));

    // Index 4 is accepted and 5 refused; index 4 maps to a speed of 8.
    LiveWallpaper.setForegroundScanlineSpeedIndex(context, 4);
    LiveWallpaper.setForegroundScanlineSpeedIndex(context, 5);
    assertEquals(4, LiveWallpaper.getForegroundScanlineSpeedIndex(context));
    assertEquals(8f, LiveWallpaper.getForegroundScanlineSpeed(context), 0f);

    // Stale indices stored by an older version fall back to the defaults.
    SimpleSettings.setValue(context, LibSettings.class, "live_wallpaper.foreground_scanline_speed", 9);
    SimpleSettings.setValue(context, LibSettings.class, "live_wallpaper.background_lines_size_index", 9);
    assertEquals(2f, LiveWallpaper.getForegroundScanlineSpeed(context), 0f);
    assertEquals(BackgroundLinesSize.NORMAL, LiveWallpaper.getBackgroundLinesSize(context));
  }

}
