/*
 * Tracks registered SlideLayout instances so that opening one can close the rest; closed layouts
 * are also dropped from the registry.
 */
package com.braderio.rebate.business.widget;

import java.util.ArrayList;
import java.util.List;

public class SlideLayoutManager {

    private List<SlideLayout> layouts = new ArrayList<>();

    public void setRegistered(SlideLayout layout, boolean isRegistered) {
        if (isRegistered) {
            layouts.add(layout);
        } else {
            layouts.remove(layout);
        }
    }

    public boolean closeOthers(SlideLayout layout) {
        if (layouts.size() <= 0) return false;
        boolean hasClose = false;
        for (int i = 0; i < layouts.size(); i++) {
            SlideLayout sl = layouts.get(i);
            if (sl != null && sl != layout) {
                sl.close();
                layouts.remove(sl);
                hasClose = true;
                // Removal shifts later entries down, so the index steps back to check the entry
                // that moved into this slot.
                i--;
            }
        }
        return hasClose;
    }
}
