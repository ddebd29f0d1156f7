// Stand-in for the Superpowered player SDK, which no registry serves: turns the recorder's 16-bit
// PCM samples into the floats in -1..1 that the record screen's waveform renderer takes.
package com.superpowered.mediaplayer.audio;

public class AudioDataConverter {

    public static float[] convert(short[] samples) {
        if (samples == null) {
            return new float[0];
        }
        float[] result = new float[samples.length];
        for (int i = 0; i < samples.length; i++) {
            result[i] = samples[i] / 32768f;
        }
        return result;
    }
}
