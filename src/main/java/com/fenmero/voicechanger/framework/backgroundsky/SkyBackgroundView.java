/*
 * Animates a translucent star field on a SurfaceView drawn above the window: three layers of small
 * square particles plus one larger, faster layer, all scrolling leftward. init builds paints from
 * SkyBackgroundConfig, reads the display size and registers the view as its own surface callback.
 * surfaceCreated then makes a Handler and calls drawFrame, which builds and pre-fills the layers
 * on its first call, draws one frame and reposts itself every 30 ms through drawTask until
 * surfaceDestroyed clears the handler. screenWidth and screenHeight are static, so every instance
 * shares the size last read.
 */
package com.fenmero.voicechanger.framework.backgroundsky;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SkyBackgroundView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public static int screenWidth; // screen width in pixels, taken from the display metrics
    public static int screenHeight; // screen height in pixels, taken from the display metrics

    /**
     * Static tuning values read by init when it builds the paints and by drawFrame when it first
     * builds the layers, so changes made after those calls do not reach an existing view.
     */
    public static class SkyBackgroundConfig {
        static float scale = 1f;
        static float blurRadius = 5f;
        /**
         * Passed to StarField.step: 0 makes new particles move left and enter at the right edge, 1
         * reverses this, and 2 picks 0 or 1 at random for each new particle.
         */
        static int spawnType = 0;
        /**
         * Alpha 15 of 255 makes each frame's black background wash only about 6% opaque.
         */
        static int bgAlpha = 15;
        static int bgRed = 0;
        static int bgGreen = 0;
        static int bgBlue = 0;
        static int starAlpha = 255;
        static int starRed = 255;
        static int starGreen = 255;
        static int starBlue = 255;
        static int glowAlpha = 255;
        static int glowRed = 255;
        static int glowGreen = 200;
        static int glowBlue = 255;

        //  - Layer lengths set the size of their particles.
        //  - Layer thicknesses affect how fast they move.
        static float nearLength = 1f;
        static float midLength = 2.1f;
        static float farLength = 2.9f;
        static float glowLength = 5f;

        /**
         * Thickness is the distance in pixels a particle moves per step, so at one step per 30 ms
         * frame the near layer (1) crosses a 1080-pixel screen in 1080 frames, about 32 seconds,
         * and the glow layer (12) in 90.
         */
        static float nearThickness = 1f;
        static float midThickness = 1.5f;
        static float farThickness = 2.5f; // The thicker a layer is, the faster its particles travel.
        static float glowThickness = 12f;
    }

    private SurfaceHolder holder;
    private Canvas canvas;
    private StarField[] layers;
    private StarField glowLayer;

    Paint bgPaint = new Paint();
    Paint starPaint = new Paint();
    Paint glowPaint = new Paint();
    Paint textPaint = new Paint();
    private Handler handler = new Handler();

    public SkyBackgroundView(Context context) {
        super(context);
        init();
    }

    public SkyBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkyBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Cleared on the first drawFrame, so the layers are built once, after the surface exists.
     */
    private boolean needsInit = true;

    private void drawFrame() {
        Log.d("starlog", "drawBackgound" + needsInit);
        if (needsInit) {
            needsInit = false;

            try {
                // lockCanvas can return null when the surface is not ready, so drawing and
                // unlocking are both guarded.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawRect(0, 0, screenWidth, screenHeight, bgPaint);
                    // This Loading frame is posted before the pre-fill loops below, which run on
                    // the same thread and take thousands of steps.
                    canvas.drawText("Loading", 5, 75, textPaint);
                }
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
                canvas = null;
            }

            // The third argument is the spawn chance: each step brings a particle in with odds of
            // 1 in round(n × scale), e.g. 1 in 3 for the near layer at scale 1, so scale must keep
            // every rounded value at least 1 or Random.nextInt throws.
            StarField nearLayer = new StarField(SkyBackgroundConfig.nearLength, SkyBackgroundConfig.nearThickness,
                    Math.round(3 * SkyBackgroundConfig.scale), screenWidth, screenHeight);
            StarField midLayer = new StarField(SkyBackgroundConfig.midLength, SkyBackgroundConfig.midThickness,
                    Math.round(5 * SkyBackgroundConfig.scale), screenWidth, screenHeight);
            StarField farLayer = new StarField(SkyBackgroundConfig.farLength, SkyBackgroundConfig.farThickness,
                    Math.round(7 * SkyBackgroundConfig.scale), screenWidth, screenHeight);
            glowLayer = new StarField(SkyBackgroundConfig.glowLength, SkyBackgroundConfig.glowThickness,
                    Math.round(30 * SkyBackgroundConfig.scale), screenWidth, screenHeight);
            layers = new StarField[] { nearLayer, midLayer, farLayer };

            // A particle needs width ÷ thickness steps to cross, at most width steps since every
            // thickness here is at least 1, so 2 × width steps (2160 on a 1080-pixel screen)
            // spreads even the slowest layer over the whole width before the first real frame.
            int fillSteps = screenWidth * 2;

            // Pre-fill the star field so that it doesn't start out
            // empty and fill up gradually.
            for (StarField layer : layers) {
                for (int i = 0; i < fillSteps; i++) {
                    layer.step(SkyBackgroundConfig.spawnType);
                }
            }
            for (int i = 0; i < fillSteps; i++) {
                glowLayer.step(SkyBackgroundConfig.spawnType);
            }
        }

        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // Because the surface is translucent and on top, clearing to transparent first
                // keeps the faint background and particles from piling onto the previous frame.
                canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);

                canvas.drawRect(0, 0, screenWidth, screenHeight, bgPaint);
                // Each frame advances every layer exactly one step, so speed follows the frame
                // rate, not elapsed time.
                for (StarField layer : layers) {
                    layer.step(SkyBackgroundConfig.spawnType);
                    layer.draw(canvas, screenWidth, 0, starPaint);
                }
                glowLayer.step(SkyBackgroundConfig.spawnType);
                glowLayer.draw(canvas, screenWidth, 0, glowPaint);
                Log.d("starlog", "drawstar" + screenWidth + " " + screenHeight + layers.length);
            }
        } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        // Re-paint every 30ms
        if (handler != null) {
            // Removing any pending task first keeps at most one drawTask queued, so calls from
            // surfaceCreated and from drawTask itself never stack into parallel loops.
            handler.removeCallbacks(drawTask);
            handler.postDelayed(drawTask, 30);
        }
    }

    public void init() {
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setARGB(SkyBackgroundConfig.bgAlpha, SkyBackgroundConfig.bgRed, SkyBackgroundConfig.bgGreen, SkyBackgroundConfig.bgBlue);
        starPaint.setStyle(Paint.Style.FILL);
        starPaint.setColor(Color.argb(SkyBackgroundConfig.starAlpha, SkyBackgroundConfig.starRed, SkyBackgroundConfig.starGreen, SkyBackgroundConfig.starBlue));
        starPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setMaskFilter(new BlurMaskFilter(SkyBackgroundConfig.blurRadius, BlurMaskFilter.Blur.SOLID));
        glowPaint.setColor(Color.argb(SkyBackgroundConfig.glowAlpha, SkyBackgroundConfig.glowRed, SkyBackgroundConfig.glowGreen, SkyBackgroundConfig.glowBlue));
        glowPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16);

        // Placing the surface above the window with a translucent format lets cleared pixels show
        // the layout behind it.
        setZOrderOnTop(true);
        getHolder().setFormat(android.graphics.PixelFormat.TRANSLUCENT);

        // The cast requires an Activity context, and the size read is the whole display, not the
        // view's own bounds.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                                 .getMetrics(metrics);
        SkyBackgroundView.screenWidth = metrics.widthPixels;
        SkyBackgroundView.screenHeight = metrics.heightPixels;

        // get a reference to the SurfaceHolder so it'll be easy to work with it later
        holder = getHolder();

        // tell it we'll be listening for events
        holder.addCallback(this);
    }

    @Override
    public void run() {
    }

    // Implement the SurfaceHolder.Callback interface.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("starlog", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("starlog", "surfaceCreated");
        // A fresh Handler is needed because surfaceDestroyed sets the field to null, which is what
        // stops drawFrame from reposting.
        handler = new Handler();
        // Start the animation by drawing the first frame.
        drawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("starlog", "surfaceDestroyed");
        // Here, we'll stop our animation.

        handler.removeCallbacks(drawTask);
        // With the handler null, a drawFrame already running still draws its frame but schedules
        // no further one.
        handler = null;
    }

    /**
     * Posted through the Handler, so each frame runs on the Looper thread that created the Handler
     * in surfaceCreated.
     */
    private Runnable drawTask = new Runnable() {

        @Override
        public void run() {
            drawFrame();
        }
    };
}
