package com.fenmero.voicechanger.framework.waveview.handler;

import com.fenmero.voicechanger.framework.waveview.AudioDataHandler;

/**
 * Feeds the record screen's waveform with the latest microphone samples.
 */
public class RecordingDataHandler extends AudioDataHandler {

    public void onDataReceived(float[] samples) {
        setSamples(samples);
    }

    /**
     * Clears the samples, so a paused or finished recording shows a flat line.
     */
    public void stopRendering() {
        setSamples(new float[0]);
    }
}
