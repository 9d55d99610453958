/*
 * Draws a wallpaper frame in a chosen theme into a 320 × 480 bitmap and samples known pixels. It
 * then switches theme, sends the update broadcast and checks that the same bitmap is redrawn.
 * ShadowWallpaperEngine supplies the engine's canvas over that bitmap, so the engine's output
 * stays readable after each draw. The foreground scanline is turned off so it cannot change the
 * sampled pixels.
 */
package com.pririrex.piptec.pipboy_live_wallpaper.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings.LiveWallpaper;
import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings.LiveWallpaper.Background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpaperEngine.class)
public class LiveWallpaperServiceTest {

  private static final int W = 320, H = 480;

  /** The engine draws the chosen background, the frame and the clock box in its theme colour. */
  @Test
  public void drawsChosenThemeAndRedrawsOnUpdateBroadcast() {
    final Context context = RuntimeEnvironment.getApplication();
    final List<Background> backgrounds = LiveWallpaper.getBackgrounds(context);
    // Entry 1 is the theme drawn first; entry 0 is the one switched to later.
    final Background amber = backgrounds.get(1);
    LiveWallpaper.setBackground(context, amber);
    LiveWallpaper.setDrawForegroundScanline(context, false);

    ShadowWallpaperEngine.surface = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
    final WallpaperService.Engine engine =
      Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
    engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, W, H);

    final Bitmap frame = ShadowWallpaperEngine.surface;
    // (160, 470) lies inside the background below the frame, so it holds the theme's background
    // colour.
    assertEquals(Color.rgb(0x1E, 0x12, 0x04), frame.getPixel(W / 2, H - 10));
    // Frame: top line from the left padding (16 px), at the vertical padding (4 x 16 px).
    assertEquals(amber.frameBorderColor, frame.getPixel(16 + 20, 64));
    // Clock box: its top line ends at the right padding.
    assertEquals(amber.frameBorderColor, frame.getPixel(W - 16 - 4, 64));
    // Rows 80 to 119 across the full width should hold more than 20 pixels of the frame text
    // colour.
    assertTrue("frame text drawn", countColor(frame, amber.frameTextColor, 80, 120) > 20);

    // The settings screen's broadcast reaches the running wallpaper, which redraws in the new theme.
    engine.onVisibilityChanged(true);
    LiveWallpaper.setBackground(context, backgrounds.get(0));
    // The broadcast is delivered when the main looper idles, and the engine redraws into the same
    // surface bitmap.
    LiveWallpaperService.updateWallpaper(context);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Color.rgb(0x06, 0x1A, 0x0E), frame.getPixel(W / 2, H - 10));
    assertEquals(backgrounds.get(0).frameBorderColor, frame.getPixel(16 + 20, 64));
  }

  private static int countColor(final Bitmap bitmap, final int color, final int top, final int bottom) {
    // Counts exact colour matches in rows top (inclusive) to bottom (exclusive) across the whole
    // width.
    int count = 0;
    for (int y = top; y < bottom; y++)
      for (int x = 0; x < bitmap.getWidth(); x++)
        if (bitmap.getPixel(x, y) == color) count++;
    return count;
  }
}
