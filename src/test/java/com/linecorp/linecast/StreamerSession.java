package com.linecorp.linecast;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;


import static org.robolectric.Shadows.shadowOf;

/**
 * A streamer's device for the recorder tests: an account on the local API server signed in to the app, an ARM
 * device (the recorder refuses other CPUs) with camera, microphone and storage granted.
 */
public final class StreamerSession {

    /**
     * A phone's primary audio output (48 kHz, 192 frames), which AudioManager's output properties report;
     * Robolectric's audio system has none. For @Config(shadows = StreamerSession.PhoneAudio.class).
     */
    @Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
    public static class PhoneAudio extends ShadowAudioSystem {
        @Implementation
        protected static int getPrimaryOutputSamplingRate() {
            return 48000;
        }

        @Implementation
        protected static int getPrimaryOutputFrameCount() {
            return 192;
        }
    }

    /**
     * The device's audio engine starting to record (and to play received guest streams). Android's
     * ByteBuffer.allocateDirect gives array-backed buffers, the JVM's do not, so the engine's check for one is left
     * out; its native start is a no-op here anyway. For @Config(shadows = StreamerSession.AudioEngine.class) in tests
     * whose broadcast session connects or whose guest call receives channels.
     */
    @Implements(className = "com.linecorp.yuki.live.android.audio.NativeAudioEngine")
    public static class AudioEngine {
        @Implementation
        protected void startRecord() {
        }

        @Implementation
        protected void startPlay() {
        }
    }

    private StreamerSession() {
    }

    /**
     * Signs up an account on the server, signs the app in with it; the device is an ARM phone with a front camera
     * and grants the recorder's permissions.
     */
    public static String[] signIn(String name) {
        String[] user = TestAccounts.user(name, "JP");
        TestAccounts.signIn(user, name);
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return user;
    }

    /** A new user, daichi, who follows the streamer: {id, access token}. */
    public static String[] follower(String[] streamer) {
        String[] fan = TestAccounts.user("daichi", "JP");
        com.google.gson.JsonObject follow = new com.google.gson.JsonObject();
        follow.addProperty("streamerId", streamer[0]);
        TestAccounts.call("POST", "user/follow", fan[1], follow);
        return fan;
    }

    /**
     * In a recorder's open invitation window (its tabs' lists held by the given manager) the streamer picks daichi on
     * the Followers tab and sends; returns the first user the server holds invited to the stream.
     */
    public static String inviteFollower(androidx.fragment.app.Fragment invitations,
            androidx.fragment.app.FragmentManager tabs, String[] streamer, String streamId) {
        android.app.Activity recorder = invitations.requireActivity();
        Taps.tap(((com.google.android.material.tabs.TabLayout) invitations.requireView()
                .findViewById(com.linecorp.live.R.id.tab_layout)).getTabAt(1).view);
        Screens.settle(recorder);
        Taps.tapRow(tabs.findFragmentByTag("android:switcher:" + com.linecorp.live.R.id.view_pager + ":1")
                .requireView().findViewById(com.linecorp.live.R.id.recycler_view), "daichi");
        Taps.tap(invitations.requireView().findViewById(com.linecorp.live.R.id.invite_btn));
        Screens.settle(recorder);
        return TestAccounts.call("GET", "privateStream/getInvitationList?streamId=" + streamId, streamer[1], null)
                .getAsJsonArray("invitationList").get(0).getAsString();
    }

    /** The streamer opens the recorder from its link and goes live; the engine reports the session connected. */
    public static com.linecorp.linecast.p7creator2.BroadCastingMainActivity2 onAir() {
        return onAir(open());
    }

    /** The streamer opens the recorder from its link: its preview. */
    public static com.linecorp.linecast.p7creator2.BroadCastingMainActivity2 open() {
        return (com.linecorp.linecast.p7creator2.BroadCastingMainActivity2) Screens.launch(new android.content.Intent(
                android.content.Intent.ACTION_VIEW, android.net.Uri.parse("linecast://recorder"))
                .addCategory(android.content.Intent.CATEGORY_BROWSABLE));
    }

    /** In the recorder's preview the streamer taps the shutter; the engine reports the session connected. */
    public static com.linecorp.linecast.p7creator2.BroadCastingMainActivity2 onAir(
            com.linecorp.linecast.p7creator2.BroadCastingMainActivity2 recorder) {
        Taps.tap(recorder.findViewById(com.linecorp.live.R.id.btn_shutter));
        Screens.settle(recorder);
        sessionConnected(engine(recorder));
        Screens.settle(recorder);
        return recorder;
    }

