/*
 * Shows a fast-scroll section title as only its first character.
 */
package com.fenmero.voicechanger.UI.library.track;

import android.content.Context;
import android.util.AttributeSet;

public class SongGroupSectionIndicator extends xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator<String> {
    public SongGroupSectionIndicator(Context context) {
        super(context);
    }

    public SongGroupSectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SongGroupSectionIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(String sectionItem) {
        // A null or empty title becomes a single space, so charAt(0) always has a character to
        // read and the indicator shows a blank instead of failing.
        if (sectionItem == null || sectionItem.equalsIgnoreCase("")) {
            sectionItem = " ";
        }
        setTitleText(sectionItem.charAt(0) +"");
    }
}
