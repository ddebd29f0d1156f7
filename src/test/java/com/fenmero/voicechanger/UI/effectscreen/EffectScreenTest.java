/*
 * Four tests each call AppHost.setUp, open EffectActivity directly on a song through EffectHost,
 * and drive it as a user would: clicks, D-pad key presses on sliders, and the save dialog's
 * buttons. They check the private player that EffectHost reads by reflection, the preferences the
 * sliders write, and the labels on screen. The controller field holds the open screen so tearDown
 * can destroy it. The helpers card, nudge and text keep each step to one line. nudge also asserts
 * that the key moved the slider, so a slider already at its limit fails at that step.
 */
package com.fenmero.voicechanger.UI.effectscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmero.util.PreferenceStore;
import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.util.AppConstants;
import com.superpowered.mediaplayer.SuperpoweredPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The rules the effect jobs rest on: the player controls, the preset rows, the Bass / Speed /
 * Reverb sliders, and the save dialog's name and type.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectScreenTest {
    /**
     * The ten values that tapping the Normal row applies. The slider cases expect arrays that
     * differ from this one only at the indexes their own sliders write, such as index 5 for Bass.
     */
    private static final float[] NORMAL = {70, 50, 50, 0, 0, 50, 50, 50, 0, 0};

    private ActivityController<EffectActivity> controller;

    /**
     * Runs after every test, even one whose assert failed, so each opened screen is destroyed.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void playPauseTogglesThePlayerAndOnlyAUserSeekMovesIt() throws Exception {
        AppHost.setUp();
        controller = EffectHost.open("Voice", 125000, false);
        EffectActivity screen = controller.get();
        SuperpoweredPlayer player = EffectHost.player(screen);
        SeekBar seek = screen.findViewById(R.id.seekbar);
        // A 125000 ms song gives a maximum of 125, so the bar counts whole seconds; "02:05" is 125
        // seconds written as minutes and seconds.
        assertEquals(125, seek.getMax());
        assertEquals("02:05", text(screen, R.id.totalDuration));

        // The screen starts playing, so the first click pauses and the second resumes.
        screen.findViewById(R.id.playPauseButton).performClick();
        assertFalse(player.isPlaying());
        screen.findViewById(R.id.playPauseButton).performClick();
        assertTrue(player.isPlaying());

        // A key press is a user change, so the player's position moves to the bar's new progress.
        int second = nudge(seek, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(second > 0);
        assertEquals(second, player.getPosition());
        // Idling runs the posted label update, so the current time shows the new second.
        AppHost.idle();
        assertEquals(String.format("00:%02d", second), text(screen, R.id.currentDuration));
        // A setProgress from code is not a user change, so the player stays where the key press
        // put it.
        seek.setProgress(100);
        assertEquals(second, player.getPosition());
    }

    @Test
    public void presetRowsSelectAndApplyTheirClampedPresetValues() throws Exception {
        AppHost.setUp();
        controller = EffectHost.open("Voice", 5000, false);
        EffectActivity screen = controller.get();
        SuperpoweredPlayer player = EffectHost.player(screen);
        EffectPresets.EffectPreset[] presets = EffectPresets.INSTANCE.getPresets();
        // Row 4 holds presets[1], so preset i (from 1 on) sits at row i + 3 and the last preset at
        // presets.length + 2; with 10 presets, Telephone would be row 12.
        int last = presets.length + 2;
        assertEquals("Normal", text(EffectHost.row(screen, 0), R.id.title));
        assertEquals("Helium", text(EffectHost.row(screen, 4), R.id.title));
        assertEquals("Telephone", text(EffectHost.row(screen, last), R.id.title));
        // Normal starts selected and, unlike the preset rows, has no save button.
        assertEquals(View.VISIBLE, EffectHost.row(screen, 0).findViewById(R.id.iconState).getVisibility());
        assertEquals(View.GONE, EffectHost.row(screen, 0).findViewById(R.id.saveButton).getVisibility());

        EffectHost.row(screen, last).findViewById(R.id.effectLayout).performClick();
        // Telephone differs from Normal only at indexes 5, 6 and 7 (0, 10 and 100).
        assertArrayEquals(new float[]{70, 50, 50, 0, 0, 0, 10, 100, 0, 0}, player.getEffects(), 0f);
        assertEquals(View.VISIBLE, EffectHost.row(screen, last).findViewById(R.id.iconState).getVisibility());
        assertEquals(View.GONE, EffectHost.row(screen, 0).findViewById(R.id.iconState).getVisibility());
        EffectHost.row(screen, 0).findViewById(R.id.effectLayout).performClick();
        assertArrayEquals(NORMAL, player.getEffects(), 0f);
        // Helium differs from Normal only at index 2: 90 instead of 50.
        assertArrayEquals(new float[]{70, 50, 90, 0, 0, 50, 50, 50, 0, 0}, presets[1].getValues(), 0f);

        // createPreset clamps each value into 0..100 and keeps only the first ten: -5 becomes 0,
        // 101 and 250 become 100, and the eleventh value, 7, is dropped.
        float[] wild = {-5, 101, 50, 0, 100, 0, 0, 0, 0, 250, 7};
        assertArrayEquals(new float[]{0, 100, 50, 0, 100, 0, 0, 0, 0, 100},
                EffectPresets.INSTANCE.createPreset(R.string.bass, R.drawable.ic_pause, wild).getValues(), 0f);
    }

    @Test
    public void slidersShowTheirPreferencesAndSaveAndApplyTheirEffectValues() throws Exception {
        Application app = AppHost.setUp();
        PreferenceStore prefs = PreferenceStore.factory.create(app);
        // Stored before opening, so the screen reads them when it starts.
        prefs.putInt("key_effect_bass", 80);
        prefs.putInt("key_effect_speed", 40);
        prefs.putInt("key_effect_mid", 30);
        controller = EffectHost.open("Voice", 5000, false);
        EffectActivity screen = controller.get();
        SuperpoweredPlayer player = EffectHost.player(screen);

        View bass = card(screen, 1);
        assertEquals(View.VISIBLE, bass.findViewById(R.id.advanceLayout).getVisibility());
        assertEquals(80, ((SeekBar) bass.findViewById(R.id.seekBar1)).getProgress());
        // The label shows progress minus 50, so 80 reads "30".
        assertEquals("30", text(bass, R.id.currentLevel1));
        // Selecting Bass applies only the bass preference, at index 5; the stored speed and mid
        // values are not applied until their own cards are chosen.
        assertArrayEquals(new float[]{70, 50, 50, 0, 0, 80, 50, 50, 0, 0}, player.getEffects(), 0f);
        int level = nudge(bass.findViewById(R.id.seekBar1), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(level, prefs.getInt("key_effect_bass", -1));
        assertEquals(level, player.getEffects()[5], 0f);
        assertEquals(String.valueOf(level - 50), text(bass, R.id.currentLevel1));

        View speed = card(screen, 2);
        // Choosing another card hides the Bass card's sliders; only the selected card shows them.
        assertEquals(View.GONE, EffectHost.row(screen, 1).findViewById(R.id.advanceLayout).getVisibility());
        SeekBar speedBar = speed.findViewById(R.id.seekBar1);
        assertEquals(50, speedBar.getMax());
        // The speed bar holds the stored value minus 25: a stored 40 gives progress 15 and the
        // label "-10" (15 - 25).
        assertEquals(15, speedBar.getProgress());
        assertEquals("-10", text(speed, R.id.currentLevel1));
        assertArrayEquals(new float[]{70, 40, 60, 0, 0, 50, 50, 50, 0, 0}, player.getEffects(), 0f);
        level = nudge(speedBar, KeyEvent.KEYCODE_DPAD_LEFT);
        // The saved and applied speed is progress + 25, while the label is progress - 25; a step
        // down to 14, for example, would save 39 and show "-11".
        assertEquals(level + 25, prefs.getInt("key_effect_speed", -1));
        assertEquals(level + 25, player.getEffects()[1], 0f);
        assertEquals(String.valueOf(level - 25), text(speed, R.id.currentLevel1));
        // The pitch slider stores and applies its progress unchanged, at index 2.
        level = nudge(speed.findViewById(R.id.seekBar2), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(level, prefs.getInt("key_effect_pitch", -1));
        assertEquals(level, player.getEffects()[2], 0f);

        View reverb = card(screen, 3);
        assertEquals(30, ((SeekBar) reverb.findViewById(R.id.seekBar3)).getProgress());
        // The Reverb card's third bar holds the stored mid value of 30, shown as 30 - 50 = -20.
        assertEquals("-20", text(reverb, R.id.currentLevel3));
        assertArrayEquals(new float[]{70, 50, 50, 65, 20, 50, 30, 50, 0, 0}, player.getEffects(), 0f);
        // Each pair is a slider and the effect index it writes: bar 1 to index 3, bar 2 to index 4
        // and bar 3 to index 6, with the preference keys in the same order.
        int[][] bars = {{R.id.seekBar1, 3}, {R.id.seekBar2, 4}, {R.id.seekBar3, 6}};
        String[] keys = {"key_effect_reverb", "key_effect_echo", "key_effect_mid"};
        for (int i = 0; i < bars.length; i++) {
            level = nudge(reverb.findViewById(bars[i][0]), KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(level, prefs.getInt(keys[i], -1));
            assertEquals(level, player.getEffects()[bars[i][1]], 0f);
        }
        // After the loop, level is the third bar's progress, so the label shows it minus 50.
        assertEquals(String.valueOf(level - 50), text(reverb, R.id.currentLevel3));
    }

    @Test
    public void saveDialogMakesTheNameUniqueAndKeepsOpenOnAnEmptyName() throws Exception {
        Application app = AppHost.setUp();
        // A recording keeps the type chosen last time.
        PreferenceStore.factory.create(app).putInt("key_file_type", 2);
        String dir = AppConstants.INSTANCE.getAppDir();
        // Both names already exist, so the first free suffix is (2).
        assertTrue(new File(dir + "Voice_Helium.mp3").createNewFile());
        assertTrue(new File(dir + "Voice_Helium(1).mp3").createNewFile());
        controller = EffectHost.open("Voice", 5000, false);
        EffectActivity screen = controller.get();

        EffectHost.row(screen, 4).findViewById(R.id.saveButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.nameEditText);
        assertEquals("Voice_Helium(2)", name.getText().toString());
        // Position 2 comes from the stored type, because this song is not marked as music.
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner)).getSelectedItemPosition());

        name.setText("");
        // With an empty name, the click shows a toast and leaves the same dialog open; no new
        // dialog appears.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // A typed name that exists is made unique again.
        name.setText("Voice_Helium");
        // The typed name exists, so the save makes it unique again as Voice_Helium(2).
        String target = dir + "Voice_Helium(2).mp3";
        ShadowMediaMetadataRetriever.addMetadata(target, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Cursor saved = EffectHost.awaitSave(app, target, toasts);
        assertEquals("File saved: " + target, ShadowToast.getTextOfLatestToast());
        // Type position 2 sets the alarm flag on the saved row.
        assertEquals(1, saved.getInt(saved.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)));
        saved.close();
        // The naming dialog closes once the save succeeds.
        assertFalse(dialog.isShowing());
    }

    /** Taps an advanced card, which selects it and shows its sliders, and returns the row. */
    private static View card(EffectActivity screen, int position) {
        EffectHost.row(screen, position).findViewById(R.id.effectLayout).performClick();
        // The row is looked up again after the click, since the layout that row() runs can bind a
        // different view to that position.
        return EffectHost.row(screen, position);
    }

    /** Moves a slider one step as a user does with the D-pad, and returns its new progress. */
    private static int nudge(SeekBar bar, int keyCode) {
        int before = bar.getProgress();
        // A D-pad key moves the bar by its key increment and reports the change as coming from the
        // user, as a real key press would.
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        assertTrue(bar.getProgress() != before);
        return bar.getProgress();
    }

    /**
     * Reads a label inside a row view; the overload below reads one from the whole screen.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(EffectActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
