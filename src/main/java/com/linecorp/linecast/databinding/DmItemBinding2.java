/*
 * Binds one list row to the state variable, a DmUserItem, and sends the row's clicks to the item
 * variable, a DeleteListEventListener. A long bit mask records what changed: bits 1 to 64 stand
 * for the seven observable fields of state, 0x80 for item, 0x100 for state itself and 0x200 for a
 * full refresh. setVariable and the onChange methods only set bits and request a rebind.
 * executeBindings then takes and clears the mask, re-reads and re-registers only the affected
 * fields, and pushes them into the text, visibility, width, swipe and image adapters. Clicks come
 * back through onItemClick, which reads item and state at the moment of the click.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.ui.dm.CustomHorizontalRecyclerViewItem;
import com.linecorp.linecast.ui.dm.callback.DeleteListEventListener;
import com.linecorp.linecast.ui.dm.chatlist.DmUserItem;
import com.linecorp.linecast.util.BindingAdapters;
import com.linecorp.live.R;

public final class DmItemBinding2 extends ItemDmBinding implements ClickListener.ItemClickListener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final TextView titleView2;
    @NonNull
    private final TextView countView2;
    @NonNull
    private final ImageView profileImage;
    @Nullable
    private final View.OnClickListener profileClickListener;
    @Nullable
    private final View.OnClickListener deleteClickListener;
    @Nullable
    private final View.OnClickListener itemClickListener;

    /**
     * Starts with every bit set. The constructor's invalidateAll then narrows it to the 0x200
     * full-refresh bit, which is part of every check mask, so the first pass still recomputes
     * every group.
     */
    private long mDirtyFlags = -1L;

    static {
        // These four views are found by id, and mapBindings places them in array slots 14 to 17;
        // slots 0 to 13 are filled from the layout's binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_container, 14);
        sViewsWithIds.put(R.id.item_name_container, 15);
        sViewsWithIds.put(R.id.filter_item_profile, 16);
        sViewsWithIds.put(R.id.item_enter, 17);
    }

    public DmItemBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated root and returns an 18-slot array, indexed as the private
        // constructor expects.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    private DmItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the parent constructor's parameter order, so each index and cast
        // must match the field it fills. Slots 6, 8 and 10 are kept here as private fields
        // instead.
        super(bindingComponent, root,
                (CustomHorizontalRecyclerViewItem) bindings[0],
                (TextView) bindings[13],
                (RelativeLayout) bindings[9],
                (ImageView) bindings[16],
                (ImageView) bindings[11],
                (RelativeLayout) bindings[14],
                (RelativeLayout) bindings[1],
                (ImageView) bindings[17],
                (TextView) bindings[3],
                (LinearLayout) bindings[15],
                (ImageView) bindings[5],
                (ImageView) bindings[4],
                (LinearLayout) bindings[12],
                (TextView) bindings[7],
                (ImageView) bindings[2]);

        // Each tag held a binding marker that is needed only while the views are mapped, so it is
        // cleared once the view has been captured.
        this.itemView.setTag(null);
        this.titleView.setTag(null);
        this.container.setTag(null);
        this.bottomLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView2 = (TextView) bindings[10];
        this.titleView2.setTag(null);
        this.countView2 = (TextView) bindings[6];
        this.countView2.setTag(null);
        this.profileImage = (ImageView) bindings[8];
        this.profileImage.setTag(null);
        this.icon.setTag(null);
        this.badge.setTag(null);
        this.footerLayout.setTag(null);
        this.countView.setTag(null);
        this.thumbnail.setTag(null);

        // Attaches this binding to the root view so it can be found again from that view.
        setRootTag(root);

        // listeners
        profileClickListener = new ClickListener(this, 2);
        // The codes 2, 3 and 1 are the viewCode values matched in onItemClick. executeBindings
        // attaches these listeners to container, titleView and contentLayout respectively.
        deleteClickListener = new ClickListener(this, 3);
        itemClickListener = new ClickListener(this, 1);

        // Schedules the first full bind, which is also the only pass that attaches the click
        // listeners.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // Assigning instead of OR-ing drops any pending bits. 0x200 alone is enough because every
        // mask in executeBindings contains it.
        synchronized (this) {
            mDirtyFlags = 512L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Any set bit counts as pending, including the 0x80 bit for item.
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Storing item sets 0x80. No check mask in executeBindings includes 0x80, so the listener
        // matters only when onItemClick reads it.
        if (21 == variableId) {
            this.item = (DeleteListEventListener) variable;
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            notifyPropertyChanged(21);
            super.requestRebind();

            return true;
        } else if (36 == variableId) {
            this.state = (DmUserItem) variable;
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            notifyPropertyChanged(36);
            super.requestRebind();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 image URL, 1 name, 2 selected, 3
        // description, 4 enabled, 5 loading, 6 server time. Returning true tells the base binding
        // to schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeStateImageUrl(fieldId);
            case 1:
                return onChangeStateName(fieldId);
            case 2:
                return onChangeStateSelected(fieldId);
            case 3:
                return onChangeStateDescription(fieldId);
            case 4:
                return onChangeStateEnabled(fieldId);
            case 5:
                return onChangeStateLoading(fieldId);
            case 6:
                return onChangeStateServerTime(fieldId);
        }
        return false;
    }

    /**
     * fieldId 0 is the whole-value change that ObservableField and ObservableBoolean report from
     * set, and only that change marks bit 1 dirty. The six methods below follow the same rule with
     * bits 2 through 64.
     */
    private boolean onChangeStateImageUrl(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStateName(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStateSelected(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStateDescription(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStateEnabled(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStateLoading(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 32L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStateServerTime(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 64L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // The mask is copied and cleared under the lock, so a change that arrives while views are
        // being updated sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // When state is null, every observable below stays null and each read value keeps its
        // default: null text, index 0 and false booleans.
        String stateImageUrl = null;
        int stateIndex = 0;
        int stateEnabledViewGONE = 0;
        boolean stateFlagged = false;
        String stateDescription = null;
        ServerTime stateServerTime = null;
        int stateSelectedViewGONE = 0;
        boolean stateEnabled = false;
        int stateLoadingViewGONE = 0;
        boolean stateSelected = false;
        String stateName = null;
        boolean stateLoading = false;
        // Read once into a local, so the whole pass works on the same object even if setVariable
        // replaces it meanwhile.
        DmUserItem state = this.state;
        CustomHorizontalRecyclerViewItem.SwipeListener stateListener = null;
        boolean stateSwipeable = false;
        int stateEnabledViewVISIBLE = 0;
        int stateFlaggedViewGONE = 0;
        ObservableField<String> stateImageUrl1 = null;
        ObservableField<String> stateDescription1 = null;
        ObservableField<String> stateName1 = null;
        ObservableBoolean stateLoading1 = null;
        ObservableField<ServerTime> stateServerTime1 = null;
        ObservableBoolean stateSelected1 = null;
        ObservableBoolean stateEnabled1 = null;

        // 0x37f covers the seven field bits plus 0x100 and 0x200 but not 0x80, so a change to item
        // alone skips all reads.
        if ((dirtyFlags & 0x37fL) != 0) {

            // Each group runs when its own field bit, the state bit or the full-refresh bit is
            // set. For example, a name change sets only bit 2, and 2 & 0x302 selects just the name
            // group here and, further down, just the two name text views.
            if ((dirtyFlags & 0x301L) != 0) {

                if (state != null) {
                    stateImageUrl1 = state.getImageUrl();
                }
                // Registering in slot 0 moves the change listener to the current observable, or
                // drops it when the observable is null, so later set calls on this field reach
                // onChangeStateImageUrl.
                updateRegistration(0, stateImageUrl1);


                if (stateImageUrl1 != null) {
                    stateImageUrl = stateImageUrl1.get();
                }
            }
            // These four values come from plain getters, not observables, so they refresh only
            // when state is replaced or all bindings are invalidated.
            if ((dirtyFlags & 0x300L) != 0) {

                if (state != null) {
                    stateFlagged = state.getFlagged();
                    stateIndex = state.getIndex();
                    stateSwipeable = state.getChecked();
                    stateListener = state.getListener();
                }

                if ((dirtyFlags & 0x300L) != 0) {
                    if (stateFlagged) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }


                // 0 (visible) when flagged, otherwise GONE; the value is applied to badge.
                stateFlaggedViewGONE = stateFlagged ? 0 : View.GONE;
            }
            if ((dirtyFlags & 0x302L) != 0) {

                if (state != null) {
                    stateName1 = state.getName();
                }
                updateRegistration(1, stateName1);


                if (stateName1 != null) {
                    stateName = stateName1.get();
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {

                if (state != null) {
                    stateDescription1 = state.getDescription();
                }
                updateRegistration(3, stateDescription1);


                if (stateDescription1 != null) {
                    stateDescription = stateDescription1.get();
                }


                // String.valueOf turns a null description into the text "null", so countView2
                // never receives null.
                stateDescription = String.valueOf(stateDescription);
            }
            // Registered in slot 4, so a set on the enabled observable re-runs only this group and
            // the visibility block that uses it.
            if ((dirtyFlags & 0x310L) != 0) {

                if (state != null) {
                    stateEnabled1 = state.getEnabled();
                }
                updateRegistration(4, stateEnabled1);


                if (stateEnabled1 != null) {
                    stateEnabled = stateEnabled1.get();
                }

                if ((dirtyFlags & 0x310L) != 0) {
                    if (stateEnabled) {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x40000L;
                    }
                }


                // The two values are always opposite. With enabled true, container shows while
                // contentLayout and footerLayout are GONE; with enabled false it is the reverse.
                stateEnabledViewGONE = (stateEnabled) ? 0 : View.GONE;
                stateEnabledViewVISIBLE = (stateEnabled) ? View.GONE : 0;
            }
            if ((dirtyFlags & 0x320L) != 0) {

                if (state != null) {
                    stateLoading1 = state.getLoading();
                }
                updateRegistration(5, stateLoading1);


                if (stateLoading1 != null) {
                    stateLoading = stateLoading1.get();
                }

                if ((dirtyFlags & 0x320L) != 0) {
                    if (stateLoading) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }


                // icon shows only while loading is true.
                stateLoadingViewGONE = (stateLoading) ? 0 : View.GONE;
            }
            if ((dirtyFlags & 0x340L) != 0) {

                if (state != null) {
                    stateServerTime1 = state.getServerTime();
                }
                updateRegistration(6, stateServerTime1);


                if (stateServerTime1 != null) {
                    stateServerTime = stateServerTime1.get();
                }
            }
            // Selected is read last but registered in slot 2, which matches case 2 in
            // onFieldChange.
            if ((dirtyFlags & 0x304L) != 0) {

                if (state != null) {
                    stateSelected1 = state.getSelected();
                }
                updateRegistration(2, stateSelected1);


                if (stateSelected1 != null) {
                    stateSelected = stateSelected1.get();
                }

                if ((dirtyFlags & 0x304L) != 0) {
                    if (stateSelected) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }


                // bottomLayout and profileImage show only when selected is true.
                stateSelectedViewGONE = (stateSelected) ? 0 : View.GONE;
            }
        }

        // Runs only when state is replaced or on a full refresh. With a null state, bindSwipeItem
        // receives a null listener and false, and both setInitWidth calls receive index 0.
        if ((dirtyFlags & 0x300L) != 0) {

            BindingAdapters.bindSwipeItem(this.itemView, stateListener, stateSwipeable, state);
            BindingAdapters.setInitWidth(this.container, stateIndex);
            BindingAdapters.setInitWidth(this.contentLayout, stateIndex);
            this.badge.setVisibility(stateFlaggedViewGONE);
        }
        // The listeners are final, so they are attached only on the full-refresh pass.
        if ((dirtyFlags & 0x200L) != 0) {

            this.titleView.setOnClickListener(deleteClickListener);
            this.container.setOnClickListener(profileClickListener);
            this.contentLayout.setOnClickListener(itemClickListener);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            this.container.setVisibility(stateEnabledViewGONE);
            this.contentLayout.setVisibility(stateEnabledViewVISIBLE);
            this.footerLayout.setVisibility(stateEnabledViewVISIBLE);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            this.bottomLayout.setVisibility(stateSelectedViewGONE);
            this.profileImage.setVisibility(stateSelectedViewGONE);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleView, stateName);
            TextViewBindingAdapter.setText(this.titleView2, stateName);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            TextViewBindingAdapter.setText(this.countView2, stateDescription);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            this.icon.setVisibility(stateLoadingViewGONE);
        }
        // bindTimeData receives null when the server-time observable or its value is null.
        if ((dirtyFlags & 0x340L) != 0) {

            BindingAdapters.bindTimeData(this.countView, stateServerTime);
        }
        // With no state or image URL, the thumbnail adapter receives null.
        if ((dirtyFlags & 0x301L) != 0) {

            BindingAdapters.bindStreamerUrl(this.thumbnail, stateImageUrl);
        }
    }

    @Override
    public final void onItemClick(int viewCode, View view) {

        // Each case reads item and state at click time. A null item drops the click, while a null
        // state is passed on as it is. Codes 1 (contentLayout) and 2 (container) both call
        // itemEvent, code 3 (titleView) calls deleteItemEvent, and any other code does nothing.
        switch (viewCode) {
            case 2:
                DmUserItem state = this.state;
                DeleteListEventListener item = this.item;

                if ((item != null) ? true : false) {
                    item.itemEvent(state);
                }
                break;
            case 3:
                DmUserItem state1 = this.state;
                DeleteListEventListener item1 = this.item;

                if (((item1 != null) ? true : false)) {

                    item1.deleteItemEvent(state1);
                }
                break;
            case 1:
                DmUserItem state2 = this.state;
                DeleteListEventListener item2 = this.item;

                if (((item2 != null) ? true : false)) {

                    item2.itemEvent(state2);
                }
                break;
        }
    }
}
