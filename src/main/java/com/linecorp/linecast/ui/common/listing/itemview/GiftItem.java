/*
 * Shows one purchasable gift in a RecyclerView row and reports taps on it. bind fills the holder
 * from the GiftView: name, price, thumbnail, animation badge, sale price, VIP lock and dimming. It
 * also starts a loading spinner when the gift manager reports this item as being sent. bind adds
 * the item as an attach-state listener, so while the row is attached it subscribes to the gift
 * manager's bus and drives the spinner from GiftEvents. Detaching stops the spinner and
 * unsubscribes. Taps post a GiftClickEvent on the bus given to the constructor.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.GiftView;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.gift.GiftAssetManager;
import com.linecorp.linecast.ui.animation.GiftLoadingFrames;
import com.linecorp.linecast.ui.common.touch.ImageTouchListener;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@RecyclerItemViewMarker(layoutId = R.layout.item_gift_recycler, holderClass = GiftItem.LocalViewHolder.class)
public final class GiftItem implements View.OnAttachStateChangeListener, ItemView {

    /**
     * Bus for click events. When it is null, taps post nothing.
     */
    EventBus eventBus;
    GiftView gift;
    /**
     * Holder from the latest bind. The detach and GiftEvent handlers use it, so bind must run
     * before either of them fires.
     */
    private LocalViewHolder viewHolder;

    /**
     * Posted on eventBus when the row is tapped. toString reads type.name() and gift.getName(), so
     * both must be non-null.
     */
    public static final class GiftClickEvent {
        public final GiftClickType type;
        public final GiftView gift;

        @Override
        public String toString() {
            return "Type:" + type.name() + ", item:" + gift.getName();
        }

        public enum GiftClickType {Click}

        GiftClickEvent(GiftClickType type, GiftView gift) {
            this.type = type;
            this.gift = gift;
        }
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder localHolder = (LocalViewHolder) holder;
        // Kept so that onViewDetachedFromWindow and onGiftItemDisplayEvent act on the holder this
        // item last bound.
        viewHolder = localHolder;
        final View itemView = localHolder.itemView;

        localHolder.textGiftCount.setText(CountFormatter.formatCount(gift.getPrice()));
        ((TextView) itemView.findViewById(R.id.text_gift_name)).setText(gift.getName());

        // With no assets the row shows the default image with this gift's name and price, takes no
        // clicks, and nothing below runs, so a recycled holder keeps the previous gift's badges.
        if (gift.getAssets() == null) {
            com.bumptech.glide.Glide.clear(localHolder.imageGift);
            localHolder.imageGift.setImageResource(R.drawable.img_live_gift_default);
            itemView.setOnClickListener(null);
            return;
        }

        // A null thumbnail URL leaves whatever image the holder already shows.
        if (gift.getAssets().getThumbnailUrl() != null) {
            ImageLoader.load(gift.getAssets().getThumbnailUrl().toString(), R.drawable.img_live_gift_default, R.drawable.img_live_gift_default, localHolder.imageGift);
        }

        // Image type "NOR", in any letter case, hides the animation badge. A null or any other
        // type shows it.
        if (gift.getAssets().getImageType() != null && gift.getAssets().getImageType().equalsIgnoreCase("NOR")) {
            localHolder.imageGiftAni.setVisibility(View.INVISIBLE);
        } else {
            localHolder.imageGiftAni.setImageResource(R.drawable.live_ic_gift_animation);
            localHolder.imageGiftAni.setVisibility(View.VISIBLE);
        }

        // Only item type "SALE", in any letter case, shows the struck-through original price and
        // the sale badge.
        if (gift.getGiftItemType() != null && gift.getGiftItemType().equalsIgnoreCase("SALE")) {
            // Strike-through is added to the paint flags already set.
            localHolder.textGiftDiscountValue.getPaint().setFlags(localHolder.textGiftDiscountValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            localHolder.textGiftDiscountValue.setText(CountFormatter.formatCount(gift.getOriginalPrice()));
            localHolder.textGiftDiscountValue.setVisibility(View.VISIBLE);
            localHolder.giftSale.setVisibility(View.VISIBLE);
        } else {
            localHolder.textGiftDiscountValue.setVisibility(View.INVISIBLE);
            localHolder.giftSale.setVisibility(View.INVISIBLE);
        }

        // The click listener is replaced on each bind, so a recycled row always posts the gift
        // this item holds.
        itemView.setOnTouchListener(new ImageTouchListener(R.id.image_gift, itemView.getResources()));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftClickEvent.GiftClickType cType = GiftClickEvent.GiftClickType.Click;
                if (eventBus != null) {
                    eventBus.post(new GiftClickEvent(cType, gift));
                }
            }
        });

        // Subscription follows attachment: attach registers on the gift manager's bus, and detach
        // unregisters and removes this listener until the next bind adds it back.
        itemView.addOnAttachStateChangeListener(this);
        // ask to gift manager whether current item is under sending
        localHolder.showLoading(LineCastApp.getGiftManager().hasSent(gift.getItemId()));

        // check vip gift
        UserAppDataView userAppDataView = GlobalConfigManager.getInstance().revisionUpdator.userDataRevisionUpdater.getData();
        // The lock icon follows isVip alone. Dimming to 25% opacity also needs loaded user data
        // showing a non-VIP user, so a VIP gift with no user data yet is drawn fully opaque.
        localHolder.vipLock.setVisibility(gift.isVip() ? View.VISIBLE : View.GONE);
        if (gift.isVip() && userAppDataView != null && !userAppDataView.isVipUser()) {
            localHolder.imageGift.setAlpha(.25f);
        } else {
            localHolder.imageGift.setAlpha(1f);
        }
    }

    /**
     * gift must be non-null for bind and the event handler. eventBus may be null.
     */
    public GiftItem(GiftView gift, EventBus eventBus) {
        this.gift = gift;
        this.eventBus = eventBus;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // The check keeps a repeated attach from registering this item twice.
        if (!LineCastApp.getGiftManager().eventBus.isRegistered(this)) {
            LineCastApp.getGiftManager().eventBus.register(this);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // The spinner is stopped first so a row leaving the screen does not keep animating.
        viewHolder.showLoading(false);
        LineCastApp.getGiftManager().eventBus.unregister(this);
        v.removeOnAttachStateChangeListener(this);
    }

    @Subscribe
    public final void onGiftItemDisplayEvent(GiftAssetManager.GiftEvent event) {
        // An event for this item id, compared ignoring case, starts the spinner on send. It stops
        // the spinner on a display event whose displayCount is 0, and other counts leave it as is.
        // equalsIgnoreCase is false for a null event id, so such an event falls to the last branch
        // and stops the spinner on every subscribed item.
        if (gift.getItemId().equalsIgnoreCase(event.itemId)) {
            if (event.type == GiftAssetManager.GiftEvent.EventType.send) {
                viewHolder.showLoading(true);
            } else if (event.type == GiftAssetManager.GiftEvent.EventType.display) {
                if (event.displayCount == 0) {
                    viewHolder.showLoading(false);
                }
            }
        } else if (event.itemId == null) {
            viewHolder.showLoading(false);
        }
    }

    /**
     * Holds the row's views, bound by ButterKnife in the constructor, and runs the looping loading
     * animation.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.image_gift_loading)
        FrameAnimationView imageGiftLoading;

        @Bind(R.id.image_gift)
        ImageView imageGift;

        @Bind(R.id.image_gift_ani)
        ImageView imageGiftAni;

        @Bind(R.id.text_gift_count)
        TextView textGiftCount;

        @Bind(R.id.text_gift_discount_value)
        TextView textGiftDiscountValue;

        @Bind(R.id.image_gift_sale)
        ImageView giftSale;

        @Bind(R.id.vip_lock)
        ImageView vipLock;

        // loading frames shared by all gift holders
        private static GiftLoadingFrames frames = new GiftLoadingFrames();
        /**
         * Main-looper handler used to replay the animation each time a run ends.
         */
        private Handler handler;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Starting is skipped while the spinner is already visible, so repeated send events
         * neither restart it nor add listeners. Each run's end posts a new play of the same
         * frames, so it loops until showLoading(false) stops and hides it.
         */
        public final void showLoading(boolean loading) {
            final FrameAnimationView view = this.imageGiftLoading;

            if (loading) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    view.play(frames);
                    view.setAnimationListener(new FrameAnimationView.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            // Posting to the handler runs the replay after the end callback has
                            // returned, rather than inside it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageGiftLoading.play(frames);
                                }
                            });
                        }
                    });
                }
            } else {
                view.stop();
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
