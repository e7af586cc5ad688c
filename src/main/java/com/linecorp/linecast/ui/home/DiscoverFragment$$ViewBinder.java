/*
 * Binds and releases the fragment's event banner view. bind runs the parent binder first, then
 * finds the required banner view and casts it into the fragment's field. unbind clears that field
 * after the parent unbind.
 */
package com.linecorp.linecast.ui.home;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.linecast.widget.LanBannerView;
import com.linecorp.live.R;

public class DiscoverFragment$$ViewBinder<T extends DiscoverFragment> extends ItemLoadFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.lan_event_banner, "field 'lanBannerView'");
        target.lanBannerView = finder.castView(view, R.id.lan_event_banner, "field 'lanBannerView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        // Cleared after the parent unbind, so the fragment keeps no reference to the old view.
        target.lanBannerView = null;
    }
}
