package com.linecorp.linecast.tracking.tracker;

import android.app.Application;

import androidx.annotation.NonNull;

import com.linecorp.linecast.tracking.ActivityLifecycleTracker;
import com.linecorp.linecast.tracking.SubjectHolder;
import com.linecorp.linecast.tracking.model.DelayedEvent;
import com.linecorp.live.R;
import com.linecorp.trackingservice.android.e_2;
import com.linecorp.trackingservice.android.h;

import java.util.concurrent.TimeUnit;

import rx.c.f_2;
import rx.d.a.p;
import rx.i_2;

public final class TrackingServiceTracker implements Tracker<DelayedEvent> {
   private final ActivityLifecycleTracker lifecycleTracker;
   private SubjectHolder<DelayedEvent> delayedSubject;
   private SubjectHolder<DelayedEvent> immediateSubject;
   private i_2 subscription;

   @Override
   public final void track(@NonNull DelayedEvent sendable) {
      if (subscription != null && subscription.o_()) {
         start();
      }

      // Routing must match the filter in start(): only positive delays take the delayed path.
      if (sendable.delaySeconds > 0L) {
         delayedSubject.publish(sendable);
      } else {
         immediateSubject.publish(sendable);
      }

   }

   /**
    * Each instance registers its own ActivityLifecycleTracker. A second instance would count
    * lifecycles again and log every app resume twice.
    */
   public TrackingServiceTracker(Application app) {
      this.lifecycleTracker = new ActivityLifecycleTracker();
      h stage;
      stage = h.RELEASE;

      e_2.a(app, app.getString(R.string.line_ts_service_id), stage);
      app.registerActivityLifecycleCallbacks(this.lifecycleTracker);
      this.immediateSubject = new SubjectHolder<>();
      this.delayedSubject = new SubjectHolder<>();
   }

   @Override
   public final void start() {
      if (subscription == null || subscription.o_()) {
         rx.j.b_2<DelayedEvent> immediateSubject = this.immediateSubject.subject;
         // Lets through only events with a positive delay.
         rx.c_2<DelayedEvent> delayedObsv = this.delayedSubject.subject.a(new f_2<DelayedEvent, Boolean>() {
            @Override
            public final Boolean a(DelayedEvent event) {
               return event.delaySeconds > 0L;
            }
         });
         f_2<DelayedEvent, rx.c_2<Long>> delaySelector = new f_2<DelayedEvent, rx.c_2<Long>>() {
            @Override
            public final rx.c_2<Long> a(DelayedEvent event) {
               // Holds each event for its own delay, so an event with delaySeconds 5 is emitted
               // five seconds after it was published.
               return rx.c_2.a(event.delaySeconds, TimeUnit.SECONDS);
            }
         };
         // Immediate events are merged with the delayed ones, which are timed in the background
         // and delivered on the main thread.
         subscription = rx.c_2.a(immediateSubject, delayedObsv.a(new p(delaySelector)).b(rx.h.a_2.b()).a(rx.a.b.a_2.a())).a(new rx.c.b_2<DelayedEvent>() {
            @Override
            public final void call(final DelayedEvent event) {
               // Immediate and delayed events end up in the same sink.
               ActivityLifecycleTracker.trackEvent(event.name, event.params);
            }
         });
      }

   }

   @Override
   public final void stop() {
      if (subscription != null && !subscription.o_()) {
         subscription.k_();
         subscription = null;
      }
   }

}
