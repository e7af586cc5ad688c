package com.linecorp.linecast.tracking.tracker;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.android.gms.a.f_2;
import com.google.android.gms.a.l;
import com.linecorp.live.R;
import com.linecorp.linecast.tracking.SubjectHolder;
import com.linecorp.linecast.tracking.model.GaHit;

import rx.i_2;

public final class GoogleAnalyticsTracker implements Tracker<GaHit> {
   final f_2 tracker;
   @NonNull
   private SubjectHolder<GaHit> hitSubject;
   @Nullable
   private i_2 subscription;

   @Override
   public final void track(@NonNull GaHit sendable) {
      if (subscription != null && subscription.o_()) {
         start();
      }

      hitSubject.publish(sendable);
   }

   public GoogleAnalyticsTracker(Application app) {
      // The tracker is created once from the ga_tracking_id string resource.
      f_2 gaTracker = com.google.android.gms.a.c_2.a(app).a(app.getString(R.string.ga_tracking_id));
      gaTracker.a = true;
      this.tracker = gaTracker;
      this.hitSubject = new SubjectHolder<>();
   }

   @Override
   public final void start() {
      if (subscription == null || subscription.o_()) {
         subscription = hitSubject.subject.a(new rx.c.b_2<GaHit>() {
            @Override
            public final void call(final GaHit gaHit) {
               new StringBuilder();
               String screenName = gaHit.screenName;
               // A non-empty screen name is set as the "&cd" parameter and sent as its own hit
               // before any event hit. A GaHit with both a screen name and a category therefore
               // produces two hits.
               if (!TextUtils.isEmpty(screenName)) {
                  tracker.a("&cd", screenName);
                  tracker.a(new com.google.android.gms.a.d_2.c_2().a());
               }
               String category = gaHit.eventCategory;
               // Event hits need a non-empty category ("&ec"). The action ("&ea") is put as given,
               // even if it is empty or null.
               if (!TextUtils.isEmpty(category))
               {
                  com.google.android.gms.a.d_2.a_2 hitBuilder = new com.google.android.gms.a.d_2.a_2();
                  hitBuilder.a("&ec", category);
                  String action = gaHit.eventAction;
                  hitBuilder.a("&ea", action);
                  if(!TextUtils.isEmpty(gaHit.eventLabel))
                  {
                     String eventLabel = gaHit.eventLabel;
                     hitBuilder.a("&el", eventLabel);
                  }
                  if(gaHit.eventValue != null)
                  {
                     // Sent as a decimal string: 42L becomes "42".
                     String eventValue= Long.toString(gaHit.eventValue.longValue());
                     hitBuilder.a("&ev", eventValue);
                  }
                  if(gaHit.customDimensions != null)
                  {
                     for (Pair<Integer, String> customDims : gaHit.customDimensions) {
                        // Pairs with a null index or value are skipped instead of aborting the
                        // hit.
                        if(customDims.first != null && customDims.second != null)
                        {
                           int firstInteger = customDims.first.intValue();
                           String secondString = customDims.second;
                           hitBuilder.a(l.a("&cd", firstInteger), secondString);
                        }
                     }
                  }
                  tracker.a(hitBuilder.a());
               }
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
