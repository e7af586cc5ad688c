/*
 * Declares the binding for a chat room screen. It keeps a final handle to each view the layout
 * exposes, from the header, list and footer sections to the message RecyclerView, plus two
 * included layout bindings, one for search and one for the action-bar menu row. Three bindable
 * variables, a ChatRoomClickListener, a MenuListener and a ChatListViewModel header model, are set
 * through abstract setters. A subclass implements those setters and the binding itself.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.common.component.InterruptFrameLayout;
import com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener;
import com.linecorp.linecast.ui.dm.callback.MenuListener;
import com.linecorp.linecast.ui.dm.chatlist.ChatListViewModel;

public abstract class DmRoomBinding extends ViewDataBinding {
    @Bindable
    protected ChatRoomClickListener roomViewModel;

    @NonNull
    public final ImageView avatar;
    @NonNull
    public final FrameLayout avatarFrame;
    @NonNull
    public final LinearLayout actionLayout;
    @NonNull
    public final ConstraintLayout listLayout;
    @NonNull
    public final ConstraintLayout footerLayout;
    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final ConstraintLayout bottomLayout;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final TextView countText;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final RecyclerView messageList;

    /**
     * The views arrive in an order unrelated to the field declarations, and each is matched by
     * name; adding a view means adding both a parameter and an assignment below.
     */
    protected DmRoomBinding(DataBindingComponent _bindingComponent, View _root, TextView title, ConstraintLayout contentLayout, TextView subtitle, ConstraintLayout headerLayout, TextView emptyText, Barrier barrier, View divider, FrameLayout loadingLayout, TextView nameText, ImageView avatar, FrameLayout avatarFrame, ImageView menuIcon, FrameLayout menuFrame, LinearLayout actionLayout, ConstraintLayout footerLayout, DmItemBinding3 searchBinding, EditText searchInput, ConstraintLayout listLayout, ConstraintLayout bottomLayout, TextView hintText, TextView dateText, TextView timeText, TextView countText, RecyclerView messageList, InterruptFrameLayout interruptLayout, TextView statusText, DmItemMenuBinding menuBinding, View shadow, TextView badge) {
        // Fourteen local observer slots are reserved for observables that a subclass registers.
        super(_bindingComponent, _root, 14);
        this.title = title;
        this.contentLayout = contentLayout;
        this.subtitle = subtitle;
        this.headerLayout = headerLayout;
        this.emptyText = emptyText;
        this.barrier = barrier;
        this.divider = divider;
        this.loadingLayout = loadingLayout;
        this.nameText = nameText;
        this.avatar = avatar;
        this.avatarFrame = avatarFrame;
        this.menuIcon = menuIcon;
        this.menuFrame = menuFrame;
        this.actionLayout = actionLayout;
        this.footerLayout = footerLayout;
        this.searchBinding = searchBinding;
        // searchBinding and menuBinding are registered as contained, so rebind requests from
        // either included layout are forwarded to this binding.
        setContainedBinding(this.searchBinding);
        this.searchInput = searchInput;
        this.listLayout = listLayout;
        this.bottomLayout = bottomLayout;
        this.hintText = hintText;
        this.dateText = dateText;
        this.timeText = timeText;
        this.countText = countText;
        this.messageList = messageList;
        this.interruptLayout = interruptLayout;
        this.statusText = statusText;
        this.menuBinding = menuBinding;
        setContainedBinding(this.menuBinding);
        this.shadow = shadow;
        this.badge = badge;
    }

    /**
     * These finals are declared after the constructor, but Java still requires the constructor
     * above to assign each exactly once, which it does.
     */
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final TextView emptyText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView badge;

    @NonNull
    public final InterruptFrameLayout interruptLayout;

    @NonNull
    public final Barrier barrier;
    @NonNull
    public final EditText searchInput;
    /**
     * menuBinding is typed as the abstract DmItemMenuBinding, so callers reach its views and
     * setters without depending on DmItemMenuBindingImpl.
     */
    @NonNull
    public final DmItemMenuBinding menuBinding;
    @NonNull
    public final DmItemBinding3 searchBinding;

    @NonNull
    public final FrameLayout loadingLayout;
    @NonNull
    public final ImageView menuIcon;
    @NonNull
    public final FrameLayout menuFrame;
    @NonNull
    public final View divider;
    @NonNull
    public final View shadow;
    /**
     * The event handler and header model sit beside roomViewModel as this layout's bindable
     * variables, each set only through its abstract setter below.
     */
    @Bindable
    protected MenuListener eventHandler;
    @Bindable
    protected ChatListViewModel headerModel;

    public abstract void setRoomViewModel(@Nullable ChatRoomClickListener viewModel);
    public abstract void setEventHandler(@Nullable MenuListener eventHandler);
    public abstract void setHeaderModel(@Nullable ChatListViewModel headerModel);
}
