/*
 * Click listener for one schedule page. It posts a ScheduleClickEvent with the schedule the page
 * was bound to, if the owning FeaturedScheduleItem has an event bus.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import com.linecorp.linecast.apiclient.p7model.FeaturedScheduleView;

final class FeaturedScheduleItem$1$1 implements View.OnClickListener {
    final FeaturedScheduleItem$1 this$1;
    final FeaturedScheduleView val$schedule;

    FeaturedScheduleItem$1$1(FeaturedScheduleItem$1 this$1, FeaturedScheduleView val$schedule) {
        this.this$1 = this$1;
        this.val$schedule = val$schedule;
    }

    @Override
    public void onClick(View v) {
        if (this.this$1.this$0.eventBus != null) {
            this.this$1.this$0.eventBus.post(new FeaturedScheduleItem.ScheduleClickEvent(val$schedule));
        }
    }
}
