/*
 * Binds the image, title and description views of a ranking-event detail row into
 * RankingEventDetailItem.LocalViewHolder, and clears them on unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingEventDetailItem$LocalViewHolder$$ViewBinder<T extends RankingEventDetailItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.imageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.imageView, "field 'imageView'"), R.id.imageView, "field 'imageView'");
        // The title view is found by androidx.media.R.id.title, matching the holder's @Bind. Any
        // missing or mistyped view fails with the quoted field name.
        target.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, androidx.media.R.id.title, "field 'titleView'"), androidx.media.R.id.title, "field 'titleView'");
        target.descriptionView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'descriptionView'"), R.id.description, "field 'descriptionView'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same three fields that bind set.
        target.imageView = null;
        target.titleView = null;
        target.descriptionView = null;
    }
}
