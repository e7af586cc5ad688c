/*
 * Local stand-in API server: guest calls. A viewer of an on-air stream asks to join the streamer on
 * video (/guestStream/applyInvitation, with the snapshot it uploaded) and may take the request back
 * (/guestStream/cancelApplyingInvitation); /guestStream/getInfo gives the stream's request list and
 * its guests, newest request first. A streamer who takes no requests
 * (/streamer/updateApplicantPermission DENY) gets none. The streamer invites a viewer into a guest slot
 * (/guestStream/sendInvitation), which the viewer's player hears in the stream's chat room
 * (sendGuestStreamInvitation); the invitation stands for 50 seconds (the app's answer countdown), and the viewer accepts it
 * (/guestStream/acceptInvitation: the viewer is a guest and gets where to publish and what to play) or
 * turns it down (/guestStream/rejectInvitation); the streamer takes a waiting invitation back
 * (/guestStream/cancelInvitation, which the viewer's player hears as cancelGuestStreamInvitation) or ends a guest's
 * call (/guestStream/end), as a guest ends the own call; the room hears endGuestStream whenever a guest's call ends.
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

    /** How long an invitation waits for the viewer's answer. */
    static final long INVITATION_MS = 50_000;
    /** Guest slots next to the streamer. */
    static final int SLOTS = 3;

    static final class Invitation {
        long userId;
        int slotId;
        String status = "INVITE";
        boolean applicant;
        long startTime;
        long endTime;
    }

    /** per stream: its invitations and guests by user id */
    private final Map<Long, Map<Long, Invitation>> invitations = new LinkedHashMap<>();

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

    /** The stream's standing invitations (expired ones dropped) and guests. */
    private Map<Long, Invitation> invitationsOf(State.Stream s) {
        Map<Long, Invitation> m = invitations.computeIfAbsent(s.id, k -> new LinkedHashMap<>());
        m.values().removeIf(i -> "INVITE".equals(i.status) && i.endTime < State.now());
        return m;
    }

    /** GuestStreamInvitationView */
    private JsonObject invitation(Invitation i, State.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("slotId", i.slotId);
        o.addProperty("status", i.status);
        o.add("viewer", Views.streamer(state, state.users.get(i.userId), viewer, Views.Kind.STREAMER));
        o.add("timeInfo", Views.serverTime(i.startTime, i.endTime));
        o.addProperty("applicant", i.applicant);
        return o;
    }

    /** The RTMP stream key of a guest's picture in a stream. */
    private static String guestKey(State.Stream s, long userId) {
        return s.streamKey + "-guest" + userId;
    }

    /** GuestStreamPlayInfoView for the given user: who is invited, what to play, and the user's own publish URL. */
    private JsonObject playInfo(State.Stream s, State.User me) {
        JsonArray inviting = new JsonArray();
        JsonArray players = new JsonArray();
        JsonObject host = new JsonObject();
        host.add("streamer", Views.streamer(state, state.users.get(s.streamerId), me, Views.Kind.TINY));
        host.addProperty("slotId", 0);
        host.addProperty("rtmpPlayUrl", Views.rtmpPlayUrl(s));
        host.add("rtmpsPlayUrl", null);
        host.addProperty("status", s.status);
        players.add(host);
        JsonObject recorder = null;
        for (Invitation i : invitationsOf(s).values()) {
            State.User u = state.users.get(i.userId);
            if ("INVITE".equals(i.status)) {
                JsonObject o = new JsonObject();
                o.addProperty("slotId", i.slotId);
                o.add("viewer", Views.streamer(state, u, me, Views.Kind.VIEWER));
                o.add("timeInfo", Views.serverTime(i.startTime, i.endTime));
                inviting.add(o);
            } else if (me != null && i.userId == me.id) {
                JsonObject info = new JsonObject();
                info.addProperty("streamId", s.sid());
                info.addProperty("streamKey", guestKey(s, i.userId));
                info.addProperty("streamingUrl", "rtmp://127.0.0.1:1935/live");
                info.addProperty("queryString", "");
                info.add("quality", null);
                info.add("audioQuality", null);
                recorder = new JsonObject();
                recorder.add("streamer", Views.streamer(state, u, me, Views.Kind.TINY));
                recorder.add("recorderInfo", info);
            } else {
                JsonObject o = new JsonObject();
                o.add("streamer", Views.streamer(state, u, me, Views.Kind.TINY));
                o.addProperty("slotId", i.slotId);
                o.addProperty("rtmpPlayUrl", "rtmp://127.0.0.1:1935/live/" + guestKey(s, i.userId));
                o.add("rtmpsPlayUrl", null);
                o.addProperty("status", "ON_AIR");
                players.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("invitingList", inviting);
        o.add("playerList", players);
        o.add("recorder", recorder);
        return o;
    }

    /** The caller's own on-air stream named in the request. */
    private State.Stream streamersOwn(LocalApiServer.Req req) throws ApiError {
        State.User me = UserHandlers.me(state, req);
        State.Stream s = onAir(req.s("streamId"));
        if (s.streamerId != me.id) throw new ApiError(403, "not your stream");
        return s;
    }

    /** The streamer drops the target user's invitation of the own stream in the given status (else 404, missing). */
    private Object drop(LocalApiServer.Req req, String status, String missing) throws ApiError {
        State.Stream s = streamersOwn(req);
        Invitation i = invitationsOf(s).get(Long.parseLong(req.s("targetUserId")));
        if (i == null || !status.equals(i.status)) throw new ApiError(404, missing);
        invitationsOf(s).remove(i.userId);
        state.changed();
        return null;
    }

    /** The guest's call in the stream is over: the room hears endGuestStream with the guest as user (players and recorders close its slot). */
    private void ended(State.Stream s, State.User guest) {
        invitationsOf(s).remove(guest.id);
        state.changed();
        JsonObject d = new JsonObject();
        d.add("user", Views.chatUser(guest, false));
        d.addProperty("sentAt", State.now() / 1000);
        d.addProperty("guestStreamCount", invitationsOf(s).values().stream().filter(i -> "ACCEPT".equals(i.status)).count());
        srv.chat.broadcast(s.id, "endGuestStream", d);
    }

    /** The caller's invitation in the stream in the given status, or 404. */
    private Invitation mine(State.Stream s, State.User me, String status) throws ApiError {
        Invitation i = invitationsOf(s).get(me.id);
        if (i == null || !status.equals(i.status)) throw new ApiError(404, "no invitation");
        return i;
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
            JsonArray invited = new JsonArray();
            for (Invitation i : invitationsOf(s).values()) invited.add(invitation(i, viewer));
            o.add("invitationList", invited);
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
                    : image.has("oid") ? srv.obsObjectUrl(image.get("svc").getAsString(), image.get("sid").getAsString(),
                    image.get("oid").getAsString()) : null;
            applicantsOf(s).remove(me.id);
            applicantsOf(s).put(me.id, url);
            state.changed();
            return applicant(me, url, me);
        });
        srv.post("/guestStream/sendInvitation", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = onAir(req.s("streamId"));
            if (s.streamerId != me.id) throw new ApiError(403, "not your stream");
            State.User guest = UserHandlers.target(state, req.s("targetUserId"));
            Map<Long, Invitation> m = invitationsOf(s);
            if (m.containsKey(guest.id)) throw new ApiError(409, "already invited");
            int slot = 1;
            for (Invitation i : m.values()) if (i.slotId >= slot) slot = i.slotId + 1;
            if (slot > SLOTS) throw new ApiError(403, "no free guest slot");
            Invitation i = new Invitation();
            i.userId = guest.id;
            i.slotId = slot;
            i.applicant = applicantsOf(s).containsKey(guest.id);
            i.startTime = State.now();
            i.endTime = i.startTime + INVITATION_MS;
            m.put(guest.id, i);
            state.changed();
            JsonObject d = new JsonObject();
            d.addProperty("applicant", i.applicant);
            d.add("timeInfo", Views.serverTime(i.startTime, i.endTime));
            srv.chat.tell(s.id, guest.id, "sendGuestStreamInvitation", d);
            return playInfo(s, me);
        });
        srv.post("/guestStream/acceptInvitation", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = onAir(req.s("streamId"));
            Invitation i = mine(s, me, "INVITE");
            i.status = "ACCEPT";
            applicantsOf(s).remove(me.id);
            state.changed();
            return playInfo(s, me);
        });
        srv.post("/guestStream/rejectInvitation", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = onAir(req.s("streamId"));
            mine(s, me, "INVITE");
            invitationsOf(s).remove(me.id);
            state.changed();
            return null;
        });
        srv.get("/guestStream/getPlayInfo", req -> {
            State.Stream s = state.stream(req.q("streamId"));
            if (s == null) throw new ApiError(404, "no such stream");
            return playInfo(s, state.userOfToken(req.token));
        });
        srv.post("/guestStream/cancelApplyingInvitation", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = onAir(req.s("streamId"));
            if (!applicantsOf(s).containsKey(me.id)) throw new ApiError(404, "no request to cancel");
            applicantsOf(s).remove(me.id);
            state.changed();
            return null;
        });
        srv.post("/guestStream/cancelInvitation", req -> {
            // an accepted invitation can no longer be taken back: 400, on which the recorder ends the guest's call
            State.Stream s = streamersOwn(req);
            Invitation i = invitationsOf(s).get(Long.parseLong(req.s("targetUserId")));
            if (i != null && "ACCEPT".equals(i.status)) throw new ApiError(400, "the invitation was accepted");
            drop(req, "INVITE", "no open invitation");
            // the invited viewer's player closes its answer window
            JsonObject d = new JsonObject();
            d.add("user", Views.chatUser(state.users.get(i.userId), false));
            srv.chat.tell(s.id, i.userId, "cancelGuestStreamInvitation", d);
            return null;
        });
        srv.post("/guestStream/end", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = onAir(req.s("streamId"));
            if (s.streamerId == me.id) {
                drop(req, "ACCEPT", "no such guest");
                ended(s, UserHandlers.target(state, req.s("targetUserId")));
                return null;
            }
            mine(s, me, "ACCEPT");
            ended(s, me);
            return null;
        });
    }
}
