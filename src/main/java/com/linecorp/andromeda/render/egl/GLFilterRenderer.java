/*
 * Keeps an ordered list of filters without duplicates and, after each real change, sends the full
 * list of native filter addresses to the native renderer. It then asks any attached render thread
 * to redraw.
 */
package com.linecorp.andromeda.render.egl;

import com.linecorp.andromeda.common.AndromedaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GLFilterRenderer extends GLNativeContextResource {
    /**
     * The order of this list is the order sent to native code. contains and indexOf use equals, so
     * one filter appears at most once.
     */
    private final List<GLFilter> filters = new ArrayList<>();

    GLFilterRenderer(Object... args) {
        super(args);
    }

    public final void addFilter(GLFilter filter) {
        // Adding a filter that is already present does nothing and skips the native update.
        if (!filters.contains(filter)) {
            AndromedaLog.debug(toString(), "addFilter : " + filter);
            filters.add(filter);
            updateFiltersToNative();
        }
    }

    /**
     * For [A, B, C], addFilterAt(A, 5) removes A to get [B, C], clamps 5 to 2 and gives [B, C, A].
     * The check against currIndex uses the position before removal.
     */
    public final void addFilterAt(GLFilter filter, int index) {
        final int currIndex = filters.indexOf(filter);
        if (currIndex >= 0) {
            if (currIndex == index) {
                return;
            }
            filters.remove(currIndex);
        }

        // A negative index goes to the front, and any index past the end goes to the end.
        if (index < 0) {
            index = 0;
        } else if (index >= filters.size()) {
            index = filters.size();
        }
        AndromedaLog.debug(toString(), "addFilterAt " + index + " : " + filter);
        filters.add(index, filter);
        updateFiltersToNative();
    }

    public final void removeFilter(GLFilter filter) {
        if (filters.remove(filter)) {
            AndromedaLog.debug(toString(), "removeFilter : " + filter);
            updateFiltersToNative();
        }
    }

    public final int getFilterCount() {
        return filters.size();
    }

    private void updateFiltersToNative() {
        final long renderer = getNativeInstance().address;
        // With a zero address the native update is skipped, but the Java list has already changed.
        // The whole list goes out on the next change.
        if (renderer == 0) {
            return;
        }

        final long[] filtersArray = new long[filters.size()];
        int index = 0;
        for (GLFilter filter : filters) {
            filtersArray[index++] = filter.getNativeInstance().address;
        }
        nativeInterface.getEGLInterface().filterRendererUpdateFilters(renderer, filtersArray);

        // Requests a redraw so the new filter chain is drawn.
        final GLRenderThread thread = getAttachedThread();
        if (thread != null) {
            thread.requestRender();
        }
        AndromedaLog.debug(toString(), "updateFiltersToNative : " + Arrays.toString(filtersArray));
    }

    @Override
    public String toString() {
        return "GLFilterRenderer(" + getNativeInstance() + ")";
    }
}
