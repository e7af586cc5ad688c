/*
 * Binds the eight view fields of a FrameThumbnail to views in its inflated layout, and clears them
 * again. bind looks up each id in source through the ButterKnife finder, casts the view to the
 * field's declared type and stores it on target. unbind sets the same eight fields back to null,
 * so the target stops holding the views.
 */
package com.linecorp.linecast.ui.common.component;

import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;

import com.linecorp.live.R;

public class FrameThumbnail$$ViewBinder<T extends FrameThumbnail> implements butterknife.ButterKnife.ViewBinder<T> {

    /** {@inheritDoc} */
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target,
                     Object source) {
        // findRequiredView fails rather than returning null when the id is absent, and the quoted
        // field name is used in that failure message; castView then checks the view against the
        // field's type.
        target.thumbnail = finder.castView(finder.<ImageView>findRequiredView(source, R.id.thumbnail, "field 'thumbnail'"), R.id.thumbnail, "field 'thumbnail'");
        target.frame = finder.castView(finder.<ImageView>findRequiredView(source, R.id.frame, "field 'frame'"), R.id.frame, "field 'frame'");
        target.frameParticle = finder.castView(finder.<ImageView>findRequiredView(source, R.id.frameParticle, "field 'frameParticle'"), R.id.frameParticle, "field 'frameParticle'");
        target.levelText = finder.castView(finder.<AppCompatTextView>findRequiredView(source, R.id.levelText, "field 'levelText'"), R.id.levelText, "field 'levelText'");
        target.rankingIcon = finder.castView(finder.<ImageView>findRequiredView(source, R.id.rankingIcon, "field 'rankingIcon'"), R.id.rankingIcon, "field 'rankingIcon'");
        target.thumbnailStartGuid = finder.castView(finder.<Guideline>findRequiredView(source, R.id.thumbnail_start_guid, "field 'thumbnailStartGuid'"), R.id.thumbnail_start_guid, "field 'thumbnailStartGuid'");
        target.thumbnailEndGuid = finder.castView(finder.<Guideline>findRequiredView(source, R.id.thumbnail_end_guid, "field 'thumbnailEndGuid'"), R.id.thumbnail_end_guid, "field 'thumbnailEndGuid'");
        target.rankingStartGuid = finder.castView(finder.<Guideline>findRequiredView(source, R.id.ranking_start_guid, "field 'rankingStartGuid'"), R.id.ranking_start_guid, "field 'rankingStartGuid'");
    }

    /** {@inheritDoc} */
    @Override
    public void unbind(T target) {
        // After this the target's view fields are null until bind runs again, so its show methods
        // must not be called in between.
        target.thumbnail = null;
        target.frame = null;
        target.frameParticle = null;
        target.levelText = null;
        target.rankingIcon = null;
        target.thumbnailStartGuid = null;
        target.thumbnailEndGuid = null;
        target.rankingStartGuid = null;
    }
}
