/*
 * Helpers shared by the My Studio tests. add seeds a file plus its MediaStore audio row, open
 * builds the screen, and page, layout, row, titles and chooseFromMenu read and drive the bound
 * rows of a tab's list. row() needs its position to be bound, so page and the tests call layout
 * before they read rows.
 */
package com.fenmero.voicechanger.UI.mystudio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.util.AppConstants;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: MediaStore rows with their files, and the rows the studio pages show.
 */
final class StudioRows {
    private StudioRows() {
    }

    /**
     * Every file goes to the records path as title + ".mp3" with four fixed bytes, whatever the
     * artist; the screens use the artist and dateAdded columns to pick the tab and the order. Two
     * calls with the same title write the same file.
     */
    static File add(Context context, String title, String artist, long dateAdded) throws IOException {
        File dir = new File(AppConstants.INSTANCE.getRecordsPath());
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("artist", artist);
        values.put("duration", 5000);
        values.put("date_added", dateAdded);
        values.put("is_music", true);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Opens My Studio directly (the job test opens it from the home screen). */
    static ActivityController<MyStudioAcitivty> open() {
        ActivityController<MyStudioAcitivty> controller = Robolectric.buildActivity(MyStudioAcitivty.class).setup();
        AppHost.idle();
        return controller;
    }

    /** Chooses an item of a row's menu. */
    static void chooseFromMenu(RecyclerView list, int position, int itemId) {
        row(list, position).findViewById(R.id.buttonMore).performClick();
        // The popup is the latest one Robolectric recorded, and its click listener is called
        // directly with the item, which runs the same handler a tap on that item would.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    static RecyclerView page(MyStudioAcitivty activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View view = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index).getView();
        RecyclerView list = view.findViewById(R.id.trackRecycleView);
        // The list is laid out before it is returned, so callers can read its rows at once.
        layout(list);
        return list;
    }

    /** Binds the adapter's rows now, as a frame would. */
    static void layout(RecyclerView list) {
        AppHost.idle();
        AppHost.layOut(list, 2000);
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // callers lay out the list first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Loops over the adapter's item count, not the attached children, so every item must be
        // bound; a position left unbound makes row() fail.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
