/*
 * Binds a title bar whose back and send buttons forward clicks to an EditorClickListener. Clicks
 * reach onItemClick through two ClickListener instances that look up the current listener at click
 * time. So setItem only records the listener and sets bit 1, while the click handlers are attached
 * on the full-invalidate bit 2. No observables are watched, so onFieldChange always reports no
 * change.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.EditorClickListener;
import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.live.R;

public final class TitleBarLayoutBinding extends TitleBarBinding implements ClickListener.ItemClickListener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  @Nullable
  private final View.OnClickListener sendClickListener;
  @Nullable
  private final View.OnClickListener backClickListener;
  private long mDirtyFlags;
  @NonNull
  private final ConstraintLayout rootLayout;

  static {
    sIncludes = null;
    // The title layout is found by id into slot 3. Slots 1 and 2 are the tagged buttons and slot 0
    // is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title_layout, 3);
  }

  public TitleBarLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View r) {
    this(bindingComponent, r, mapBindings(bindingComponent, r, 4, sIncludes, sViewsWithIds));
  }

  private TitleBarLayoutBinding(DataBindingComponent bindingComponent, View r, Object[] bindings) {
    super(bindingComponent, r, (ImageView) bindings[1], (TextView) bindings[2], (RelativeLayout) bindings[3]);
    this.mDirtyFlags = -1;
    this.backButton.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.sendButton.setTag(null);
    setRootTag(r);
    // Ids 2 and 1 select onClickSend and onClickBack in onItemClick.
    this.sendClickListener = new ClickListener(this, 2);
    this.backClickListener = new ClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized (this) {
      this.mDirtyFlags = 2;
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
    if (24 != variableId) {
      variableSet = false;
    } else {
      setItem((EditorClickListener) variable);
    }
    return variableSet;
  }

  @Override
  public final void setItem(@Nullable EditorClickListener Item) {
    this.item = Item;
    synchronized (this) {
      this.mDirtyFlags |= 1;
    }
    notifyPropertyChanged(24);
    super.requestRebind();
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    // Bit 1 from setItem needs no view work, so only bit 2 attaches the listeners.
    if ((dirtyFlags & 2) != 0) {
      this.backButton.setOnClickListener(this.backClickListener);
      this.sendButton.setOnClickListener(this.sendClickListener);
    }
  }

  @Override
  public final void onItemClick(int item, View view) {
    boolean z = false;
    EditorClickListener listener;
    switch (item) {
      case 1:
        listener = this.item;
        if (listener != null) {
          z = true;
        }
        if (z) {
          listener.onClickBack(view);
        }
        break;
      case 2:
        listener = this.item;
        if (listener != null) {
          z = true;
        }
        if (z) {
          listener.onClickSend(view);
          return;
        }
        break;
      default:
        break;
    }
  }
}
