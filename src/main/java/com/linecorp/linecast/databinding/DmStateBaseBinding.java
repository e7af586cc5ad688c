/*
 * Declares the view fields and two bindable variables of a layout with an avatar, a progress bar,
 * title and subtitle texts, an arrow and a content container, and leaves the two setters to
 * subclasses. The constructor only stores the views it receives. The value 2 passed to the super
 * constructor is the number of observable field slots that subclasses may register.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class DmStateBaseBinding extends ViewDataBinding {
    @Bindable
    protected com.linecorp.linecast.ui.dm.callback.EditorClickListener contentModel;
    @Bindable
    protected com.linecorp.linecast.ui.dm.chatlist.DmSearchViewModel contentStateModel;

    protected DmStateBaseBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
          android.widget.ImageView avatarImage,
          android.widget.ProgressBar loadingProgress,
          android.widget.TextView titleText,
          android.widget.RelativeLayout contentLayout,
          android.widget.ImageView arrowImage,
          androidx.constraintlayout.widget.ConstraintLayout rootLayout,
          android.widget.TextView titleText1) {
        super(bindingComponent, root, 2);
        this.avatarImage = avatarImage;
        this.loadingProgress = loadingProgress;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.arrowImage = arrowImage;
        this.rootLayout = rootLayout;
        // The seventh view parameter, titleText1, is stored as subtitleText.
        this.subtitleText = titleText1;
    }
    @NonNull
    public final android.widget.ImageView avatarImage;
    @NonNull
    public final android.widget.ProgressBar loadingProgress;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.RelativeLayout contentLayout;
    @NonNull
    public final android.widget.ImageView arrowImage;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final android.widget.TextView subtitleText;

    public abstract void setContentModel(@Nullable com.linecorp.linecast.ui.dm.callback.EditorClickListener ContentModel);

    public abstract void setContentStateModel(@Nullable com.linecorp.linecast.ui.dm.chatlist.DmSearchViewModel ContentStateModel);
}
