/*
 * Declares the views and the bindable player model for a layout with header, content and action
 * areas. The constructor receives every view already resolved and stores each one in a final
 * field, so the views stay fixed for the life of the binding. The player field holds the
 * StreamObservables model, and setPlayer is left for a concrete subclass to implement.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.p7player.binding.StreamObservables;

public abstract class PlayerLayoutBinding extends ViewDataBinding {

    /**
     * Each view field below is non-null and final: it is set once in the constructor and never
     * reassigned.
     */
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final androidx.constraintlayout.widget.Barrier barrier;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final com.linecorp.linecast.widget.TextViewCompat timeText;

    @NonNull
    public final ImageView thumbnailImage;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout headerLayout;
    @NonNull
    public final com.linecorp.linecast.widget.TextViewCompat countText;
    @NonNull
    public final com.linecorp.linecast.widget.TextViewCompat statusText;
    @NonNull
    public final android.widget.TextView messageText;
    @NonNull
    public final android.widget.LinearLayout actionLayout;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final com.linecorp.linecast.ui.common.component.LevelTextView levelText;
    @NonNull
    public final com.linecorp.linecast.widget.TextViewCompat subtitleText;
    @Bindable
    protected StreamObservables player;

    protected PlayerLayoutBinding(DataBindingComponent bindingComponent, View root, RecyclerView recyclerView,
                                  androidx.constraintlayout.widget.Barrier barrier, android.widget.TextView nameText, com.linecorp.linecast.widget.TextViewCompat timeText, ImageView thumbnailImage,
                                  androidx.constraintlayout.widget.ConstraintLayout headerLayout, com.linecorp.linecast.widget.TextViewCompat countText, com.linecorp.linecast.widget.TextViewCompat statusText,
                                  android.widget.TextView messageText, android.widget.LinearLayout actionLayout, androidx.constraintlayout.widget.ConstraintLayout contentLayout, View divider,
                                  ImageView iconImage, com.linecorp.linecast.ui.common.component.LevelTextView levelText, com.linecorp.linecast.widget.TextViewCompat subtitleText) {
        // ViewDataBinding takes 14 as the number of local observable slots, so subclasses may
        // register observables under ids 0 to 13 only.
        super(bindingComponent, root, 14);
        this.recyclerView = recyclerView;
        this.barrier = barrier;
        this.nameText = nameText;
        this.timeText = timeText;
        this.thumbnailImage = thumbnailImage;
        this.headerLayout = headerLayout;
        this.countText = countText;
        this.statusText = statusText;
        this.messageText = messageText;
        this.actionLayout = actionLayout;
        this.contentLayout = contentLayout;
        this.divider = divider;
        this.iconImage = iconImage;
        this.levelText = levelText;
        this.subtitleText = subtitleText;
    }

    /**
     * Takes null as well as a model, so callers can clear the player. What the views show then is
     * up to the implementing subclass.
     */
    public abstract void setPlayer(@Nullable StreamObservables player);
}
