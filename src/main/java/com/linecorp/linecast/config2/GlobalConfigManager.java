/*
 * Gives the app one place to read configuration. It owns the GlobalRevisionUpdator tree, and its
 * getters read the current data of the child updaters and return defaults when that data is
 * absent. It also stores the offset between the local and server clocks in a preference, so server
 * time can be worked out without a request. A revision header seen on a response starts an update,
 * and applyCachedConfigs pushes data the child updaters already hold into the gift, player, level
 * and item managers before asking for fresh data.
 */
package com.linecorp.linecast.config2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.GemMembershipMetaView;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.InAppUpdatePriorityView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaListView;
import com.linecorp.linecast.apiclient.p7model.MiscConfigView;
import com.linecorp.linecast.apiclient.p7model.OnAirConfigView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTimeView;
import com.linecorp.linecast.apiclient.p7model.ServiceConfigView;
import com.linecorp.linecast.apiclient.p7model.TermsInfo;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.apiclient.p7model.UserGemMembershipBenefitView;
import com.linecorp.linecast.apiservice.ConfigService;
import com.linecorp.linecast.item.ItemManager;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.pk.TimeFormatter;
import com.linecorp.linecast.prefs.LongPref;
import com.linecorp.linecast.prefs.PrefKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

public final class GlobalConfigManager {
    /**
     * Created in the static initializer, so getInstance returns the same non-null object each
     * time.
     */
    private static GlobalConfigManager instance;
    /**
     * Local time minus server time in milliseconds; zero is treated as not yet synced.
     */
    public final LongPref timeDiffPref;
    public GlobalRevisionUpdator revisionUpdator;
    /**
     * True while a server time request is in flight, so repeated calls to syncServerTime send only
     * one request; cleared on both success and error.
     */
    private boolean syncRequested;

    static {
        GlobalConfigManager.instance = new GlobalConfigManager();
    }

    public GlobalConfigManager() {
        super();
        this.timeDiffPref = new LongPref("TimeDiffKey", 0L);
        this.revisionUpdator = new GlobalRevisionUpdator();
        this.syncRequested = false;
    }

    public static GlobalConfigManager getInstance() {
        return GlobalConfigManager.instance;
    }

    public final GlobalRevisionUpdator getRevisionUpdator() {
        return this.revisionUpdator;
    }

    public final void updateRevisionFromHeader(Response response) {
        String revision = response.header("x-line-live-revision");
        // A response without the header, or with an empty one, leaves the revisions untouched.
        if (TextUtils.isEmpty(revision)) {
            Logger.log("GlobalConfigManager", "not has revision");
            return;
        }
        // The revision is recorded before updateAsync runs so that call sees the latest value.
        this.revisionUpdator.setLastRevision(revision);
        this.revisionUpdator.updateAsync();
    }

    public final void applyCachedConfigs() {
        // The clock offset is synced before the cached configs are applied.
        this.syncServerTime();
        if (this.revisionUpdator.giftRevisionUpdator.getData() != null) {
            // Both the revision gift list and the separately fetched giftList are registered, but
            // only when revision data exists.
            LineCastApp.getGiftManager().registerGifts((GiftListView) this.revisionUpdator.giftRevisionUpdator.getData());
            LineCastApp.getGiftManager().registerGifts(this.revisionUpdator.giftRevisionUpdator.giftList);
        }
        if (this.revisionUpdator.onAirConfigRevisionUpdator.getData() != null) {
            LineCastApp.getInstance();
            LineCastApp.applyPlayerConfig((OnAirConfigView) this.revisionUpdator.onAirConfigRevisionUpdator.getData());
        }
        if (this.revisionUpdator.userDataRevisionUpdater.getData() != null) {
            LevelUpManager.getInstance();
            LevelUpManager.checkLevelUps((UserAppDataView) this.revisionUpdator.userDataRevisionUpdater.getData());
        }
        if (this.revisionUpdator.resourceRevisionUpdator.getData() != null) {
            ItemManager.getInstance().loadItems((ItemMetaListView) this.revisionUpdator.resourceRevisionUpdator.getData());
        }
        // After the cached data is applied, an update is requested so newer server data can
        // replace it.
        this.revisionUpdator.updateAsync();
    }

    public final long getPingInterval(long defaultVal) {
        final OnAirConfigView onAirConfigView = this.revisionUpdator.onAirConfigRevisionUpdator.getData();
        if (onAirConfigView != null) {
            return onAirConfigView.getChatConfig().getPingInterval();
        }
        return defaultVal;
    }

