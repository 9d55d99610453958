/*
 * Renders an Android live wallpaper in a retro terminal style: a background bitmap, optionally
 * striped with blurred horizontal lines, an optional text frame with a clock, and an optional
 * moving scanline band, all composed on an offscreen bitmap and then copied to the surface. The
 * service keeps a synchronized list of its engines. A broadcast guarded by a permission reaches
 * CommandReceiver, which posts update() for each engine on the main-thread handler. Each engine
 * reads its settings in loadSettings, which must run before loadAllBitmaps because the bitmaps
 * depend on mBackground and the line settings. loadAllBitmaps must run before drawFrame can draw
 * anything. While the wallpaper is visible, drawFrame reposts itself through mDrawer.
 */
package com.pririrex.piptec.pipboy_live_wallpaper.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.pririrex.libs.commons.Themes;
import com.pririrex.libs.commons.utils.Colors;
import com.pririrex.piptec.pipboy_live_wallpaper.R;
import com.pririrex.piptec.pipboy_live_wallpaper.utils.LibSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Live wallpaper.
 */
public class LiveWallpaperService extends WallpaperService {
    /**
     * The fully qualified class name is the prefix for the broadcast action.
     */
    private static final String CLASSNAME = LiveWallpaperService.class.getName();

    /**
     * updateWallpaper sends this action, onCreate registers the filter for it, and onReceive
     * checks it again.
     */
    private static final String ACTION_UPDATE_WALLPAPER = CLASSNAME + ".UPDATE_WALLPAPER";

    /**
     * Permission a receiver must hold to get the broadcast that forces all live wallpapers to be redrawn.
     */
    public static final String getPermissionUpdateWallpaper(Context context) {
        // Built from the package name, so each installed package gets its own permission name.
        return context.getPackageName() + ".UPDATE_WALLPAPER";
    }

    /**
     * Broadcast a intent to update the wallpaper.
     */
    public static final void updateWallpaper(Context context) {
        // Only receivers holding the permission get this broadcast, and the service's own receiver
        // exists only between onCreate and onDestroy.
        context.sendBroadcast(
                new Intent(ACTION_UPDATE_WALLPAPER),
                getPermissionUpdateWallpaper(context)
        );
    }//updateWallpaper()

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private CommandReceiver mCommandReceiver;
    /**
     * Each engine is added when onCreateEngine creates it and removes itself in its own onDestroy;
     * asyncUpdateEngines walks this list.
     */
    private final List<LiveWallpaperService.WallpaperEngine> mWallpaperEngines =
            Collections.synchronizedList(new ArrayList<LiveWallpaperService.WallpaperEngine>());
    /**
     * Created while the service is constructed, so it posts to that thread's looper; drawing,
     * updates and the draw loop all run there one message at a time.
     */
    private final Handler mUiHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

