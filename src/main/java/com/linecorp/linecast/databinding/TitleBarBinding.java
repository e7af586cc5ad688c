/*
 * Abstract base for a title bar binding that exposes the back button, send view and title layout,
 * and holds a bindable EditorClickListener set through setItem. It passes 0 to super, so no
 * observable fields are watched.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.EditorClickListener;

public abstract class TitleBarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;
  @NonNull
  public final TextView sendButton;
  @NonNull
  public final RelativeLayout titleLayout;
  @Bindable
  protected EditorClickListener item;

  protected TitleBarBinding(DataBindingComponent bindingComponent, View _root, ImageView backButton, TextView sendButton, RelativeLayout titleLayout) {
    super(bindingComponent, _root, 0);
    this.backButton = backButton;
    this.sendButton = sendButton;
    this.titleLayout = titleLayout;
  }

  /**
   * TitleBarLayoutBinding implements this by storing the listener and requesting a rebind.
   */
  public abstract void setItem(@Nullable EditorClickListener item);
}