    public final int getConnectRetryCount(int defaultVal) {
        final OnAirConfigView onAirConfigView = this.revisionUpdator.onAirConfigRevisionUpdator.getData();
        if (onAirConfigView != null) {
            return onAirConfigView.getChatConfig().getConnectRetryCount();
        }
        return defaultVal;
    }

    public final int getConnectRetryInterval(int defaultVal) {
        final OnAirConfigView onAirConfigView = this.revisionUpdator.onAirConfigRevisionUpdator.getData();
        if (onAirConfigView != null) {
            return onAirConfigView.getChatConfig().getConnectRetryInterval();
        }
        return defaultVal;
    }

    public final long getPkGamePunishingDuration() {
        // Default of 600000 ms (10 minutes), used when there is no on-air config, no service
        // config, or the server value is zero or negative; for example, a server value of 0 gives
        // 600000.
        final int n = 600000;
        final OnAirConfigView onAirConfigView = this.revisionUpdator.onAirConfigRevisionUpdator.getData();
        if (onAirConfigView != null) {
            final ServiceConfigView serviceConfigView = onAirConfigView.getServiceConfigView();
            if (serviceConfigView != null) {
                final long pkGamePunishingDuration = serviceConfigView.getPkGamePunishingDuration();
                if (pkGamePunishingDuration > 0L) {
                    return pkGamePunishingDuration;
                }
            }
        }
        return n;
    }

    /**
     * Order of choice: the user data country if present and non-empty, then the stored country
     * code, then the device locale's country. Example: stored code empty, locale country "JP",
     * user data "TW" gives "TW".
     */
    public final String getCountry2() {
        String cachedValue;
        if (TextUtils.isEmpty((CharSequence) (cachedValue = PrefKeys.countryCode.getCachedValue()))) {
            cachedValue = Locale.getDefault().getCountry();
        }
        final UserAppDataView userAppDataView = this.revisionUpdator.userDataRevisionUpdater.getData();
        if (userAppDataView != null) {
            final String v = userAppDataView.getCountry();
            if (!TextUtils.isEmpty((CharSequence) v)) {
                return v;
            }
        }
        return cachedValue;
    }

    public final TermsInfo getTermsInfo() {
        // Built from stored preference values first, but returned only when misc config or its
        // terms are missing.
        final TermsInfo termsInfo = new TermsInfo(PrefKeys.csFormUrl.getCachedValue(), PrefKeys.termsUrl.getCachedValue(), PrefKeys.privacyPolicyUrl.getCachedValue(), PrefKeys.legalNoticeUrl.getCachedValue(), PrefKeys.riskSensitizationUrl.getCachedValue(), PrefKeys.imprintUrl.getCachedValue());
        final MiscConfigView miscConfigView = this.revisionUpdator.miscConfigRevisionUpdator.getData();
        if (miscConfigView != null && miscConfigView.getTerms() != null) {
            return miscConfigView.getTerms();
        }
        return termsInfo;
    }

    public final int getMinDisplayLevel() {
        final int n = 0;
        final MiscConfigView miscConfigView = this.revisionUpdator.miscConfigRevisionUpdator.getData();
        if (miscConfigView != null) {
            return miscConfigView.getMinDisplayLevel();
        }
        return n;
    }

    public final int getAudioCategoryId() {
        final int n = 0;
        final MiscConfigView miscConfigView = this.revisionUpdator.miscConfigRevisionUpdator.getData();
        if (miscConfigView != null) {
            return miscConfigView.getAudioCategoryId();
        }
        return n;
    }

    public final long getDirectMessagePollingInterval() {
        // Default 1000 ms; the null check is needed because the server value is boxed, and
        // unboxing a null would throw.
        final int n = 1000;
        final MiscConfigView miscConfigView = this.revisionUpdator.miscConfigRevisionUpdator.getData();
        if (miscConfigView != null) {
            if (miscConfigView.getDirectMessagePollingInterval() == null) {
                return n;
            }
            return miscConfigView.getDirectMessagePollingInterval();
        }
        return n;
    }

    public final long getPipModePollingInterval() {
        // Default 5000 ms, with the same null handling as the direct message interval.
        final int n = 5000;
        final MiscConfigView miscConfigView = this.revisionUpdator.miscConfigRevisionUpdator.getData();
        if (miscConfigView != null) {
            if (miscConfigView.getPipModePollingInterval() == null) {
                return n;
            }
            return miscConfigView.getPipModePollingInterval();
        }
        return n;
    }

