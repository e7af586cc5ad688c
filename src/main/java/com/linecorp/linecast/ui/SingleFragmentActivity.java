/*
 * Shows one fragment in its own activity. Callers pass the fragment to launch or launchForResult,
 * which queue it in a static list and start the activity; onCreate then takes the oldest queued
 * fragment and adds it to fragment_container. The activity forwards back presses, activity results
 * and keyboard hiding to that fragment. On each resume it shows or hides the app's
 * picture-in-picture player, depending on whether the fragment is a MiniPlayerTag.
 */
package com.linecorp.linecast.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.linecorp.linecast.DevConsole;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.p7player.pip.MiniPlayerTag;
import com.linecorp.live.R;

import java.util.ArrayList;

public class SingleFragmentActivity extends AppCompatActivity {
    /**
     * Shared by all instances. Fragments wait here between launch and onCreate and are taken first
     * in, first out, so two quick launches open in the order they were queued.
     */
    private static ArrayList<Fragment> pendingFragments = new ArrayList<>();

    public static void launch(Context context, Fragment fragment) {
        pendingFragments.add(fragment);
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        context.startActivity(intent);
        // Only in picture-in-picture mode, and only when the caller is an Activity and the
        // fragment implements TransitionAnimations, the incoming screen uses the fragment's enter
        // animation and the outgoing one uses consume_time_anim.
        if (context instanceof Activity && fragment != null && fragment instanceof TransitionAnimations
                && LineCastApp.getInstance().getPipPlayer().isShowing()) {
            ((Activity) context).overridePendingTransition(((TransitionAnimations) fragment).enter(), R.anim.consume_time_anim);
        }
    }

    /**
     * Queues the fragment the same way as launch, but the result returns to the calling activity
     * under requestCode.
     */
    public static void launchForResult(Activity activity, Fragment fragment, int requestCode) {
        pendingFragments.add(fragment);
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        activity.startActivityForResult(intent, requestCode);
        if (fragment != null && fragment instanceof TransitionAnimations
                && LineCastApp.getInstance().getPipPlayer().isShowing()) {
            activity.overridePendingTransition(((TransitionAnimations) fragment).enter(), R.anim.consume_time_anim);
        }
    }

    public Fragment currentFragment = null;

    /**
     * True from onCreate until the end of the first onResume, so that first resume never hides the
     * PiP player.
     */
    boolean justLaunched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        // On recreation the fragment manager has already restored the fragment in the container.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            justLaunched = true;
            return;
        }

        // With nothing queued there is no fragment to show, so the activity finishes at once.
        if (pendingFragments.isEmpty()) {
            finish();
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // remove(0) consumes the entry, so one queued fragment is never added by two activities.
        currentFragment = pendingFragments.remove(0);
        fragmentTransaction.add(R.id.fragment_container, currentFragment);
        fragmentTransaction.commit();
        justLaunched = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null or MiniPlayerTag fragment hides the PiP player, except on the first resume after
        // launch. Any other fragment shows the player inside this activity's content view.
        if (currentFragment == null || currentFragment instanceof MiniPlayerTag) {

            // hide Pip Player.
            if (!justLaunched) {
                LineCastApp.getInstance().getPipPlayer().release();
            }

        } else {
            //show PIP player.
            LineCastApp.getInstance().getPipPlayer().showMiniPlayer((ViewGroup) findViewById(android.R.id.content));
        }

        justLaunched = false;
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before pausing when the fragment supports it.
        if (currentFragment != null && currentFragment instanceof KeyboardHideable) {
            ((KeyboardHideable) currentFragment).hideKeyboard();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through the same back handling as the hardware key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment may consume the press. Otherwise the default back runs, and in PiP mode the
     * fragment's exit animation replaces the closing transition, with no enter animation for the
     * screen beneath.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof BackPressHandler) {
            if (((BackPressHandler) currentFragment).handleOnBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
        if (currentFragment instanceof TransitionAnimations
                && LineCastApp.getInstance().getPipPlayer().isShowing()) {
            overridePendingTransition(0, ((TransitionAnimations) currentFragment).exit());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fetches the DevConsole singleton, discarding the result, and leaves key handling to the
        // default implementation.
        DevConsole.getInstance();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        DevConsole.getInstance();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The fragment sees the result first, and a true return stops it there. Otherwise the
        // default dispatch runs.
        if (currentFragment instanceof ActivityResultListener) {
            ActivityResultListener listener = (ActivityResultListener) currentFragment;
            boolean consumed = listener.deliverOnActivityResult(requestCode, resultCode, data);
            if (consumed) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
