package com.fenmero.voicechanger.UI.effectscreen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.media.model.Song;
import com.superpowered.mediaplayer.SuperpoweredPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Helpers of the effect screen tests: a song file on the card, the screen opened on a song, its
 * effect list laid out, its player, and the wait for a saved file's MediaStore row.
 */
final class EffectHost {
    private EffectHost() {
    }

    static File songFile(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3000]);
        }
        return file;
    }

    static ActivityController<EffectActivity> open(String title, int duration, boolean music) throws IOException {
        Song song = new Song(7, songFile(title).getAbsolutePath());
        song.setTitle(title);
        song.setArtist("Me");
        song.setDuration(duration);
        song.setMusic(music);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectActivity.class).putExtra("track", song);
        return Robolectric.buildActivity(EffectActivity.class, intent).setup();
    }

    /** The screen's player, a private field with no getter: read only to see what was applied. */
    static SuperpoweredPlayer player(EffectActivity activity) throws ReflectiveOperationException {
        Field field = EffectActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (SuperpoweredPlayer) field.get(activity);
    }

    /** Lays the effect list out tall enough for every row and returns the row's view. */
    static View row(EffectActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.effectRecyclerView);
        AppHost.layOut(list, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    /**
     * Waits (bounded) for SaveFileTask's thread to end in a toast, running what it posts to the
     * main thread, and returns the MediaStore row of the path (empty when none was added).
     */
    static Cursor awaitSave(Context context, String path, int toastsBefore) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toastsBefore; i++) {
            Thread.sleep(20);
            AppHost.idle();
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        cursor.moveToFirst();
        return cursor;
    }
}
