/*
 * Holds the app's debug and feature settings as static preference objects, one per setting. Each
 * constructor registers its object with the shared PrefStore while FeatureFlags is being
 * initialized, so the store must be ready before this class is first touched. Each key string is
 * the SharedPreferences key the value lives under, so changing a key's text, even its spacing,
 * leaves the old stored value behind and falls back to the default. For the boolean, int and
 * string prefs, the first getValue reads the store and later calls return the cached value.
 */
package com.linecorp.linecast.config;

import com.linecorp.linecast.apiclient.p7model.enums.EntranceFormatType;

/**
 * Stores settings for this app including feature toggles and debug configurations.
 */
public final class FeatureFlags {
    /**
     * The logging switches from here to disableWebSocketLog all default to false, so each kind of
     * logging stays off until a true value is stored.
     */
    public static BooleanPref httpHeaderLog = new BooleanPref("Http Header Log", false);
    public static BooleanPref httpBodyLog = new BooleanPref("Http Body Log", false);
    public static BooleanPref iabConsoleLog = new BooleanPref("IAB console Log", false);
    public static BooleanPref udpLog = new BooleanPref("Udp Log", false);
    /**
     * udpLogIp defaults to the empty string, which StringPref returns as is when nothing is
     * stored; udpLog is the switch and this IP and udpLogPort are its values.
     */
    public static StringPref udpLogIp = new StringPref("Udp Log IP", "");
    public static IntPref udpLogPort = new IntPref("Udp Log Port", 12500);
    public static BooleanPref fileLog = new BooleanPref("File Log", false);
    public static BooleanPref disableHttpLog = new BooleanPref("Disable Http Log", false);
    public static BooleanPref disableWebSocketLog = new BooleanPref("Disable WebSocket Log", false);
    /**
     * Unlike most flags here, the remote and RTMP player switches default to true, so both players
     * are on unless a stored value turns them off.
     */
    public static BooleanPref enableRemotePlayer = new BooleanPref("Enable remote player", true);
    public static BooleanPref enableRtmpPlayer = new BooleanPref("Enable rtmp player", true);
    public static BooleanPref playerStatusInfoVisible = new BooleanPref("Player status info visible", false);
    /**
     * RTMP buffer values in milliseconds, per the key text; the defaults keep the minimum of 5000
     * below the maximum of 8000, and the playback values of 2500 and 5000 stay within that
     * maximum.
     */
    public static IntPref rtmpMinBufferMs = new IntPref("RTMP Min Buffer (ms)", 5000);
    public static IntPref rtmpMaxBufferMs = new IntPref("RTMP Max Buffer (ms)", 8000);
    public static IntPref rtmpBufferForPlaybackMs = new IntPref("RTMP Buffer for Playback (ms)", 2500);
    public static IntPref rtmpBufferForPlaybackAfterRebufferMs = new IntPref("RTMP Buffer for Playback after Rebuffer (ms)", 5000);
    public static BooleanPref enableLandscape = new BooleanPref("Enable landscape", false);
    public static BooleanPref enablePreviewLoader = new BooleanPref("Enable preview loader", false);
    public static BooleanPref enablePkItemTimer = new BooleanPref("Enable pk item timer", false);
    /**
     * rtmpAsyncParam defaults to empty, so nothing is returned for it until a string is stored.
     */
    public static StringPref rtmpAsyncParam = new StringPref("rtmp async param", "");
    /**
     * The HLS buffer values use the same four defaults as the RTMP ones but their own keys, so
     * each protocol can be tuned separately.
     */
    public static IntPref hlsMinBufferMs = new IntPref("HLS Min Buffer (ms)", 5000);
    public static IntPref hlsMaxBufferMs = new IntPref("HLS Max Buffer (ms)", 8000);
    public static IntPref hlsBufferForPlaybackMs = new IntPref("HLS Buffer for Playback (ms)", 2500);
    public static IntPref hlsBufferForPlaybackAfterRebufferMs = new IntPref("HLS Buffer for Playback after Rebuffer (ms)", 5000);
    public static BooleanPref displayPlayerContentType = new BooleanPref("Display Player Content Type", false);
    /**
     * overrideApiHost is the switch and apiHost the value; apiHost has its own non-empty default,
     * which getValue returns while nothing is stored.
     */
    public static BooleanPref overrideApiHost = new BooleanPref("Override Api Host", false);
    public static StringPref apiHost = new StringPref("Api Host", "http://api.stream-beta.example");
    /**
     * The tracking service's collector (events and error reports); empty keeps the stage's own server.
     */
    public static StringPref trackingCollectorUrl = new StringPref("Tracking Collector Url", "");
    /**
     * overrideObsUrl and obsUrl form the same switch-and-value pair for the OBS address.
     */
    public static BooleanPref overrideObsUrl = new BooleanPref("Override OBS Url", false);
    public static StringPref obsUrl = new StringPref("OBS Url", "http://obs-beta.example/");
    /**
     * enableMockApiResponse pairs with mockApiResponseDelay, an int whose default is 300.
     */
    public static BooleanPref enableMockApiResponse = new BooleanPref("Enable Mock Api Response", false);
    public static IntPref mockApiResponseDelay = new IntPref("Mock Api Response Delay", 300);
    public static BooleanPref disableP7LiveApiHeader = new BooleanPref("Disable P7Live Api Header", false);
    public static BooleanPref enableInAppBrowserDebugMenu = new BooleanPref("Enable InAppBrowser Debug Menu", false);
    public static BooleanPref enableInAppBrowserAccessTokenParameter = new BooleanPref("Enable InAppBrowser AccessToken Parameter", false);
    /**
     * enableApiCache defaults to true, so caching stays on unless a stored false turns it off.
     */
    public static BooleanPref enableApiCache = new BooleanPref("Enable api cache", true);
    public static BooleanPref enableForcedDownload = new BooleanPref("Enable forced download", false);
    /**
     * Mock decoration switches; the frame, entrance and chat string values that follow all default
     * to empty.
     */
    public static BooleanPref enableMockFrame = new BooleanPref("Enable mock frame", false);
    public static BooleanPref enableMockEntrance = new BooleanPref("Enable mock entrance", false);
    public static BooleanPref enableMockChat = new BooleanPref("Enable mock chat", false);
    public static StringPref frameSmall = new StringPref("Frame/Small", "");
    public static StringPref frameMedium = new StringPref("Frame/Medium", "");
    public static StringPref frameLarge = new StringPref("Frame/Large", "");
    public static StringPref frameAnimation = new StringPref("Frame/animation", "");
    public static StringPref frameParticle = new StringPref("Frame/particle", "");
    public static StringPref entranceBg = new StringPref("Entrance/bg", "");
    public static StringPref entranceLayerImage = new StringPref("Entrance/layerImage", "");
    public static StringPref chatBg = new StringPref("Chat/bg", "");
    /**
     * Stores an enum constant's name as text, defaulting to the name of ENTRANCE_FORMAT_1;
     * renaming that constant would leave stored names that no longer match any constant.
     */
    public static StringPref entranceFormatType = new StringPref("Entrance format type", EntranceFormatType.ENTRANCE_FORMAT_1.name());
    /**
     * Several keys from here on end in a space; the stored value is found only by the exact text,
     * with the space included.
     */
    public static BooleanPref enableForcedMccMnc = new BooleanPref("Enable Forced MCC-MNC ", false);
    public static BooleanPref userPrivacy = new BooleanPref("User privacy ", true);
    public static BooleanPref enableAccessApiWithoutLogin = new BooleanPref("Enable Access API Without Login ", true);
    /**
     * The country, MCC-MNC, store-country and currency values all default to empty.
     */
    public static StringPref mccMncCode = new StringPref("MCC_MNC_CODE", "");
    public static StringPref countryCode = new StringPref("COUNTRY_CODE", "");
    public static BooleanPref enableForcedStoreCountry = new BooleanPref("Enable Forced Store Country ", false);
    public static BooleanPref enableNotExcludeCountry = new BooleanPref("Enable Not Exclude Country ", false);
    public static StringPref storeCountryCode = new StringPref("STORE_COUNTRY_CODE", "");
    public static StringPref inputCurrency = new StringPref("INPUT_CURRENCY", "");
    /**
     * enablePassBillingConfirmUrl defaults to true, unlike the chat payload switches after it.
     */
    public static BooleanPref enablePassBillingConfirmUrl = new BooleanPref("Enable pass billing confirm url ", true);
    public static BooleanPref enableChatCustomPayload = new BooleanPref("Enable chat custom payload ", false);
    public static BooleanPref enableChatPayloadGenerator = new BooleanPref("Enable chat payload generator ", false);
    public static BooleanPref enableChatPayloadGeneratorEntrance = new BooleanPref("Enable chat payload generator(entrance) ", false);
    /**
     * Two separate PiP switches with different keys; the first defaults to false and the second to
     * true.
     */
    public static BooleanPref enablePrototypePip = new BooleanPref("Enable prototype pip ", false);
    public static BooleanPref enablePrototypePip2 = new BooleanPref("Enable prototype pip 2", true);
    public static BooleanPref enableSharingBookmark = new BooleanPref("Enable sharing bookmark", false);
    /**
     * Per-endpoint switches keyed by the API path text, all false by default.
     */
    public static BooleanPref apiHomeGetMain = new BooleanPref("/home/getMain", false);
    public static BooleanPref apiNotificationGetList = new BooleanPref("/notification/getList", false);
    public static BooleanPref apiNotificationGetNewCount = new BooleanPref("/notification/getNewCount", false);
    public static BooleanPref apiRankingGetStreamerList = new BooleanPref("/ranking/getStreamerList", false);
    public static BooleanPref apiUserGetMyHome = new BooleanPref("/user/getMyHome", false);
    public static BooleanPref apiUserGetPushSetting = new BooleanPref("/user/getPushSetting", false);
    public static BooleanPref apiReactionGetAllGiftList = new BooleanPref("/reaction/getAllGiftList", false);
    public static BooleanPref apiReactionGetAvailableGiftList = new BooleanPref("/reaction/getAvailableGiftList", false);
    public static BooleanPref apiSearchGetAll = new BooleanPref("/search/getAll", false);
    public static BooleanPref apiSearchGetStreamList = new BooleanPref("/search/getStreamList", false);
    public static BooleanPref apiSearchGetStreamerList = new BooleanPref("/search/getStreamerList", false);
    public static BooleanPref apiStreamerGetFanList = new BooleanPref("/streamer/getFanList", false);
    public static BooleanPref apiPlayerGetPlayInfo = new BooleanPref("/player/getPlayInfo", false);
    public static BooleanPref enableAutoPlayDebugMenu = new BooleanPref("Enable Auto Playe Debug Menu", false);
    /**
     * Switches for showing analytics, TS and callback events, all false by default.
     */
    public static BooleanPref enableShowGaScreen = new BooleanPref("Enable Show GA Screen", false);
    public static BooleanPref enableShowGaEvent = new BooleanPref("Enable Show GA Event", false);
    public static BooleanPref enableShowTsEvent = new BooleanPref("Enable Show TS Event", false);
    public static BooleanPref enableShowAirArmorCallbackEvent = new BooleanPref("Enable Show AirArmor Callback Event", false);
    public static BooleanPref enableDebug = new BooleanPref("Enable Debug", false);
    /**
     * maxRecentCount and pageSize both default to 10.
     */
    public static IntPref maxRecentCount = new IntPref("Max recent count", 10);
    public static IntPref pageSize = new IntPref("Page size", 10);
    /**
     * enablePkInvitationDuration is the switch, while pkInvitationDuration is a DurationPref that
     * sets its duration to 30 seconds in its own constructor instead of reading a stored value.
     */
    public static BooleanPref enablePkInvitationDuration = new BooleanPref("Enable PK Invitation duration", false);
    public static DurationPref pkInvitationDuration = new DurationPref("PK Invitation duration");
    public static StringPref deviceLevel = new StringPref("DeviceLevel", "");
    public static BooleanPref forceChangeDisplayId = new BooleanPref("Force Change DisplayId", false);
    public static BooleanPref alwaysShowSignUpPopup = new BooleanPref("Always Show SignUp Popup", false);
    public static BooleanPref useMinuteOnRegister = new BooleanPref("use minute on register", false);
    public static BooleanPref useDefaultInputOnRegister = new BooleanPref("use default input on register", false);
    public static IntPref onAirFanListPageSize = new IntPref("onair fanlist page size", 0);
    public static BooleanPref enableApngLog = new BooleanPref("Enable APNG log", false);
    public static BooleanPref useNewRecorder = new BooleanPref("use new recorder", true);
    /**
     * The key text names a range of 0 to 5, but IntPref does not check ranges, so any stored int
     * is returned as is; the default is 3.
     */
    public static IntPref inAppUpdateRequestPriority = new IntPref("in-app update request priority [0,5]", 3);
    public static BooleanPref useMinuteOnCustomNotice = new BooleanPref("use minute on custom notice", false);
    /**
     * Debug option read by the player: plays a sample stream instead of the stream's own URL.
     */
    public static BooleanPref useTestStream = new BooleanPref("Use test stream", false);
}
