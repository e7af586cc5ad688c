/*
 * Local stand-in API server: stream decorations (placards). The streamer of an on-air stream puts a
 * decoration on it (one per type: a new one of the same type replaces the old), moves or retitles it,
 * and takes it off; each change reaches the stream's chat (createDecoration, updateDecoration,
 * deleteDecoration) and the viewers' player/syncInfo lists what is on the stream.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class DecorationHandlers {

    private final LocalApiServer srv;
    private final State state;

    DecorationHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    /** The decorations on a stream (DecorationInfoView list). */
    static JsonArray list(State.Stream s) {
        JsonArray a = new JsonArray();
        for (JsonObject d : s.decorations.values()) a.add(d);
        return a;
    }

    private State.Stream myOnAirStream(Req req, String streamId) throws ApiError {
        State.User me = UserHandlers.me(state, req);
        State.Stream s = state.stream(streamId);
        if (s == null || s.streamerId != me.id) throw new ApiError(403, "not your stream");
        if (!s.onAir()) throw new ApiError(400, "the stream is not on air");
        return s;
    }

    /** The stream holding the decoration of the body's decorationId, the caller's own. */
    private State.Stream streamOf(Req req, long decorationId) throws ApiError {
        State.User me = UserHandlers.me(state, req);
        for (State.Stream s : state.streams.values()) {
            if (s.decorations.containsKey(decorationId)) {
                if (s.streamerId != me.id) throw new ApiError(403, "not your stream");
                return s;
            }
        }
        throw new ApiError(404, "no such decoration: " + decorationId);
    }

    private void tell(State.Stream s, String type, JsonObject decoration) {
        JsonObject d = new JsonObject();
        d.addProperty("decorationId", decoration.get("decorationId").getAsString());
        // the chat carries the style as JSON text inside the payload (the app's DecorationStyleViewTypeAdapter)
        JsonObject info = decoration.deepCopy();
        if (info.get("style") != null && info.get("style").isJsonObject()) info.addProperty("style", info.get("style").toString());
        d.add("decorationInfo", info);
        d.addProperty("sentAt", State.now() / 1000);
        srv.chat.broadcast(s.id, type, d);
    }

    void register() {
        srv.post("/decoration/register", req -> {
            State.Stream s = myOnAirStream(req, req.s("streamId"));
            String type = req.s("type");
            String resourceId = req.s("decorationResourceId");
            if (type == null || resourceId == null) throw new ApiError(400, "no decoration type or resource");
            for (Iterator<JsonObject> it = s.decorations.values().iterator(); it.hasNext(); ) {
                JsonObject old = it.next();
                if (type.equals(old.get("type").getAsString())) {
                    it.remove();
                    tell(s, "deleteDecoration", old);
                }
            }
            JsonObject d = new JsonObject();
            long id = state.nextDecorationId++;
            d.addProperty("decorationId", id);
            d.addProperty("decorationResourceId", resourceId);
            d.addProperty("title", req.s("title"));
            d.addProperty("type", type);
            d.add("style", req.body().get("style"));
            d.addProperty("createdTime", State.now());
            s.decorations.put(id, d);
            tell(s, "createDecoration", d);
            return d;
        });
        srv.post("/decoration/update", req -> {
            long id = Long.parseLong(req.s("decorationId"));
            State.Stream s = streamOf(req, id);
            JsonObject d = s.decorations.get(id);
            if (req.s("title") != null) d.addProperty("title", req.s("title"));
            if (req.body().has("style") && req.body().get("style").isJsonObject()) d.add("style", req.body().get("style"));
            tell(s, "updateDecoration", d);
            return d;
        });
        srv.post("/decoration/delete", req -> {
            long id = Long.parseLong(req.s("decorationId"));
            State.Stream s = streamOf(req, id);
            tell(s, "deleteDecoration", s.decorations.remove(id));
            return null;
        });
    }
}
