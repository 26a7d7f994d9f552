// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout): ViewBinderHelper, keeps rows' open state by id.
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Remembers which ids are open and which layout each id is bound to, so a recycled row shows the
 * state of the id it now holds. With openOnlyOne, opening a row closes the others.
 */
public class ViewBinderHelper {

    private static final String BUNDLE_KEY = "ViewBinderHelper.openIds";

    private final Set<String> mOpenIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> mLayouts = new HashMap<>();
    private boolean mOpenOnlyOne;

    private final SwipeRevealLayout.StateListener mListener = new SwipeRevealLayout.StateListener() {
        @Override
        public void onStateChanged(SwipeRevealLayout layout, boolean opened) {
            String id = idOf(layout);
            if (id == null) {
                return;
            }
            if (!opened) {
                mOpenIds.remove(id);
                return;
            }
            if (mOpenOnlyOne) {
                for (String other : new HashSet<>(mOpenIds)) {
                    closeLayout(other);
                }
            }
            mOpenIds.add(id);
        }
    };

    public void setOpenOnlyOne(boolean openOnlyOne) {
        mOpenOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, String id) {
        // The layout may have held another id before being recycled.
        String previous = idOf(layout);
        if (previous != null) {
            mLayouts.remove(previous);
        }
        mLayouts.put(id, layout);
        layout.setStateListener(null);
        if (mOpenIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener(mListener);
    }

    public void closeLayout(String id) {
        mOpenIds.remove(id);
        SwipeRevealLayout layout = mLayouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }

    public void saveStates(Bundle outState) {
        outState.putStringArray(BUNDLE_KEY, mOpenIds.toArray(new String[0]));
    }

    public void restoreStates(Bundle inState) {
        if (inState != null && inState.containsKey(BUNDLE_KEY)) {
            mOpenIds.clear();
            for (String id : inState.getStringArray(BUNDLE_KEY)) {
                mOpenIds.add(id);
            }
        }
    }

    private String idOf(SwipeRevealLayout layout) {
        for (Map.Entry<String, SwipeRevealLayout> entry : mLayouts.entrySet()) {
            if (entry.getValue() == layout) {
                return entry.getKey();
            }
        }
        return null;
    }
}