        mCommandReceiver = new CommandReceiver();
        // Registered before any engine exists, so a broadcast received right after creation finds
        // an empty list.
        registerReceiver(mCommandReceiver, new IntentFilter(ACTION_UPDATE_WALLPAPER));
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // An anonymous subclass lets each engine take itself out of the list when the system
        // destroys it.
        LiveWallpaperService.WallpaperEngine engine = new LiveWallpaperService.WallpaperEngine() {
            @Override
            public void onDestroy() {
                try {
                    super.onDestroy();
                } finally {
                    // In finally, so the engine leaves the list even when super.onDestroy throws.
                    mWallpaperEngines.remove(this);
                }
            }
        };
        mWallpaperEngines.add(engine);
        return engine;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mCommandReceiver);
        super.onDestroy();
    }

    /**
     * Posts twice: the outer runnable walks the engine list on the handler thread, and each
     * engine's update is queued as its own message, so updates interleave with pending draw
     * messages instead of running inside the loop.
     */
    protected void asyncUpdateEngines() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final LiveWallpaperService.WallpaperEngine wallpaperEngine : mWallpaperEngines) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reloads settings and rebuilds bitmaps as needed; see update().
                            wallpaperEngine.update();
                        }
                    });
                }
            }
        });
    }//asyncUpdateEngines()

    /*===========================================================================*\
    |  INNER CLASSES
    \*===========================================================================*/

    /**
     * Listens to update events, for when the wallpaper needs to be force-updated
     */
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the action; this check ignores any other intent that
            // reaches the receiver.
            if (ACTION_UPDATE_WALLPAPER.equals(intent.getAction())) {
                asyncUpdateEngines();
            }
        }//onReceive()
    }//CommandReceiver

    /**
     * Live wallpaper engine.
     */
    private class WallpaperEngine extends Engine {
        public static final long FRAME_RATE = 30;

        /*===========================================================================*\
        |  ATTRIBUTES
        \*===========================================================================*/
        // To draw
        private final Runnable mDrawer = new Runnable() {
            // Removes any still-queued copy of itself before drawing; drawFrame then posts one new
            // copy, so at most one draw stays pending even after a direct drawFrame call.
            @Override
            public void run() {
                mUiHandler.removeCallbacks(this);
                drawFrame();
            }
        };
        /**
         * Shared by the frame, clock and scanline drawing; each step resets shader, mask filter
         * and style because the state carries over between uses.
         */
        private final TextPaint mPaint = new TextPaint();
        // Bitmaps
        private Bitmap mBmpOffscreen;
        /**
         * Wraps mBmpOffscreen; set to null when there is no background or no surface size, which
         * makes drawFrame skip drawing.
         */
        private Canvas mCanvasOffscreen;
        /**
         * Decoded in loadAllBitmaps; the frame and foreground bitmaps below are built lazily on
         * first draw and cached until update or recycleAllBitmaps sets them to null.
         */
        private Bitmap mBmpBackground;
        private Bitmap mBmpFrame;
        private Bitmap mBmpForeground;
        // Surface
        private int mSurfaceWidth;
        /**
         * Set in onSurfaceChanged; zero until then.
         */
        private int mSurfaceHeight;
        // Others
        private Rect mRect;
        /**
         * Destination rectangle, reused for both the offscreen copy and the scanline band.
         */
        private RectF mRectF;
        // State
        private boolean mVisible;
        // Settings
        private boolean mOldIsUsingBgrLines;
        /**
         * Each mOld field holds the value from before the last loadSettings call, for
         * isOldBmpBackgroundSameAsNewOne.
         */
        private boolean mIsUsingBgrLines;
        private boolean mIsDrawForegroundScanline;
        private boolean mIsDrawClock;
        private boolean mIsDrawFrame;
        private LibSettings.LiveWallpaper.Background mOldBackground;
        private LibSettings.LiveWallpaper.Background mBackground;
        private LibSettings.LiveWallpaper.Background.BackgroundLinesBlur mOldBgrLinesBlur;
        private LibSettings.LiveWallpaper.Background.BackgroundLinesBlur mBgrLinesBlur;
        private LibSettings.LiveWallpaper.Background.BackgroundLinesSize mOldBgrLinesSize;
        private LibSettings.LiveWallpaper.Background.BackgroundLinesSize mBgrLinesSize;
        private int mOldBgrLinesOpacity;
        private int mBgrLinesOpacity;
        private int mOldScanlineOpacity;
        private int mScanlineOpacity;
        private int mContentPadding;
        private int mFrameBorder;
        private String mFrameText;
        private int mTextPadding;
        /**
         * Both are computed when the frame bitmap is built and reused by the clock on later
         * frames.
         */
        private float mClockWidth;
        private float mClockTextHeight;
        /**
         * Padding multiplier: drawFrameToOffscreen uses mContentPadding * (index + 1), so index 0
         * gives one padding.
         */
        private int mFrameVerticalPaddingIndex;
        private int mFrameHorizontalPaddingIndex;
        /**
         * Size of the background bitmap when loadSettings ran, or zero if there was none.
         */
        private int mOldBmpBgrWidth;
        private int mOldBmpBgrHeight;
        private SimpleDateFormat mDateFormat;
        private float mFrameBorderHeight;
        /**
         * Minimum milliseconds between two scanline position steps.
         */
        private long mMinPeriodToDrawForegroundScanline;
        private float mForegroundScanlineSpeed;
        private float mForegroundScanlineDeltaY;
        /**
         * Top of the scanline band in surface pixels; it can be negative while the band enters
         * from above.
         */
        private int mForegroundScanlineLastY = 0;
        private long mLastTimeUpdatedForegroundScanline;
        private long mLastTimeDraw = 0;

        /*===========================================================================*\
        |  CONSTRUCTOR
        \*===========================================================================*/
        public WallpaperEngine() {
            super();

            // Monospace bold makes every digit the same width, which the clock-width measurement
            // relies on.
            mPaint.setAntiAlias(true);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaint.setDither(true);
            mPaint.setTypeface(Typeface.create(Themes.TYPEFACE_MONOSPACE, Typeface.BOLD));
            // The dimension resource is converted to whole pixels.
            mPaint.setTextSize(
                    getResources()
                            .getDimensionPixelSize(R.dimen.pipboy_live_wallpaper__wallpaper__text_size)
            );


            // Fields are filled before the first surface callback; onSurfaceChanged reloads them
            // anyway.
            loadSettings();
        }//constructor()

        /*===========================================================================*\
        |  PROTECTED METHODS
        \*===========================================================================*/
        protected final synchronized void loadSettings() {
            // Snapshots the current values before reading the new ones. The method is
            // synchronized, like update and the bitmap methods, so a snapshot is not taken halfway
            // through a rebuild.
            mOldBackground = mBackground;
            // Taken from the bitmap as it is now, already swapped for landscape, so the comparison
            // later uses the same sizes.
            mOldBmpBgrWidth = (mBmpBackground != null ? mBmpBackground.getWidth() : 0);
            mOldBmpBgrHeight = (mBmpBackground != null ? mBmpBackground.getHeight() : 0);
            mOldIsUsingBgrLines = mIsUsingBgrLines;
            mOldBgrLinesBlur = mBgrLinesBlur;
            mOldBgrLinesSize = mBgrLinesSize;
            mOldBgrLinesOpacity = mBgrLinesOpacity;
            mOldScanlineOpacity = mScanlineOpacity;

            mBackground = LibSettings.LiveWallpaper.getBackground(LiveWallpaperService.this);
            mBgrLinesBlur = LibSettings.LiveWallpaper.getBackgroundLinesBlur(LiveWallpaperService.this);
            mBgrLinesSize = LibSettings.LiveWallpaper.getBackgroundLinesSize(LiveWallpaperService.this);
            mBgrLinesOpacity = LibSettings.LiveWallpaper.getBackgroundLinesOpacity(LiveWallpaperService.this);
            mScanlineOpacity = LibSettings.LiveWallpaper.getForegroundScanlineOpacity(LiveWallpaperService.this);
            mIsUsingBgrLines = LibSettings.LiveWallpaper.isUsingBackgroundWithLines(LiveWallpaperService.this);
            mIsDrawForegroundScanline = LibSettings.LiveWallpaper.isDrawForegroundScanline(LiveWallpaperService.this);
            mIsDrawFrame = LibSettings.LiveWallpaper.isDrawFrame(LiveWallpaperService.this);
            mIsDrawClock = LibSettings.LiveWallpaper.isDrawClock(LiveWallpaperService.this);

            // Scanline timing is refreshed only when enabled; otherwise the previous values stay.
            if (mIsDrawForegroundScanline) {
                mForegroundScanlineSpeed =
                        LibSettings.LiveWallpaper.getForegroundScanlineSpeed(LiveWallpaperService.this);

                mForegroundScanlineDeltaY =
                        getResources().
                                getDimension(R.dimen.pipboy_live_wallpaper__wallpaper__foreground_scanline_delta_y);

                // Speed 1 gives 33 ms and speed 2 gives 16 ms, since the cast truncates 16.5.
                // Speed 0 gives float infinity, which casts to Long.MAX_VALUE, so the band never
                // advances.
                mMinPeriodToDrawForegroundScanline =
                        (long) (33f / mForegroundScanlineSpeed);
            }//if

            if (mIsDrawFrame) {
                mFrameText = LibSettings.LiveWallpaper.getFrameText(LiveWallpaperService.this);
                // Empty or null frame text falls back to the library name string.
                if (TextUtils.isEmpty(mFrameText)) {
                    mFrameText = getString(R.string.pipboy_live_wallpaper__text__lib_name);
                }//if
                mContentPadding =
                        getResources()
                                .getDimensionPixelSize(R.dimen.pipboy_live_wallpaper__wallpaper__content_padding);
                mFrameBorder =
                        getResources()
                                .getDimensionPixelSize(R.dimen.pipboy_live_wallpaper__wallpaper__frame_border);
                mTextPadding =
                        getResources()
                                .getDimensionPixelSize(R.dimen.pipboy_live_wallpaper__wallpaper__text_padding);

                mFrameVerticalPaddingIndex =
                        LibSettings.LiveWallpaper.getFrameVerticalPaddingIndex(LiveWallpaperService.this);
                mFrameHorizontalPaddingIndex =
                        LibSettings.LiveWallpaper.getFrameHorizontalPaddingIndex(LiveWallpaperService.this);

                // A fresh Rect is allocated on every reload while the frame is on.
                mRect = new Rect();
            } else {
                // When the frame is off, drawFrameToOffscreen is never called, so these can be
                // null.
                mFrameText = null;
                mRect = null;
            }//if

            if (mIsDrawClock) {
                // A 12-hour pattern with two-digit hours and no AM/PM marker, formatted in the
                // default locale.
                mDateFormat = new SimpleDateFormat("hh:mm");
            } else {
                mDateFormat = null;
            }//if
        }//loadSettings()

        /*===========================================================================*\
        |  OVERRIDE METHODS
        \*===========================================================================*/

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // drawFrame reposts only while mVisible is true, so this flag starts and stops the
            // draw loop.
            mVisible = visible;

            if (visible) {
                // Drawing at once starts the loop again.
                drawFrame();
            } else {
                // Drops the pending draw; together with mVisible being false, no further frame is
                // scheduled.
                mUiHandler.removeCallbacks(mDrawer);
            }//if
        }//onVisibilityChanged()

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // The offscreen, frame and scanline bitmaps all depend on the surface size, so
            // everything is rebuilt here.
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            loadSettings();
            // Releases the old bitmaps before decoding the new ones to keep peak memory down.
            recycleAllBitmaps();
            loadAllBitmaps();
            drawFrame();
        }//onSurfaceChanged()

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Cleared first so a draw already running does not repost itself.
            mVisible = false;
            mUiHandler.removeCallbacks(mDrawer);
            super.onSurfaceDestroyed(holder);
        }//onSurfaceDestroyed()

        @Override
        public void onDestroy() {
            mUiHandler.removeCallbacks(mDrawer);
            // Frees the bitmap memory at once instead of waiting for garbage collection.
            recycleAllBitmaps();
            super.onDestroy();
        }//onDestroy()

        /**
         * Returns true only when every setting that shapes the background is unchanged (compared
         * with ==), a bitmap existed at snapshot time, and the current bitmap still has the
         * snapshot's size. A zero snapshot size, meaning no bitmap yet, always forces a reload.
         */
        protected boolean isOldBmpBackgroundSameAsNewOne() {
            boolean isSame = false;
            if (mOldBackground == mBackground &&
                    mOldBmpBgrWidth != 0 &&
                    mOldBmpBgrHeight != 0 &&
                    mOldIsUsingBgrLines == mIsUsingBgrLines &&
                    mOldBgrLinesBlur == mBgrLinesBlur &&
                    mOldBgrLinesSize == mBgrLinesSize &&
                    mOldBgrLinesOpacity == mBgrLinesOpacity &&
                    mOldScanlineOpacity == mScanlineOpacity
                    ) {
                int _newBmpBgrWidth = (mBmpBackground != null ? mBmpBackground.getWidth() : 0);
                int _newBmpBgrHeight = (mBmpBackground != null ? mBmpBackground.getHeight() : 0);
                if (mOldBmpBgrWidth == _newBmpBgrWidth &&
                        mOldBmpBgrHeight == _newBmpBgrHeight) {
                    isSame = true;
                }//if
            }//if
            return isSame;
        }//isOldBmpBackgroundSameAsNewOne()

        /**
         * Decodes the portrait background, stretches it in landscape, stripes it with lines if
         * asked, and then creates the offscreen bitmap and canvas at surface size. It needs
         * mBackground set by loadSettings first.
         */
        protected synchronized void loadAllBitmaps() {
            // Loads background
            BitmapFactory.Options _bmpopt = new BitmapFactory.Options();
            // From API 11 the decoder can return a mutable bitmap, so the lines can be drawn on it
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                    mIsUsingBgrLines &&
                    mBackground.hasLines) {
                _bmpopt.inMutable = true;
            }//if
            mBmpBackground = BitmapFactory.decodeResource(
                    getResources(),
                    mBackground.resBackgroundPortrait,
                    _bmpopt
            );
            // In landscape, scales the background to swapped width and height
            DisplayMetrics _metrics = new DisplayMetrics();
            WindowManager _windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            _windowManager.getDefaultDisplay().getMetrics(_metrics);
            // A square display counts as landscape. The image is stretched, not rotated, to
            // swapped sizes; a 720x1280 resource becomes 1280x720.
            if (_metrics.widthPixels >= _metrics.heightPixels) {
                Bitmap _oldBmpBackground = mBmpBackground;
                mBmpBackground = Bitmap.createScaledBitmap(
                        _oldBmpBackground,
                        _oldBmpBackground.getHeight(),
                        _oldBmpBackground.getWidth(),
                        false
                );
                // createScaledBitmap can return the same object when the size does not change, and
                // recycling it then would destroy the result.
                if (mBmpBackground != _oldBmpBackground) {
                    _oldBmpBackground.recycle();
                    System.gc();
                }
            }//if

            // Does background need lines ?
            if (mIsUsingBgrLines &&
                    mBackground.hasLines) {
                // Before API 11 a decoded bitmap is immutable, so a blank bitmap with the same
                // size and config is created, the image is copied onto it, and the decoded one is
                // released.
                Bitmap _bmpBackground;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    _bmpBackground = mBmpBackground;
                } else {
                    // Requires mutable bitmap (from SDK 11)
                    _bmpBackground = Bitmap.createBitmap(
                            mBmpBackground.getWidth(),
                            mBmpBackground.getHeight(),
                            mBmpBackground.getConfig()
                    );
                }//if
                Canvas _canvas = new Canvas(_bmpBackground);

                if (_bmpBackground != mBmpBackground) {
                    // Draw old bmp
                    _canvas.drawBitmap(mBmpBackground, 0, 0, null);
                    Bitmap _oldBmpBackground = mBmpBackground;
                    mBmpBackground = _bmpBackground;
                    _oldBmpBackground.recycle();
                    System.gc();
                }//if

                // Prepares paint
                int _linesColor = Colors.newColorWithAlpha(
                        mBackground.linesColor,
                        (int) ((mBgrLinesOpacity / (float) 100) * 255)
                );
                MaskFilter _blur = new BlurMaskFilter(mBgrLinesBlur.getRealBlurRadius(LiveWallpaperService.this), BlurMaskFilter.Blur.NORMAL);
                // Same color with zero alpha, so the lines fade out toward both side edges.
                int _colorEdges = Colors.newColorWithAlpha(mBackground.linesColor, 0);
                float _edgesWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LibSettings.LiveWallpaper.Background.LINES_FADING_WIDTH_DP, getResources().getDisplayMetrics());
                // As a fraction of bitmap width: a 54 px fade on a 1080 px bitmap gives 0.05, so
                // lines fade in over the first 5% and out over the last 5%.
                float _edgesWidthRatio = _edgesWidth / _bmpBackground.getWidth();
                Shader _shader = new LinearGradient(
                        0, 0,
                        _bmpBackground.getWidth(), 0,
                        new int[]{
                                _colorEdges,
                                _linesColor,
                                _linesColor,
                                _colorEdges,
                        },
                        new float[]{0f, _edgesWidthRatio, 1f - _edgesWidthRatio, 1f},
                        TileMode.CLAMP
                );

                float _lineSize =
                        mBgrLinesSize.getRealSize(LiveWallpaperService.this);

                Paint _paint = new Paint();
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setStrokeWidth(_lineSize);
                _paint.setColor(_linesColor);
                _paint.setMaskFilter(_blur);
                _paint.setShader(_shader);
                // The gap equals the line thickness: 3 px lines are drawn at y = 0, 6, 12 and so
                // on, up to and including the bitmap height.
                float _step = _lineSize * 2;
                for (float i = 0; i <= _bmpBackground.getHeight(); i += _step) {
                    _canvas.drawLine(
                            0, i, _bmpBackground.getWidth(), i,
                            _paint
                    );
                }//for
            }//if

            // Creates offscreen bitmap
            if (mBmpBackground != null &&
                    mSurfaceWidth > 0 &&
                    mSurfaceHeight > 0) {
                // Uses the background's config so the offscreen copy does not convert formats.
                mBmpOffscreen = Bitmap.createBitmap(
                        mSurfaceWidth, mSurfaceHeight, mBmpBackground.getConfig()
                );
                mCanvasOffscreen = new Canvas(mBmpOffscreen);
                mRectF = new RectF(0, 0, mSurfaceWidth, mSurfaceHeight);
            } else {
                // drawFrame checks for a null canvas and skips drawing until a later rebuild
                // succeeds.
                mCanvasOffscreen = null;
                mRectF = null;
            }//if
        }//loadAllBitmaps()

        protected synchronized void recycleAllBitmaps() {
            // Recycles all four bitmaps and sets them to null so the lazy builders recreate them;
            // only loadAllBitmaps restores the background and offscreen bitmaps.
            for (Bitmap _bmp : new Bitmap[]{mBmpBackground, mBmpOffscreen, mBmpFrame, mBmpForeground}) {
                if (_bmp != null) {
                    _bmp.recycle();
                }//if
            }//for
            mBmpForeground = null;
            mBmpFrame = null;
            mBmpOffscreen = null;
            mBmpBackground = null;
            System.gc();
        }//recycleAllBitmaps()

        protected void drawFrame() {
            SurfaceHolder _holder = getSurfaceHolder();
            // Without a holder, offscreen canvas or background there is nothing to draw, but the
            // redraw is still rescheduled below.
            if (_holder != null &&
                    mCanvasOffscreen != null &&
                    mBmpBackground != null) {
                Canvas _canvas = null;
                try {
                    _canvas = _holder.lockCanvas();
                    if (_canvas != null) {
                        // The background covers the whole offscreen bitmap, so it must come first;
                        // the frame and then the scanline are layered on top.
                        drawBackgroundToOffscreen();
                        if (mIsDrawFrame) {
                            drawFrameToOffscreen();
                        }//if
                        if (mIsDrawForegroundScanline) {
                            drawForegroundScanlineToOffscreen();
                        }//if

                        // Reset because drawForegroundScanlineToOffscreen reuses mRectF for the
                        // band size.
                        mRectF.set(0, 0, mSurfaceWidth, mSurfaceHeight);
                        _canvas.drawBitmap(mBmpOffscreen, null, mRectF, null);
                    }//if
                } finally {
                    // Unlocking in finally keeps the surface from staying locked when a draw step
                    // throws.
                    if (_canvas != null) {
                        _holder.unlockCanvasAndPost(_canvas);
                    }//if
                }//finally
            }//if

            // About 16 ms (near 60 frames per second) while the scanline moves, otherwise 250 ms,
            // which still keeps the clock current.
            if (mVisible) {
                if (mIsDrawForegroundScanline) {
                    mUiHandler.postDelayed(mDrawer, 16);
                } else {
                    mUiHandler.postDelayed(mDrawer, (1000 / 4));
                }//if
            }//if
        }//drawFrame()

        protected void drawBackgroundToOffscreen() {
            // Stretches the background over the whole surface and replaces the previous frame's
            // pixels.
            mRectF.set(0, 0, mSurfaceWidth, mSurfaceHeight);
            mCanvasOffscreen.drawBitmap(mBmpBackground, null, mRectF, null);
        }//drawBackgroundToOffscreen()

        protected void drawFrameToOffscreen() {
            // Clears the shader and mask filter the scanline step leaves on the shared paint.
            mPaint.setMaskFilter(null);
            mPaint.setShader(null);

            // With a content padding of 8 and index 2, each side gets 24 px.
            final int _paddingV = mContentPadding * (mFrameVerticalPaddingIndex + 1);
            final int _paddingH = mContentPadding * (mFrameHorizontalPaddingIndex + 1);

            final Canvas _canvas = mCanvasOffscreen;
            if (mBmpFrame == null) {
                // The frame bitmap is built once and cached
                // Strip of the main frame
                mPaint.getTextBounds("Zy", 0, 2, mRect);
                mClockTextHeight = mRect.height();
                // The length of the fading left border, for both the frame and the clock box.
                mFrameBorderHeight = mFrameBorder
                        + mTextPadding * 2
                        + mClockTextHeight * 1.5f;

                // Gets clock width
                if (mIsDrawClock) {
                    // Monospace digits make "99:99" as wide as any time the pattern can produce.
                    mPaint.getTextBounds("99:99", 0, 5, mRect);
                    mClockWidth = mRect.width()
                            + mTextPadding * 2
                            + mFrameBorder;
                } else {
                    mClockWidth = 0;
                }//if

                // Surface width minus both side paddings and, with the clock on, the clock box
                // plus one border gap: 1080 - 48 - (200 + 4) = 828.
                final float _frameBitmapWidth =
                        mSurfaceWidth - _paddingH * 2 - (mIsDrawClock ? mClockWidth + mFrameBorder : 0);
                // Splits the text into lines that fit in the frame
                String _text = mFrameText;
                List<String> _lines = new ArrayList<String>();
                while (!TextUtils.isEmpty(_text)) {
                    int _length = _text.length();
                    // Gets number of chars that fit in the width
                    // maxWidth = _frameWidth - padding * 2 - frameBorder
                    int _charsCount = mPaint.breakText(
                            _text, 0, _length, true, _frameBitmapWidth - mTextPadding * 2 - mFrameBorder,
                            null
                    );

                    // No character fits, for example when the frame is too narrow, so the loop
                    // stops instead of looping forever.
                    if (_charsCount <= 0) {
                        break;
                    }//if
                    // From here on, the index of the last character that fits.
                    _charsCount--;
                    // Use existing interval of whitespace (do not truncate the word)
                    int i = _charsCount;
                    // Walks back from the break point until the character at i or at i + 1 is a
                    // space, so a word is not cut. For "HELLO WORLD" with room for 8 characters, i
                    // moves from 7 down to 5 (the space), giving "HELLO" and then "WORLD". The
                    // walk stops at i == 0 or when i reaches the last character.
                    while (i > 0 &&
                            i < (_length - 1) &&
                            _text.charAt(i) != ' ' &&
                            _text.charAt(i + 1) != ' ') {
                        i--;
                    }//while
                    // When the walk reaches 0 without finding a space, the line breaks at the
                    // original point, in the middle of a word.
                    if (i > 0) {
                        _charsCount = i;
                    }//if

                    // Takes the characters up to and including the break index; trim removes the
                    // space when the break fell on one.
                    _lines.add(_text.substring(0, Math.min(_charsCount + 1, _length)).trim());
                    if (_charsCount >= _length) {
                        break;
                    }//if


                    // The rest of the text after the break; when all of it fit, this is empty and
                    // the loop ends.
                    _text = _text.substring(_charsCount + 1).trim();
                }//while

                // Content height, capped at the space between the vertical paddings: 3 lines of
                // height 20, padding 6 and border 4 give 3 * 26 + 8 + 6 = 92.
                float _frameBitmapHeight =
                        Math.min(
                                mSurfaceHeight - _paddingV * 2,
                                (_lines.size() * (mClockTextHeight + mTextPadding) + mFrameBorder * 2) + mTextPadding
                        );

                // The float sizes are truncated to whole pixels.
                mBmpFrame = Bitmap.createBitmap(
                        (int) _frameBitmapWidth, (int) _frameBitmapHeight, mBmpBackground.getConfig()
                );

                Canvas _canvasFrame = new Canvas(mBmpFrame);

                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mFrameBorder);
                mPaint.setShader(null);

                mPaint.setColor(mBackground.frameBorderColor);
                // Strokes are centered on their path, so a half-border offset keeps the whole
                // stroke inside the bitmap.
                float _x = mFrameBorder / 2f;
                float _y = mFrameBorder / 2f;
                // Top horizontal line
                _canvasFrame.drawLine(
                        _x, _y,
                        _x + _frameBitmapWidth - mFrameBorder / 2f, _y,
                        mPaint
                );
                // Left vertical line
                Shader _verticalFrameBorderShader = new LinearGradient(
                        0, 0,
                        0, mFrameBorderHeight,
                        new int[]{
                                mBackground.frameBorderColor,
                                mBackground.frameBorderColor,
                                Color.argb(
                                        0,
                                        Color.red(mBackground.frameBorderColor),
                                        Color.green(mBackground.frameBorderColor),
                                        Color.blue(mBackground.frameBorderColor)
                                ),
                        },
                        new float[]{0f, 0.2f, 1f},
                        TileMode.CLAMP
                );
                // The border is solid for the first 20% of mFrameBorderHeight and fades to
                // transparent at its end; the coordinates are in the frame bitmap, starting at 0.
                mPaint.setShader(_verticalFrameBorderShader);
                _canvasFrame.drawLine(
                        _x, _y + mFrameBorder,
                        _x, mFrameBorderHeight + _y - mFrameBorder / 2f,
                        mPaint
                );

                // Draws text
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setShader(null);
                mPaint.setColor(mBackground.frameTextColor);
                // drawText takes a baseline y, so the text height is added after the border and
                // padding.
                _x += mFrameBorder / 2f + mTextPadding;
                _y += mFrameBorder / 2f + mTextPadding + mClockTextHeight;
                for (String _line : _lines) {
                    _canvasFrame.drawText(_line, _x, _y, mPaint);
                    _y += mClockTextHeight + mTextPadding;
                }//for
            }//if

            // The cached frame bitmap is drawn again at the padding offset on every frame.
            _canvas.drawBitmap(mBmpFrame, _paddingH, _paddingV, null);

            // Draws clock
            if (mIsDrawClock) {
                // Formatted on every frame, so a new minute shows up within one redraw interval.
                String _text = mDateFormat.format(new Date());

                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mFrameBorder);
                mPaint.setShader(null);

                mPaint.setColor(mBackground.frameBorderColor);
                // The box is right-aligned and ends at the right padding; it uses the clock width
                // and border height computed when the frame bitmap was built earlier in this call.
                float _x = mSurfaceWidth - _paddingH - mClockWidth + mFrameBorder / 2f;
                float _y = _paddingV + mFrameBorder / 2f;
                // Top horizontal line
                _canvas.drawLine(
                        _x, _y,
                        mSurfaceWidth - _paddingH - mFrameBorder / 2f, _y,
                        mPaint
                );
                // Left vertical line
                Shader _verticalFrameBorderShader = new LinearGradient(
                        _x, _y + mFrameBorder,
                        _x, mFrameBorderHeight + _y - mFrameBorder,
                        new int[]{
                                mBackground.frameBorderColor,
                                mBackground.frameBorderColor,
                                Color.argb(
                                        0,
                                        Color.red(mBackground.frameBorderColor),
                                        Color.green(mBackground.frameBorderColor),
                                        Color.blue(mBackground.frameBorderColor)
                                ),
                        },
                        new float[]{0f, 0.2f, 1f},
                        TileMode.CLAMP
                );
                // This gradient is in offscreen coordinates, so it starts at the box position
                // instead of at 0 as the frame's does.
                mPaint.setShader(_verticalFrameBorderShader);
                _canvas.drawLine(
                        _x, _y + mFrameBorder,
                        _x, mFrameBorderHeight + _y - mFrameBorder / 2f,
                        mPaint
                );

                // Draws text
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setShader(null);
                mPaint.setColor(mBackground.frameTextColor);
                _x += mFrameBorder / 2f + mTextPadding;
                _y += mFrameBorder / 2f + mTextPadding + mClockTextHeight;
                _canvas.drawText(_text, _x, _y, mPaint);
            }//if
        }//drawFrameToOffscreen()

        protected void drawForegroundScanlineToOffscreen() {
            final int _w = mSurfaceWidth;
            // The band is one third of the surface height.
            final int _h = mSurfaceHeight / 3;
            if (mBmpForeground == null) {
                mBmpForeground = Bitmap.createBitmap(
                        _w, _h, mBmpBackground.getConfig()
                );
                final Canvas _canvas = new Canvas(mBmpForeground);

                // Percent to alpha, as for the background lines.
                final int _alpha = (int) ((mScanlineOpacity / (float) 100) * 255);
                final int _colorScanline =
                        Colors.newColorWithAlpha(mBackground.scanlineColor, _alpha);
                final int _red = Color.red(_colorScanline);
                final int _green = Color.green(_colorScanline);
                final int _blue = Color.blue(_colorScanline);

                mRectF.set(0, 0, _w, _h);
                // Transparent at the top, half alpha at 48%, full opacity at 96%, then transparent
                // again: a band with a bright lower edge.
                LinearGradient _bgr = new LinearGradient(
                        mRectF.left, mRectF.top,
                        mRectF.left, mRectF.bottom,
                        new int[]{
                                Color.argb(0, _red, _green, _blue),
                                Color.argb(_alpha / 2, _red, _green, _blue),
                                _colorScanline,
                                Color.argb(0, _red, _green, _blue),
                        },
                        new float[]{0f, 0.48f, 0.96f, 1f},
                        TileMode.CLAMP
                );
                // Left on the shared paint; drawFrameToOffscreen clears it before its own drawing.
                mPaint.setShader(_bgr);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setMaskFilter(null);
                _canvas.drawRect(mRectF, mPaint);
            }//if

            // Draws foreground
            mCanvasOffscreen.drawBitmap(mBmpForeground, 0, mForegroundScanlineLastY, null);

            // Changes state
            if (SystemClock.elapsedRealtime() - mLastTimeUpdatedForegroundScanline >=
                    mMinPeriodToDrawForegroundScanline) {
                // The float step is narrowed to int by the compound assignment: delta 4 and speed
                // 1.5 move the band 6 px per step.
                mForegroundScanlineLastY += mForegroundScanlineDeltaY * mForegroundScanlineSpeed;
                // With height 1920 the band is 640 tall, so it wraps once its top passes 1920 +
                // 480 = 2400 and starts again just above the screen.
                if (mForegroundScanlineLastY > mSurfaceHeight + _h * 3 / 4) {
                    mForegroundScanlineLastY = -_h;
                }//if
                // Update time
                mLastTimeUpdatedForegroundScanline = SystemClock.elapsedRealtime();
            }//if
        }//drawForegroundScanlineToOffscreen()

        /*===========================================================================*\
        |  PUBLIC
        \*===========================================================================*/
        public synchronized void update() {
            // Reload settings
            loadSettings();

            // Releases some bitmaps to save memory
            for (Bitmap _bmp : new Bitmap[]{mBmpFrame, mBmpForeground}) {
                if (_bmp != null) {
                    _bmp.recycle();
                }//if
            }//for
            mBmpForeground = null;
            mBmpFrame = null;
            System.gc();

            // Changes bitmaps if necessary
            if (!isOldBmpBackgroundSameAsNewOne()) {
                recycleAllBitmaps();
                loadAllBitmaps();
            }//if

            if (mVisible) {
                // Removes any pending draw so the immediate one does not add a second copy to the
                // loop.
                mUiHandler.removeCallbacks(mDrawer);
                mUiHandler.post(mDrawer);
            }//if
        }//update()
    }//WallpaperEngine

}
