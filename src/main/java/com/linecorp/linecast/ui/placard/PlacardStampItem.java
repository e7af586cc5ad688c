/*
 * Shows a placard stamp decoration inside a host ViewGroup, either as a static image or as an APNG
 * animation. attach inflates the layout, finds both image views and creates a new supervisor job
 * and coroutine scope on the default dispatcher. detach removes the view, cancels that job and
 * nulls the scope. update reads the assets of the resource set by the base class and chooses a
 * branch by image type: "NOR" loads the resource file into the static view, and "ANI" starts APNG
 * playback in the animation view through ApngHelper within the scope. update uses both views, so
 * it only works after attach.
 */
package com.linecorp.linecast.ui.placard;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.apng.core.ApngDrawable;
import com.linecorp.linecast.apiclient.p7model.DecorationAssets;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.filedownloader.DecorationFileManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import java.io.File;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class PlacardStampItem extends BasePlacardItem {

    private ImageView imageView;
    /**
     * Shown instead of imageView for "ANI" assets; it receives the APNG drawable.
     */
    private ImageView animationView;
    /**
     * Set just before an APNG launch; each update branch resets it to false before it runs.
     */
    private boolean animating = false;
    /**
     * Parent job of animationScope; cancelling it cancels every coroutine launched in that scope.
     */
    private Job animationJob;
    /**
     * Null while detached; startAPngAnimation takes a null scope to mean there is no view to
     * animate.
     */
    private CoroutineScope animationScope;

    public PlacardStampItem(PlacardManager placardManager) {
        super(placardManager);
    }

    @Override
    public final void attach(ViewGroup view) {
        // The base attach runs even for a null container; only the inflation below is skipped.
        super.attach(view);
        if (view == null) {
            return;
        }

        // Inflating with the parent but attachToRoot false gives the view layout params from the
        // container, which applyAnimationSize later reads and changes; addView then attaches it
        // explicitly.
        itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_placard_stamp, view, false);
        view.addView(itemView);

        this.imageView = (ImageView) itemView.findViewById(R.id.item_image);
        this.animationView = (ImageView) itemView.findViewById(R.id.placard_animation);

        // A second attach without a detach would otherwise leave the old job's coroutines running
        // against views that are no longer used.
        if (animationJob != null) {
            animationJob.cancel((CancellationException) null);
        }
        animationJob = SupervisorKt.SupervisorJob(null);
        animationScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(animationJob));
    }

    @Override
    public final void detach(ViewGroup view) {
        super.detach(view);
        if (view == null) {
            return;
        }

        view.removeView(itemView);

        if (animationJob != null) {
            animationJob.cancel((CancellationException) null);
        }
        // With both fields cleared, a later "ANI" update logs and returns instead of launching
        // into a cancelled scope.
        animationJob = null;
        animationScope = null;
    }

    @Override
    public final void update(DecorationInfoView decorationInfoView, DecorationResourceInfoView decorationResourceInfoView) {
        super.update(decorationInfoView, decorationResourceInfoView);
        // resource is the base-class field, checked only after super.update has had a chance to
        // set it.
        if (resource == null) {
            Logger.d("PlacardStampItem", "updateUi decorationResourceInfoView == null!!!");
            return;
        }

        DecorationAssets assets = resource.getAssets();
        if (assets == null) {
            Logger.d("PlacardStampItem", "updateUi decorationAssets == null!!!");
            return;
        }

        String type = assets.getImageType();
        if (TextUtils.isEmpty(type)) {
            Logger.d("PlacardStampItem", "updateUi TextUtils.isEmpty(type)!!!");
            return;
        }

        // Any other non-empty type falls through to the empty default and leaves both views as
        // they were.
        switch (type) {
            case "NOR":
                this.animationView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                animating = false;
                applyAnimationSize(imageView);

                // If the decoration file is missing, for example not yet downloaded, only a log is
                // written and the image view keeps its previous content.
                File imageFile = DecorationFileManager.getInstance().getResource(resource);
                if (imageFile != null && imageFile.exists()) {
                    // The default gift drawable serves as both placeholder and error image.
                    ImageLoader.load(imageFile.getPath(), R.drawable.img_live_gift_default, R.drawable.img_live_gift_default, imageView);
                } else {
                    Logger.d("PlacardStampItem", "updateUi imageFile error!!!");
                }
                break;

            case "ANI":
                this.animationView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // Cleared here so that startAPngAnimation does not skip the new launch.
                animating = false;
                applyAnimationSize(animationView);
                startAPngAnimation();
                break;

            default:
        }
    }



    /**
     * Converts the asset's animation width and height from dp to pixels and writes them into the
     * given view's params. For example, 100 dp at density 2.0 gives 200 px, and the int cast
     * truncates any fraction. Display metrics always come from the imageView field, even when the
     * parameter is the animation view.
     */
    private void applyAnimationSize(ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resource.getAssets().getAnimationHeight(), this.imageView.getResources().getDisplayMetrics());
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resource.getAssets().getAnimationWidth(), this.imageView.getResources().getDisplayMetrics());
        imageView.setLayoutParams(params);

    }

    /**
     * Returns early when already animating, when detached, or when the file is missing. Otherwise
     * it hands the file to ApngHelper inside animationScope, so a later detach cancels the
     * playback.
     */
    private void startAPngAnimation() {
        Logger.info("PlacardStampItem", "startAPngAnimation");

        if (animating) {
            Logger.info("PlacardStampItem", "startAPngAnimation Already running!!!");
            return;
        }

        if (animationScope == null) {
            Logger.info("PlacardStampItem", "PlacardStampItem is detached from View!!!");
            return;
        }

        File apngFile = DecorationFileManager.getInstance().getResource(resource);
        if (apngFile == null || !apngFile.exists()) {
            Logger.d("PlacardStampItem", "startAPngAnimation imageFile error!!!");
            return;
        }
        // Marked before the launch, so a repeat call made while loading is rejected by the check
        // above.
        animating = true;
        ApngHelper.launchFromFile(animationScope, "PlacardStampItem", apngFile, animationView, new IApngPlayer.NoOpApngAnimationListener() {
                    @Override
                    public IApngPlayer.ApngAnimationListener.LoadCompleteAction onLoadComplete(Drawable drawable) {
                        // Only an ApngDrawable is started; other drawables are left as loaded.
                        // Either way the listener reports Done.
                        if (drawable instanceof ApngDrawable) {
                            ((ApngDrawable)drawable).start();
                        }
                        return IApngPlayer.ApngAnimationListener.LoadCompleteAction.Done;
                    }
        });
    }
}
