/*
 * Runs one full recording from the home screen. The Record item's intent opens RecordActivity, a
 * typed name and the fed microphone produce an MP3 file, and Stop must leave a MediaStore row and
 * hand the file to EffectActivity. The start and stop intents pass through RecordTesting's
 * helpers, which deliver them to a ServiceController and wait for the recording thread. tearDown
 * destroys both screens and clears the service's recording flag.
 */
package com.fenmero.voicechanger.UI.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.effectscreen.EffectActivity;
import com.fenmero.voicechanger.media.model.Song;
import com.fenmero.voicechanger.util.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/**
 * The record job from the home screen's Record item: a typed name, Record, a fed microphone,
 * Stop, then the MP3 file, its MediaStore row and the effect screen on it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {
    private ActivityController<RecordActivity> screen;
    /**
     * Set only once the effect screen is built, so tearDown destroys it only when the test got
     * that far.
     */
    private ActivityController<EffectActivity> effects;

    @After
    public void tearDown() {
        RecordTesting.finish(screen);
        if (effects != null) {
            effects.pause().stop().destroy();
        }
    }

    @Test
    public void typedNameRecordStopGivesMp3InMediaStoreAndOpensEffects() throws Exception {
        Application app = AppHost.setUp();
        AppHost.launch(app).findViewById(R.id.recordItemButton).performClick();
        // The record screen is built from the intent the home screen's Record item actually sent.
        Intent open = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(RecordActivity.class, open).setup();
        RecordActivity record = screen.get();

        ((EditText) record.findViewById(R.id.recordNameEditText)).setText("Job take");
        String path = AppConstants.INSTANCE.getRecordsDir() + "Job take.mp3";
        // Registers a duration for the path the recording will have, before that file exists.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        RecordTesting.feedMicrophone();
        ServiceController<RecordingService> service = RecordTesting.startFromScreen(app, record);
        assertEquals(View.VISIBLE, record.findViewById(R.id.recordRecordingStateLayout).getVisibility());
        assertEquals("Job take", RecordingService.Companion.getFileName());
        // Waits until the recording thread has written bytes to the file.
        RecordTesting.waitFor(() -> new File(path).length() > 0);
        // Advancing the main looper lets the visualizer receive the samples the loop published.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        float[] wave = record.getVisualizerRenderer().getSamples();
        assertEquals(512, wave.length);
        // Two neighbouring samples are checked because a single sine sample can fall on zero.
        assertTrue("the waveform has the tone", wave[100] != 0 || wave[101] != 0);

        record.findViewById(R.id.recordedStopButton).performClick();
        RecordTesting.stopAndWait(app, service);

        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(2, in.read(head));
        }
        // An MP3 stream starts with a frame whose 11 sync bits are all set: 0xFF in the first byte
        // and the top three bits of the second.
        assertTrue("MP3 frame sync", (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0);
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"artist", "title"}, "_data = ?", new String[]{path}, null)) {
            assertTrue(row.moveToFirst());
            // The row's artist is the studio name and its title is the typed name.
            assertEquals(AppConstants.INSTANCE.getStudioName(), row.getString(0));
            assertEquals("Job take", row.getString(1));
        }
        Intent effect = shadowOf(record).getNextStartedActivity();
        assertNotNull(effect);
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals(path, ((Song) effect.getSerializableExtra("track")).getPath());
        // Opening the effect screen finishes the record screen and leaves its visualizer empty.
        assertTrue(record.isFinishing());
        assertEquals(0, record.getVisualizerRenderer().getSamples().length);
        effects = Robolectric.buildActivity(EffectActivity.class, effect).setup();
        // The effect screen shows the recording's title.
        assertEquals("Job take", ((TextView) effects.get().findViewById(R.id.titleTextView)).getText().toString());
    }
}
