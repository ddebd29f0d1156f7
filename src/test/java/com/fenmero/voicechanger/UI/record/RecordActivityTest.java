/*
 * Drives RecordActivity and RecordingService together under Robolectric to check the name rules,
 * the numbered renaming of a taken name, a screen recreated while recording, a records path
 * blocked by a plain file, pause and resume, and the quality dialog. The system never starts the
 * service here. Each test clicks a control, takes the intent the screen sent from the shadow
 * application and passes it to a ServiceController, using start ids 1, 2 and 3 in that order.
 * Progress of the recording thread is read through the service's companion and awaited with
 * bounded polls.
 */
package com.fenmero.voicechanger.UI.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.util.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The rules the record job rests on: the name checks, the "(n)" de-duplication, pause and resume
 * from the screen and the notification, and the quality dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * Holds the latest screen opened by open() so tearDown can destroy it; a test that reopens the
     * screen destroys the earlier one itself.
     */
    private ActivityController<RecordActivity> screen;

    @After
    public void tearDown() {
        // Destroys the screen if one was opened and sets the companion's recording flag to false,
        // since that state is static and outlives the test instance.
        RecordTesting.finish(screen);
    }

    private RecordActivity open() {
        // setup() runs create, start and resume and makes the window visible, so views can be
        // clicked at once.
        screen = Robolectric.buildActivity(RecordActivity.class).setup();
        return screen.get();
    }

    /** Types the name, gives the microphone its tone and starts recording from the screen. */
    private static ServiceController<RecordingService> startAs(Application app, RecordActivity record, String name) {
        ((EditText) record.findViewById(R.id.recordNameEditText)).setText(name);
        // The tone source must be installed before Record is clicked so that the recording
        // thread's reads return the 440 Hz sine.
        RecordTesting.feedMicrophone();
        return RecordTesting.startFromScreen(app, record);
    }

    private static String text(RecordActivity record, int id) {
        // Reads through the decor view so that one View-based overload serves both the screen and
        // inflated notification views.
        return text(record.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void clockNameIsOfferedAndEmptyOrForbiddenNamesToastAndStartNothing() {
        Application app = AppHost.setUp();
        RecordActivity record = open();
        EditText name = record.findViewById(R.id.recordNameEditText);
        // The suggested name follows a clock pattern: a three-letter month, a two-digit day,
        // hour.minute, then AM or PM. The actual text becomes the failure message.
        assertTrue(name.getText().toString(), name.getText().toString().matches("[A-Z][a-z]{2} \\d\\d, \\d\\d\\.\\d\\d [AP]M"));

        // An empty name and names holding any of / : ? | * are all refused.
        String[] refused = {"", "a/b", "a:b", "what?", "a|b", "a*b"};
        for (String typed : refused) {
            // Resetting on each pass makes the latest toast belong to this click alone.
            ShadowToast.reset();
            name.setText(typed);
            record.findViewById(R.id.recordButton).performClick();
            assertEquals(typed, typed.isEmpty() ? "Please enter a file name"
                    : "The name contains a character that is not allowed", ShadowToast.getTextOfLatestToast());
            // No queued service intent shows the click started no recording.
            assertNull(typed, shadowOf(app).getNextStartedService());
        }
        assertEquals(View.VISIBLE, record.findViewById(R.id.recordNormalStateLayout).getVisibility());
    }

    @Test
    public void takenNameGetsFirstFreeNumber() throws Exception {
        Application app = AppHost.setUp();
        // Two empty files take the plain name and the first numbered one, so the first free number
        // is 2.
        File dir = new File(AppConstants.INSTANCE.getRecordsPath());
        dir.mkdirs();
        new File(dir, "Memo.mp3").createNewFile();
        new File(dir, "Memo(1).mp3").createNewFile();
        RecordActivity record = open();
        ServiceController<RecordingService> service = startAs(app, record, "Memo");
        // The screen rewrites the name field with the numbered name it chose.
        assertEquals("Memo(2)", text(record, R.id.recordNameEditText));
        record.findViewById(R.id.recordedStopButton).performClick();
        RecordTesting.stopAndWait(app, service);

        assertTrue(new File(dir, "Memo(2).mp3").length() > 0);
        // The existing Memo.mp3 is left at zero bytes, so the taken name was not written over.
        assertEquals(0, new File(dir, "Memo.mp3").length());
    }

    @Test
    public void screenRecreatedMidRecordingTakesOverTheTick() throws Exception {
        Application app = AppHost.setUp();
        RecordActivity old = open();
        ServiceController<RecordingService> service = startAs(app, old, "Turn");
        // Tick text of the first screen, kept to show that it stops changing once that screen is
        // gone.
        String frozen = text(old, R.id.tickText);
        // Destroys the first screen while the service keeps recording; open() then replaces the
        // field with a fresh screen.
        screen.pause().stop().destroy();
        RecordActivity turned = open();
        // The main looper is advanced in 100 ms steps while polling, because the recording loop
        // counts the clock that looper moves; by 1200 ms the clock text must have moved on.
        RecordTesting.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return RecordingService.Companion.getElapsedMillis() >= 1200;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The destroyed screen kept its old text, while the new screen took over the updates.
        assertEquals(frozen, text(old, R.id.tickText));
        assertNotEquals(frozen, text(turned, R.id.tickText));

        turned.findViewById(R.id.recordedStopButton).performClick();
        RecordTesting.stopAndWait(app, service);
        assertTrue(new File(AppConstants.INSTANCE.getRecordsDir() + "Turn.mp3").length() > 0);
    }

    @Test
    public void fileInPlaceOfTheRecordsFolderEndsTheServiceWithoutARecordingNotification() throws Exception {
        Application app = AppHost.setUp();
        File dir = new File(AppConstants.INSTANCE.getRecordsPath());
        // Empties the records folder first, since File.delete removes a directory only when it is
        // empty.
        File[] left = dir.listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        dir.delete();
        // A plain file now stands where the records folder belongs, so the folder cannot be
        // created there.
        assertTrue(dir.createNewFile());
        try {
            RecordActivity record = open();
            ServiceController<RecordingService> service = startAs(app, record, "Lost");
            // The service stops itself without recording, and notification 1 is never posted.
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertFalse(RecordingService.Companion.isRecording());
            assertNull(posted(app));
        } finally {
            dir.delete();
        }
    }

    @Test
    public void toggleFromScreenPausesAndNotificationButtonsResumeAndStop() throws Exception {
        Application app = AppHost.setUp();
        RecordActivity record = open();
        ServiceController<RecordingService> service = startAs(app, record, "Take");
        // Advances the main clock 1.5 s and then waits for the thread to count it, so the
        // notification can reach one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        RecordTesting.waitFor(() -> RecordingService.Companion.getElapsedMillis() >= 1500);
        // The loop posts the notification of the second it crossed; let that land before the pause.
        RecordTesting.waitFor(() -> posted(app) != null && "00:00:01".equals(text(notificationView(app), R.id.recordingTime)));

        record.findViewById(R.id.recordToggleButton).performClick();
        // Delivers the toggle intent the screen sent, as start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(RecordingService.Companion.isPause());
        // While paused, the middle label offers Record.
        assertEquals("Record", text(record, R.id.actionMidText));
        View shown = notificationView(app);
        assertEquals("Paused", text(shown, R.id.recordingState));
        assertEquals("Take", text(shown, R.id.recordingTitle));
        // The notification keeps the time reached before the pause.
        assertEquals("00:00:01", text(shown, R.id.recordingTime));
        // Once the loop has seen the pause it publishes silence.
        RecordTesting.waitFor(() -> RecordingService.Companion.getSampleBuffer()[100] == 0
                && RecordingService.Companion.getSampleBuffer()[101] == 0);
        int paused = RecordingService.Companion.getElapsedMillis();
        // Three seconds of main clock plus a real sleep must add nothing to the elapsed time while
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Thread.sleep(100);
        assertEquals(paused, RecordingService.Companion.getElapsedMillis());

        // Clicks the record/pause button on the inflated notification view; the service intent it
        // sends is delivered as start id 3.
        shown.findViewById(R.id.actionRecordPause).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertFalse(RecordingService.Companion.isPause());
        assertEquals("Pause", text(record, R.id.actionMidText));
        assertEquals("Recording", text(notificationView(app), R.id.recordingState));
        // The loop counts the clock that the main looper advances; it may see the resume late.
        RecordTesting.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Resumed recording must count at least one more second past the paused value.
            return RecordingService.Companion.getElapsedMillis() >= paused + 1000;
        });

        // Stop is pressed on the notification rather than the screen; stopAndWait checks that its
        // intent is the stop action and waits until the service stops itself.
        notificationView(app).findViewById(R.id.actionStop).performClick();
        RecordTesting.stopAndWait(app, service);
        assertFalse(RecordingService.Companion.isRecording());
        // The screen returns to its normal layout once the service ends.
        assertEquals(View.VISIBLE, record.findViewById(R.id.recordNormalStateLayout).getVisibility());
        assertTrue(new File(AppConstants.INSTANCE.getRecordsDir() + "Take.mp3").length() > 0);
    }

    /** The posted recording notification's custom view, as the system shows it. */
    private static View notificationView(Application app) {
        // Applies the notification's RemoteViews into a new FrameLayout so its texts and buttons
        // can be read and clicked like ordinary views; callers make sure a notification is posted
        // first.
        return posted(app).contentView.apply(app, new FrameLayout(app));
    }

    private static Notification posted(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under id 1; a null result means none was posted, which
        // the blocked-folder test relies on.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void qualityDialogSavesFormatAndBitrateAndScreenFollows() {
        Application app = AppHost.setUp();
        RecordActivity record = open();
        // Defaults before any choice: medium MP3 at 128 kbps, with the .mp3 extension.
        assertEquals("Medium quality, MP3-128kbps", text(record, R.id.quality));
        assertEquals(".mp3", text(record, R.id.recordExtension));

        record.findViewById(R.id.quality).performClick();
        // Idling lets the dialog's fragment transaction commit, so the dialog can be found by its
        // tag.
        AppHost.idle();
        QualityDialog dialog = (QualityDialog) record.getSupportFragmentManager().findFragmentByTag("quality");
        RadioGroup bitrates = dialog.getView().findViewById(R.id.bitrateGroup);
        assertEquals(R.id.kbps128, bitrates.getCheckedRadioButtonId());
        // Choosing the 320 button and format position 1 takes effect at once, before OK is
        // pressed.
        bitrates.check(R.id.kbps320);
        Spinner formats = dialog.getView().findViewById(R.id.spinner);
        assertEquals(3, formats.getCount());
        formats.setSelection(1);
        AppHost.idle();

        // The 320 button is stored as 5, and the format as its spinner position.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_bitrate_value", -1));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_file_format", -1));
        // The screen's summary and extension follow the saved choice without reopening.
        assertEquals("CD quality, M4A-320kbps", text(record, R.id.quality));
        assertEquals(".m4a", text(record, R.id.recordExtension));
        dialog.getView().findViewById(R.id.ok).performClick();
        AppHost.idle();
        // OK dismisses the dialog and removes its fragment.
        assertNull(record.getSupportFragmentManager().findFragmentByTag("quality"));

        // The settings button opens the same dialog, which shows the saved bitrate and format.
        record.findViewById(R.id.settingButton).performClick();
        AppHost.idle();
        dialog = (QualityDialog) record.getSupportFragmentManager().findFragmentByTag("quality");
        assertEquals(R.id.kbps320, ((RadioGroup) dialog.getView().findViewById(R.id.bitrateGroup)).getCheckedRadioButtonId());
        assertEquals(1, ((Spinner) dialog.getView().findViewById(R.id.spinner)).getSelectedItemPosition());
    }
}
