package com.pririrex.piptec.pipboy_live_wallpaper.services;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part: the surface the system hands a wallpaper engine, here a canvas over a bitmap.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

  public static Bitmap surface;

  @Implementation
  protected SurfaceHolder getSurfaceHolder() {
    return new ShadowSurfaceView.FakeSurfaceHolder() {
      @Override
      public Canvas lockCanvas() {
        return new Canvas(surface);
      }
    };
  }
}
