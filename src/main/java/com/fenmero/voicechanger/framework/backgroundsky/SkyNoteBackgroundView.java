/*
 * Animates a translucent background on a SurfaceView drawn above the window: three layers of small
 * square stars, three sparse layers of note bitmaps, and a fast layer that draws the second note
 * bitmap at a small size, all moving rightward. init decodes the three bitmaps, builds paints from
 * SkyNoteConfig, reads the display size and registers the view as its surface callback.
 * surfaceCreated starts a Handler loop in which drawFrame builds and pre-fills the layers once,
 * draws a frame and reposts drawTask every 30 ms until surfaceDestroyed clears the handler.
 * Bitmaps are recycled on detach and decoded again on the next measure.
 */
package com.fenmero.voicechanger.framework.backgroundsky;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.fenmero.voicechanger.R;

public class SkyNoteBackgroundView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public static int screenWidth; // screen width in pixels, taken from the display metrics
    public static int screenHeight; // screen height in pixels, taken from the display metrics

    /**
     * Static values shared by every instance, read when init builds the paints and when drawFrame
     * first builds the layers.
     */
    public static class SkyNoteConfig {
        //  - Layer lengths set the size of their particles.
        //  - Layer thicknesses affect how fast they move.
        static float note1Length = 52f;
        /**
         * Note lengths are the pixel sides of the square each note bitmap is scaled into, e.g. 48
         * × 48 here, so the bitmap's own size does not set its drawn size.
         */
        static float note2Length = 48f;
        static float note3Length = 58f;
        
        // The thicker a layer is, the faster its particles travel.
        static float note1Thickness = 1f; 
        /**
         * Pixels moved per step: at one step per 30 ms the first note layer (1) takes 1080 frames,
         * about 32 seconds, to cross a 1080-pixel screen, and the third (2.1) about 515.
         */
        static float note2Thickness = 1.5f; 
        static float note3Thickness = 2.1f;
        
        static float scale = 1f;
        static float blurRadius = 5f;
        /**
         * 1 makes every particle created by StarField.step move right and enter at the left edge
         * at a random height; 0 would send them left and 2 would pick a direction per particle.
         */
        static int spawnType = 1;
        /**
         * Alpha 15 of 255 leaves the per-frame background wash about 6% opaque.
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

        /**
         * Square sides in pixels for the star layers and the glow layer, which here is drawn with
         * a note bitmap at this size.
         */
        static float nearLength = 1f;
        static float midLength = 2.1f;
        static float farLength = 2.9f;
        static float glowLength = 5f;

        static float nearThickness = 1f;
        static float midThickness = 1.5f;
        static float farThickness = 2.5f; // The thicker a layer is, the faster its particles travel.
        static float glowThickness = 12f;
    }

    private SurfaceHolder holder;
    private Canvas canvas;
    private StarField[] layers;
    /**
     * Three note layers, indexed 0 to 2 in drawFrame and paired with note1, note2 and note3 in
     * that order.
     */
    private StarField[] noteLayers;
    private StarField glowLayer;
    /**
     * Decoded in init, recycled and nulled in onDetachedFromWindow, and decoded again in onMeasure
     * when null or recycled.
     */
    private Bitmap note1;
    private Bitmap note2;
    private Bitmap note3;
    
    Paint bgPaint = new Paint();
    Paint starPaint = new Paint();
    Paint glowPaint = new Paint();
    Paint textPaint = new Paint();
    Paint notePaint = new Paint();
    private Handler handler = new Handler();

    public SkyNoteBackgroundView(Context context) {
        super(context);
        init();
    }

    public SkyNoteBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkyNoteBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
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
                // lockCanvas can return null if the surface is not ready, so drawing and unlocking
                // are both guarded.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawRect(0, 0, screenWidth, screenHeight, bgPaint);
                    // This Loading frame shows while the pre-fill loops below, on the same thread,
                    // step seven layers thousands of times each.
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

            // Spawn chances of 70, 75 and 65 at scale 1 give each step about a 1.4%, 1.3% and 1.5%
            // chance of bringing a note in, which keeps notes sparse; scale must keep every
            // rounded chance at least 1 or Random.nextInt throws.
            noteLayers = new StarField[] {
                    new StarField(SkyNoteConfig.note1Length, SkyNoteConfig.note1Thickness, Math.round(70 * SkyNoteConfig.scale), screenWidth, screenHeight),
                    new StarField(SkyNoteConfig.note2Length, SkyNoteConfig.note2Thickness, Math.round(75 * SkyNoteConfig.scale), screenWidth, screenHeight),
                    new StarField(SkyNoteConfig.note3Length, SkyNoteConfig.note3Thickness, Math.round(65 * SkyNoteConfig.scale), screenWidth, screenHeight) };
            
            // At scale 1 the star layers bring a particle in with odds of 1 in 7, 1 in 10 and 1 in
            // 15 per step.
            StarField nearLayer = new StarField(SkyNoteConfig.nearLength, SkyNoteConfig.nearThickness,
                    Math.round(7 * SkyNoteConfig.scale), screenWidth, screenHeight);
            StarField midLayer = new StarField(SkyNoteConfig.midLength, SkyNoteConfig.midThickness,
                    Math.round(10 * SkyNoteConfig.scale), screenWidth, screenHeight);
            StarField farLayer = new StarField(SkyNoteConfig.farLength, SkyNoteConfig.farThickness,
                    Math.round(15 * SkyNoteConfig.scale), screenWidth, screenHeight);
            glowLayer = new StarField(SkyNoteConfig.glowLength, SkyNoteConfig.glowThickness,
                    Math.round(30 * SkyNoteConfig.scale), screenWidth, screenHeight);
            layers = new StarField[] { nearLayer, midLayer, farLayer };

            // 2 × screenWidth steps, 2160 on a 1080-pixel screen, exceeds the width ÷ thickness
            // steps any particle here needs to cross, since the smallest thickness is 1, so every
            // layer starts spread across the screen.
            int fillSteps = screenWidth * 2;

            // Pre-fill the fields so that they don't start out
            // empty and fill up gradually.
            for (StarField layer : layers) {
                for (int i = 0; i < fillSteps; i++) {
                    layer.step(SkyNoteConfig.spawnType);
                }
            }
            for (StarField layer : noteLayers) {
                for (int i = 0; i < fillSteps; i++) {
                    layer.step(SkyNoteConfig.spawnType);
                }
            }
            for (int i = 0; i < fillSteps; i++) {
                glowLayer.step(SkyNoteConfig.spawnType);
            }
        }

        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // Clearing to transparent first matters because the surface is translucent and on
                // top; otherwise each frame's faint background and particles would pile onto the
                // last.
                canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);

                canvas.drawRect(0, 0, screenWidth, screenHeight, bgPaint);
                for (StarField layer : layers) {
                    layer.step(SkyNoteConfig.spawnType);
                    layer.draw(canvas, screenWidth, 0, starPaint);
                }
                // Each note layer is stepped once and drawn with its own bitmap, scaled into a
                // square of that layer's length.
                noteLayers[0].step(SkyNoteConfig.spawnType);
                noteLayers[0].drawNotes(canvas, screenWidth, 0, notePaint, note1);
                noteLayers[1].step(SkyNoteConfig.spawnType);
                noteLayers[1].drawNotes(canvas, screenWidth, 0, notePaint, note2);
                noteLayers[2].step(SkyNoteConfig.spawnType);
                noteLayers[2].drawNotes(canvas, screenWidth, 0, notePaint, note3);
                // The glow layer draws the second note bitmap scaled to a 5-pixel square, moving
                // 12 pixels per step.
                glowLayer.step(SkyNoteConfig.spawnType);
                glowLayer.drawNotes(canvas, screenWidth, 0, notePaint, note2);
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
            // Removing the pending task first keeps only one drawTask queued, so calls from
            // surfaceCreated and from drawTask do not start parallel loops.
            handler.removeCallbacks(drawTask);
            handler.postDelayed(drawTask, 30);
        }
    }

    public void init() {
        // Bitmaps are decoded at their resource size and scaled only at draw time, into squares
        // whose side is the layer length.
        note1 = BitmapFactory.decodeResource(getResources(), R.drawable.note1);
        note2 = BitmapFactory.decodeResource(getResources(), R.drawable.note2);
        note3 = BitmapFactory.decodeResource(getResources(), R.drawable.note3);
        notePaint = new Paint();
        notePaint.setAntiAlias(true);
        notePaint.setFilterBitmap(true);
        notePaint.setDither(true);
        
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setARGB(SkyNoteConfig.bgAlpha, SkyNoteConfig.bgRed, SkyNoteConfig.bgGreen, SkyNoteConfig.bgBlue);
        starPaint.setStyle(Paint.Style.FILL);
        starPaint.setColor(Color.argb(SkyNoteConfig.starAlpha, SkyNoteConfig.starRed, SkyNoteConfig.starGreen, SkyNoteConfig.starBlue));
        starPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setMaskFilter(new BlurMaskFilter(SkyNoteConfig.blurRadius, BlurMaskFilter.Blur.SOLID));
        glowPaint.setColor(Color.argb(SkyNoteConfig.glowAlpha, SkyNoteConfig.glowRed, SkyNoteConfig.glowGreen, SkyNoteConfig.glowBlue));
        glowPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16);

        // A surface above the window with a translucent format lets cleared pixels show the layout
        // behind it.
        setZOrderOnTop(true);
        getHolder().setFormat(android.graphics.PixelFormat.TRANSLUCENT);

        // The cast needs an Activity context; the size read is the whole display, not the view's
        // bounds, and it overwrites the static fields shared by all instances.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                                 .getMetrics(metrics);
        SkyNoteBackgroundView.screenWidth = metrics.widthPixels;
        SkyNoteBackgroundView.screenHeight = metrics.heightPixels;

        // get a reference to the SurfaceHolder so it'll be easy to work with it later
        holder = getHolder();

        // tell it we'll be listening for events
        holder.addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each bitmap is recycled only when present and not yet recycled, then nulled so that
        // onMeasure decodes it again.
        if(note1 != null && !note1.isRecycled()) {
            note1.recycle();
            note1 = null;
        }
        if(note2 != null && !note2.isRecycled()) {
            note2.recycle();
            note2 = null;
        }
        if(note3 != null && !note3.isRecycled()) {
            note3.recycle();
            note3 = null;
        }
    }
    
    // Reload any note bitmaps that were recycled when the view was detached.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure passes can repeat, but these checks decode a bitmap only when it is missing or
        // recycled, keeping valid ones.
        if(note1 == null || note1.isRecycled()) {
            note1 = BitmapFactory.decodeResource(getResources(), R.drawable.note1);
        }
        if(note2 == null || note2.isRecycled()) {
            note2 = BitmapFactory.decodeResource(getResources(), R.drawable.note2);
        }
        if(note3 == null || note3.isRecycled()) {
            note3 = BitmapFactory.decodeResource(getResources(), R.drawable.note3);
        }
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
        // A new Handler is needed because surfaceDestroyed nulls the field, which is what stops
        // drawFrame from reposting.
        handler = new Handler();
        // Start the animation by drawing the first frame.
        drawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("starlog", "surfaceDestroyed");
        // Here, we'll stop our animation.

        handler.removeCallbacks(drawTask);
        // With the handler null, a drawFrame already running draws its frame but schedules no
        // other.
        handler = null;
    }

    /**
     * Posted through the Handler, so each frame runs on the Looper thread that made the Handler in
     * surfaceCreated.
     */
    private Runnable drawTask = new Runnable() {

        @Override
        public void run() {
            drawFrame();
        }
    };
        
}
