/*
 * Adds the notification toolbar to the shared item-list binding. bind and unbind call the parent
 * first, so the base list views are set and cleared together with the toolbar.
 */
package com.linecorp.linecast.ui.notification;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class NotificationFragment$$ViewBinder<T extends NotificationFragment> extends ItemLoadFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind( finder, target, source );
        target.toolbar = (Toolbar) finder.castView((View)finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'" ), R.id.toolbar, "field 'toolbar'" );
    }

    @Override
    public void unbind(T target) {
        super.unbind( target );
        target.toolbar = null;
    }
}
