/*
 * Forwards purchase events to the Adjust SDK through a subject. track publishes each event, and
 * the subscription made by start turns it into an AdjustEvent. An event tracked before start or
 * after stop reaches no subscriber and is lost. The constructor builds an AdjustHelper from the
 * application.
 */
package com.linecorp.linecast.tracking.tracker;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.linecorp.linecast.tracking.AdjustHelper;
import com.linecorp.linecast.tracking.SubjectHolder;
import com.linecorp.linecast.tracking.model.PurchaseEvent;

import rx.Subscription;

public final class AdjustTracker implements Tracker<PurchaseEvent> {
   private AdjustHelper adjustSetup;
   private SubjectHolder<PurchaseEvent> purchaseSubject;
   private Subscription subscription;

   @Override
   public final void track(@NonNull PurchaseEvent sendable) {
      // Restarts only when a subscription exists but has already ended. stop sets the field to
      // null, so calling track after stop does not resubscribe.
      if (subscription != null && subscription.isUnsubscribed()) {
         start();
      }

      purchaseSubject.publish(sendable);
   }

   public AdjustTracker(Application app) {
      this.adjustSetup = new AdjustHelper(app);
      this.purchaseSubject = new SubjectHolder<>();
   }

   @Override
   public final void start() {
      // Repeated calls are harmless: a new subscription is made only when none exists or the
      // old one is unsubscribed.
      if (subscription == null || subscription.isUnsubscribed()) {
         this.subscription = purchaseSubject.subject.subscribe(new rx.functions.Action1<PurchaseEvent>() {
            @Override
            public final void call(final PurchaseEvent purchaseEvent) {
               // Revenue is attached only when both a currency and a positive amount are known.
               if (TextUtils.isEmpty(purchaseEvent.currency) || purchaseEvent.revenue <= 0.0D) {
                  // When this branch is taken the event is sent with its name only, and orderId is
                  // dropped as well. For example, revenue 4.99 with an empty currency goes out
                  // without revenue or order ID.
                  String eventName = purchaseEvent.eventName;
                  AdjustEvent adjustEvent = new AdjustEvent(eventName);
                  Adjust.trackEvent(adjustEvent);
                  return;
               }

               String eventName = purchaseEvent.eventName;
               double revenue = purchaseEvent.revenue;
               String currency = purchaseEvent.currency;
               String orderId = purchaseEvent.orderId;
               AdjustEvent adjustEvent = new AdjustEvent(eventName);
               adjustEvent.setRevenue(revenue, currency);
               adjustEvent.setOrderId(orderId);
               Adjust.trackEvent(adjustEvent);
            }
         });
      }
   }

   @Override
   public final void stop() {
      // The field is cleared after unsubscribe() so that the next start() subscribes afresh.
      if (subscription != null && !subscription.isUnsubscribed()) {
         subscription.unsubscribe();
         subscription = null;
      }
   }

}
