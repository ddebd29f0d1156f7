package com.fenmero.voicechanger.UI.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.BooleanSupplier;

/**
 * The host's part for the record tests: a microphone that hears a 440 Hz tone in real time, the
 * service run on the intents the screen sends, and bounded waits for the recording thread.
 */
final class RecordTesting {
    private RecordTesting() {
    }

    static void feedMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long frame;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * frame++ / 44100.0));
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Clicks Record and runs the start intent it sends through a new service. */
    static ServiceController<RecordingService> startFromScreen(Application app, RecordActivity record) {
        record.findViewById(R.id.recordButton).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.fenmero.voicechanger.action_start_record", start.getAction());
        ServiceController<RecordingService> service =
                Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
        AppHost.idle();
        return service;
    }

    /** Delivers the stop intent the screen sent and waits until the recording thread ends. */
    static void stopAndWait(Application app, ServiceController<RecordingService> service) {
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.fenmero.voicechanger.action_stop_record", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        AppHost.idle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void finish(ActivityController<RecordActivity> screen) {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        RecordingService.Companion.setRecording(false);
    }
}
