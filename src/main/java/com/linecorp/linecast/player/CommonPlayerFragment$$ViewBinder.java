/*
 * Finds the player texture view and the content-type text view by id in the source, failing if
 * either is missing, and assigns them to the fragment's fields; unbind clears both fields.
 */
package com.linecorp.linecast.player;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.PlayerVideoTextureView;
import com.linecorp.live.R;

public class CommonPlayerFragment$$ViewBinder<T extends CommonPlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.player_texture_view, "field 'playerView'");
    // castView converts the found view to the field's declared type.
    target.playerView = finder.castView(view, R.id.player_texture_view, "field 'playerView'");
    view = finder.findRequiredView(source, R.id.player_content_type_text, "field 'playerContentTypeText'");
    target.playerContentTypeText = finder.castView(view, R.id.player_content_type_text, "field 'playerContentTypeText'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the fragment's references to the views.
    target.playerView = null;
    target.playerContentTypeText = null;
  }
}
