/*
 * Holds the app's fixed settings: library and studio tab fragments with their title resources,
 * storage paths under the external storage root, export formats, bitrate options, save types and
 * languages. All values are built once in the static initializer, and callers read them through
 * the getters on INSTANCE. Several tables are parallel and must keep the same length and order:
 * each tab fragment array with its title array, the bitrate labels with the three maps keyed 0 to
 * 5, and the language codes with the names.
 */
package com.fenmero.voicechanger.util;

import android.os.Environment;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.library.TabFragment;
import com.fenmero.voicechanger.UI.library.album.AlbumFragment;
import com.fenmero.voicechanger.UI.library.folder.FolderFragment;
import com.fenmero.voicechanger.UI.library.other.OtherFragment;
import com.fenmero.voicechanger.UI.library.track.TrackFragment;
import com.fenmero.voicechanger.UI.mystudio.BaseStudioFragment;
import com.fenmero.voicechanger.UI.mystudio.effected.EffectedListFragment;
import com.fenmero.voicechanger.UI.mystudio.recordings.RecordingsFragment;

import java.io.File;
import java.util.HashMap;

/**
 * Works as a single-instance holder: the constructor is private and the only instance is INSTANCE,
 * yet all data sits in static fields, so every getter returns the same values.
 */
public final class AppConstants {
    public static final AppConstants INSTANCE;

    /**
     * Fragment class for each library tab, in tab order; entry i pairs with LIBRARY_TAB_TITLES[i],
     * so both arrays hold four entries and must change together.
     */
    private static final Class<? extends TabFragment>[] LIBRARY_TAB_FRAGMENTS;

    private static final int[] LIBRARY_TAB_TITLES;

    /**
     * Two studio tabs, paired index by index with STUDIO_TAB_TITLES in the same way as the library
     * arrays.
     */
    private static final Class<? extends BaseStudioFragment>[] STUDIO_TAB_FRAGMENTS;

    private static final int[] STUDIO_TAB_TITLES;

    private static final int DEFAULT_INDEX = 2;

    private static final String DEFAULT_TEXT = "";

    private static final String RECORDS_FOLDER_NAME;

    private static final String APP_FOLDER_NAME;

    private static final String STUDIO_NAME;

    private static final String STUDIO_EFFECT_NAME;

    /**
     * PATH and DIR name the same folder, but the DIR form ends with a slash so a file name can be
     * appended directly; for a storage root of /storage/emulated/0, RECORDS_PATH is
     * /storage/emulated/0/HQRecords and RECORDS_DIR is /storage/emulated/0/HQRecords/.
     */
    private static final String RECORDS_PATH;

    private static final String RECORDS_DIR;

    private static final String APP_PATH;

    private static final String APP_DIR;

    private static final String[] FORMATS;

    /**
     * Display text for the six bitrate options; position i matches key i in BITRATES,
     * BITRATE_VIEW_IDS and QUALITY_LABELS, so index 2 is "128 kbps", 128 in BITRATES, R.id.kbps128
     * and R.string.medium_quality.
     */
    private static final String[] BITRATE_LABELS;

    /**
     * String resource ids, boxed as Integer, for the four save choices in the order music,
     * ringtone, alarm, none.
     */
    private static final Integer[] SAVE_TYPES;

    // Bitrate option index -> kbps
    private static final HashMap<Integer, Integer> BITRATES;

    // Bitrate option index -> view id of its option
    private static final HashMap<Integer, Integer> BITRATE_VIEW_IDS;

    // Bitrate option index -> quality label
    private static final HashMap<Integer, Integer> QUALITY_LABELS;

    /**
     * Thirty-four locale codes; LANGUAGE_NAMES has one more entry because it starts with the
     * automatic choice, so names[i + 1] labels codes[i], e.g. names[10] "English (United States)"
     * goes with codes[9] "en-rUS".
     */
    private static final String[] LANGUAGE_CODES;

    private static final String[] LANGUAGE_NAMES;

