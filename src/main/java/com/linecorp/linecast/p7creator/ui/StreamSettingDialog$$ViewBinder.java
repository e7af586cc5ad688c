/*
 * Generated ButterKnife binder that wires the views of a StreamSettingDialog's layout to the
 * dialog's public fields and routes clicks on the four setting rows to its click handlers. The
 * dialog calls bind after setting its content view and unbind from onDestroyView, and the two
 * methods cover the same ten fields. Each lookup names the field, and where there is one the
 * handler, so a failed lookup reports what it was looking for.
 */
package com.linecorp.linecast.p7creator.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class StreamSettingDialog$$ViewBinder<T extends StreamSettingDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string goes into the error ButterKnife raises when the required view is
        // absent or cannot be cast to the field's type, so a layout change fails fast at bind
        // time.
        target.accessPolicyPublicStatus = finder.castView((View) finder.findRequiredView(source, R.id.access_stream_public, "field 'accessPolicyPublicStatus'"), R.id.access_stream_public, "field 'accessPolicyPublicStatus'");
        target.accessPolicyPrivateStatus = finder.castView((View) finder.findRequiredView(source, R.id.access_stream_private, "field 'accessPolicyPrivateStatus'"), R.id.access_stream_private, "field 'accessPolicyPrivateStatus'");
        target.archivingOnStatus = finder.castView((View) finder.findRequiredView(source, R.id.archiving_on_status, "field 'archivingOnStatus'"), R.id.archiving_on_status, "field 'archivingOnStatus'");
        target.archivingOffStatus = finder.castView((View) finder.findRequiredView(source, R.id.archiving_off_status, "field 'archivingOffStatus'"), R.id.archiving_off_status, "field 'archivingOffStatus'");
        // A single lookup serves both the field assignment and the click listener, because the
        // same row is bound to a field and to a handler.
        view = (View) finder.findRequiredView(source, R.id.private_stream_layout, "field 'privateStreamSettingLayout' and method 'onClickPrivateStreamItem'");
        target.privateStreamSettingLayout = view;
        // The debouncing listener drops extra clicks that arrive before the previous click's
        // handling has been reset, so a quick double tap reaches the dialog's handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickPrivateStreamItem();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.public_stream_layout, "field 'publicStreamSettingLayout' and method 'onClickPublicStreamItem'");
        target.publicStreamSettingLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickPublicStreamItem();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.archiving_on_layout, "field 'archivingOnSettingLayout' and method 'onClickArchivingOnItem'");
        target.archivingOnSettingLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickArchivingOnItem();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.archiving_off_layout, "field 'archivingOffSettingLayout' and method 'onClickArchivingOffItem'");
        target.archivingOffSettingLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickArchivingOffItem();
            }
        });
        // These two menu containers are plain View fields, so they are assigned without a castView
        // step.
        target.streamTypeMenuLayout = finder.findRequiredView(source, R.id.stream_type_layout, "field 'streamTypeMenuLayout'");
        target.archivingStatusMenuLayout = finder.findRequiredView(source, R.id.archiving_status_layout, "field 'archivingStatusMenuLayout'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is cleared here, so the dialog stops holding views of a
        // destroyed layout. The fields stay null until bind runs again.
        target.accessPolicyPublicStatus = null;
        target.accessPolicyPrivateStatus = null;
        target.archivingOnStatus = null;
        target.archivingOffStatus = null;
        target.privateStreamSettingLayout = null;
        target.publicStreamSettingLayout = null;
        target.archivingOnSettingLayout = null;
        target.archivingOffSettingLayout = null;
        target.streamTypeMenuLayout = null;
        target.archivingStatusMenuLayout = null;
    }
}
