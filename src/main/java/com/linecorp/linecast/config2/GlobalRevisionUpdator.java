/*
 * Root of the config revision tree. It fetches a revision info document that gives one revision
 * per config area, passes each value to the matching child updater and asks every child to update.
 * updateAsync first blanks the stored current revisions of the children listed there and of the
 * root whenever the device language or app version differs from the values saved on the last run.
 * reset asks each child that holds no data to update, and clearCache clears this updater's
 * preferences along with those of the children.
 */
package com.linecorp.linecast.config2;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ConfigAPI;
import com.linecorp.linecast.apiclient.p7model.ConfigRevisionInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.prefs.StringPref;

import java.util.Locale;

import rx.SingleSubscriber;

public final class GlobalRevisionUpdator extends RevisionUpdater<ConfigRevisionInfoView> {
    /**
     * Language and app version saved by updateAsync, compared on each call to detect a change.
     */
    private StringPref previousLanguage = new StringPref("PreviousLanguageKey", "");
    private StringPref previousAppVersion = new StringPref("PreviousAppVersion", "");
    public final CustomNoticeRevisionUpdator noticeRevisionUpdator;
    public final DecorationRevisionUpdater decorationRevisionUpdator;
    public final GiftRevisionUpdator giftRevisionUpdator;
    public final MiscConfigRevisionUpdator miscConfigRevisionUpdator;
    public final OnAirConfigRevisionUpdator onAirConfigRevisionUpdator;
    public final RedDotRevisionUpdater redDotRevisionUpdator;
    public final ResourceRevisionUpdater resourceRevisionUpdator;
    public final UserAppDataRevisionUpdater userDataRevisionUpdater;

    @Override
    protected final void reset() {
        // Each child with no data yet is asked to update; the decoration updater is checked
        // through buildDecorationList instead of getData.
        if (this.giftRevisionUpdator.getData() == null) {
            this.giftRevisionUpdator.updateAsync();
        }
        if (this.onAirConfigRevisionUpdator.getData() == null) {
            this.onAirConfigRevisionUpdator.updateAsync();
        }
        if (this.userDataRevisionUpdater.getData() == null) {
            this.userDataRevisionUpdater.updateAsync();
        }
        if (this.miscConfigRevisionUpdator.getData() == null) {
            this.miscConfigRevisionUpdator.updateAsync();
        }
        if (this.decorationRevisionUpdator.buildDecorationList() == null) {
            this.decorationRevisionUpdator.updateAsync();
        }
        if (this.resourceRevisionUpdator.getData() == null) {
            this.resourceRevisionUpdator.updateAsync();
        }
        if (this.redDotRevisionUpdator.getData() == null) {
            this.redDotRevisionUpdator.updateAsync();
        }
        if (this.noticeRevisionUpdator.getData() == null) {
            this.noticeRevisionUpdator.updateAsync();
        }
    }

    protected GlobalRevisionUpdator() {
        super("GlobalRevisionUpdator");
        // The children are created once here and held in final fields, so the getters below always
        // return the same objects.
        this.giftRevisionUpdator = new GiftRevisionUpdator();
        this.onAirConfigRevisionUpdator = new OnAirConfigRevisionUpdator();
        this.noticeRevisionUpdator = new CustomNoticeRevisionUpdator();
        this.userDataRevisionUpdater = new UserAppDataRevisionUpdater();
        this.miscConfigRevisionUpdator = new MiscConfigRevisionUpdator();
        this.decorationRevisionUpdator = new DecorationRevisionUpdater();
        this.resourceRevisionUpdator = new ResourceRevisionUpdater();
        this.redDotRevisionUpdator = new RedDotRevisionUpdater();
    }

    @Override
    public final void clearCache() {
        super.clearCache();
        this.previousLanguage.setCachedValue("");
        this.previousAppVersion.setCachedValue("");
        this.giftRevisionUpdator.clearCache();
        this.onAirConfigRevisionUpdator.clearCache();
        this.userDataRevisionUpdater.clearCache();
        this.miscConfigRevisionUpdator.clearCache();
        this.decorationRevisionUpdator.clearCache();
        this.resourceRevisionUpdator.clearCache();
        this.redDotRevisionUpdator.clearCache();
    }