    static {
        // The folder names are assigned first because the path strings below are built from them;
        // these fields are not compile-time constants, so reading one before its assignment would
        // append the text null.
        RECORDS_FOLDER_NAME = "HQRecords";
        APP_FOLDER_NAME = "Voice Changer";
        STUDIO_NAME = "Shark Studio";
        STUDIO_EFFECT_NAME = "Shark Studio Effect";
        INSTANCE = new AppConstants();
        LIBRARY_TAB_FRAGMENTS = new Class[]{TrackFragment.class, OtherFragment.class, FolderFragment.class, AlbumFragment.class};
        LIBRARY_TAB_TITLES = new int[]{R.string.tab_library_1, R.string.tab_library_2, R.string.tab_library_3, R.string.tab_library_4};
        STUDIO_TAB_FRAGMENTS = new Class[]{RecordingsFragment.class, EffectedListFragment.class};
        STUDIO_TAB_TITLES = new int[]{R.string.tab_my_studio_1, R.string.tab_my_studio_2};
        // The storage root is read at class load, so all four paths are fixed for as long as the
        // class stays loaded.
        File storageDir = Environment.getExternalStorageDirectory();
        String storagePath = storageDir.getAbsolutePath();
        StringBuilder builder = new StringBuilder();
        RECORDS_PATH = builder.append(storagePath).append("/").append(RECORDS_FOLDER_NAME).toString();
        storageDir = Environment.getExternalStorageDirectory();
        storagePath = storageDir.getAbsolutePath();
        builder = new StringBuilder();
        RECORDS_DIR = builder.append(storagePath).append("/").append(RECORDS_FOLDER_NAME).append("/").toString();
        storageDir = Environment.getExternalStorageDirectory();
        storagePath = storageDir.getAbsolutePath();
        builder = new StringBuilder();
        APP_PATH = builder.append(storagePath).append("/").append(APP_FOLDER_NAME).toString();
        storageDir = Environment.getExternalStorageDirectory();
        storagePath = storageDir.getAbsolutePath();
        builder = new StringBuilder();
        APP_DIR = builder.append(storagePath).append("/").append(APP_FOLDER_NAME).append("/").toString();
        FORMATS = new String[]{"MP3", "M4A", "OGG"};
        BITRATE_LABELS = new String[]{"32 kbps", "96 kbps", "128 kbps", "192 kbps", "256 kbps", "320 kbps"};
        SAVE_TYPES = new Integer[]{R.string.music, R.string.ringtone, R.string.alarm, R.string.none};
        // Built with Kotlin's hashMapOf and pairs made by to; a lookup with a key outside 0 to 5
        // returns null, and unboxing that null into an int would throw.
        BITRATES = MapsKt.hashMapOf(TuplesKt.to(0, 32), TuplesKt.to(1, 96), TuplesKt.to(2, 128), TuplesKt.to(3, 192), TuplesKt.to(4, 256), TuplesKt.to(5, 320));
        BITRATE_VIEW_IDS = MapsKt.hashMapOf(TuplesKt.to(0, R.id.kbps32), TuplesKt.to(1, R.id.kbps96), TuplesKt.to(2, R.id.kbps128),
                TuplesKt.to(3, R.id.kbps192), TuplesKt.to(4, R.id.kbps256), TuplesKt.to(5, R.id.kbps320));
        QUALITY_LABELS = MapsKt.hashMapOf(TuplesKt.to(0, R.string.lowest_quality), TuplesKt.to(1, R.string.low_quality),
                TuplesKt.to(2, R.string.medium_quality), TuplesKt.to(3, R.string.standard_quality),
                TuplesKt.to(4, R.string.high_quality), TuplesKt.to(5, R.string.cd_quality));
        LANGUAGE_CODES = new String[]{"af", "ar", "bn-rBD", "my", "zh", "zh-rCN", "zh-rHK", "zh-rTW", "cs", "en-rUS", "fr", "fr-rCA", "de", "hi", "in", "it", "ja", "km", "ko", "ms", "ne", "fa", "pl", "pt-rBR", "ru", "si", "es", "es-rES", "es-rUS", "sv", "ta", "th", "tr", "vi"};
        LANGUAGE_NAMES = new String[]{"Auto (recommend)", "Afrikaans", "Arabic", "Bengali (Bangladesh)", "Burmese ( Myanmar)", "Chinese", "Chinese (China)", "Chinese (HongKong)", "Chinese (Taiwan)", "Czech", "English (United States)", "French", "French (Canada)", "German", "Hindi (India)", "Indonesian", "Italian", "Japanese", "Khmer (Cambodia)", "Korean", "Malay", "Nepali", "Persian", "Polish (Poland)", "Portuguese (Brazil)", "Russian", "Sinhala (Sri Lanka)", "Spanish", "Spanish (Spain)", "Spanish (United States)", "Swedish", "Tamil", "Thai", "Turkish", "Viet Nam"};
    }

    private AppConstants() {
    }

    /**
     * The getters return the stored array or map itself rather than a copy, so a caller that
     * writes into one changes it for every later caller.
     */
    public final Class<? extends TabFragment>[] getLibraryTabFragments() {
        return LIBRARY_TAB_FRAGMENTS;
    }

    public final int[] getLibraryTabTitles() {
        return LIBRARY_TAB_TITLES;
    }

    public final Class<? extends BaseStudioFragment>[] getStudioTabFragments() {
        return STUDIO_TAB_FRAGMENTS;
    }

    public final int[] getStudioTabTitles() {
        return STUDIO_TAB_TITLES;
    }

    public final int getDefaultIndex() {
        return DEFAULT_INDEX;
    }

    public final String getDefaultText() {
        return DEFAULT_TEXT;
    }

    public final String getRecordsPath() {
        return RECORDS_PATH;
    }

    public final String getRecordsDir() {
        return RECORDS_DIR;
    }

    public final String getAppPath() {
        return APP_PATH;
    }

    public final String getAppDir() {
        return APP_DIR;
    }

    public final String getStudioName() {
        return STUDIO_NAME;
    }

    public final String getStudioEffectName() {
        return STUDIO_EFFECT_NAME;
    }

    public final String[] getFormats() {
        return FORMATS;
    }

    public final String[] getBitrateLabels() {
        return BITRATE_LABELS;
    }

    public final Integer[] getSaveTypes() {
        return SAVE_TYPES;
    }

    public final HashMap<Integer, Integer> getBitrates() {
        return BITRATES;
    }

    public final HashMap<Integer, Integer> getBitrateViewIds() {
        return BITRATE_VIEW_IDS;
    }

    public final HashMap<Integer, Integer> getQualityLabels() {
        return QUALITY_LABELS;
    }

    public final String[] getLanguageCodes() {
        return LANGUAGE_CODES;
    }

    public final String[] getLanguageNames() {
        return LANGUAGE_NAMES;
    }
}
