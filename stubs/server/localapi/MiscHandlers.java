/*
 * Local stand-in API server: what the app asks for at start. Config and its revisions, server
 * time, the custom notice, and the terms, privacy, support and legal notice pages that identifyCountry and the misc
 * config point at.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class MiscHandlers {

    /** A stamp's image: a square this many pixels (and dp) wide. */
    static final int STAMP_SIZE = 96;
    /** Each stamp's colour, in the catalogue's order. */
    private static final int[] STAMP_COLORS = {0xFFF5B400, 0xFFE0245E};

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

    /** A PNG of one solid square of the colour. */
    private static byte[] square(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(STAMP_SIZE, STAMP_SIZE,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < STAMP_SIZE; x++) {
            for (int y = 0; y < STAMP_SIZE; y++) image.setRGB(x, y, argb);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    void register() {
        // each stamp's image, kept in the upload store (decoration/stamp/<resourceId>)
        int n = 0;
        for (JsonObject d : state.decorationCatalogue) {
            if (!"stamp".equals(d.get("type").getAsString())) continue;
            srv.obs.keep("decoration/stamp/" + d.get("resourceId").getAsString(),
                    new ObsStore.Obj(square(STAMP_COLORS[n++ % STAMP_COLORS.length]), "image/png"));
        }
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
            o.addProperty("directMessagePollingInterval", 10_000); // milliseconds, as the app reads them
            o.addProperty("pipModePollingInterval", 10_000);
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
        // the decoration catalogue the server holds, each stamp's image served from the upload store
        srv.get("/reaction/getDecorationList", req -> {
            JsonArray a = new JsonArray();
            for (JsonObject d : state.decorationCatalogue) {
                JsonObject c = d.deepCopy();
                if ("stamp".equals(c.get("type").getAsString())) {
                    String url = srv.obsObjectUrl("decoration", "stamp", c.get("resourceId").getAsString());
                    c.getAsJsonObject("assets").addProperty("animationUrl", url);
                    c.getAsJsonObject("assets").addProperty("thumbnailUrl", url);
                }
                a.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("decorationList", a);
            return o;
        });
        srv.get("/item/getMetaList", req -> srv.shop.itemMetas());
    }
}
