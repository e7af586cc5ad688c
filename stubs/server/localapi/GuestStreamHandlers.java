/*
 * Local stand-in API server: guest calls. A viewer of an on-air stream asks to join the streamer on
 * video (/guestStream/applyInvitation, with the snapshot it uploaded) and may take the request back
 * (/guestStream/cancelApplyingInvitation); /guestStream/getInfo gives the stream's request list and
 * its guests, newest request first. A streamer who takes no requests
 * (/streamer/updateApplicantPermission DENY) gets none.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localapi.LocalApiServer.ApiError;

final class GuestStreamHandlers {

    private final LocalApiServer srv;
    private final State state;
    /** per stream: the applicants' user ids and the snapshot each sent, in order of asking */
    private final Map<Long, Map<Long, String>> applicants = new LinkedHashMap<>();
    /** per streamer: ALLOW or DENY (requests are allowed until the streamer says otherwise) */
    private final Map<Long, String> permission = new LinkedHashMap<>();

    GuestStreamHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    private State.Stream onAir(String id) throws ApiError {
        State.Stream s = state.stream(id);
        if (s == null || !s.onAir()) throw new ApiError(404, "the stream is not on air");
        return s;
    }

    private Map<Long, String> applicantsOf(State.Stream s) {
        return applicants.computeIfAbsent(s.id, k -> new LinkedHashMap<>());
    }

    /** GuestStreamApplicantView */
    private JsonObject applicant(State.User u, String imageUrl, State.User viewer) {
        JsonObject o = new JsonObject();
        o.add("viewer", Views.streamer(state, u, viewer, Views.Kind.STREAMER));
        o.addProperty("imageUrl", imageUrl);
        return o;
    }

    void register() {
        srv.post("/streamer/updateApplicantPermission", req -> {
            State.User me = UserHandlers.me(state, req);
            String applicant = req.s("applicant");
            if (!"ALLOW".equals(applicant) && !"DENY".equals(applicant)) throw new ApiError(400, "applicant: ALLOW or DENY");
            permission.put(me.id, applicant);
            state.changed();
            return null;
        });
        srv.get("/guestStream/getInfo", req -> {
            State.Stream s = state.stream(req.q("streamId"));
            if (s == null) throw new ApiError(404, "no such stream");
            State.User viewer = state.userOfToken(req.token);
            List<Map.Entry<Long, String>> asked = new ArrayList<>(applicantsOf(s).entrySet());
            Collections.reverse(asked);
            JsonArray list = new JsonArray();
            for (Map.Entry<Long, String> a : asked) {
                list.add(applicant(state.users.get(a.getKey()), a.getValue(), viewer));
            }
            JsonObject o = new JsonObject();
            o.addProperty("applicant", permission.getOrDefault(s.streamerId, "ALLOW"));
            o.add("invitationList", new JsonArray());
            o.add("applicantViewList", list);
            return o;
        });
        srv.post("/guestStream/applyInvitation", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = onAir(req.s("streamId"));
            if (s.streamerId == me.id) throw new ApiError(400, "the streamer cannot ask to join");
            if ("DENY".equals(permission.get(s.streamerId))) throw new ApiError(403, "the streamer takes no requests");
            JsonObject image = req.body().has("imageInfo") && req.body().get("imageInfo").isJsonObject()
                    ? req.body().getAsJsonObject("imageInfo") : new JsonObject();
            String url = image.has("imageUrl") && !image.get("imageUrl").isJsonNull() ? image.get("imageUrl").getAsString()
                    : image.has("oid") ? srv.url() + "obs/" + image.get("svc").getAsString() + "/" + image.get("sid").getAsString()
                    + "/" + image.get("oid").getAsString() : null;
            applicantsOf(s).remove(me.id);
            applicantsOf(s).put(me.id, url);
            state.changed();
            return applicant(me, url, me);
        });
        srv.post("/guestStream/cancelApplyingInvitation", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = onAir(req.s("streamId"));
            if (!applicantsOf(s).containsKey(me.id)) throw new ApiError(404, "no request to cancel");
            applicantsOf(s).remove(me.id);
            state.changed();
            return null;
        });
    }
}
