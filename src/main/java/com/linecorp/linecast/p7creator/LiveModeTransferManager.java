/*
 * Switches a broadcast screen's container between audio and video mode. In audio mode it shows
 * either the profile layer, with the profile image and an animated layer, or the plain background,
 * which slides in from the screen edge. Switching to video slides the container out and hides both
 * background layers. applyLiveMode is the shared path behind applyMode and transfer: it snapshots
 * the plain background once, scales and caches it, and hands bitmaps to BroadCastingMainActivity
 * when the context is one. The views are bound by ButterKnife in the constructors, and the
 * expanded flag decides whether setHeightFraction has any effect.
 */
package com.linecorp.linecast.p7creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7creator.pk.ProfileImageUtils;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;
import com.linecorp.yuki.live.android.model.BroadcastResolution;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public class LiveModeTransferManager
{
    @Bind( R.id.container_cache_still_frame_without_profile ) ViewGroup bgContainerWithoutProfile;
    @Bind( R.id.container_cache_still_frame_with_profile ) ViewGroup bgContainerWithProfile;

    @Bind(R.id.profile_image_container) ViewGroup profileImageContainer;
    @Bind(R.id.profile) ImageView profileImageView;
    @Bind(R.id.layer_image) ImageView layerAnimationView;

    private RelativeLayout audioLayout;

    private Context context;
    private int backgroundResId;
    /**
     * Records the layout last applied by setExpanded; it starts false, so setHeightFraction does
     * nothing until setExpanded(true).
     */
    private boolean expanded = false;

    /**
     * Once set, captureBackground and applyLiveMode reuse it, and nothing in this class clears it.
     */
    private Bitmap cachedBitmap;

    private Bitmap lastBitmap = null;
    private Bitmap pendingBitmap = null;

    String profileUrl;

    /**
     * A supervisor job with no parent backs the scope, which runs on the Default dispatcher and is
     * handed to ApngHelper for loading the layer animation.
     */
    Job job = SupervisorKt.SupervisorJob(null);
    private CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job));

    ViewGroup container;

    /**
     * Only binds the views; profileUrl and backgroundResId stay unset and initLayers is not
     * called.
     */
    public LiveModeTransferManager( Context context, ViewGroup container )
    {
        this.container = container;
        this.context = context;
        ButterKnife.bind( this, container );
    }

    public LiveModeTransferManager( Context context, ViewGroup container, String profileUrl)
    {
        this.context = context;
        this.container = container;
        this.profileUrl = profileUrl;

        backgroundResId = R.drawable.bg_audio_mode;
        // Binding has to come before initLayers, which uses the bound views straight away.
        ButterKnife.bind( this, container );

        initLayers(true);
    }

    public void setExpanded( final boolean expanded )
    {
        if ( this.profileImageContainer == null ) return;
        if ( this.layerAnimationView == null ) return;
        // Repeating the current state does nothing, so the margins and heights are not rewritten.
        if ( this.expanded == expanded ) return;

        // Assumes the profile container sits in a FrameLayout and the layer view in a
        // ConstraintLayout; any other parent makes these casts throw.
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) this.profileImageContainer.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.layerAnimationView.getLayoutParams();

        if ( expanded )
        {
            // Expanded: a 93 dp profile area centred with no top margin, and the layer filling its
            // parent.
            imageLayoutParams.height = DisplayUtil.dpToPx( 93f );
            imageLayoutParams.gravity = Gravity.CENTER;
            imageLayoutParams.topMargin = 0;
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        }
        else
        {
            imageLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageLayoutParams.gravity = Gravity.TOP;
            imageLayoutParams.topMargin = DisplayUtil.dpToPx( 150f );
            // Collapsed: the profile area wraps its content 150 dp from the top, and the layer
            // height becomes 0, which ConstraintLayout treats as sized by its constraints.
            layoutParams.height = 0;
        }

        this.profileImageContainer.setLayoutParams( imageLayoutParams );
        this.layerAnimationView.setLayoutParams( layoutParams );

        this.expanded = expanded;
    }

    /**
     * Scales the expanded 93 dp profile height, for example 0.5 gives dpToPx(46.5). It is ignored
     * while collapsed or when negative, and has no upper bound, so 2 gives 186 dp.
     */
    public void setHeightFraction( final float fraction )
    {
        if ( profileImageContainer == null ) return;
        if ( layerAnimationView == null ) return;
        if ( expanded == false ) return;
        if ( fraction < 0 )
        {
            return;
        }

        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) this.profileImageContainer.getLayoutParams();
        imageLayoutParams.height = DisplayUtil.dpToPx( 93f * fraction );

        this.profileImageContainer.setLayoutParams( imageLayoutParams );
    }

    /**
     * Returns the bitmap now on show: the cached or captured background in audio mode, null in
     * video mode. showProfile is unboxed, so it must not be null.
     */
    private Bitmap applyLiveMode(final LiveMode mode, final Boolean showProfile, final boolean isCapturing)
    {
        Bitmap currentBitmap = null;
        if( mode.equals( LiveMode.AUDIO ) )
        {
            if(showProfile)
            {
                currentBitmap = cachedBitmap != null ? cachedBitmap : captureBackground();
                // The plain layer is hidden while the profile layer shows, and the bitmap goes to
                // the activity straight away rather than after an animation.
                bgContainerWithoutProfile.setVisibility(View.INVISIBLE);
                showProfile(currentBitmap);

            }
            else
            {
                // capture
                bgContainerWithoutProfile.setVisibility(View.VISIBLE);
                bgContainerWithProfile.setVisibility(View.VISIBLE);

                Bitmap bitmap = null;
                if(isCapturing)
                {
                    bitmap = lastBitmap;
                }
                else
                {
                    bitmap = captureBackground();
                }

                // The activity receives this bitmap only when the slide-in ends, and only if it is
                // not null.
                animateTransfer( true, bitmap );

                currentBitmap = bitmap;
            }
        }
        else
        {
            animateTransfer( false, null );
        }

        return currentBitmap;
    }

    // Snapshots the background without profile, scaled to 360p, and caches it.
    private Bitmap captureBackground()
    {
        // Returns the first snapshot on every later call, even if the background has changed
        // since.
        if ( cachedBitmap != null )
        {
            return cachedBitmap;
        }

        bgContainerWithoutProfile.setDrawingCacheEnabled( true );
        // The drawing cache can be null, for instance before the view is laid out; the
        // bg_audio_mode drawable is then decoded instead.
        Bitmap cacheBitmap = bgContainerWithoutProfile.getDrawingCache();
        if ( cacheBitmap == null )
        {
            cacheBitmap = BitmapFactory.decodeResource( bgContainerWithoutProfile.getResources(), R.drawable.bg_audio_mode );
        }

        // Copied because the cache bitmap belongs to the view and is released when caching is
        // disabled below.
        cachedBitmap = Bitmap.createBitmap( cacheBitmap );
        cachedBitmap = scaleBitmap( cachedBitmap );
        bgContainerWithoutProfile.setDrawingCacheEnabled( false );
        return cachedBitmap;
    }

    private static Bitmap scaleBitmap( Bitmap src )
    {
        if ( src == null ) return null;
        // Center-crops to the 360p broadcast width and height; a null source passes through as
        // null.
        return ProfileImageUtils.centerCropBitmap( src, BroadcastResolution.R360p.getWidth(), BroadcastResolution.R360p.getHeight() );
    }

    private void animateTransfer( boolean up, final Bitmap bitmap )
    {
        if ( up )
        {
            TranslateAnimation animation;
            // The slide starts one screen width off the edge the text begins on: on a 1080 px wide
            // screen in left-to-right layout it starts at +1080 and moves to 0 over 300 ms, and in
            // right-to-left it starts at -1080.
            if (ViewLayoutUtils.isViewRtl(container))
            {
                animation = new TranslateAnimation(-DisplayUtil.getScreenWidth(), 0, 0, 0);
            }
            else
            {
                animation = new TranslateAnimation(DisplayUtil.getScreenWidth(), 0, 0, 0);
            }
            animation.setDuration( 300 );
            animation.setAnimationListener( new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart( Animation animation )
                {

                }

                @Override
                public void onAnimationEnd( Animation animation )
                {
                    if(bitmap != null &&
                            context instanceof BroadCastingMainActivity)
                    {
                        ((BroadCastingMainActivity) context).updateRadioBitmap( bitmap );
                    }
                }

                @Override
                public void onAnimationRepeat( Animation animation )
                {

                }
            } );

            // The whole container is animated, not a single layer.
            container.startAnimation( animation );
        }
        else
        {
            TranslateAnimation animation;
            if (ViewLayoutUtils.isViewRtl(container))
            {
                animation = new TranslateAnimation(0, -DisplayUtil.getScreenWidth(), 0, 0);
            }
            else
            {
                // The slide-out mirrors the slide-in: from 0 to one screen width off the same
                // edge.
                animation = new TranslateAnimation(0, DisplayUtil.getScreenWidth(), 0, 0);
            }
            animation.setDuration( 300 );
            animation.setAnimationListener( new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart( Animation animation )
                {

                }

                @Override
                public void onAnimationEnd( Animation animation )
                {
                    // Both layers are hidden only at the end, so they stay visible while they
                    // slide away.
                    bgContainerWithoutProfile.setVisibility( View.INVISIBLE );
                    bgContainerWithProfile.setVisibility( View.INVISIBLE );
                }

                @Override
                public void onAnimationRepeat( Animation animation )
                {

                }
            } );

            container.startAnimation( animation );
        }
    }

    public Bitmap applyMode( boolean isAudioMode, boolean showProfile, final boolean isCapturing) {
        LiveMode mode = isAudioMode ? LiveMode.AUDIO : LiveMode.VIDEO;
        return applyLiveMode(mode, showProfile, isCapturing);
    }

    /**
     * Loads the profile image on each call and hides both the image and the layer until
     * showProfile. With isInitProfile, a new full-size RelativeLayout with the background becomes
     * the only child of the plain container, replacing any earlier one; otherwise the profile
     * layer turns transparent and both containers are hidden.
     */
    public void initLayers( final boolean isInitProfile)
    {
        ImageSize.ProfileM.load( profileImageView, profileUrl, true );

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT );
        layoutParams.gravity = Gravity.CENTER;

        profileImageView.setVisibility( View.INVISIBLE );
        layerAnimationView.setVisibility( View.INVISIBLE );
        if(isInitProfile)
        {
            audioLayout = new RelativeLayout( context );
            audioLayout.setLayoutParams( layoutParams );
            audioLayout.setBackgroundResource( backgroundResId );

            bgContainerWithoutProfile.removeAllViews();
            bgContainerWithoutProfile.addView( audioLayout );

            bgContainerWithProfile.setBackgroundResource( backgroundResId );
        }
        else
        {
            bgContainerWithProfile.setBackgroundColor( context.getResources().getColor(R.color.common_transparent) );
            bgContainerWithoutProfile.setVisibility( View.INVISIBLE );
            bgContainerWithProfile.setVisibility( View.INVISIBLE );
        }

    }

    public void hideWithProfile()
    {
        bgContainerWithProfile.setVisibility(View.INVISIBLE);
        hideLayer();
    }
    /**
     * Starts the layer animation, clears the profile layer's background set by initLayers, and
     * passes a non-null bitmap to the activity.
     */
    void showProfile( Bitmap bitmap )
    {
        if ( layerAnimationView != null )
        {
            layerAnimationView.setVisibility( View.VISIBLE );
            showLayerImage( layerAnimationView );
        }
        if ( profileImageView != null )
        {
            profileImageView.setVisibility( View.VISIBLE );
        }
        bgContainerWithProfile.setBackgroundColor( context.getResources().getColor(R.color.common_transparent) );

        if(bitmap != null
                && context instanceof BroadCastingMainActivity)
        {
            ((BroadCastingMainActivity) context).updateRadioBitmap( bitmap );
        }
    }

    private void hideLayer()
    {
        if ( layerAnimationView != null )
        {
            layerAnimationView.setVisibility( View.INVISIBLE );
            // Stops the animation started by showLayerImage, not just its visibility.
            ApngHelper.INSTANCE.stopView( layerAnimationView );
        }
        if ( profileImageView != null )
        {
            profileImageView.setVisibility( View.INVISIBLE );
        }
    }

    private void showLayerImage(ImageView view)
    {
        view.setVisibility( View.VISIBLE );
        // The load runs in this manager's scope, with the tag string, the context, the image name
        // and the target view passed as shown.
        ApngHelper.INSTANCE.launchFromUrl( scope, "LiveModeTransferManager", context,
                "audio_live_bg.png",
                view, null );
    }

    public void showWithoutProfile()
    {
        // Switches from the profile layer to the plain one without any slide.
        bgContainerWithProfile.setVisibility(View.INVISIBLE);
        bgContainerWithoutProfile.setVisibility(View.VISIBLE);
        if(audioLayout != null)
        {
            audioLayout.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Moves the layers to the given live mode and hands the picture the mode shows (the captured
     * background in audio mode, null otherwise) to the callback.
     */
    public void transfer(LiveMode liveMode, boolean showProfile, boolean isCapturing,
                         kotlin.jvm.functions.Function1<Bitmap, kotlin.Unit> callback) {
        // The callback runs on the calling thread before any slide finishes, so in audio mode it
        // can receive the bitmap before the activity does, and it receives null in video mode.
        Bitmap bitmap = applyLiveMode(liveMode, showProfile, isCapturing);
        callback.invoke(bitmap);
    }
}
