package com.linecorp.linecast.category;

/**
 * Runs after the new items are laid out, so auto-play can find a visible cell to play.
 */
final class CategoryListFragment$2$1 implements Runnable {
    final CategoryListFragment$2 callback;

    CategoryListFragment$2$1(CategoryListFragment$2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback.fragment.getUserVisibleHint()) {
            callback.fragment.autoPlayController.playOnLayout();
        }
    }
}
