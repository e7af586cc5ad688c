/*
 * Filter for the sort layout that accepts any image holder whose slot data has an uploader,
 * primary or not. Null holders, null data and a null uploader are all rejected.
 */
package com.linecorp.linecast.ui.setting.profile;

import com.linecorp.linecast.widget.SortLayout;

final class UploadedImageFilter implements SortLayout.SortFilter {
    final ProfileMultipleImageEditFragment fragment;

    UploadedImageFilter(ProfileMultipleImageEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean accept(Object _value) {
        ImageHolder value = (ImageHolder) _value;
        return (value == null || value.data == null || ((ProfileMultipleImageEditFragment.ImageData) value.data).uploader == null) ? false : true;
    }
}
