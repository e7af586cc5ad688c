/*
 * Receives the server's category list, caches it, and rebuilds the fragment's tags from it.
 */
package com.linecorp.linecast.p7creator;

import android.app.Activity;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.p7creator.util.ServerTimeUtil;

import java.util.List;

final class CategoryListCallback extends ApiCallback3<ResultContainer<List<Category>>> {
    final BroadCastingCategoryFragment fragment;

    CategoryListCallback(BroadCastingCategoryFragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public final void a(ResultContainer<List<Category>> categoryListContainer) {
        List<Category> categories = categoryListContainer.getResult();
        // The list is cached before the tags are rebuilt, so the next fragment creation can show
        // it at once. A null list leaves the current tags unchanged, because populateTags ignores
        // null.
        ServerTimeUtil.getInstance(fragment.getActivity()).saveCategories(categories);
        fragment.populateTags(categories);
    }
}
