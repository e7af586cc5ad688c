/*
 * A sortable cell for one profile image slot. createView inflates the layout and binds the image
 * view, delete button and progress bar. bindItem and updateButtons set visibility from the item's
 * ImageData: empty slots show a plus shape or grey fill, filled slots load their image, slot 0
 * never shows delete, and an active uploader shows progress and hides delete. Clicks are wrapped
 * in an ImageEvent carrying the action and this holder, then passed to the shared eventBus.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.linecorp.linecast.widget.SortLayout;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class ImageHolder extends SortLayout.SortItem<ProfileMultipleImageEditFragment.ImageData> {

    @Bind(R.id.imageView)
    protected ImageView imageView;
    @Bind(R.id.deleteButton)
    protected ImageButton deleteView;
    @Bind(R.id.progress)
    protected ProgressBar progressBar;

    /**
     * Supplied by the constructor and shared with the owner; every accepted click is passed to its
     * d method.
     */
    protected EventBus eventBus;

    /**
     * Carries which control was clicked and the holder itself, so the receiver can reach the
     * holder's item and position.
     */
    public static final class ImageEvent {
        enum ClickAction {
            DELETE,
            ITEM
        }

        ClickAction action;
        ImageHolder holder;

        ImageEvent(ClickAction action, ImageHolder holder) {
            this.action = action;
            this.holder = holder;
        }
    }

    public ImageHolder(Context context, ProfileMultipleImageEditFragment.ImageData item, EventBus eventBus) {
        super(context, item);
        this.eventBus = eventBus;
    }

    @Override
    public final View createView() {
        // The view is inflated with no parent. ButterKnife.bind fills the @Bind fields, which stay
        // null until this runs, so bindItem and the visibility methods depend on it having been
        // called.
        View view = LayoutInflater.from(context).inflate(R.layout.image_item_layout, null);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public final void bindItem(View targetView, View capturedView, int position, Object object) {
        // The object must be ImageData, or this cast throws ClassCastException.
        ProfileMultipleImageEditFragment.ImageData data = (ProfileMultipleImageEditFragment.ImageData) object;
        super.bindItem(targetView, capturedView, position, data);

        // A slot counts as empty only when imageUrl is null or "" and localUri is also null. For
        // example, an empty imageUrl with a non-null localUri still goes to the image branch.
        if (TextUtils.isEmpty(data.imageUrl) && data.localUri == null) {
            // empty slot: plus image for an addable slot, plain color otherwise
            deleteView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            if (data.isPlusSlot) {
                // Position 0 gets the main plus shape, and every other addable slot gets the
                // regular one.
                imageView.setImageResource(
                        position == 0 ? R.drawable.plus_shape_main : R.drawable.plus_shape);
            } else {
                imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
            }
            progressBar.setVisibility(View.GONE);

        } else {
            // image slot with image
            deleteView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

            imageView.setVisibility(View.VISIBLE);

            // An active uploader overrides the delete visibility just set, so a slot being
            // uploaded can't be deleted.
            if (data.uploader != null) {
                deleteView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // Loading is skipped when there is no context or the activity is destroyed.
            // isDestroyed exists only from API 17, and the cast requires context to be a
            // FragmentActivity there.
            if (context != null && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((FragmentActivity) context).isDestroyed())) {
                // localUri takes priority over imageUrl, so a newly picked local image shows even
                // if a URL is also set. Both drawable arguments are the same default profile
                // image.
                Glide.with(context)
                        .load(data.localUri == null ? data.imageUrl : data.localUri)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .placeholder(R.drawable.img_live_profile_default_03)
                        .error(R.drawable.img_live_profile_default_03)
                        .into(imageView);
            }
        }
    }

    @Override
    public final boolean hasImage() {
        // Uses the same emptiness test as bindItem: a non-empty imageUrl or a non-null localUri.
        return !TextUtils.isEmpty(((ProfileMultipleImageEditFragment.ImageData) item).imageUrl)
                || ((ProfileMultipleImageEditFragment.ImageData) item).localUri != null;
    }

    @Override
    public final void hideDeleteButton() {
        if (deleteView.getVisibility() == View.INVISIBLE) {
            return;
        }

        deleteView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void updateButtons(int position) {
        // Recomputes the controls from the current item by the same rules as bindItem, without
        // reloading the image. It also makes imageView visible again after hideContent.
        imageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(((ProfileMultipleImageEditFragment.ImageData) item).imageUrl)
                || ((ProfileMultipleImageEditFragment.ImageData) item).localUri != null) {
            deleteView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            deleteView.setVisibility(View.INVISIBLE);
        }

        if (((ProfileMultipleImageEditFragment.ImageData) item).uploader != null) {
            deleteView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void hideContent() {
        // INVISIBLE rather than GONE keeps the cell's layout size while its content is hidden.
        imageView.setVisibility(View.INVISIBLE);
        deleteView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.imageView})
    public void onClickItem(View view) {
        // Clicks on empty slots that are not plus slots are ignored, and so are clicks on slots
        // whose upload is in progress.
        if (hasImage() || (item != null && ((ProfileMultipleImageEditFragment.ImageData) item).isPlusSlot)) {
            if (item != null && ((ProfileMultipleImageEditFragment.ImageData) item).uploader != null) {
                return;
            }

            eventBus.post(new ImageEvent(ImageEvent.ClickAction.ITEM, this));
        }
    }

    @OnClick({R.id.deleteButton})
    public void onClickDelete(View view) {
        if (view == null) {
            return;
        }

        // The delete event is sent even while an upload is running; only the button's visibility
        // blocks that case.
        eventBus.post(new ImageEvent(ImageEvent.ClickAction.DELETE, this));
    }
}
