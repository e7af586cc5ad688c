/*
 * Local stand-in API server: what the app asks for at start. Config and its revisions, server
 * time, the custom notice, and the terms, privacy, support and legal notice pages that identifyCountry and the misc
 * config point at.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class MiscHandlers {

    private final LocalApiServer srv;
    private final State state;

    MiscHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    /** TermsInfo: the terms, privacy and support pages, served by this server. */
    static JsonObject terms(LocalApiServer srv) {
        JsonObject o = new JsonObject();
        o.addProperty("csFormUrl", srv.url() + "pages/cs");
        o.addProperty("termsUrl", srv.url() + "pages/terms");
        o.addProperty("privacyPolicyUrl", srv.url() + "pages/privacy");
        o.addProperty("legalNoticeUrl", srv.url() + "pages/legal");
        o.add("riskSensitizationUrl", null);
        o.add("imprintUrl", null);
        return o;
    }

    void register() {
        srv.get("/config/getCurrentTime", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("currentTime", State.now());
            return o;
        });
        srv.get("/config/getRevisionInfo", req -> {
            // the user-facing revisions follow the state's revision; the fixed configs never change
            String r = state.revision();
            JsonObject o = new JsonObject();
            o.addProperty("giftRevision", "1");
            o.addProperty("onairConfigRevision", "1");
            o.addProperty("userBlockRevision", r);
            o.addProperty("userDataRevision", r);
            o.addProperty("miscConfigRevision", state.userPrivacyPolicyOn ? "1" : "2");
            o.addProperty("decorationRevision", "1");
            o.addProperty("resourceRevision", "1");
            o.addProperty("subjectRevision", "1");
            o.addProperty("redDotRevision", r);
            o.addProperty("noticeRevision", state.customNotice == null ? "1" : "notice-" + state.customNotice.get("id"));
            return o;
        });
        srv.get("/config/getMiscConfig", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("checkInEnable", false);
            o.addProperty("privateStreamEnable", false);
            o.add("terms", terms(srv));
            o.addProperty("minDisplayLevel", 1);
            o.addProperty("maxBookmarkCount", 10);
            o.addProperty("audioCategoryId", 0);
            o.addProperty("directMessagePollingInterval", 10);
            o.addProperty("pipModePollingInterval", 10);
            o.add("gemMembershipMeta", ShopHandlers.gemMeta());
            o.add("csUserId", null);
            o.addProperty("userPrivacyPolicyOn", state.userPrivacyPolicyOn);
            JsonArray order = new JsonArray();
            // the home tabs the app builds
            for (String tab : new String[] {"DISCOVER", "PK", "GROUP", "FEATURED"}) {
                order.add(tab);
            }
            o.add("homeCategoryOrder", order);
            o.add("validHomeCategoryTypes", order);
            o.add("inAppUpdatePriorities", new JsonArray());
            return o;
        });
        srv.get("/config/getOnairConfig", req -> {
            JsonObject chat = new JsonObject();
            chat.add("fallbackMessages", new JsonObject());
            chat.addProperty("pingInterval", 30000);
            chat.addProperty("connectRetryCount", 3);
            chat.addProperty("connectRetryInterval", 1000);
            JsonObject rtmp = new JsonObject();
            rtmp.addProperty("bufferDurationForPlayback", 2500);
            rtmp.addProperty("bufferDurationForPlaybackAfterRebuffer", 5000);
            rtmp.addProperty("maxBufferDuration", 8000);
            rtmp.addProperty("minBufferDuration", 5000);
            rtmp.add("rtmpEdgeUrls", new JsonArray());
            JsonObject service = new JsonObject();
            service.addProperty("rtmpDelayMillis", 0);
            service.addProperty("hlsDelayMillis", 0);
            service.addProperty("minPledgeDuration", 0);
            service.addProperty("maxPledgeDuration", 0);
            service.addProperty("pkGamePunishingDuration", 0);
            JsonObject o = new JsonObject();
            o.add("chatConfig", chat);
            o.add("hlsPlayerConfig", null);
            o.add("rtmpPlayerConfig", rtmp);
            o.add("serviceConfigView", service);
            return o;
        });
        srv.get("/home/getCustomNotice", req -> state.customNotice);
        // the decoration catalogue the server holds
        srv.get("/reaction/getDecorationList", req -> {
            JsonArray a = new JsonArray();
            for (JsonObject d : state.decorationCatalogue) a.add(d.deepCopy());
            JsonObject o = new JsonObject();
            o.add("decorationList", a);
            return o;
        });
        srv.get("/item/getMetaList", req -> srv.shop.itemMetas());
    }
}
