/*
 * Sends DelayedEvent objects to TrackingService. The constructor initialises the service with a
 * server URL from FeatureFlags, a service ID string and the RELEASE stage, and registers an
 * ActivityLifecycleTracker for pause and resume reporting. track routes events with a delay above
 * zero to one subject and all others to a second subject. start merges both subjects into one
 * subscription that logs every event through ActivityLifecycleTracker.trackEvent.
 */
package com.linecorp.linecast.tracking.tracker;

import android.app.Application;

import androidx.annotation.NonNull;

import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.tracking.ActivityLifecycleTracker;
import com.linecorp.linecast.tracking.SubjectHolder;
import com.linecorp.linecast.tracking.model.DelayedEvent;
import com.linecorp.live.R;
import com.linecorp.trackingservice.android.Stage;
import com.linecorp.trackingservice.android.TrackingService;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.Subscription;

public final class TrackingServiceTracker implements Tracker<DelayedEvent> {
   private final ActivityLifecycleTracker lifecycleTracker;
   private SubjectHolder<DelayedEvent> delayedSubject;
   private SubjectHolder<DelayedEvent> immediateSubject;
   private Subscription subscription;

   @Override
   public final void track(@NonNull DelayedEvent sendable) {
      if (subscription != null && subscription.isUnsubscribed()) {
         start();
      }

      // An event with a delay of 5 goes out about five seconds later. An event with a delay of 0
      // or below goes out at once.
      if (sendable.delaySeconds > 0L) {
         delayedSubject.publish(sendable);
      } else {
         immediateSubject.publish(sendable);
      }

   }

   public TrackingServiceTracker(Application app) {
      this.lifecycleTracker = new ActivityLifecycleTracker();
      Stage stage;
      stage = Stage.RELEASE;

      TrackingService.setServerUrl(FeatureFlags.trackingCollectorUrl.getValue());
      TrackingService.init(app, app.getString(R.string.line_ts_service_id), stage);
      // Registration here starts pause and resume reporting as soon as the tracker is constructed,
      // independent of start and stop.
      app.registerActivityLifecycleCallbacks(this.lifecycleTracker);
      this.immediateSubject = new SubjectHolder<>();
      this.delayedSubject = new SubjectHolder<>();
   }

   @Override
   public final void start() {
      if (subscription == null || subscription.isUnsubscribed()) {
         rx.subjects.PublishSubject<DelayedEvent> immediateSubject = this.immediateSubject.subject;
         Observable<DelayedEvent> delayedObsv = this.delayedSubject.subject.filter(new Func1<DelayedEvent, Boolean>() {
            @Override
            public final Boolean call(DelayedEvent event) {
               // Repeats the check made in track, so only positive delays reach the timer.
               return event.delaySeconds > 0L;
            }
         });
         Func1<DelayedEvent, Observable<Long>> delaySelector = new Func1<DelayedEvent, Observable<Long>>() {
            @Override
            public final Observable<Long> call(DelayedEvent event) {
               // Each event gets its own timer, so an event with a delay of 10 that is followed at
               // once by one with a delay of 2 arrives after it.
               return Observable.timer(event.delaySeconds, TimeUnit.SECONDS);
            }
         };
         // Immediate events are merged with the delayed ones, which are timed in the background
         // and delivered on the main thread.
         subscription = Observable.merge(immediateSubject, delayedObsv.delay(delaySelector).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())).subscribe(new rx.functions.Action1<DelayedEvent>() {
            @Override
            public final void call(final DelayedEvent event) {
               ActivityLifecycleTracker.trackEvent(event.name, event.params);
            }
         });
      }

   }

   @Override
   public final void stop() {
      if (subscription != null && !subscription.isUnsubscribed()) {
         subscription.unsubscribe();
         subscription = null;
      }
   }

}
