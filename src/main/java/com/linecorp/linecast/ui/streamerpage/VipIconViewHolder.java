/*
 * Pager page holder for VIP icon pages that turns a tap into a VipIconEvent. bind checks whether
 * the item is a StreamerView: if it is, it sets a click listener that posts an event with that
 * streamer on the holder's bus; if not, it clears any listener left from an earlier item. The
 * vipIcon field is declared for ButterKnife binding.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class VipIconViewHolder extends RecyclePagerAdapter.PageHolder<Object> {
    private EventBus eventBus = EventBus.getDefault();

    @Bind(R.id.vip_icon)
    ImageView vipIcon;

    protected VipIconViewHolder() {
        // Starts with no item view. eventBus is the default bus, used on a click on a StreamerView
        // page.
        super(null);
    }

    @Override
    public void bind(final Object item) {
        // Holders are reused across items, so the listener is reset on every bind; a page that
        // showed a streamer earlier does not keep posting for it.
        if (item instanceof StreamerView) {
            final StreamerView streamer = (StreamerView) item;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventBus.post(new VipIconEvent(VipIconEvent.VipIconEventType.VIP_ICON, streamer));
                }
            });
        } else {
            view.setOnClickListener(null);
        }
    }

    /**
     * Posted on each tap; type is VIP_ICON, and streamer is the item bound at that time.
     */
    public static final class VipIconEvent {
        public final int type;
        public final StreamerView streamer;

        private VipIconEvent(int type, StreamerView streamer) {
            this.type = type;
            this.streamer = streamer;
        }

        public static final class VipIconEventType {
            public static final int VIP_ICON = 1;
            private static final int[] VALUES = {VIP_ICON};

            protected VipIconEventType() {
            }
        }
    }
}
