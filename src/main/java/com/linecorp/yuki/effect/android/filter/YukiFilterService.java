/*
 * Keeps a Java-side copy of the latest filter list and registers each filter with native code
 * through the handle given at construction.
 */
package com.linecorp.yuki.effect.android.filter;

import com.linecorp.yuki.content.android.source.StickerItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 滤镜服务更新类
 */
public class YukiFilterService {
    private final ArrayList<StickerItem> filters = new ArrayList<>();
    private long nativeHandle;

    public YukiFilterService(long handle) {
        nativeHandle = handle;
    }

    /**
     * 更新所有新滤镜的数据
     *
     * @param filters 滤镜列表数据
     */
    public final void updateFilters(Collection<StickerItem> filters) {
        // The stored list is replaced, not merged, so it mirrors the latest call; the native side
        // only receives add calls from this method.
        this.filters.clear();
        this.filters.addAll(filters);
        for (StickerItem event : filters) {
            addFilter_native(nativeHandle, event.source.getId(), event.source.toString(), event.path);
        }
    }

    private native void addFilter_native(long handle, int i, String name, String path);
}
