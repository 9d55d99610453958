/*
 * Renders the settings screen and one wallpaper frame into bitmaps with native graphics. The
 * screen's decor view is drawn into a bitmap of its own laid-out size. The engine paints into
 * ShadowWallpaperEngine.surface whenever it locks its canvas. The 360 × 640 dp xxhdpi (3×)
 * qualifiers give a 1080 × 1920 px screen, the same size as the wallpaper bitmap.
 */
package com.pririrex.piptec.pipboy_live_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.pririrex.piptec.pipboy_live_wallpaper.services.LiveWallpaperService;
import com.pririrex.piptec.pipboy_live_wallpaper.services.ShadowWallpaperEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host: opens the settings screen and lets the wallpaper draw one frame, and
 * saves both as target/settings.png and target/wallpaper.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowWallpaperEngine.class)
public class StartApp {

  @Test
  public void start() throws IOException {
    // setup() runs the activity through creation to resume and makes it visible, so the decor view
    // has its laid-out width and height.
    final View screen = Robolectric.buildActivity(ActivitySettings.class).setup().get()
                                   .getWindow().getDecorView();
    final Bitmap screenshot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                                                  Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(screenshot));
    save(screenshot, "target/settings.png");

    // The surface must exist before the engine draws, since its locked canvas wraps this bitmap.
    ShadowWallpaperEngine.surface = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    final WallpaperService.Engine engine =
      Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
    // The surface change is what makes the engine draw its frame here.
    engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
    save(ShadowWallpaperEngine.surface, "target/wallpaper.png");
  }

  private static void save(final Bitmap bitmap, final String path) throws IOException {
    // The relative path is resolved against the working directory, and the target directory must
    // already exist or the stream cannot open.
    try (FileOutputStream out = new FileOutputStream(path)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
