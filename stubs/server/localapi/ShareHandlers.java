/*
 * Local stand-in API server: share links. A stream's (or a streamer's) share URL is its web address on
 * this server, with the start position of a shared moment and the autoplay flag when asked.
 */
package localapi;

import com.google.gson.JsonObject;

import localapi.LocalApiServer.ApiError;

final class ShareHandlers {

    private final LocalApiServer srv;
    private final State state;

    ShareHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    private static JsonObject url(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return o;
    }

    void register() {
        srv.get("/stream/getShareUrl", req -> {
            State.Stream s = state.stream(req.q("streamId"));
            if (s == null) throw new ApiError(404, "no such stream: " + req.q("streamId"));
            String url = srv.url() + "stream/" + s.sid();
            long start = req.q("startPosition") == null ? 0 : Long.parseLong(req.q("startPosition"));
            if (start > 0) url += "?t=" + start;
            if ("true".equals(req.q("autoPlay"))) url += (start > 0 ? "&" : "?") + "autoplay=true";
            return url(url);
        });
        srv.get("/streamer/getShareUrl", req -> {
            State.User u = state.user(req.q("streamerId"));
            if (u == null) throw new ApiError(404, "no such user: " + req.q("streamerId"));
            return url(srv.url() + "user/" + u.sid());
        });
    }
}
