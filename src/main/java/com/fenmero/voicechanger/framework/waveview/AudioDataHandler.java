package com.fenmero.voicechanger.framework.waveview;

/**
 * Holds the samples that the attached GLAudioVisualizationView draws, and asks that view to redraw
 * when they change. Samples are floats in -1..1.
 */
public abstract class AudioDataHandler {
    private volatile float[] samples = new float[0];
    private volatile GLAudioVisualizationView view;

    final void attachView(GLAudioVisualizationView view) {
        this.view = view;
    }

    public float[] getSamples() {
        return samples;
    }

    /**
     * May be called from any thread; the view redraws on its own thread.
     */
    protected void setSamples(float[] samples) {
        this.samples = samples;
        GLAudioVisualizationView attached = view;
        if (attached != null) {
            attached.postInvalidate();
        }
    }
}
