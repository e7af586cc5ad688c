/*
 * Builds and shows a small menu of one to three labelled items as a tooltip-style popup next to an
 * anchor view. MenuBuilder collects items, anchor, alignment, placement and listeners into a
 * MenuConfig, picks a concrete subclass by item count, and shows it at once. Each subclass's
 * createContentView inflates the item views and tags each one with its MenuItem. show wraps that
 * view in a Tooltip, and onClick turns a tapped view back into its MenuItem for the listener. The
 * builder and the popup it builds share the same MenuConfig object.
 */
package com.linecorp.linecast.messageboard.popup;

import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuPopup implements Popup, View.OnClickListener {
    protected MenuConfig config;
    protected Tooltip tooltip;

    public MenuPopup(MenuConfig config) {
        this.config = config;
    }

    @Override
    public final void show() {
        // Tooltip.build both lays out and displays the window, so nothing else is needed after it.
        // It returns null when the anchor has no context or the content view is null, which leaves
        // tooltip null.
        com.linecorp.linecast.messageboard.popup.Tooltip.TooltipBuilder builder = new Tooltip.TooltipBuilder();
        builder.anchor(config.anchorView).contentView(createContentView());
        // alignRight (the default) selects the edge background and a start-side margin, while
        // alignLeft selects the other background and an end-side margin.
        if (config.alignRight) {
            builder.alignRight();
        } else {
            builder.alignLeft();
        }
        if (config.dismissListener != null) {
            builder.dismissListener(config.dismissListener);
        }

        // backgroundEnabled decides placement: true (the default) puts the tooltip below the
        // anchor, and false (set by disableBackground) puts it above.
        builder.anchorBelow(config.backgroundEnabled);

        tooltip = builder.build();
    }

    @Override
    public final void dismiss() {
        // Covers both the case where show produced no tooltip and the case where the window has
        // already closed.
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
        }
    }

    protected abstract View createContentView();

    @Override
    public void onClick(View v) {
        if (config.itemClickListener != null) {
            config.itemClickListener.onMenuItemClick((MenuItem) v.getTag());
        }
    }

    /**
     * By default the menu is aligned right and shown below the anchor. The list starts with
     * capacity 2, but build accepts up to three items.
     */
    protected static final class MenuConfig {
        protected final List<MenuItem> items = new ArrayList<>(2);
        protected View anchorView;
        protected OnMenuItemClickListener itemClickListener;
        protected PopupWindow.OnDismissListener dismissListener;
        boolean alignRight = true;
        boolean backgroundEnabled = true;

        public MenuConfig() {
        }

        /**
         * Needs at least one item and an anchor with a context, otherwise MenuBuilder.build
         * creates no popup.
         */
        final boolean canShow() {
            if (items.size() == 0) {
                return false;
            }

            return anchorView != null && anchorView.getContext() != null;
        }
    }

    /**
     * Every setter changes the one MenuConfig that build passes to the popup, so setter calls made
     * after build also change that popup's config.
     */
    public static final class MenuBuilder {
        protected MenuConfig config;

        public MenuBuilder() {
            this.config = new MenuConfig();
        }

        public final com.linecorp.linecast.messageboard.popup.MenuPopup.MenuBuilder addItem(MenuItem item) {
            config.items.add(item);
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.MenuPopup.MenuBuilder anchor(View anchor) {
            config.anchorView = anchor;
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.MenuPopup.MenuBuilder alignRight() {
            config.alignRight = true;
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.MenuPopup.MenuBuilder alignLeft() {
            config.alignRight = false;
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.MenuPopup.MenuBuilder disableBackground() {
            config.backgroundEnabled = false;
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.MenuPopup.MenuBuilder itemClickListener(OnMenuItemClickListener listener) {
            config.itemClickListener = listener;
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.MenuPopup.MenuBuilder dismissListener(PopupWindow.OnDismissListener listener) {
            config.dismissListener = listener;
            return this;
        }

        public final boolean hasItems() {
            return config.items.size() > 0;
        }

        /**
         * Returns a popup that is already showing, or null. Null comes back when canShow fails or
         * the item count is not 1, 2 or 3; four items, for example, give null.
         */
        public final Popup build() {
            Popup popup = null;
            if (config.canShow()) {
                switch (config.items.size()) {
                    case 1:
                        popup = new com.linecorp.linecast.messageboard.popup.SingleItemMenu(config);
                        break;
                    case 2:
                        popup = new com.linecorp.linecast.messageboard.popup.TwoItemMenu(config);
                        break;
                    case 3:
                        popup = new com.linecorp.linecast.messageboard.popup.ThreeItemMenu(config);
                        break;
                }
            }
            if (popup != null) {
                popup.show();
            }
            return popup;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem item);
    }

    /**
     * label is the text the menu shows, and value reaches the listener unchanged inside the item.
     */
    public static final class MenuItem {
        public String label;
        public int value;

        public MenuItem(String label, int value) {
            this.label = label;
            this.value = value;
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }
}
