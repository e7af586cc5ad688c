/*
 * Handles the category page fetch for one CategoryListFragment. On a result it rebuilds the
 * adapter's items from the response containers through createList. It then shows either a
 * deleted-category message or the content. On an unhandled error it shows an error view with a
 * reload label. Both paths end the loading state first.
 */
package com.linecorp.linecast.category;

import android.app.Activity;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.P7MainResponse;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.live.R;

import java.util.List;

final class CategoryFetchSubscriber extends LifecycleObservedApiSubscriber {
    final CategoryListFragment fragment;
    CategoryFetchSubscriber(CategoryListFragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object s) {
        P7MainResponse p7MainResponse = (P7MainResponse)s;
        // Loading is ended before the null check so that a bad response still clears isLoading;
        // otherwise loadFirst would drop every later reload.
        finishLoading();
        if (p7MainResponse == null || p7MainResponse.getResult() == null) {
            Logger.error("CategoryListFragment", "onSuccessWithValidLifecycle p7MainResponse == null || p7MainResponse.getResult() == null!!");
            return;
        }
        List<P7MainResponse.HomeItemContainer> containerList = p7MainResponse.getResult();
        fragment.adapter.setItems(fragment.createList(containerList));
        fragment.recyclerApngManager.clearViews();
        // The deleted message needs both no data in any container and an empty adapter. For
        // example, if data is present but every streamer is blocked, categoryExist is true, so the
        // content view is shown with no items.
        if (!fragment.categoryExist && fragment.adapter.getItemCount() == 0) {
            fragment.loadingViewChanger.showErrorMessage(fragment.getResources().getString(R.string.linelivede_categorytab_desc_categorydeleted));
        } else {
            fragment.loadingViewChanger.showContent();
            // Posted to mHandler rather than run here, so that autoplay starts on a later pass of
            // the handler's loop, after the items just set have had a chance to lay out.
            fragment.mHandler.post(new AutoPlayOnLayoutAction(this));
        }
    }

    private void finishLoading() {
        fragment.isLoading = false;
        fragment.setRefreshing(false);
    }

    @Override
    public final void handleUnhandledError(Throwable t) {
        finishLoading();
        fragment.loadingViewChanger.showError(ErrorMapper.iconForError(t), ErrorMapper.messageForError(t),
                R.string.common_reload);
    }
}
