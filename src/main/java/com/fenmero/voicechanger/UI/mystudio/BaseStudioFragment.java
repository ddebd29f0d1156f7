package com.fenmero.voicechanger.UI.mystudio;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;

public abstract class BaseStudioFragment extends Fragment {
    private HashMap viewCache;

    public abstract boolean handleMenuItem(int itemId);

    public abstract void onSelectAllChanged(boolean selectAll);

    public abstract void handleBackPressed();

    public abstract void exitSelectMode();

    public void clearViewCache() {
        HashMap<Integer, View> cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    // Looks a view up once in the fragment's root view and remembers it
    public View findCachedView(int id) {
        // The cache is created on first lookup.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        HashMap cache = viewCache;
        View view = (View) cache.get(Integer.valueOf(id));
        // A null result is stored as null, so an id that was not found is searched again on the
        // next call.
        if (view != null) {
            return view;
        }
        View view2 = getView();
        // When getView() gives null, nothing is cached.
        if (view2 == null) {
            return null;
        }
        view = view2.findViewById(id);
        cache.put(Integer.valueOf(id), view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after super.onDestroyView(), so later lookups search afresh rather than return
        // views found before.
        clearViewCache();
    }
}
