/*
 * Declares the view references and bindable variables of a list-item layout with thumbnail, level,
 * title, badge, action, footer and duration views. A concrete subclass builds the views and passes
 * them in. The constructor only stores the twelve views. The two variables, a
 * ChatListEventListener and a SearchStreamerItem2, are left for subclasses to set and bind.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.ChatListEventListener;
import com.linecorp.linecast.ui.dm.chatlist.SearchStreamerItem2;

public abstract class ListItemBinding extends ViewDataBinding {

    // views
    @NonNull
    public final android.widget.RelativeLayout container;
    @NonNull
    public final android.widget.ImageView thumbnailImage;
    @NonNull
    public final com.linecorp.linecast.ui.common.component.LevelTextView levelText;
    @NonNull
    public final android.widget.LinearLayout contentLayout;
    @NonNull
    public final android.view.View divider;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final com.linecorp.linecast.ui.common.component.LevelTextView subtitleLevelText;
    @NonNull
    public final android.widget.ImageView badgeImage;
    @NonNull
    public final android.widget.RelativeLayout actionLayout;
    @NonNull
    public final android.widget.ImageView actionImage;
    @NonNull
    public final android.widget.RelativeLayout footerLayout;
    @NonNull
    public final com.linecorp.linecast.widget.TextViewCompat durationText;
    // variables
    @Bindable
    protected ChatListEventListener itemViewModel;
    @Bindable
    protected SearchStreamerItem2 itemPresenter;

    protected ListItemBinding(DataBindingComponent bindingComponent, View root, android.widget.RelativeLayout container, android.widget.ImageView thumbnailImage, com.linecorp.linecast.ui.common.component.LevelTextView levelText, android.widget.LinearLayout contentLayout, android.view.View divider, android.widget.TextView titleText, com.linecorp.linecast.ui.common.component.LevelTextView subtitleLevelText, android.widget.ImageView badgeImage, android.widget.RelativeLayout actionLayout, android.widget.ImageView actionImage, android.widget.RelativeLayout footerLayout, com.linecorp.linecast.widget.TextViewCompat durationText) {
        // 15 is the number of observable slots the base class reserves for this binding's
        // updateRegistration calls.
        super(bindingComponent, root, 15);
        this.container = container;
        this.thumbnailImage = thumbnailImage;
        this.levelText = levelText;
        this.contentLayout = contentLayout;
        this.divider = divider;
        this.titleText = titleText;
        this.subtitleLevelText = subtitleLevelText;
        this.badgeImage = badgeImage;
        this.actionLayout = actionLayout;
        this.actionImage = actionImage;
        this.footerLayout = footerLayout;
        // The references are final and set only here, so each binding instance stays tied to the
        // views it was created with.
        this.durationText = durationText;
    }
}
