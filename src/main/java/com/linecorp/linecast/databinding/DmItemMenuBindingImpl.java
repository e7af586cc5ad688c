/*
 * Binds the action-bar row to an ActionBarViewState and a MenuListener. Five observable fields of
 * the view state (normal icon, title, visible flag, tint color, subtitle) are registered in
 * observer slots 0 to 4. Each field change, each new variable and invalidateAll sets its own bit
 * in dirtyFlags and requests a rebind. executeBindings snapshots and clears the bits under the
 * lock, recomputes only values whose bit group is set, and pushes them into the menu button,
 * title, container background and profile button. Clicks on four views go through ClickListener
 * ids that onItemClick maps to MenuListener calls.
 */
package com.linecorp.linecast.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.ui.dm.callback.MenuListener;
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState;
import com.linecorp.linecast.util.BindingAdapters;

public final class DmItemMenuBindingImpl extends DmItemMenuBinding implements ClickListener.ItemClickListener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @Nullable
    private final View.OnClickListener actionClickListener;

    @NonNull
    private final ConstraintLayout container;
    private long dirtyFlags;
    @Nullable
    private final View.OnClickListener menuClickListener;
    @Nullable
    private final View.OnClickListener backClickListener;
    @Nullable
    private final View.OnClickListener profileClickListener;
    @NonNull
    private final RelativeLayout topBar;

    public DmItemMenuBindingImpl(@Nullable final DataBindingComponent dataBindingComponent,
                                 @NonNull final View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private DmItemMenuBindingImpl(final DataBindingComponent dataBindingComponent,
                                  final View view, final Object[] array) {
        // Six views are mapped: index 0 container, 1 menuIcon, 2 profileButton, 3 menuButton, 4
        // topBar, 5 titleText.
        super(dataBindingComponent, view, (ImageView) array[1], (ImageView) array[2], (ImageView) array[3],
                (TextView) array[5]);
        // All bits are set, so the binding is pending until invalidateAll narrows the flags to
        // 0x80.
        this.dirtyFlags = -1L;
        this.menuIcon.setTag(null);
        this.container = (ConstraintLayout) array[0];
        this.container.setTag(null);
        this.topBar = (RelativeLayout) array[4];
        this.topBar.setTag(null);
        this.profileButton.setTag(null);
        this.menuButton.setTag(null);
        this.titleText.setTag(null);
        this.setRootTag(view);
        // Listeners are built once here but attached only in executeBindings when the full-rebind
        // bit is set; the second argument is the id that onItemClick switches on.
        this.backClickListener = new ClickListener(this, 1);
        this.profileClickListener = new ClickListener(this, 4);
        this.menuClickListener = new ClickListener(this, 3);
        this.actionClickListener = new ClickListener(this, 2);
        this.invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 128 is 0x80, the full-rebind bit; every mask in executeBindings includes it, so all
            // values are recomputed and the click listeners attached.
            this.dirtyFlags = 128L;
        }
        this.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public final boolean setVariable(final int n, @Nullable final Object o) {
        // Variable id 23 is the event handler and 12 the view model; any other id returns false,
        // telling the caller this layout has no such variable.
        if (23 == n) {
            this.setEventHandler((MenuListener) o);
        } else {
            if (12 != n) {
                return false;
            }
            this.setViewModel((ActionBarViewState) o);
        }
        return true;
    }

    @Override
    public final void setEventHandler(@Nullable final MenuListener eventHandler) {
        this.eventHandler = eventHandler;
        synchronized (this) {
            // 0x20 is in none of the masks in executeBindings, so a new handler updates no view;
            // onItemClick reads the field when a click happens.
            this.dirtyFlags |= 32L;
        }
        this.notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(@Nullable final ActionBarViewState viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x40 is in every value mask, so a new view model re-reads and re-registers all five
            // fields.
            this.dirtyFlags |= 64L;
        }
        this.notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(final int n, final Object o, final int n2) {
        // Slots match the updateRegistration calls in executeBindings: 0 normal icon, 1 title, 2
        // visible, 3 tint color, 4 subtitle; each handler sets the bit of the same position, 0x1
        // to 0x10.
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                return this.onCountChanged(n2);
            }
            case 1: {
                return this.onNameChanged(n2);
            }
            case 2: {
                return this.onVisibleChanged(n2);
            }
            case 3: {
                return this.onColorChanged(n2);
            }
            case 4: {
                return this.onTitleChanged(n2);
            }
        }
    }

    private boolean onCountChanged(final int n) {
        // Only property id 0, which an observable field reports for a whole-value change, marks
        // the slot dirty; other ids return false.
        if (n == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onNameChanged(final int n) {
        if (n == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    private boolean onVisibleChanged(final int n) {
        if (n == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    private boolean onColorChanged(final int n) {
        if (n == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    private boolean onTitleChanged(final int n) {
        if (n == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the bits in one locked step means a change arriving while bindings
        // run sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final ActionBarViewState viewModel = super.viewModel;
        String subtitle = null;
        String title;
        int visibility;
        int tintColor;
        int normalIcon;
        int profileVisibility;
        // 0xDF is every bit except 0x20, so a pass caused only by a new event handler skips all
        // reads and keeps the defaults below.
        if ((0xDFL & dirtyFlags) != 0x0L) {
            // 0xC1 is the icon slot bit plus the view-model and full-rebind bits; for example,
            // flags 0x40 give 0x40 & 0xC1 = 0x40, so the icon is read.
            if ((dirtyFlags & 0xC1L) != 0x0L) {
                ObservableInt normalIconField;
                if (viewModel != null) {
                    normalIconField = viewModel.getNormalIcon();
                } else {
                    normalIconField = null;
                }
                // Re-points slot 0 at the current view model's field so its later changes reach
                // onFieldChange; a missing view model or field leaves the icon at 0.
                this.updateRegistration(0, normalIconField);
                if (normalIconField != null) {
                    normalIcon = normalIconField.get();
                } else {
                    normalIcon = 0;
                }
            } else {
                normalIcon = 0;
            }
            if ((dirtyFlags & 0xC2L) != 0x0L) {
                ObservableField<String> titleField;
                if (viewModel != null) {
                    titleField = viewModel.getTitle();
                } else {
                    titleField = null;
                }
                this.updateRegistration(1, titleField);
                if (titleField != null) {
                    title = titleField.get();
                } else {
                    title = null;
                }
            } else {
                title = null;
            }
            // 0xC4 is the visible slot bit plus the view-model and full-rebind bits.
            final long visibleFlags = dirtyFlags & 0xC4L;
            if (visibleFlags != 0x0L) {
                ObservableBoolean visibleField;
                if (viewModel != null) {
                    visibleField = viewModel.getVisible();
                } else {
                    visibleField = null;
                }
                this.updateRegistration(2, visibleField);
                boolean visible;
                if (visibleField != null) {
                    visible = visibleField.get();
                } else {
                    visible = false;
                }
                if (visibleFlags != 0x0L) {
                    if (visible) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                // 8 is View.GONE and 0 is View.VISIBLE, so a false or missing visible flag hides
                // the menu button.
                if (!visible) {
                    visibility = 8;
                } else {
                    visibility = 0;
                }
            } else {
                visibility = 0;
            }
            if ((dirtyFlags & 0xC8L) != 0x0L) {
                ObservableInt tintColorField;
                if (viewModel != null) {
                    tintColorField = viewModel.getTintColor();
                } else {
                    tintColorField = null;
                }
                this.updateRegistration(3, tintColorField);
                if (tintColorField != null) {
                    tintColor = tintColorField.get();
                } else {
                    tintColor = 0;
                }
            } else {
                tintColor = 0;
            }
            // 0xD0 is the subtitle slot bit 0x10 plus 0x40 and 0x80.
            final long subtitleFlags = dirtyFlags & 0xD0L;
            if (subtitleFlags != 0x0L) {
                ObservableField<String> subtitleField;
                if (viewModel != null) {
                    subtitleField = viewModel.getSubtitle();
                } else {
                    subtitleField = null;
                }
                this.updateRegistration(4, subtitleField);
                if (subtitleField != null) {
                    subtitle = subtitleField.get();
                }
                // TextUtils.isEmpty is true for null and for a zero-length string, so with no
                // subtitle the profile button gets 8 (gone), and with any text it gets 0
                // (visible).
                final boolean empty = TextUtils.isEmpty(subtitle);
                if (subtitleFlags != 0x0L) {
                    if (empty) {
                        dirtyFlags |= 2048L;
                    } else {
                        dirtyFlags |= 1024L;
                    }
                }
                profileVisibility = !empty ? 0 : 8;
            } else {
                subtitle = null;
                profileVisibility = 0;
            }
        } else {
            // At most 0x20 is set here, and every view update below is guarded by a mask this pass
            // fails, so these defaults are never written to views.
            subtitle = null;
            title = null;
            profileVisibility = 0;
            visibility = 0;
            tintColor = 0;
            normalIcon = 0;
        }
        // 0x80 is only set by invalidateAll, so the click listeners are attached once per full rebind.
        if ((0x80L & dirtyFlags) != 0x0L) {
            this.menuIcon.setOnClickListener(this.backClickListener);
            this.topBar.setOnClickListener(this.profileClickListener);
            this.profileButton.setOnClickListener(this.actionClickListener);
            this.menuButton.setOnClickListener(this.menuClickListener);
        }
        if ((dirtyFlags & 0xC8L) != 0x0L) {
            // Converters wraps the int color in a ColorDrawable for the container background; a
            // tint of 0, as with a missing view model, gives a transparent one.
            ViewBindingAdapter.setBackground(this.container, Converters.convertColorToDrawable(tintColor));
        }
        if ((0xD0L & dirtyFlags) != 0x0L) {
            this.profileButton.setVisibility(profileVisibility);
            // The same subtitle string that decided visibility is passed with the profile button
            // to BindingAdapters.bindSmallProfile.
            BindingAdapters.bindSmallProfile(this.profileButton, subtitle);
        }
        if ((dirtyFlags & 0xC4L) != 0x0L) {
            this.menuButton.setVisibility(visibility);
        }
        if ((dirtyFlags & 0xC1L) != 0x0L) {
            // The icon id is boxed to Integer for BindingAdapters.bindIconSrc; 0 is passed when no
            // field is available.
            BindingAdapters.bindIconSrc(this.menuButton, Integer.valueOf(normalIcon));
        }
        if ((dirtyFlags & 0xC2L) != 0x0L) {
            // A null title clears the text.
            TextViewBindingAdapter.setText(this.titleText, title);
        }
    }

    // Listener ids: 1 back, 2 profile button, 3 menu button, 4 top bar.
    @Override
    public final void onItemClick(final int n, final View view) {
        // The handler is read at click time, so a click before setEventHandler, or with a null
        // handler, does nothing; ids 2 and 4 both call profileEvent.
        switch (n) {
            case 1: {
                final MenuListener eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.backEvent(view);
                    return;
                }
                break;
            }
            case 2: {
                final MenuListener eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.profileEvent(view);
                }
                break;
            }
            case 3: {
                final MenuListener eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.menuItemEvent1(view);
                    return;
                }
                break;
            }
            case 4: {
                final MenuListener eventHandler = this.eventHandler;
                if (eventHandler != null) {
                    eventHandler.profileEvent(view);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
