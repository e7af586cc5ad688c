/*
 * Binds a single-text row to a SearchTitleItem: the item's getTitleText() observable is watched in
 * slot 0, and its value is written to textView. Bit 1 marks a text change, bit 2 a new item and
 * bit 4 a full invalidate. executeBindings takes and clears these bits under the lock and rewrites
 * the text when any is set.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.linecorp.linecast.ui.dm.chatlist.SearchTitleItem;

public final class TextItemBinding extends DmItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  private long mDirtyFlags;
  @NonNull
  private final RelativeLayout rootLayout;
  @NonNull
  private final TextView textView;

  static {
    // There are no included layouts and no id-only views; the two slots are the root and the
    // tagged TextView.
    sIncludes = null;
    sViewsWithIds = null;
  }

  public TextItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View r) {
    this(bindingComponent, r, mapBindings(bindingComponent, r, 2, sIncludes, sViewsWithIds));
  }

  private TextItemBinding(DataBindingComponent bindingComponent, View r, Object[] bindings) {
    super(bindingComponent, r);
    this.mDirtyFlags = -1;
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.textView = (TextView) bindings[1];
    this.textView.setTag(null);
    setRootTag(r);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized (this) {
      // 4 alone is enough, because every check in executeBindings uses mask 7.
      this.mDirtyFlags = 4;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      if (this.mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public final boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only variable id 16 is accepted. Any other id returns false and leaves the binding
    // untouched.
    if (16 != variableId) {
      variableSet = false;
    } else {
      this.mItem = (SearchTitleItem) variable;
      synchronized (this) {
        this.mDirtyFlags |= 2;
      }
      notifyPropertyChanged(16);
      super.requestRebind();
    }
    return variableSet;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onChangeItemText(fieldId);
      default:
        return false;
    }
  }

  private boolean onChangeItemText(int fieldId) {
    // Only fieldId 0, a change to the whole observable, marks the text dirty.
    if (fieldId != 0) {
      return false;
    }
    synchronized (this) {
      this.mDirtyFlags |= 1;
    }
    return true;
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    String itemText = null;
    SearchTitleItem item = this.mItem;
    if ((dirtyFlags & 7) != 0) {
      ObservableField<String> itemTextField = null;
      if (item != null) {
        itemTextField = item.getTitleText();
      }
      // Moves the slot-0 listener onto the current item's text field. A null item or field drops
      // it and sets the text to null.
      updateRegistration(0, itemTextField);
      if (itemTextField != null) {
        itemText = itemTextField.get();
      }
    }
    if ((dirtyFlags & 7) != 0) {
      TextViewBindingAdapter.setText(this.textView, itemText);
    }
  }
}
