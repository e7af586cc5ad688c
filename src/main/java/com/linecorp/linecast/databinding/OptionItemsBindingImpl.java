/*
 * Binds a four-row option menu to an ItemState view model and an ItemEventListener. Setters and
 * observable callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes those bits and reads the view model's isSelected, isEnabled and visibleLiveData to show or
 * hide three badge views. It also reads the view model's state to hide rows one, two and three.
 * Each row layout gets a fixed click listener whose index is routed through onItemClick to
 * whatever event listener is current at click time. Every read and write of mDirtyFlags
 * synchronizes on the binding itself.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.linecorp.linecast.p7creator.ItemEventListener;
import com.linecorp.linecast.p7creator.ItemState;
import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.live.R;

public final class OptionItemsBindingImpl extends FragmentDecorateMenuBinding implements ClickListener.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 8 to 11 of the array built by mapBindings hold views found by these ids. The lower
        // slots come from the root and the layout's binding tags.
        sViewsWithIds.put(R.id.option_item_one, 8);
        sViewsWithIds.put(R.id.option_item_two, 9);
        sViewsWithIds.put(R.id.option_item_three, 10);
        sViewsWithIds.put(R.id.option_item_four, 11);
    }

    // views
    @NonNull
    private final RelativeLayout itemOneLayout;
    @NonNull
    private final RelativeLayout itemTwoLayout;
    @NonNull
    private final RelativeLayout itemThreeLayout;
    @NonNull
    private final RelativeLayout itemFourLayout;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * The four click listeners are created once in the constructor and attached only when bit 0x20
     * is set in executeBindings.
     */
    @Nullable
    private final android.view.View.OnClickListener itemOneClickListener;
    @Nullable
    private final android.view.View.OnClickListener itemFourClickListener;
    @Nullable
    private final android.view.View.OnClickListener itemTwoClickListener;
    @Nullable
    private final android.view.View.OnClickListener itemThreeClickListener;
    // variables
    private long mDirtyFlags = -1L;

    public OptionItemsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: indices 0 to 11 cover the root, the tagged views and the four id-mapped
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private OptionItemsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parent constructor's parameter order. Reordering either side would
        // put the wrong ImageView into a parent field.
        super(bindingComponent, root
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.ImageView) bindings[9]
        );

        // Clears the binding markers that mapBindings used to locate these views.
        this.itemFourBadge.setTag(null);
        this.itemOneBadge.setTag(null);
        this.itemTwoBadge.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.itemOneLayout = (RelativeLayout) bindings[1];
        this.itemOneLayout.setTag(null);
        this.itemTwoLayout = (RelativeLayout) bindings[3];
        this.itemTwoLayout.setTag(null);
        this.itemThreeLayout = (RelativeLayout) bindings[5];
        this.itemThreeLayout.setTag(null);
        this.itemFourLayout = (RelativeLayout) bindings[6];
        this.itemFourLayout.setTag(null);
        setRootTag(root);

        // Each index is the case onItemClick handles for that row: 1 for row one, 2 for row two, 3
        // for row three, 4 for row four.
        itemOneClickListener = new ClickListener(this, 1);
        itemFourClickListener = new ClickListener(this, 4);
        itemTwoClickListener = new ClickListener(this, 2);
        itemThreeClickListener = new ClickListener(this, 3);

        // Schedules the first full bind, which attaches the listeners and computes every
        // visibility.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 0x20 means rebind everything. It is inside every mask executeBindings tests
            // (0x37, 0x31, 0x32, 0x34, 0x30), so this one bit runs every section and attaches the
            // click listeners. Assigning rather than OR-ing also replaces the all-bits -1 value
            // the field starts with.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including 0x8 from setEventListener, counts as pending work until
            // executeBindings zeroes the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 14 and 2 are the ids the setters pass to notifyPropertyChanged. Any other id returns
        // false, which tells the caller this layout has no such variable.
        if (14 == variableId) {
            setEventListener((ItemEventListener) variable);
        } else if (2 == variableId) {
            setViewModel((ItemState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setEventListener(@Nullable ItemEventListener eventListener) {
        this.eventListener = eventListener;
        synchronized (this) {
            // executeBindings tests no mask that holds only 0x8. onItemClick reads the listener at
            // click time, so a new listener takes effect without any view update.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(@Nullable ItemState viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x10 is inside every section mask. A new view model therefore makes
            // executeBindings re-read all three observables, re-register them and recompute row
            // visibility from its state.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to the registration calls in executeBindings: 0 for
        // isSelected, 1 for isEnabled, 2 for visibleLiveData. A true result makes the base class
        // schedule a rebind. Any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onStampVisibleChanged(fieldId);
            case 1:
                return onStickerVisibleChanged(fieldId);
            case 2:
                return onLoadingChanged(fieldId);
        }
        return false;
    }

    private boolean onStampVisibleChanged(int fieldId) {
        // fieldId 0 is the whole-value change an ObservableBoolean or a LiveData reports. Only
        // then is bit 0x1 set, so that the next pass refreshes the isSelected badge.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onStickerVisibleChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onLoadingChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing the field in one locked step means a change arriving while views
            // are being updated sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int isSelectedVisibility = 0;
        int isEnabledVisibility = 0;
        int visibleLiveDataVisibility = 0;
        int itemOneVisibility = 0;
        int itemTwoThreeVisibility = 0;
        ItemState viewModel = this.viewModel;

        // 0x37 is the union of every bit that needs the view model: 0x1, 0x2, 0x4, 0x10 and 0x20.
        // For example, a change to isSelected alone (0x1) enters here but then passes only the
        // 0x31 test, so only itemTwoBadge is updated.
        if ((dirtyFlags & 0x37L) != 0) {

            if ((dirtyFlags & 0x31L) != 0) {
                ObservableBoolean isSelected = null;
                if (viewModel != null) {
                    // read viewModel.isSelected
                    isSelected = viewModel.isSelected;
                }
                // Points slot 0 at the current observable, which drops the listener on any
                // previous view model's field. A null value leaves the slot watching nothing.
                updateRegistration(0, isSelected);

                boolean selected = false;
                // With no view model or no observable, selected stays false and the badge becomes
                // GONE.
                if (isSelected != null) {
                    // read viewModel.isSelected.get()
                    selected = isSelected.get();
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    if (selected) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }

                // read viewModel.isSelected.get() ? View.VISIBLE : View.GONE
                isSelectedVisibility = selected ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0x32L) != 0) {
                ObservableBoolean isEnabled = null;
                if (viewModel != null) {
                    // read viewModel.isEnabled
                    isEnabled = viewModel.isEnabled;
                }
                // Same pattern in slot 1: isEnabled drives itemFourBadge, and a missing value
                // hides it.
                updateRegistration(1, isEnabled);

                boolean enabled = false;
                if (isEnabled != null) {
                    // read viewModel.isEnabled.get()
                    enabled = isEnabled.get();
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    if (enabled) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }

                // read viewModel.isEnabled.get() ? View.VISIBLE : View.GONE
                isEnabledVisibility = enabled ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0x34L) != 0) {
                MutableLiveData<Boolean> visibleLiveData = null;
                if (viewModel != null) {
                    // read viewModel.visibleLiveData
                    visibleLiveData = viewModel.visibleLiveData;
                }
                // LiveData uses its own registration call. Slot 2 must stay in step with case 2 in
                // onFieldChange.
                updateLiveDataRegistration(2, visibleLiveData);

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.visibleLiveData.getValue())
                boolean visible = ViewDataBinding.safeUnbox((visibleLiveData != null) ? (visibleLiveData.getValue()) : (null));
                if ((dirtyFlags & 0x34L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }

                // safeUnbox turns a null value, or a missing LiveData, into false. So itemOneBadge
                // stays GONE until the LiveData holds true.
                visibleLiveDataVisibility = visible ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0x30L) != 0) {
                // read viewModel.state
                final int viewModelState = ((viewModel) != (null)) ? (viewModel.state) : (0);
                // a state of 0 counts as the first one
                final int stateIndex = viewModelState != 0 ? viewModelState - 1 : 0;
                // A missing view model gives state 0, and state 0 is mapped to index 0 just like
                // state 1. For any nonzero state, this test is the same as state == STATE_2, and
                // the next line is the same as state == STATE_3.
                final boolean hideItemTwoAndThree = stateIndex == ItemState.StateConstants.STATE_2 - 1;
                final boolean hideItemOne = stateIndex == ItemState.StateConstants.STATE_3 - 1;

                if ((dirtyFlags & 0x30L) != 0) {
                    if (hideItemTwoAndThree) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                if ((dirtyFlags & 0x30L) != 0) {
                    if (hideItemOne) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                // Rows two and three always share one visibility value. GONE means a hidden row
                // takes no space in the layout.
                itemTwoThreeVisibility = hideItemTwoAndThree ? View.GONE : View.VISIBLE;
                itemOneVisibility = hideItemOne ? View.GONE : View.VISIBLE;
            }
        }

        if ((dirtyFlags & 0x32L) != 0) {
            // Each badge is set only when its own bit, 0x10 or 0x20 is present, so unchanged
            // badges are left alone.
            this.itemFourBadge.setVisibility(isEnabledVisibility);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            this.itemOneBadge.setVisibility(visibleLiveDataVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.itemTwoBadge.setVisibility(isSelectedVisibility);
        }

        // The listener objects never change, so they are attached only on a full invalidate, which
        // the constructor triggers once.
        if ((dirtyFlags & 0x20L) != 0) {
            this.itemOneLayout.setOnClickListener(itemOneClickListener);
            this.itemTwoLayout.setOnClickListener(itemTwoClickListener);
            this.itemThreeLayout.setOnClickListener(itemThreeClickListener);
            this.itemFourLayout.setOnClickListener(itemFourClickListener);
        }

        // Row four's layout has no state-driven visibility; only rows one to three react to the
        // view model's state.
        if ((dirtyFlags & 0x30L) != 0) {
            this.itemOneLayout.setVisibility(itemOneVisibility);
            this.itemTwoLayout.setVisibility(itemTwoThreeVisibility);
            this.itemThreeLayout.setVisibility(itemTwoThreeVisibility);
        }
    }

    @Override
    public final void onItemClick(int _internalCallbackIndex, android.view.View p7ItemView) {
        switch (_internalCallbackIndex) {
            case 1: {
                // localize variables for thread safety
                ItemEventListener eventListener = this.eventListener;
                // A null listener makes the click a no-op. Each row passes its own ItemKind
                // constant to its own listener method.
                if (eventListener != null) {
                    eventListener.itemOneEvent(ItemState.ItemKind.STAMP);
                }
                break;
            }
            case 2: {
                ItemEventListener eventListener = this.eventListener;
                if (eventListener != null) {
                    eventListener.itemTwoEvent(ItemState.ItemKind.STICKER);
                }
                break;
            }
            case 3: {
                ItemEventListener eventListener = this.eventListener;
                if (eventListener != null) {
                    eventListener.itemThreeEvent(ItemState.ItemKind.FILTER);
                }
                break;
            }
            case 4: {
                ItemEventListener eventListener = this.eventListener;
                if (eventListener != null) {
                    eventListener.itemFourEvent(ItemState.ItemKind.VOICE);
                }
                break;
            }
            // Indices other than 1 to 4 are ignored.
            default:
                break;
        }
    }
}
