/*
 * Abstract data-binding base for a banner layout with one ImageView. It keeps a banner listener
 * and a NotificationState as bindable fields, which concrete subclasses assign through the two
 * setBanner overloads.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.BannerEventListener;
import com.linecorp.linecast.ui.dm.chatlist.NotificationState;

public abstract class AbstractBannerBinding extends ViewDataBinding
{
    @Bindable
    protected BannerEventListener banner;
    @Bindable
    protected NotificationState bannerItem;
    @NonNull
    public final ImageView imageView;

    protected AbstractBannerBinding(final DataBindingComponent dataBindingComponent, final View view, final ImageView imageView) {
        // The 1 is the number of observable local fields this binding may register. It matches the
        // single registration slot, index 0, that BannerBinding uses for the notice field.
        super(dataBindingComponent, view, 1);
        this.imageView = imageView;
    }

    public abstract void setBanner(@Nullable final BannerEventListener p0);

    public abstract void setBanner(@Nullable final NotificationState p0);
}
