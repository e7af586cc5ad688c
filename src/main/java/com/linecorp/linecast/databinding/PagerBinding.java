/*
 * Abstract data-binding base for a layout holding one ViewPager, exposed as the non-null pager
 * field. It passes 0 to ViewDataBinding because it registers no observable fields.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

public abstract class PagerBinding extends ViewDataBinding
{
    @NonNull
    public final ViewPager pager;

    protected PagerBinding(final DataBindingComponent dataBindingComponent, final View view, final ViewPager pager) {
        super(dataBindingComponent, view, 0);
        this.pager = pager;
    }
}
