/*
 * Shows a dismissible notification banner that fades in and can fade out again by itself after a
 * delay. onCreateView inflates the layout, finds the banner, its text and its close control, and
 * wraps the banner in a FadeAnimator. showMessage sets the text and asks the animator to fade in;
 * the close control asks it to fade out. The animator runs at most one fade at a time and uses the
 * banner's visibility to decide whether a fade applies, so showMessage and isNotiVisible must only
 * be called after onCreateView.
 */
package com.linecorp.linecast.p7creator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.live.R;

public class BroadCastingUserNotificationFragment extends BaseFragment implements View.OnClickListener
{
    private final static long SHOW_DURATION = 5000;
    /**
     * Length in milliseconds of each fade, in both directions.
     */
    private final static long FADE_DURATION = 1000;

    private TextView messageText;
    private View closeButton;
    /**
     * Created in onCreateView, so it stays null until the view exists.
     */
    private FadeAnimator fadeAnimator;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_broad_casting_user_notification, container, false );

        View notifyLayout = view.findViewById( R.id.notify_lay );
        messageText = (TextView) view.findViewById( R.id.text_notify );
        closeButton = view.findViewById( R.id.close_notify );

        fadeAnimator = new FadeAnimator( notifyLayout );
        closeButton.setOnClickListener( this );

        return view;
    }

    /**
     * The text is replaced at once, even when the fade-in is skipped because the banner is already
     * visible or a fade is running. A delay of zero or less keeps the banner up until it is
     * closed; with a delay of 3000 the banner fades in over 1000 ms, stays 3000 ms, then fades out
     * over 1000 ms.
     */
    public void showMessage(String message, final int delay)
    {

        messageText.setText(message);

        fadeAnimator.fadeIn(delay);

    }

    @Override
    public void onClick( View v )
    {
        // Compared by identity, so only the close control triggers a fade-out.
        if ( v == closeButton )
        {
            fadeAnimator.fadeOut();
        }
    }

    /**
     * Holds the banner view, the running animator and the pending auto-hide task; a non-null
     * animator blocks both directions until its end listener clears it.
     */
    final class FadeAnimator
    {
        View view;
        Animator animator;
        Runnable hideRunnable;

        private FadeAnimator( View view )
        {
            this.view = view;
        }



        // Fades the view in; a positive delay fades it out again after that many milliseconds.
        final void fadeIn( final int delay )
        {
            // A running fade wins and this call is dropped rather than queued.
            if ( animator != null ) return;
            // While already shown, any auto-hide posted earlier stays scheduled, so the earlier
            // delay still applies to the new text.
            if ( view.getVisibility() == View.VISIBLE ) return;
            // Removes an auto-hide left posted from a previous message that was closed by hand, so
            // it cannot fade out this new message early.
            view.removeCallbacks( hideRunnable );
            animator = ObjectAnimator.ofFloat( view, "alpha", 0.0f, 1.0f ).setDuration( FADE_DURATION );
            animator.addListener( new NoOpAnimatorListener()
            {
                @Override
                public final void onAnimationStart( final Animator animation )
                {
                    // Made visible as the alpha starts rising from 0, so the banner counts as
                    // shown for the whole fade-in.
                    view.setVisibility( View.VISIBLE );
                }

                @Override
                public final void onAnimationEnd( final Animator animation )
                {
                    // Cleared before the auto-hide is scheduled, otherwise the later fadeOut would
                    // see a running animator and return.
                    animator = null;
                    if (delay > 0)
                    {
                        hideRunnable = new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                fadeOut();
                            }
                        };
                        // The delay is counted from the end of the fade-in, not from showMessage.
                        view.postDelayed( hideRunnable, delay );
                    }
                }
            } );
            animator.start();
        }

        final void fadeOut()
        {
            if ( animator != null ) return;
            // Only a visible banner fades out; a second close press after it is hidden does
            // nothing.
            if ( view.getVisibility() != View.VISIBLE ) return;
            animator = ObjectAnimator.ofFloat( view, "alpha", 1.0f, 0.0f ).setDuration( FADE_DURATION );
            animator.addListener( new NoOpAnimatorListener()
            {
                @Override
                public final void onAnimationEnd( final Animator animation )
                {
                    // GONE only after alpha reaches 0, so the next fadeIn sees it as hidden and
                    // restarts alpha from 0.
                    view.setVisibility( View.GONE );
                    animator = null;
                }
            } );
            animator.start();
        }
    }

    /**
     * Also true during a fade-out, since the banner only becomes GONE when that fade ends.
     */
    public boolean isNotiVisible()
    {
        return fadeAnimator.view.getVisibility() == View.VISIBLE;
    }

    /**
     * Empty callbacks so the anonymous listeners above override only the events they need.
     */
    class NoOpAnimatorListener implements Animator.AnimatorListener
    {

        @Override
        public void onAnimationStart( final Animator animation )
        {

        }

        @Override
        public void onAnimationEnd( final Animator animation )
        {

        }

        @Override
        public void onAnimationCancel( final Animator animation )
        {

        }

        @Override
        public void onAnimationRepeat( final Animator animation )
        {

        }
    }
}