    // Stores the offset between local and server clock once; later calls only log it
    public final void syncServerTime() {
        // A stored non-zero offset means the sync already happened, so later calls only log the
        // derived server time. An offset of exactly 0 cannot be told apart from never synced, so
        // it leads to another request.
        if (this.timeDiffPref.getCachedValue() != 0L) {
            Logger.log("GlobalConfigManager", "timeDiff has value getServerTime():" + this.getServerTime2());
            return;
        }
        if (this.syncRequested) {
            return;
        }
        this.syncRequested = true;

        ConfigService.fetchCurrentTime(new BaseApiSubscriber<ResultContainer<ServerTimeView>>() {
            @Override
            public void onSuccess(ResultContainer<ServerTimeView> container) {
                // Cleared first so that a later call is not blocked by this finished request.
                GlobalConfigManager.this.syncRequested = false;
                final long now = System.currentTimeMillis();
                // Positive when the local clock is ahead. Example: local 1000, server 400 gives
                // 600, and getServerTime2 returns local minus 600.
                final long timeDiff = now - ((ServerTimeView) container.getResult()).getCurrentTime();
                GlobalConfigManager.this.timeDiffPref.setCachedValue(timeDiff);
                Logger.log("GlobalConfigManager", "TimeDiffSetting:" + timeDiff + " localTime:" + now + "(" + TimeFormatter.formatDuration(now) + ") serverTime:" + ((ServerTimeView) container.getResult()).getCurrentTime() + "(" + TimeFormatter.formatDuration(((ServerTimeView) container.getResult()).getCurrentTime()) + ")");
                Logger.log("GlobalConfigManager", "getServerTime():" + GlobalConfigManager.this.getServerTime2());
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                // On failure the offset is left unchanged, so the next syncServerTime call tries
                // again.
                GlobalConfigManager.this.syncRequested = false;
            }
        });
    }

    public final long getTimeDiff() {
        return this.timeDiffPref.getCachedValue();
    }

    public final long getServerTime2() {
        // Server time is local time minus the stored offset; before any sync the offset is 0 and
        // local time is returned.
        return System.currentTimeMillis() - this.timeDiffPref.getCachedValue();
    }

    public final GemMembershipMetaView getGemMembershipMeta() {
        final MiscConfigView miscConfigView = this.revisionUpdator.miscConfigRevisionUpdator.getData();
        if (miscConfigView != null) {
            return miscConfigView.getGemMembershipMeta();
        }
        // Defaults used when misc config is missing: zeros, an empty list and 99.
        return new GemMembershipMetaView(0, 0, new ArrayList(), 99);
    }

    @Nullable
    public final List<InAppUpdatePriorityView> getInAppUpdatePriorities() {
        final MiscConfigView miscConfigView = this.revisionUpdator.miscConfigRevisionUpdator.getData();
        if (miscConfigView != null) {
            return miscConfigView.getInAppUpdatePriorities();
        }
        // Null whenever misc config has not been loaded, so callers must check for it.
        return null;
    }

    public final String getCsUserId() {
        final MiscConfigView miscConfigView = this.revisionUpdator.miscConfigRevisionUpdator.getData();
        if (miscConfigView != null && miscConfigView.getCsUserId() != null) {
            return miscConfigView.getCsUserId();
        }
        // Returns an empty string rather than null when no id is configured.
        return "";
    }

    public final boolean isUserPrivacyPolicyOn() {
        final boolean b = false;
        final MiscConfigView miscConfigView = this.revisionUpdator.miscConfigRevisionUpdator.getData();
        if (miscConfigView != null) {
            // A null server flag counts as off.
            if (miscConfigView.getUserPrivacyPolicyOn() == null) {
                return b;
            }
            return miscConfigView.getUserPrivacyPolicyOn();
        }
        return b;
    }

    /**
     * Returns null when there is no user data or no benefit in it. In the second case it also asks
     * the user data updater to refresh, so a later call may find the benefit.
     */
    public final UserGemMembershipBenefitView getGemBenefit() {
        UserGemMembershipBenefitView view = null;
        final UserAppDataView userAppDataView = this.revisionUpdator.userDataRevisionUpdater.getData();
        if (userAppDataView != null) {
            if (userAppDataView.getGemBenefit() != null) {
                return userAppDataView.getGemBenefit();
            }
            this.revisionUpdator.userDataRevisionUpdater.updateAsync();
        }
        return view;
    }
}
