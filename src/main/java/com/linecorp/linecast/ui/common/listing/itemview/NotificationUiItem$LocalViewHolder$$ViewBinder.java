/*
 * Fills a notification row holder's four view fields from the inflated row by id, casting each to
 * its field's declared type, and clears them again on unbind. Each lookup passes a field
 * description that ButterKnife uses in its error if the id is missing from the layout.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class NotificationUiItem$LocalViewHolder$$ViewBinder<T extends NotificationUiItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.profile_image, "field \'profileImageView\'");
        target.profileImageView = (ImageView) finder.castView(view, R.id.profile_image, "field \'profileImageView\'");
        view = finder.findRequiredView(source, R.id.message, "field \'messageView\'");
        target.messageView = (TextView) finder.castView(view, R.id.message, "field \'messageView\'");
        // The id is resolved through androidx.media.R, which matches the @Bind annotation on
        // LocalViewHolder.timeView, so the two must change together.
        view = finder.findRequiredView(source, androidx.media.R.id.time, "field \'timeView\'");
        target.timeView = (TextView) finder.castView(view, androidx.media.R.id.time, "field \'timeView\'");
        view = finder.findRequiredView(source, R.id.new_icon, "field \'newIconView\'");
        // newIconView is declared as a plain View, so the found view is stored without a cast.
        target.newIconView = view;
    }

    /**
     * Nulling the fields lets the holder stop referencing the row's views once it is unbound.
     */
    @Override
    public void unbind(T target) {
        target.profileImageView = null;
        target.messageView = null;
        target.timeView = null;
        target.newIconView = null;
    }
}
