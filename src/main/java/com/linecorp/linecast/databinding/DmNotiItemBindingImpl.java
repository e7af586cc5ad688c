/*
 * Binds one noti item row. The indicator image is shown or hidden from titleViewModel.visible, and
 * a click on the row root calls the handler's notiItemEnterEvent. Setters set dirty bits and
 * request a rebind, and executeBindings reapplies visibility when the state object, its visible
 * field or a full rebind is dirty. The click listener is attached only on a full rebind, and the
 * handler is read at click time, so replacing it needs no rebind.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.linecorp.live.R;

public final class DmNotiItemBindingImpl extends DmNotiItemBinding implements com.linecorp.linecast.ui.listener.ClickListener.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // noti_icon and item_enter are located by id in slots 2 and 3. The indicator (slot 1) and
        // the root (slot 0) are located by tag, so their tags are cleared in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.noti_icon, 2);
        sViewsWithIds.put(R.id.item_enter, 3);
    }
    // views
    @NonNull
    private final RelativeLayout itemRoot;
    // listeners
    @Nullable
    private final View.OnClickListener itemClickListener0;

    public DmNotiItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DmNotiItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass parameters run notiIndicator, itemEnter, notiIcon, hence slots 1, 3, 2.
        super(bindingComponent, root
            , (ImageView) bindings[1]
            , (ImageView) bindings[3]
            , (ImageView) bindings[2]
            );
        this.notiIndicator.setTag(null);
        this.itemRoot = (RelativeLayout) bindings[0];
        this.itemRoot.setTag(null);
        setRootTag(root);
        // listeners
        this.itemClickListener0 = new com.linecorp.linecast.ui.listener.ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit. It falls inside mask 0xd for visibility and also
                // triggers attaching the click listener.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 35 and 11 are the same ids DmMessageListBinding uses for the values it forwards to
        // this type of binding.
        if (35 == variableId) {
            setNotiItemHandler((com.linecorp.linecast.ui.dm.callback.NotiItemListener) variable);
        }
        else if (11 == variableId) {
            setTitleViewModel((com.linecorp.linecast.ui.dm.chatlist.VisibilityState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setNotiItemHandler(@Nullable com.linecorp.linecast.ui.dm.callback.NotiItemListener notiItemHandler) {
        this.notiItemHandler = notiItemHandler;
        // Bit 0x2 is in no mask in executeBindings, because the handler is read only when a click
        // arrives.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    @Override
    public final void setTitleViewModel(@Nullable com.linecorp.linecast.ui.dm.chatlist.VisibilityState titleViewModel) {
        this.titleViewModel = titleViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTitleViewModel(fieldId);
        }
        return false;
    }
    /**
     * Runs when the registered visible field changes, and sets 0x1, which is inside mask 0xd.
     */
    private boolean onChangeTitleViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and clear happen under the lock, so a change arriving mid-pass
            // schedules a new pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.linecorp.linecast.ui.dm.chatlist.VisibilityState titleViewModel = this.titleViewModel;
        ObservableBoolean titleViewModelVisible = null;
        boolean titleViewModelVisibleValue = false;
        int titleViewModelVisibleValueViewVISIBLEViewGONE = 0;

        // Mask 0xd covers the visible field (0x1), titleViewModel (0x4) and a full rebind (0x8).
        // Example: setTitleViewModel(null) sets 0x4. Here the registration is dropped, the value
        // stays false, and the indicator becomes GONE.
        if ((dirtyFlags & 0xdL) != 0) {

                    if (titleViewModel != null) {
                        // read titleViewModel.visible
                        titleViewModelVisible = titleViewModel.visible;
                    }
                    // Moves the slot 0 listener to the current state object's visible field, or
                    // drops it when there is none.
                    updateRegistration(0, titleViewModelVisible);

                    if (titleViewModelVisible != null) {
                        // read titleViewModel.visible.get()
                        titleViewModelVisibleValue = titleViewModelVisible.get();
                    }

                    if ((dirtyFlags & 0xdL) != 0) {
                        if(titleViewModelVisibleValue) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                    }

                    // read titleViewModel.visible.get()?(View.VISIBLE):(View.GONE)
                    titleViewModelVisibleValueViewVISIBLEViewGONE = ((titleViewModelVisibleValue) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.notiIndicator.setVisibility(titleViewModelVisibleValueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The listener object never changes, so attaching it once per full rebind is enough.
            this.itemRoot.setOnClickListener(this.itemClickListener0);
        }
    }
    // callback impls
    @Override
    public final void onItemClick(int id, View view) {
        // localize variables for thread safety
        com.linecorp.linecast.ui.dm.callback.NotiItemListener notiItemHandler = this.notiItemHandler;
        // With no handler set, the click does nothing.
        if (notiItemHandler != null) {
            // callback notiItemHandler::notiItemEnterEvent
            notiItemHandler.notiItemEnterEvent(view);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
