/*
 * Sends GaHit objects to Google Analytics through a subject that start subscribes to. The
 * constructor creates a tracker from the ga_tracking_id string and turns on advertising-ID
 * collection. A hit can produce a screen view, an event, both or nothing, depending on which
 * fields are non-empty. Hits tracked before start or after stop have no subscriber and are lost.
 */
package com.linecorp.linecast.tracking.tracker;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.linecorp.live.R;
import com.linecorp.linecast.tracking.SubjectHolder;
import com.linecorp.linecast.tracking.model.GaHit;

import rx.Subscription;

public final class GoogleAnalyticsTracker implements Tracker<GaHit> {
   /**
    * Holds shared state across hits: a screen name set on it with "&cd" stays in place for later
    * hits until the next screen view replaces it.
    */
   final com.google.android.gms.analytics.Tracker tracker;
   @NonNull
   private SubjectHolder<GaHit> hitSubject;
   @Nullable
   private Subscription subscription;

   @Override
   public final void track(@NonNull GaHit sendable) {
      // Restarts only when a subscription exists but has ended. stop leaves the field null, so
      // hits tracked after stop are not resubscribed.
      if (subscription != null && subscription.isUnsubscribed()) {
         start();
      }

      hitSubject.publish(sendable);
   }

   public GoogleAnalyticsTracker(Application app) {
      com.google.android.gms.analytics.Tracker gaTracker = GoogleAnalytics.getInstance(app).newTracker(app.getString(R.string.ga_tracking_id));
      gaTracker.enableAdvertisingIdCollection(true);
      this.tracker = gaTracker;
      this.hitSubject = new SubjectHolder<>();
   }

   @Override
   public final void start() {
      if (subscription == null || subscription.isUnsubscribed()) {
         subscription = hitSubject.subject.subscribe(new rx.functions.Action1<GaHit>() {
            @Override
            public final void call(final GaHit gaHit) {
               new StringBuilder();
               String screenName = gaHit.screenName;
               // The screen name is set on the tracker itself, so the empty screen-view hit sent
               // next takes it up.
               if (!TextUtils.isEmpty(screenName)) {
                  tracker.set("&cd", screenName);
                  tracker.send(new HitBuilders.ScreenViewBuilder().build());
               }
               String category = gaHit.eventCategory;
               if (!TextUtils.isEmpty(category))
               {
                  HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
                  // "&ec", "&ea", "&el" and "&ev" carry the event category, action, label and
                  // value. The action is set even when it is null or empty, while the label and
                  // value are set only when present.
                  hitBuilder.set("&ec", category);
                  String action = gaHit.eventAction;
                  hitBuilder.set("&ea", action);
                  if(!TextUtils.isEmpty(gaHit.eventLabel))
                  {
                     String eventLabel = gaHit.eventLabel;
                     hitBuilder.set("&el", eventLabel);
                  }
                  if(gaHit.eventValue != null)
                  {
                     // The value is sent as decimal text, so 42L becomes "42".
                     String eventValue= Long.toString(gaHit.eventValue.longValue());
                     hitBuilder.set("&ev", eventValue);
                  }
                  if(gaHit.customDimensions != null)
                  {
                     for (Pair<Integer, String> customDims : gaHit.customDimensions) {
                        // A pair whose index or value is null is skipped, while the other
                        // dimensions are still set.
                        if(customDims.first != null && customDims.second != null)
                        {
                           int firstInteger = customDims.first.intValue();
                           String secondString = customDims.second;
                           hitBuilder.setCustomDimension(firstInteger, secondString);
                        }
                     }
                  }
                  tracker.send(hitBuilder.build());
               }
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
