/*
 * Robolectric check that launching the app through AppHost lands on MainActivity and that its four
 * home items carry the labels Record, Pick audio, My Studio and Settings.
 */
package com.fenmero.voicechanger.UI.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsToHomeScreenWithItsFourItems() throws Exception {
        Activity home = AppHost.launch(AppHost.setUp());

        assertTrue(home instanceof MainActivity);
        // Each item is cast to a TextView to read its label, so these views must be TextViews or
        // subclasses of it.
        assertEquals("Record", ((TextView) home.findViewById(R.id.recordItemButton)).getText().toString());
        assertEquals("Pick audio", ((TextView) home.findViewById(R.id.pickAudioItemButton)).getText().toString());
        assertEquals("My Studio", ((TextView) home.findViewById(R.id.myStudioItemButton)).getText().toString());
        assertEquals("Settings", ((TextView) home.findViewById(R.id.settingItemButton)).getText().toString());
    }
}
