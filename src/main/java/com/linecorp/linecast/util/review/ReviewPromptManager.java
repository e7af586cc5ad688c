/*
 * Decides when to show the review dialog. Criteria are registered with addCondition, and the
 * lifecycle callbacks drive them: each activity start increments the launch counter, and a pause
 * after a finished broadcast increments the broadcast counter and arms a resume check. When the
 * main screen then resumes, requestPrompt evaluates the RESUME criteria and sets pending, and
 * showIfReady shows the dialog only if an activity is resumed. The resumed and pending flags are
 * the state shared between these steps.
 */
package com.linecorp.linecast.util.review;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.ui.MainActivityNew;
import com.linecorp.linecast.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public final class ReviewPromptManager {

    private List<ReviewCriteria> conditions = new ArrayList<>();
    /**
     * Set by requestPrompt when some criterion for the requested trigger is met; read by
     * showIfReady.
     */
    boolean pending;
    /**
     * True between an activity's resume and its pause, so the dialog is shown only while an
     * activity is in the foreground.
     */
    boolean resumed;

    public final void addCondition(ReviewCriteria condition) {
        conditions.add(condition);
    }

    // Drops the criteria of the given trigger, so that trigger no longer makes the prompt pending.
    public final void cancelTrigger(int trigger) {
        // Walking backwards means each removal shifts only indices that have already been checked.
        for (int i = conditions.size() - 1; i >= 0; i--) {
            if (conditions.get(i).type == trigger) {
                conditions.remove(i);
            }
        }
    }

    public final void incrementCounters(int event) {
        // If no registered counter has this event type, nothing is incremented.
        countersFor(event).subscribe(ReviewCounter::increment);
    }

    // Marks the prompt pending if any criterion for the trigger has all of its counters at their threshold.
    public final void requestPrompt(int trigger) {
        if (!LineCastApp.getSession().canShowReviewPrompt()) {
            return;
        }

        // Cleared first so an earlier result does not carry over; if prompting is disabled, the
        // method returns before this and pending keeps its old value.
        pending = false;
        // Example: a RESUME criterion with a broadcast counter at 3 of 3 and a launch counter at 4
        // of 5 fails all(), so pending stays false; at 5 of 5 it passes and pending becomes true.
        Observable.from(this.conditions)
                .filter(criterion -> criterion.type == trigger &&
                        Observable.from(criterion.counters)
                                .all(counter -> counter.count >= counter.threshold)
                                .toBlocking()
                                .single()
                ).toBlocking().subscribe(ready -> pending = true);
    }

    public final void showIfReady(FragmentManager fragmentManager) {
        if (resumed && pending) {
            showPrompt(fragmentManager);
        }
    }

    // Only the first counter of the given event type is emitted.
    private Observable<ReviewCounter> countersFor(int event) {
        return Observable.from(conditions)
                .map(criterion -> criterion.counters)
                .flatMap(Observable::from)
                .filter(counter -> counter.getType() == event)
                .take(1);
    }

    private void showPrompt(FragmentManager fragmentManager) {
        AppPreferences preferences = LineCastApp.getSession();
        // Both conditions are checked again at show time, and prompting is disabled in preferences
        // right after showing.
        if (resumed && preferences.canShowReviewPrompt()) {
            ReviewPromptDialogFragment.newInstance()
                    .show(fragmentManager, ReviewPromptDialogFragment.FRAGMENT_TAG);
            preferences.disableReviewPrompt();
        }
    }

    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        // True only when the last paused activity was a MarkerInterface activity started with
        // request "finished"; any other pause clears it.
        private boolean finishedRequest = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Each activity start counts as an app launch, not only the first start of the
            // process.
            incrementCounters(ReviewEvents.APP_LAUNCH);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed = true;
            // The RESUME trigger is evaluated only when the main screen resumes straight after a
            // finished broadcast.
            if (activity instanceof MainActivityNew) {
                if (finishedRequest) {
                    requestPrompt(ReviewTrigger.RESUME);
                    showIfReady(((MainActivityNew) activity).getSupportFragmentManager());
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumed = false;
            // The intent extra marks a broadcast that has ended; the broadcast counter is bumped
            // once per such pause.
            if (activity instanceof MarkerInterface &&
                    "finished".equals(activity.getIntent().getStringExtra("request"))) {
                incrementCounters(ReviewEvents.BROADCASTING);
                finishedRequest = true;
            } else {
                finishedRequest = false;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
