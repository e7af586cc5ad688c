/*
 * Page holder that fills one inflated magazine page from a FeaturedMagazineView and registers the
 * page's PageAnimators so the pager's transformer can animate it. bind tags the root, fills the
 * views, stores the animators keyed by the root and sets the click listener. onRecycle removes
 * that map entry again.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linecast.apiclient.p7model.FeaturedMagazineView;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

final class FeaturedMagazineItem$3 extends RecyclePagerAdapter.PageHolder {

    final FeaturedMagazineItem this$0;

    final View val$root;

    FeaturedMagazineItem$3(FeaturedMagazineItem item, View view, View root) {
        super(view);
        this$0 = item;
        this.val$root = root;
    }

    @Override
    public void bind(Object obj) {
        final FeaturedMagazineView magazineView = (FeaturedMagazineView) obj;
        // FeaturedMagazineItem$1 finds the page root through this tag and uses it as the map key,
        // so without the tag the page would never be animated.
        val$root.setTag(this$0.tagKey);

        ImageView image = (ImageView) val$root.findViewById(R.id.image);
        ImageView liveIcon = (ImageView) val$root.findViewById(R.id.liveIcon);
        TextView textview = (TextView) val$root.findViewById(R.id.title);
        View animationParent = val$root.findViewById(R.id.animationParent);
        View userInfoContainer = val$root.findViewById(R.id.userInfoContainer);
        TextView userName = (TextView) val$root.findViewById(R.id.userName);
        LevelTextView level = (LevelTextView) val$root.findViewById(R.id.level);
        ImageLoader.load(magazineView.getImageUrl(), R.drawable.img_live_video_default_04, R.drawable.img_live_video_default_04, image);
        // GONE rather than INVISIBLE, so an off-air streamer leaves no gap where the icon would
        // be.
        liveIcon.setVisibility(magazineView.getStreamerView().isOnAir() ? View.VISIBLE : View.GONE);
        textview.setText(magazineView.getTitle());
        userName.setText(magazineView.getStreamerView().getName());
        // Celebrities get the CELEB style and everyone else STREAMER, each with the streamer's
        // level.
        level.setLevel(magazineView.getStreamerView().isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, magazineView.getStreamerView().getStreamerLevel());
        // put replaces any earlier entry for this root, so a rebind discards the old springs
        // rather than keeping two sets.
        this$0.animators.put(val$root, this$0.new PageAnimators(image, animationParent, textview, userInfoContainer));
        // A fresh listener on each bind, so the click reports the magazine currently shown rather
        // than one from an earlier bind.
        val$root.setOnClickListener(new FeaturedMagazineItem$3$1(this, magazineView));
    }

    @Override
    public void onRecycle() {
        // Once the entry is removed, the transformer finds no animators for this root and leaves
        // the page alone.
        this$0.animators.remove(val$root);
    }
}
