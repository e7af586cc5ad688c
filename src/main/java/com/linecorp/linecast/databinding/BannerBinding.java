/*
 * Concrete banner binding that maps a FrameLayout root and the ImageView. It shows the
 * Notification2 held in the bound NotificationState's observable notice field through
 * BindingAdapters.bindDmBannerData, and forwards taps on the image to the bound
 * BannerEventListener. Setters and observable callbacks only set bits in mDirtyFlags and request a
 * rebind. executeBindings then snapshots those bits and updates just the views they touch. The
 * bits are: 0x1 notice changed, 0x2 listener replaced, 0x4 item replaced, 0x8 full invalidation.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.ui.dm.callback.BannerEventListener;
import com.linecorp.linecast.ui.dm.chatlist.NotificationState;
import com.linecorp.linecast.util.BindingAdapters;

import jp.quatenex.common.android.notice.notification.model.Notification2;

public final class BannerBinding extends AbstractBannerBinding implements ClickListener.ItemClickListener {
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, until the constructor's invalidateAll narrows it to the
     * full-rebind bit 0x8.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout container;
    /**
     * Created once with source id 1 and attached to the image only on a full rebind; taps come
     * back through onItemClick.
     */
    @Nullable
    private final View.OnClickListener mCallback;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public BannerBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View view) {
        // mapBindings collects 2 views: index 0 is the root FrameLayout and index 1 the ImageView.
        // Both static tables are null because the layout has no includes and no views found only
        // by id.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, BannerBinding.sIncludes, BannerBinding.sViewsWithIds));
    }

    private BannerBinding(final DataBindingComponent dataBindingComponent, final View view, final Object[] array) {
        super(dataBindingComponent, view, (ImageView)array[1]);
        // The tags that mapBindings used to locate views are cleared, and setRootTag then marks
        // the root as owned by this binding.
        this.imageView.setTag((Object)null);
        (this.container = (FrameLayout)array[0]).setTag((Object)null);
        this.setRootTag(view);
        this.mCallback = new ClickListener(this, 1);
        // Schedules the first binding pass, which attaches the click listener and binds the image.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of OR-ing. Bit 8 alone makes executeBindings both attach the click
            // listener and rebind the image, because 0x8 is in both masks.
            this.mDirtyFlags = 8L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object bannerItem) {
        // 9 and 32 are the generated property ids for the listener and the item. Any other id
        // returns false, so the caller knows this layout has no such variable.
        if (9 == variableId) {
            this.setBanner((BannerEventListener)bannerItem);
        }
        else {
            if (32 != variableId) {
                return false;
            }
            this.setBanner((NotificationState)bannerItem);
        }
        return true;
    }

    @Override
    public void setBanner(@Nullable final BannerEventListener banner) {
        this.banner = banner;
        // The lock guards mDirtyFlags, which setters, observable callbacks and executeBindings all
        // touch.
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        // Only bit 0x2 is set, and executeBindings checks neither mask for it. The listener is
        // read at click time, so replacing it redraws nothing.
        this.notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setBanner(@Nullable final NotificationState bannerItem) {
        this.bannerItem = bannerItem;
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object o, final int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return this.onBannerItemChanged(fieldId);
    }

    /**
     * ObservableField reports a change with field id 0; any other id is ignored and needs no
     * rebind.
     */
    private boolean onBannerItemChanged(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
            return true;
        }
    }

    @Override
    public void executeBindings() {
        long mDirtyFlags = 0L;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once, so the registration and the bound notice in this pass come from the same
        // item.
        final NotificationState bannerItem = this.bannerItem;
        Notification2 notice = null;
        // 0xD is 0x1|0x4|0x8, so the notice is reread when the observable fires, the item is
        // replaced or everything is invalidated. For example, setBanner(item) sets 0x4: slot 0 is
        // moved to the new item's notice field and the image is rebound. The click listener is
        // left alone because 0x8 is clear.
        if ((0xDL & mDirtyFlags) != 0x0L) {
            ObservableField<Notification2> observableField = null;
            if (bannerItem != null) {
                observableField = bannerItem.notice;
            }
            // Slot 0 replaces any earlier observer. When the item or its field is null, the call
            // only removes it. Later set() calls on the field arrive as onFieldChange(0, ..).
            this.updateRegistration(0, observableField);
            if (observableField != null) {
                notice = observableField.get();
            }
        }
        if ((mDirtyFlags & 0x8L) != 0x0L) {
            this.imageView.setOnClickListener(this.mCallback);
        }
        if ((mDirtyFlags & 0xDL) != 0x0L) {
            // Receives a null notice when there is no item or no notice field.
            BindingAdapters.bindDmBannerData(this.imageView, notice);
        }
    }

    @Override
    public void onItemClick(final int sourceId, final View view) {
        final NotificationState bannerItem = this.bannerItem;
        final BannerEventListener banner = this.banner;
        // The tap is dropped unless both the listener and the item are bound and the item has a
        // notice field. The field's current value, possibly null, is passed on. sourceId is not
        // checked because only one click listener exists.
        if (banner != null && bannerItem != null) {
            final ObservableField<Notification2> notice = bannerItem.notice;
            if (notice != null) {
                banner.onBannerEvent(notice.get());
            }
        }
    }
}
