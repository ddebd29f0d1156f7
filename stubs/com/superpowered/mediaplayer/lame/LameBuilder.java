// Stand-in for the LAME encoder of the Superpowered player SDK, which no registry serves: the
// builder of AndroidLame. The encoding itself is real, done by the served pure-Java LAME port
// de.sciss:jump3r (see AndroidLame).
package com.superpowered.mediaplayer.lame;

public class LameBuilder {
    // android.media.AudioFormat.CHANNEL_IN_STEREO
    private static final int CHANNEL_IN_STEREO = 12;

    private int inSampleRate = 44100;
    private int inChannels = 1;
    private int outBitrate = 128;
    private int outSampleRate = 0;

    public LameBuilder setInSampleRate(int sampleRate) {
        inSampleRate = sampleRate;
        return this;
    }

    /**
     * Takes an android.media.AudioFormat input channel mask: CHANNEL_IN_STEREO means two channels,
     * anything else (CHANNEL_IN_MONO) one.
     */
    public LameBuilder setInChannelConfig(int channelConfig) {
        inChannels = channelConfig == CHANNEL_IN_STEREO ? 2 : 1;
        return this;
    }

    /** Constant bitrate of the MP3 stream, in kbit/s. */
    public LameBuilder setOutBitrate(int kbps) {
        outBitrate = kbps;
        return this;
    }

    /** Sample rate of the MP3 stream; 0 lets LAME choose. */
    public LameBuilder setOutSampleRate(int sampleRate) {
        outSampleRate = sampleRate;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(inSampleRate, inChannels, outBitrate, outSampleRate);
    }
}
