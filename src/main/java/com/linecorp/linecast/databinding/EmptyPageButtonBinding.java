/*
 * Binds a SearchFilterState to the empty-page views and forwards button clicks to an
 * EmptyPageListener. Setters and observable changes only set bits in mDirtyFlags and request a
 * rebind. executeBindings takes and clears those bits, re-reads only the affected observables, and
 * updates the button's label and visibility and the text view. Bits 1, 2 and 4 stand for
 * keywordEnabled, keyword and category, 8 for the handler, 16 for the model and 32 for a full
 * refresh.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.ui.dm.callback.EmptyPageListener;
import com.linecorp.linecast.ui.dm.chatlist.SearchFilterState;

public final class EmptyPageButtonBinding extends EmptyPageBinding implements ClickListener.ItemClickListener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id map, all three views are found through their binding tags: slot 0 is container,
     * slot 1 is textView and slot 2 is button.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final RelativeLayout container;

    @Nullable
    private final View.OnClickListener clickListener;

    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to 32, which every
     * check mask includes.
     */
    private long mDirtyFlags = -1L;

    public EmptyPageButtonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private EmptyPageButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (Button) bindings[2], (TextView) bindings[1]);

        this.button.setTag(null);
        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.textView.setTag(null);

        setRootTag(root);

        // listeners
        clickListener = new ClickListener(this, 1);

        // Schedules the first full bind, the only pass that attaches clickListener to button.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bits. 32 alone is enough because every mask in
            // executeBindings contains 0x20.
            mDirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 33 goes to setHandler and id 19 to setViewModel; any other id returns false.
        if (33 == variableId) {
            setHandler((EmptyPageListener) variable);

            return true;
        }
        else if (19 == variableId) {
            setViewModel((SearchFilterState) variable);

            return true;
        }
        else {
            return false;
        }
    }


    @Override
    public final void setHandler(@Nullable EmptyPageListener handler) {
        // Sets bit 8, which no mask in executeBindings tests, so a new handler changes no view and
        // is simply picked up on the next click.
        this.handler = handler;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(33);

        super.requestRebind();
    }
    @Override
    public final void setViewModel(@Nullable SearchFilterState viewModel) {
        // Bit 16 is in every state mask, so all three observables are re-read and re-registered
        // from the new model.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 16L;
        }

        notifyPropertyChanged(19);

        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow the updateRegistration calls: 0 keywordEnabled, 1 keyword, 2 category. Each
        // handler below marks its bit only for fieldId 0, the whole-value change that
        // ObservableField and ObservableBoolean report.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelEmptyVisible(fieldId);
            case 1:
                return onChangeViewModelEmptyTitle(fieldId);
            case 2:
                return onChangeViewModelEmptySubtitle(fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelEmptyVisible(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelEmptyTitle(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelEmptySubtitle(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock means a change made during the pass schedules
        // another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        boolean viewModelEmptyVisible = false;
        ObservableBoolean viewModelEmptyVisible1 = null;
        String viewModelEmptyTitle = null;
        ObservableField<String> viewModelEmptyTitle1 = null;
        int viewModelEmptyVisibleViewGONE = 0;
        // With a null model every observable stays null, so the button is hidden and both texts
        // are set to null.
        SearchFilterState viewModel = this.viewModel;
        String viewModelEmptySubtitle = null;
        ObservableField<String> viewModelEmptySubtitle1 = null;

        if ((dirtyFlags & 0x37L) != 0) {

            if ((dirtyFlags & 0x31L) != 0) {

                if (viewModel != null) {
                    viewModelEmptyVisible1 = viewModel.keywordEnabled;
                }
                // Re-registering slot 0 moves the listener from the previous model's field to the
                // current one, or drops it when there is none.
                updateRegistration(0, viewModelEmptyVisible1);


                if (viewModelEmptyVisible1 != null) {
                    viewModelEmptyVisible = viewModelEmptyVisible1.get();
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    if (viewModelEmptyVisible) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }


                // The button is visible (0) only while keywordEnabled is true, otherwise GONE.
                viewModelEmptyVisibleViewGONE = (viewModelEmptyVisible) ? 0 : View.GONE;
            }
            if ((dirtyFlags & 0x32L) != 0) {

                if (viewModel != null) {
                    viewModelEmptyTitle1 = viewModel.keyword;
                }
                updateRegistration(1, viewModelEmptyTitle1);


                if (viewModelEmptyTitle1 != null) {
                    viewModelEmptyTitle = viewModelEmptyTitle1.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                if (viewModel != null) {
                    viewModelEmptySubtitle1 = viewModel.category;
                }
                updateRegistration(2, viewModelEmptySubtitle1);


                if (viewModelEmptySubtitle1 != null) {
                    viewModelEmptySubtitle = viewModelEmptySubtitle1.get();
                }
            }
        }

        if ((dirtyFlags & 0x20L) != 0) {

            this.button.setOnClickListener(clickListener);
        }
        // Category becomes the button's label. For example, a category change sets bit 4, and 4 &
        // 0x34 updates only this text.
        if ((dirtyFlags & 0x34L) != 0) {

            TextViewBindingAdapter.setText(this.button, viewModelEmptySubtitle);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.button.setVisibility(viewModelEmptyVisibleViewGONE);
        }
        // Keyword becomes the text of textView.
        if ((dirtyFlags & 0x32L) != 0) {

            TextViewBindingAdapter.setText(this.textView, viewModelEmptyTitle);
        }
    }

    @Override
    public final void onItemClick(int viewCode, View view) {

        // The handler is read at click time, so one set after binding is used, and with no handler
        // the click is dropped. viewCode is not checked because only one listener exists, and the
        // clicked view is passed on.
        EmptyPageListener handler = this.handler;

        if ((handler != null) ? true : false) {

            handler.emptyPageEvent(view);
        }
    }
}
