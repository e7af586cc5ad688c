/*
 * Filter for the sort layout that accepts only image holders whose slot data has an uploader and
 * is marked primary. A null holder, null data or null uploader is rejected before the primary flag
 * is read.
 */
package com.linecorp.linecast.ui.setting.profile;

import com.linecorp.linecast.widget.SortLayout;

final class PlusSlotImageFilter implements SortLayout.SortFilter {
    final ProfileMultipleImageEditFragment fragment;

    PlusSlotImageFilter(ProfileMultipleImageEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean accept(Object _value) {
        ImageHolder value = (ImageHolder) _value;
        return (value == null || value.data == null || ((ProfileMultipleImageEditFragment.ImageData) value.data).uploader == null || !((ProfileMultipleImageEditFragment.ImageData) value.data).isPlusSlot) ? false : true;
    }
}