    @Override
    protected final void fetch(SingleSubscriber<ResultContainer<ConfigRevisionInfoView>> callback) {
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7ConfigAPI.class).getRevisionInfo(), callback, false);
    }

    @Override
    protected final void onResult(ResultContainer<ConfigRevisionInfoView> data) {
        ConfigRevisionInfoView info = (ConfigRevisionInfoView) data.getResult();
        // Each child gets its revision from the document before its updateAsync call, so the
        // update sees the new value.
        this.giftRevisionUpdator.setLastRevision(info.getGiftRevision());
        this.giftRevisionUpdator.updateAsync();
        this.onAirConfigRevisionUpdator.setLastRevision(info.getOnairConfigRevision());
        this.onAirConfigRevisionUpdator.updateAsync();
        this.userDataRevisionUpdater.setLastRevision(info.getUserDataRevision());
        this.userDataRevisionUpdater.updateAsync();
        this.miscConfigRevisionUpdator.setLastRevision(info.getMiscConfigRevision());
        this.miscConfigRevisionUpdator.updateAsync();
        this.decorationRevisionUpdator.setLastRevision(info.getDecorationRevision());
        this.decorationRevisionUpdator.updateAsync();
        this.resourceRevisionUpdator.setLastRevision(info.getResourceRevision());
        this.resourceRevisionUpdator.updateAsync();
        this.redDotRevisionUpdator.setLastRevision(info.getRedDotRevision());
        this.redDotRevisionUpdator.updateAsync();
        this.noticeRevisionUpdator.setCurrentRevision(info.getNoticeRevision());
        this.noticeRevisionUpdator.updateAsync();
    }

    public final GiftRevisionUpdator getGiftRevisionUpdator() {
        return this.giftRevisionUpdator;
    }

    public final UserAppDataRevisionUpdater getUserDataRevisionUpdator() {
        return this.userDataRevisionUpdater;
    }

    public final DecorationRevisionUpdater getDecorationRevisionUpdator() {
        return this.decorationRevisionUpdator;
    }

    public final ResourceRevisionUpdater getResourceRevisionUpdator() {
        return this.resourceRevisionUpdator;
    }

    public final RedDotRevisionUpdater getRedDotRevisionUpdator() {
        return this.redDotRevisionUpdator;
    }

    public final CustomNoticeRevisionUpdator getNoticeRevisionUpdator() {
        return this.noticeRevisionUpdator;
    }

    @Override
    public final boolean updateAsync() {
        // A language or app version change invalidates the stored revisions
        if (!(this.previousLanguage.getCachedValue().equals(Locale.getDefault().getLanguage()) && this.previousAppVersion.getCachedValue().equals("2.9.5"))) {
            Logger.log("GlobalRevisionUpdator", "language changed: prev:" + this.previousLanguage.getCachedValue() + " current:" + Locale.getDefault().getLanguage());
            Logger.log("GlobalRevisionUpdator", "version changed: prev:" + this.previousAppVersion.getCachedValue() + " current:" + "2.9.5");
            this.previousLanguage.setCachedValue(Locale.getDefault().getLanguage());
            this.previousAppVersion.setCachedValue("2.9.5");
            this.giftRevisionUpdator.setCurrentRevision("");
            this.onAirConfigRevisionUpdator.setCurrentRevision("");
            this.miscConfigRevisionUpdator.setCurrentRevision("");
            this.userDataRevisionUpdater.setCurrentRevision("");
            this.decorationRevisionUpdator.setCurrentRevision("");
            this.resourceRevisionUpdator.setCurrentRevision("");
            this.redDotRevisionUpdator.setCurrentRevision("");
            setCurrentRevision("");
        }
        // When the root needs an update, the base updateAsync takes over; otherwise the children
        // listed below are still asked to update on their own revisions and false is returned.
        if (needUpdate2()) {
            return super.updateAsync();
        }
        Logger.log("GlobalRevisionUpdator", "needUpdate() == false");
        this.giftRevisionUpdator.updateAsync();
        this.onAirConfigRevisionUpdator.updateAsync();
        this.userDataRevisionUpdater.updateAsync();
        this.miscConfigRevisionUpdator.updateAsync();
        this.decorationRevisionUpdator.updateAsync();
        this.resourceRevisionUpdator.updateAsync();
        this.redDotRevisionUpdator.updateAsync();
        return false;
    }
}