    /**
     * With the "use new recorder" developer flag off, the streamer opens the legacy recorder from its link and goes
     * live; the engine reports the session connected.
     */
    public static com.linecorp.linecast.p7creator.BroadCastingMainActivity legacyOnAir() {
        com.linecorp.linecast.config.FeatureFlags.useNewRecorder.resetValue();
        // the phone's H.264 encoder, which the recorder's video encoder looks up; Robolectric's codec list is empty
        android.media.MediaFormat avc = new android.media.MediaFormat();
        avc.setString(android.media.MediaFormat.KEY_MIME, android.media.MediaFormat.MIMETYPE_VIDEO_AVC);
        android.media.MediaCodecInfo.CodecProfileLevel high = new android.media.MediaCodecInfo.CodecProfileLevel();
        high.profile = android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true).setColorFormats(new int[] {21}).setProfileLevels(
                                new android.media.MediaCodecInfo.CodecProfileLevel[] {high}).build()).build());
        com.linecorp.linecast.p7creator.BroadCastingMainActivity recorder =
                (com.linecorp.linecast.p7creator.BroadCastingMainActivity) Screens.launch(new android.content.Intent(
                        android.content.Intent.ACTION_VIEW, android.net.Uri.parse("linecast://recorder"))
                        .addCategory(android.content.Intent.CATEGORY_BROWSABLE));
        Taps.tap(recorder.findViewById(com.linecorp.live.R.id.btn_shutter));
        Screens.settle(recorder);
        sessionConnected(field(field(recorder, "broadcastController"), "liveService"));
        Screens.settle(recorder);
        return recorder;
    }

    /**
     * Settles the on-air recorder until its chat socket is open and the room has answered on it, as the streamer
     * waits for the chat to connect before viewers are heard: the chat connects on its own threads, and the room does
     * not replay what was said before the streamer joined.
     */
    public static void chatJoined(android.app.Activity recorder, com.linecorp.linecast.p7chat.LiveChatFragment chat) {
        com.linecorp.linecast.p7chat.ChatConnectionManager manager = chat.getChatConnectionManager();
        for (int i = 0; !(manager.isSocketConnected() && (Boolean) field(manager, "connectionPending")); i++) {
            if (i == 10) {
                throw new AssertionError("the streamer's chat did not join the stream's room");
            }
            Screens.settle(recorder);
        }
    }

    /**
     * The accepted PK match gets ready: the recorder's player of the opponent's stream reports playing, as the
     * device's player does once frames arrive, and the opponent's recorder (on the server alone) says it is ready too.
     */
    public static void opponentPlays(android.app.Activity recorder, com.linecorp.linecast.player.CommonPlayerFragment player,
            String[] opponent, String matchId) {
        player.onPlaying(player.getPlayer(), false);
        com.google.gson.JsonObject ready = new com.google.gson.JsonObject();
        ready.addProperty("pkMatchId", matchId);
        TestAccounts.call("POST", "pk/ready", opponent[1], ready);
        Screens.settle(recorder);
    }

    /**
     * A recorder's publishing engine reports its RTMP session connected (session status 3), as its native side
     * calls back into the engine's broadcaster; the recorder's on-air state follows.
     */
    private static void sessionConnected(Object engine) {
        ((com.linecorp.yuki.live.android.YukiLiveSingletonService.CallbackListener) field(engine, "callbackListener"))
                .onSessionStatusChanged(3);
    }

    /** The camera and publishing engine (yuki's live service) of the given new recorder. */
    public static com.linecorp.yuki.live.android.YukiLiveService engine(android.app.Activity recorder) {
        return (com.linecorp.yuki.live.android.YukiLiveService) field(field(recorder, "recorderManager"), "service");
    }

    /**
     * Clicks the row of a recorder's list that shows the text, made and bound by the list's own adapter: its view
     * of the given id, or with 0 the nearest clickable view around the text. Fails, as {@link Taps#tapRow} does,
     * unless a user could see the list.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void clickRow(androidx.recyclerview.widget.RecyclerView list, String text, int id) {
        Taps.shown(list);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                    adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (Screens.texts(holder.itemView).stream().anyMatch(t -> t.contains(text))) {
                android.view.View target = id != 0 ? holder.itemView.findViewById(id) : holder.itemView;
                if (id == 0) {
                    target = clickableAround(holder.itemView, text);
                }
                if (!target.isEnabled()) {
                    throw new AssertionError(text + "'s row control is disabled");
                }
                target.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static android.view.View clickableAround(android.view.View view, String text) {
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = clickableAround(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found.hasOnClickListeners() || !view.hasOnClickListeners() ? found : view;
                }
            }
            return null;
        }
        return view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString()
                .contains(text) ? view : null;
    }

    private static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name + " in " + owner.getClass());
    }
}
