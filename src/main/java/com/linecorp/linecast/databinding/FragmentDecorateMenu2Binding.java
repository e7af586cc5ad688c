/*
 * Binds a four-option menu. Each option row reports taps to an ItemEventListener with a fixed item
 * type, three indicator images follow three LiveData booleans of a PanelVisibilityState, and the
 * model's mode field hides some of the first three rows. Setters and LiveData callbacks only raise
 * bits in mDirtyFlags; executeBindings takes and clears them, recomputes only the affected
 * branches and then sets the views. During the pass it raises extra high bits on its local copy,
 * and the mode logic uses two of these to decide whether to test for SlotKind.FOUR. The listener
 * is read when a tap happens, so changing it updates no view.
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
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.linecorp.linecast.p7creator2.ItemEventListener;
import com.linecorp.linecast.p7creator2.PanelVisibilityState;
import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.live.R;

public final class FragmentDecorateMenu2Binding extends OptionItemsBindingBase implements ClickListener.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The four image views with ids are found by id and stored at indices 8 to 11 of the
        // bindings array.
        sViewsWithIds.put(R.id.option_item_one, 8);
        sViewsWithIds.put(R.id.option_item_two, 9);
        sViewsWithIds.put(R.id.option_item_three, 10);
        sViewsWithIds.put(R.id.option_item_four, 11);
    }
    /**
     * The bits are 0x1 for a toggleB value change, 0x2 for toggleC, 0x4 for toggleA, 0x8 when the
     * listener is set, 0x10 when the view model is set, and 0x20 for a full rebind. The field
     * starts as all ones until invalidateAll replaces it with 0x20.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout mRoot;
    /**
     * The option rows are the click targets for items one to four; executeBindings hides rows one
     * to three by mode but never changes mOptionFour's visibility.
     */
    @NonNull
    private final RelativeLayout mOptionOne;
    @NonNull
    private final RelativeLayout mOptionTwo;
    @NonNull
    private final RelativeLayout mOptionThree;
    @NonNull
    private final RelativeLayout mOptionFour;
    // listeners
    @Nullable
    private final View.OnClickListener mCallbackOne;
    @Nullable
    private final View.OnClickListener mCallbackFour;
    @Nullable
    private final View.OnClickListener mCallbackTwo;
    @Nullable
    private final View.OnClickListener mCallbackThree;

    public FragmentDecorateMenu2Binding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 12-slot array, with the root at 0, option rows at 1, 3, 5 and 6, the
        // tagged images at 2, 4 and 7, and the id views at 8 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludedLayouts, sViewsWithIds));
    }
    private FragmentDecorateMenu2Binding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (ImageView) bindings[7]
            , (ImageView) bindings[2]
            , (ImageView) bindings[4]
            , (ImageView) bindings[11]
            , (ImageView) bindings[8]
            , (ImageView) bindings[10]
            , (ImageView) bindings[9]
            );
        // The binding tags were only needed by mapBindings, so they are cleared once the views are
        // found; setRootTag then marks the root with this binding.
        this.toggleAView.setTag(null);
        this.toggleBView.setTag(null);
        this.toggleCView.setTag(null);
        this.mRoot = (LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mOptionOne = (RelativeLayout) bindings[1];
        this.mOptionOne.setTag(null);
        this.mOptionTwo = (RelativeLayout) bindings[3];
        this.mOptionTwo.setTag(null);
        this.mOptionThree = (RelativeLayout) bindings[5];
        this.mOptionThree.setTag(null);
        this.mOptionFour = (RelativeLayout) bindings[6];
        this.mOptionFour.setTag(null);
        setRootTag(root);
        // listeners
        mCallbackOne = new ClickListener(this, 1);
        mCallbackFour = new ClickListener(this, 4);
        mCallbackTwo = new ClickListener(this, 2);
        mCallbackThree = new ClickListener(this, 3);
        // The first full bind attaches all four click callbacks and sets every visibility.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x20 lies in every mask tested (0x37, 0x31, 0x32, 0x30, 0x34, 0x20), so this bit
                // alone forces every update.
                mDirtyFlags = 0x20L;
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
        // Id 14 is the listener and id 2 the view model; any other id returns false.
        if (14 == variableId) {
            setListener((ItemEventListener) variable);
        }
        else if (2 == variableId) {
            setViewModel((PanelVisibilityState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setListener(@Nullable ItemEventListener Listener) {
        this.listener = Listener;
        synchronized(this) {
            // Bit 0x8 is in no executeBindings mask, because the listener only matters to clicks,
            // which read it directly.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public final void setViewModel(@Nullable PanelVisibilityState ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x10 is in every view-model mask, so a new model re-reads all three toggles and the
            // mode.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0, 1 and 2 are toggleB, toggleC and toggleA, in the order executeBindings
        // registers them. LiveData changes reach this method only while the binding has a
        // lifecycle owner.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelFirst(fieldId);
            case 1 :
                return onChangeViewModelSecond(fieldId);
            case 2 :
                return onChangeViewModelThird(fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelFirst(int fieldId) {
        // Only fieldId 0, the value-change id, marks the binding dirty; other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSecond(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelThird(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock keeps flags raised during this pass for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PanelVisibilityState viewModel = this.viewModel;
        int viewModelToggleBViewVISIBLEViewGONE = 0;
        boolean viewModelToggleAGetValue = false;
        int viewModelToggleCViewVISIBLEViewGONE = 0;
        int viewModelToggleAViewVISIBLEViewGONE = 0;
        boolean viewModelToggleCGetValue = false;
        MutableLiveData<Boolean> viewModelToggleC = null;
        MutableLiveData<Boolean> viewModelToggleB = null;
        boolean viewModelToggleBGetValue = false;
        MutableLiveData<Boolean> viewModelToggleA = null;
        Boolean viewModelToggleBGet = null;
        Boolean viewModelToggleAGet = null;
        Boolean viewModelToggleCGet = null;
        int viewModelModeValue = 0;
        int viewModelModeIndex = 0;
        boolean viewModelModeTwo = false;
        boolean viewModelModeThree = false;
        boolean viewModelModeFour = false;
        boolean viewModelModeTwoOrFour = false;
        boolean viewModelModeThreeOrFour = false;
        int viewModelModeTwoOrFourViewGONEViewVISIBLE = 0;
        int viewModelModeThreeOrFourViewGONEViewVISIBLE = 0;

        // 0x37 covers every input except the listener; with no view model every toggle reads as
        // false and the mode reads as 0.
        if ((dirtyFlags & 0x37L) != 0) {


            // This branch handles toggleB and runs when its value changes, the model changes, or a
            // full rebind is requested.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.toggleB
                        viewModelToggleB = viewModel.getToggleB();
                    }
                    // Registers toggleB in slot 0, moving the observer off any earlier model's
                    // LiveData; null clears the slot.
                    updateLiveDataRegistration(0, viewModelToggleB);


                    if (viewModelToggleB != null) {
                        // read viewModel.toggleB.getValue()
                        viewModelToggleBGet = viewModelToggleB.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.toggleB.getValue())
                    viewModelToggleBGetValue = ViewDataBinding.safeUnbox(viewModelToggleBGet);

                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelToggleBGetValue) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.toggleB.getValue()) ? View.VISIBLE : View.GONE
                    viewModelToggleBViewVISIBLEViewGONE = (viewModelToggleBGetValue) ? (View.VISIBLE) : (View.GONE);
            }
            // This branch handles toggleC and runs when its value changes, the model changes, or a
            // full rebind is requested.
            if ((dirtyFlags & 0x32L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.toggleC
                        viewModelToggleC = viewModel.getToggleC();
                    }
                    // Slot 1 follows the current model's toggleC in the same way.
                    updateLiveDataRegistration(1, viewModelToggleC);


                    if (viewModelToggleC != null) {
                        // read viewModel.toggleC.getValue()
                        viewModelToggleCGet = viewModelToggleC.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.toggleC.getValue())
                    viewModelToggleCGetValue = ViewDataBinding.safeUnbox(viewModelToggleCGet);

                if((dirtyFlags & 0x32L) != 0) {
                    if(viewModelToggleCGetValue) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.toggleC.getValue()) ? View.VISIBLE : View.GONE
                    viewModelToggleCViewVISIBLEViewGONE = (viewModelToggleCGetValue) ? (View.VISIBLE) : (View.GONE);
            }
            // mode is a plain field that nothing observes, so it is re-read only when the model is
            // set or on a full rebind (0x30); changing it later shows nothing until one of those
            // happens.
            if ((dirtyFlags & 0x30L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.mode
                        viewModelModeValue = viewModel.mode;
                    }

                    // mode and the SlotKind constants are compared offset by one
                    if (viewModelModeValue != 0) {
                        // For example, mode 3 gives index 2, which equals SlotKind.THREE - 1
                        // exactly when THREE is 3.
                        viewModelModeIndex = viewModelModeValue - 1;
                    }
                    else {
                        // Zero is clamped to index 0 rather than -1, so mode 0 and mode 1 both
                        // match whichever SlotKind constant is 1; a null model gives mode 0.
                        viewModelModeIndex = 0;
                    }

                    viewModelModeTwo = viewModelModeIndex == PanelVisibilityState.SlotKind.TWO - 1;
                    viewModelModeThree = viewModelModeIndex == PanelVisibilityState.SlotKind.THREE - 1;

                // On this local copy, 0x100 records that mode is not TWO and 0x10000 that mode is
                // not THREE; the FOUR test below reads these two bits.
                if((dirtyFlags & 0x30L) != 0) {
                    if(viewModelModeTwo) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if((dirtyFlags & 0x30L) != 0) {
                    if(viewModelModeThree) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
            }
            // This branch handles toggleA and runs when its value changes, the model changes, or a
            // full rebind is requested.
            if ((dirtyFlags & 0x34L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.toggleA
                        viewModelToggleA = viewModel.getToggleA();
                    }
                    // Slot 2 follows the current model's toggleA; a null model clears it.
                    updateLiveDataRegistration(2, viewModelToggleA);


                    if (viewModelToggleA != null) {
                        // read viewModel.toggleA.getValue()
                        viewModelToggleAGet = viewModelToggleA.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.toggleA.getValue())
                    viewModelToggleAGetValue = ViewDataBinding.safeUnbox(viewModelToggleAGet);

                if((dirtyFlags & 0x34L) != 0) {
                    if(viewModelToggleAGetValue) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.toggleA.getValue()) ? View.VISIBLE : View.GONE
                    viewModelToggleAViewVISIBLEViewGONE = (viewModelToggleAGetValue) ? (View.VISIBLE) : (View.GONE);
            }
        }
        // FOUR is tested only when one of the two OR expressions below needs its right-hand side,
        // that is, when 0x100 or 0x10000 was raised above. If the mode branch did not run, neither
        // bit is set and this stays false.
        viewModelModeFour = (dirtyFlags & 0x10100L) != 0 && viewModelModeIndex == PanelVisibilityState.SlotKind.FOUR - 1;
        if ((dirtyFlags & 0x30L) != 0) {

                // For example, mode FOUR hides rows one, two and three; TWO hides rows two and
                // three; THREE hides only row one; any other mode shows all three.
                viewModelModeTwoOrFour = viewModelModeTwo || viewModelModeFour;
                viewModelModeThreeOrFour = viewModelModeThree || viewModelModeFour;

                if((dirtyFlags & 0x30L) != 0) {
                    if(viewModelModeTwoOrFour) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                if((dirtyFlags & 0x30L) != 0) {
                    if(viewModelModeThreeOrFour) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read ((viewModel.mode) == (SlotKind.TWO)) || ((viewModel.mode) == (SlotKind.FOUR)) ? View.GONE : View.VISIBLE
                    viewModelModeTwoOrFourViewGONEViewVISIBLE = (viewModelModeTwoOrFour) ? (View.GONE) : (View.VISIBLE);
                    // read ((viewModel.mode) == (SlotKind.THREE)) || ((viewModel.mode) == (SlotKind.FOUR)) ? View.GONE : View.VISIBLE
                    viewModelModeThreeOrFourViewGONEViewVISIBLE = (viewModelModeThreeOrFour) ? (View.GONE) : (View.VISIBLE);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // The images follow the toggles crosswise: toggleAView follows toggleC, toggleBView
            // follows toggleA and toggleCView follows toggleB. Each is VISIBLE only when its value
            // is true, and a null value gives GONE.
            this.toggleAView.setVisibility(viewModelToggleCViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            this.toggleBView.setVisibility(viewModelToggleAViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.toggleCView.setVisibility(viewModelToggleBViewVISIBLEViewGONE);
        }
        // Callbacks are attached only on a full rebind; they read the listener when tapped, so
        // they never need to be attached again.
        if ((dirtyFlags & 0x20L) != 0) {
            this.mOptionOne.setOnClickListener(mCallbackOne);
            this.mOptionTwo.setOnClickListener(mCallbackTwo);
            this.mOptionThree.setOnClickListener(mCallbackThree);
            this.mOptionFour.setOnClickListener(mCallbackFour);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // Row one depends on THREE or FOUR, and rows two and three share the TWO-or-FOUR
            // result.
            this.mOptionOne.setVisibility(viewModelModeThreeOrFourViewGONEViewVISIBLE);
            this.mOptionTwo.setVisibility(viewModelModeTwoOrFourViewGONEViewVISIBLE);
            this.mOptionThree.setVisibility(viewModelModeTwoOrFourViewGONEViewVISIBLE);
        }
    }
    @Override
    public final void onItemClick(int eventId, View __internal_item_click_view) {
        boolean listenerNotNull = false;
        // The listener is read when the tap happens; if none is set, each case drops the tap.
        ItemEventListener listener = this.listener;

        // Each callback id maps to its own listener method and a fixed item type: 1 gives STAMP, 2
        // gives STICKER, 3 gives FILTER and 4 gives VOICE. Any other id does nothing.
        switch(eventId) {
            case 4: {
                // listener != null
                listenerNotNull = listener != null;
                if (listenerNotNull) {


                    listener.itemFourEvent(PanelVisibilityState.ItemType2.VOICE);
                }
                break;
            }
            case 1: {
                // listener != null
                listenerNotNull = listener != null;
                if (listenerNotNull) {


                    listener.itemOneEvent(PanelVisibilityState.ItemType2.STAMP);
                }
                break;
            }
            case 2: {
                // listener != null
                listenerNotNull = listener != null;
                if (listenerNotNull) {


                    listener.itemTwoEvent(PanelVisibilityState.ItemType2.STICKER);
                }
                break;
            }
            case 3: {
                // listener != null
                listenerNotNull = listener != null;
                if (listenerNotNull) {


                    listener.itemThreeEvent(PanelVisibilityState.ItemType2.FILTER);
                }
                break;
            }
        }
    }
}
