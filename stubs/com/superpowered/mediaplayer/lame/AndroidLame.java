// Stand-in for the LAME encoder of the Superpowered player SDK, which no registry serves: real
// MP3 encoding (constant bitrate, no ID3 tag), handed on to the served pure-Java LAME port
// de.sciss:jump3r 1.0.5. Built by LameBuilder.
package com.superpowered.mediaplayer.lame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

public class AndroidLame {
    private final Lame lame;
    private final LameGlobalFlags flags;
    private final int channels;
    private boolean closed;

    AndroidLame(int inSampleRate, int inChannels, int outBitrate, int outSampleRate) {
        // jump3r's encoding modules are wired by hand, as its own LameEncoder does (which would
        // need javax.sound.sampled).
        lame = new Lame();
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePvt = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        MPGLib mpgLib = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();

        lame.setModules(gainAnalysis, bitStream, presets, quantizePvt, quantize, vbrTag, version,
                id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(lame);
        quantize.setModules(bitStream, reservoir, quantizePvt, takehiro);
        quantizePvt.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePvt);
        vbrTag.setModules(lame, bitStream, version);
        mpgLib.setModules(mpgInterface, common);
        mpgInterface.setModules(vbrTag, common);

        channels = inChannels;
        flags = lame.lame_init();
        flags.num_channels = inChannels;
        flags.in_samplerate = inSampleRate;
        if (outSampleRate > 0) {
            flags.out_samplerate = outSampleRate;
        }
        flags.mode = inChannels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
        flags.VBR = VbrMode.vbr_off;
        flags.brate = outBitrate;
        flags.quality = 5;
        id3Tag.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        flags.bWriteVbrTag = false;
        if (lame.lame_init_params(flags) < 0) {
            throw new IllegalArgumentException("LAME rejected the settings: " + inSampleRate
                    + " Hz, " + inChannels + " channel(s), " + outBitrate + " kbit/s, out "
                    + outSampleRate + " Hz");
        }
    }

    /**
     * Encodes samples frames of 16-bit PCM (one value per channel and frame; for mono input only
     * left is read) and writes the MP3 bytes that are ready to mp3buf.
     *
     * @return the number of bytes written, or a negative LAME error code (-1: mp3buf too small)
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        if (samples <= 0) {
            return 0;
        }
        // LAME's integer input is full-scale 32-bit.
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            l[i] = left[i] << 16;
            r[i] = channels == 2 ? right[i] << 16 : l[i];
        }
        return lame.lame_encode_buffer_int(flags, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    /** Writes out what the encoder still holds; call once after the last encode. */
    public int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(flags, mp3buf, 0, mp3buf.length);
    }

    public void close() {
        if (!closed) {
            closed = true;
            lame.lame_close(flags);
        }
    }
}
