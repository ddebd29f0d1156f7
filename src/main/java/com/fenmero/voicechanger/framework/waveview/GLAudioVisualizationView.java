/*
 * Links the view and an AudioDataHandler both ways. attachDataHandler releases any earlier
 * handler, stores the new one and gives it a back-reference, so the handler's setSamples can call
 * postInvalidate. onDraw reads the handler's current array on each draw, so new samples appear on
 * the next frame without being passed in.
 */
package com.fenmero.voicechanger.framework.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fenmero.voicechanger.R;

/**
 * Draws the samples of its data handler as a waveform across its width, around a centre line.
 * Without samples it draws the flat centre line.
 */
public class GLAudioVisualizationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AudioDataHandler dataHandler;

    public GLAudioVisualizationView(Context context) {
        this(context, null);
    }

    public GLAudioVisualizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.md_purple_500));
        // Two density-independent pixels turned into pixels; for example, density 3 gives a
        // 6-pixel stroke.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void attachDataHandler(AudioDataHandler handler) {
        // Releasing first detaches the old handler, so its later samples stop redrawing this view.
        release();
        dataHandler = handler;
        handler.attachView(this);
        invalidate();
    }

    /**
     * Detaches the handler; later samples no longer reach this view.
     */
    public void release() {
        if (dataHandler != null) {
            dataHandler.attachView(null);
            dataHandler = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A sample of 1 is drawn at the top (y 0), -1 at the bottom, and 0 on this centre line.
        float middle = getHeight() / 2f;
        float[] samples = dataHandler == null ? new float[0] : dataHandler.getSamples();
        // One sample can't form a segment, so it is drawn as a flat line, like no samples.
        if (samples.length < 2) {
            canvas.drawLine(0, middle, getWidth(), middle, paint);
            return;
        }
        // n samples span n - 1 gaps, so the last point lands on the right edge. For example, width
        // 480 with 5 samples gives step 120 and x values 0, 120, 240, 360 and 480.
        float step = (float) getWidth() / (samples.length - 1);
        for (int i = 1; i < samples.length; i++) {
            canvas.drawLine((i - 1) * step, middle - samples[i - 1] * middle, i * step, middle - samples[i] * middle, paint);
        }
    }
}
