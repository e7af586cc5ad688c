/*
 * Sets up the process-wide application object and exposes its shared services through static
 * getters. onCreate first returns early in the ":player" process; otherwise it records the
 * instance, fills the preference stores, attaches log listeners and activity tracking, then builds
 * the session, API client, SDKs, crash reporting, install and update tracking, billing, review
 * prompts, download listeners, a crash handler and notification channels, in that order. Several
 * steps read session through getInstance, which works only because instance and session are
 * assigned before them. recentLogs is filled by a log listener and read by the crash handler and
 * getRecentLogs.
 */
package com.linecorp.linecast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.symelor.core.Nelo2Log;
import com.linecorp.linecast.apiclient.ApiServiceFactory;
import com.linecorp.linecast.apiclient.okhttp.ClientFactory;
import com.linecorp.linecast.apiclient.p7model.HlsPlayerConfigView;
import com.linecorp.linecast.apiclient.p7model.OnAirConfigView;
import com.linecorp.linecast.apiclient.p7model.RtmpPlayerConfigView;
import com.linecorp.linecast.apiservice.ApiCache;
import com.linecorp.linecast.appnative.NeloNativeService;
import com.linecorp.linecast.billing.LiveBillingShopApiHandler;
import com.linecorp.linecast.billing.SubscriptionPurchaseHandler;
import com.linecorp.linecast.config.BuildTagReader;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.filedownloader.DownloadHelper;
import com.linecorp.linecast.gcm.NotificationHelper;
import com.linecorp.linecast.gemmembership.BooleanFlags;
import com.linecorp.linecast.gemmembership.GemMembershipStatus;
import com.linecorp.linecast.gift.GiftAssetManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.netlog.FileLogger;
import com.linecorp.linecast.netlog.UdpLogger;
import com.linecorp.linecast.prefs.PrefStore;
import com.linecorp.linecast.sns.SnsUtil;
import com.linecorp.linecast.tracking.constants.TrackingEvents;
import com.linecorp.linecast.tracking.model.PurchaseEvent;
import com.linecorp.linecast.ui.p7player.pip.MiniPlayerManager;
import com.linecorp.linecast.ui.p7player.pip.PipManagerHolder;
import com.linecorp.linecast.ui.p7player.pip.PipMode;
import com.linecorp.linecast.ui.setting.CustomBoardActivity;
import com.linecorp.linecast.ui.setting.NoticeLauncher;
import com.linecorp.linecast.util.ActivityLifecycleAdapter;
import com.linecorp.linecast.util.AirArmorHelper;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.AppPreferences;
import com.linecorp.linecast.util.AppVersionUtils;
import com.linecorp.linecast.util.CpuAbi;
import com.linecorp.linecast.util.LocaleUtils;
import com.linecorp.linecast.util.ProcessLifecycleUtils;
import com.linecorp.linecast.util.ToastHelper;
import com.linecorp.linecast.util.TrackingHelper;
import com.linecorp.linecast.util.UserStateCache;
import com.linecorp.linecast.util.apnghelper.ApngTempFileManager;
import com.linecorp.linecast.util.review.AppLaunchCounter;
import com.linecorp.linecast.util.review.BroadcastingCounter;
import com.linecorp.linecast.util.review.FixedCounter;
import com.linecorp.linecast.util.review.ReviewCriteria;
import com.linecorp.linecast.util.review.ReviewPromptManager;
import com.linecorp.linecast.util.review.ReviewTrigger;
import com.linecorp.linecast.yuki.PlayerConnectionPoolManager;
import com.linecorp.live.R;
import com.linecorp.yuki.live.android.YukiLiveLogService;
import com.linecorp.yuki.live.android.YukiLiveService;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executors;

import kotlin.collections.CollectionsKt;

public class LineCastApp extends MultiDexApplication {

    /**
     * Assigned only in onCreate after the process check, so it stays null in the ":player" process
     * and before onCreate runs.
     */
    private static LineCastApp instance;

    /**
     * Throws instead of returning null, so each static getter below fails loudly when called
     * before onCreate or in the ":player" process.
     */
    public static LineCastApp getInstance() {
        if (instance == null) {
            throw new RuntimeException("Application is not attached.");
        }
        return instance;
    }

    /**
     * Delegates to apiClient, which onCreate sets after the session exists; a call made before
     * that point finds the field still null.
     */
    public static <T> T getService(Class<T> clazz) {
        return getInstance().apiClient.getApi(clazz);
    }

    public static AppPreferences getSession() {
        return getInstance().session;
    }

    /**
     * Returns the current appConfig; updateConfig replaces it on each configuration change, so a
     * caller holding an older reference keeps the previous object.
     */
    public static ToastHelper getConfig() {
        return getInstance().appConfig;
    }

    public static SnsUtil getPlayerManager() {
        return getInstance().playerManager;
    }

    public static TrackingHelper getEventTracker() {
        return getInstance().eventTracker;
    }

    public static ReviewPromptManager getReviewController() {
        return getInstance().reviewController;
    }

    public static DownloadHelper getFileDownloader() {
        return getInstance().fileDownloader;
    }

    public static GiftAssetManager getGiftManager() {
        return getInstance().giftManager;
    }

    public static BooleanFlags getDataStore() {
        return getInstance().dataStore;
    }

    public static GemMembershipStatus getStorage() {
        return getInstance().storage;
    }

    public static ProcessLifecycleUtils getProcessLifecycle() {
        return getInstance().processLifecycle;
    }

    /**
     * The follow states last seen for other users; LoginHelper resets them when the user changes.
     */
    public static UserStateCache getFollowStateCache() {
        return UserStateCache.getInstance();
    }

    /**
     * Apart from reviewController, these fields are null until onCreate assigns them, and they
     * stay null in the ":player" process.
     */
    private AppPreferences session;
    private ToastHelper appConfig;
    private ApiServiceFactory apiClient;
    private SnsUtil playerManager;
    private TrackingHelper eventTracker;
    /**
     * Created with the object, not in onCreate, so getReviewController returns it even when no
     * review criteria are added.
     */
    private ReviewPromptManager reviewController = new ReviewPromptManager();
    private DownloadHelper fileDownloader;
    private GiftAssetManager giftManager;
    private BooleanFlags dataStore;
    private GemMembershipStatus storage;
    private ProcessLifecycleUtils processLifecycle;
    /**
     * Hands out a MiniPlayerManager per PipMode through switchManager; see getPipPlayer.
     */
    private PipManagerHolder pipController;

    @Override
    public void onCreate() {
        super.onCreate();

        // The separate ":player" process skips the application setup.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The loop matches this process by pid to read its name; only that entry can cause the
        // early return.
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : procInfos){
            if (android.os.Process.myPid() == appProcess.pid) {
                // Returning here happens before instance is assigned, so none of the setup below
                // runs and getInstance throws in this process.
                if (appProcess.processName.endsWith(":player")) {
                    System.out.println("onCreate Return. " + android.os.Process.myPid());
                    return;
                }
            }
        }

        instance = this;

        // Both preference stores get their executor, map and backing file ("Setting" and
        // "DevSetting") here, before any later step can use them; each store has its own
        // single-thread executor.
        PrefStore settingPrefs = PrefStore.getInstance();
        settingPrefs.executor = Executors.newSingleThreadExecutor();
        settingPrefs.items = new HashMap<>();
        settingPrefs.pref = getSharedPreferences("Setting", MODE_PRIVATE);

        com.linecorp.linecast.config.PrefStore devSettingPrefs = com.linecorp.linecast.config.PrefStore.getInstance();
        devSettingPrefs.executor = Executors.newSingleThreadExecutor();
        devSettingPrefs.entries = new HashMap<>();
        devSettingPrefs.preferences = getSharedPreferences("DevSetting", MODE_PRIVATE);

        ApiCache.init(this);

        // Keeps the latest log lines for crash reports, trimming the oldest 50 once past 150.
        Logger.getInstance().listeners.add(new Logger.Listener() {
            @Override
            public void onLog(String log) {
                recentLogs.add(log);
                // With 151 entries, 50 are removed and 101 remain, so the deque stays between 101
                // and 150 after each trim. The concurrent deque lets any logging thread add to it
                // while the crash handler reads it; two threads trimming at once poll what is left.
                if (recentLogs.size() > 150) {
                    for (int i = 0; i < 50; i++) {
                        recentLogs.poll();
                    }
                }
            }
        });
        // Host and port are read once at startup; only the on/off flag below is read per log line.
        UdpLogger.setHost(FeatureFlags.udpLogIp.getValue());
        UdpLogger.setPort(FeatureFlags.udpLogPort.getValue());
        // The flag is checked on every log line rather than once, so turning UDP logging on or off
        // applies to the next line.
        Logger.getInstance().listeners.add(new Logger.Listener() {
            @Override
            public void onLog(String log) {
                if (FeatureFlags.udpLog.getValue()) {
                    UdpLogger.getInstance().sendLog(log);
                }
            }
        });

        // Same per-line flag check as above, appending to the file logger instead.
        Logger.getInstance().listeners.add(new Logger.Listener() {
            @Override
            public void onLog(String log) {
                if (FeatureFlags.fileLog.getValue()) {
                    FileLogger.getInstance().appendLog(log);
                }
            }
        });

        // Only resume updates currentActivity; destroy does not clear it, but the weak reference
        // lets a destroyed activity be collected, after which getCurrentActivity returns null.
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                logLifecycle("resumed", activity);
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                logLifecycle("created", activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                logLifecycle("destroyed", activity);
            }
        });

        final String deviceName = "\n DeviceName: " + Build.MODEL;
        final String osVersion = "\n OSVersion: " + Build.VERSION.RELEASE;
        String buildTag = "\n BuildTag: " + BuildTagReader.readBuildTag(this);
        // Logged after the listeners are attached, so the banner also lands in recentLogs and in
        // the UDP or file log when those are enabled.
        Logger.info("\n"
                + "============== startup information ==============\n"
                + " AppVer: 2.9.5"
                + deviceName + osVersion + buildTag + "\n"
                + " Phase: REAL\n"
                + "==================================================");

        LocaleUtils.applyAppLocale(this);

        session = new AppPreferences(this);

        ApiServiceFactory.ApiServiceParams apiServiceParams = new ApiServiceFactory.ApiServiceParams();
        apiServiceParams.context = this;
        // ClientFactory needs the session, which is why session is created on the line before;
        // getInstance works here because instance was set earlier in this method.
        apiServiceParams.config = new ClientFactory(LineCastApp.getInstance().session);
        apiClient = new ApiServiceFactory(apiServiceParams.context, apiServiceParams.config);

        playerManager = new SnsUtil();

        // Social login client setup: key and secret come from string resources, and debug output
        // is turned off.
        TwitterConfig.Builder builder = new TwitterConfig.Builder(this);
        builder.logger(new DefaultLogger());
        builder.twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitter_api_key), getString(R.string.twitter_api_secret)));
        builder.debug(false);
        Twitter.initialize(builder.build());
    
        // The notice SDK is configured through static setters: app id, server type parsed from the
        // phase string, and the board activity to show.
        jp.quatenex.common.android.notice.NoticeSdk.getInstance();
        jp.quatenex.common.android.notice.NoticeSdk.setContext(this);
        jp.quatenex.common.android.notice.NoticeSdk.setAppId(getString(R.string.lan_app_id));
        jp.quatenex.common.android.notice.NoticeSdk.setServerType(jp.quatenex.common.android.notice.model.ServerType.parse(getString(R.string.lan_app_phase)));
        jp.quatenex.common.android.notice.NoticeSdk.setResultFlag(jp.quatenex.common.android.notice.model.ResultFlag.PRIMARY);

        // Language comes from the supported locale, with English given as the default language;
        // the country is taken from the global config and logged under "LAN" for checking.
        Locale locale = NoticeLauncher.getSupportedLocale();
        jp.quatenex.common.android.notice.NoticeSdk.setLanguage(jp.quatenex.common.android.notice.util2.LocaleUtil.getLocaleString(locale));
        jp.quatenex.common.android.notice.NoticeSdk.setCountry(GlobalConfigManager.getInstance().getCountry2());
        jp.quatenex.common.android.notice.NoticeSdk.setDefaultLanguage(Locale.ENGLISH.getLanguage());
        jp.quatenex.common.android.notice.board.NoticeConfig.setActivityClass(CustomBoardActivity.class);
        Logger.log("LAN", "lang:" + jp.quatenex.common.android.notice.util2.LocaleUtil.getLocaleString(locale) + ", country:" + GlobalConfigManager.getInstance().getCountry2());

        // Remote log reporting: file saving and the init log are turned off, and the user id is
        // the one in the session at startup, tagged with the build tag.
        Nelo2Log.setSaveToFile(false);
        Nelo2Log.setSendInitLog(false);
        Nelo2Log.init(this, "log-collector.example", getString(R.string.nelo_project_name), "2.9.5");
        Nelo2Log.setLogType("release");
        Nelo2Log.setUserId(LineCastApp.getInstance().session.getUserId());
        Nelo2Log.putCustomMessage("buildTag", BuildTagReader.readBuildTag(this));
        Logger.log("NELO", "setUserId:" + LineCastApp.getInstance().session.getUserId());

        // Native crash catching and the yukiVer field are added only on ARM ABIs; the same ABI
        // check guards YukiLiveLogService below and the teardown in onTerminate, so setup and
        // teardown stay paired.
        if (CpuAbi.getPrimaryAbi().startsWith("arm")) {
            String yukiVer = YukiLiveService.getVersion();
            Nelo2Log.putCustomMessage("yukiVer", yukiVer);
            NeloNativeService.initNelo(getString(R.string.nelo_project_name), "2.9.5", "log-collector.example", "release");
            NeloNativeService.setAdditionalInformation(GlobalConfigManager.getInstance().getCountry2(), Locale.getDefault().getLanguage());
            NeloNativeService.setUserId(LineCastApp.getInstance().session.getUserId());
            NeloNativeService.openCrashCatcher(this);
            NeloNativeService.addField("buildTag", BuildTagReader.readBuildTag(this));
            NeloNativeService.addField("yukiVer", yukiVer);
        }

        // Builds the first appConfig; onConfigurationChanged rebuilds it later.
        updateConfig();

        // Passes the stored version number before the install or update check below can overwrite
        // it.
        AppVersionUtils.getInstance().updateVersionAtInitialize(LineCastApp.getInstance().session.getCurrentVersionNum());

        eventTracker = new TrackingHelper(this);
        // A missing stored version code means a fresh install, an older one an update.
        long lastVersionCode = LineCastApp.getInstance().session.getCurrentVersionNum();
        if (lastVersionCode < 0L) {
            eventTracker.primaryTracker.track(new PurchaseEvent(TrackingEvents.EventName.getEventKey(TrackingEvents.EventName.INSTALL)));
            LineCastApp.getInstance().session.updateCurrentVersionNum();
        } else if (lastVersionCode < 28001L) {
            eventTracker.primaryTracker.track(new PurchaseEvent(TrackingEvents.EventName.getEventKey(TrackingEvents.EventName.UPDATE)));
            LineCastApp.getInstance().session.updateCurrentVersionNum();
        }

        // Flags are reset before the billing plugin and manager start; two purchase handlers are
        // then registered, each under a shop name from resources, one for regular purchases and
        // one for subscriptions.
        jp.quatenex.common.android.billing2.BillingFlags.reset();
        jp.quatenex.common.android.billing.GoogleBillingPlugin.init();
        jp.quatenex.common.android.billing2.BillingManager.init(this);
        jp.quatenex.common.android.billing2.BillingManager.registerHandler(
                getString(R.string.billing_shop_name), new LiveBillingShopApiHandler());
        jp.quatenex.common.android.billing2.BillingManager.registerHandler(
                getString(R.string.billing_shop_subscription_name), new SubscriptionPurchaseHandler());
        jp.quatenex.common.android.billing2.BillingManager.configure(this, "https://purchase-log.example/register/log");
        if ("real".equals("beta") || "real".equals("alpha")) {
            if (FeatureFlags.enablePassBillingConfirmUrl.getValue()) {
                jp.quatenex.common.android.billing.config.BillingConfig.skipVerify = true;
                jp.quatenex.common.android.billing2.BillingFlags.enabled = false;
            }
        }

        // Two criteria share the app launch counter: LAUNCH pairs it with a fixed counter, RESUME
        // with the broadcasting counter.
        if (session.canShowReviewPrompt()) {
            FixedCounter fixedCounter = new FixedCounter();
            AppLaunchCounter appLaunchCounter = new AppLaunchCounter(session);
            BroadcastingCounter broadcastingCounter = new BroadcastingCounter(session);
            ReviewCriteria launchCriteria = new ReviewCriteria(ReviewTrigger.LAUNCH, fixedCounter, appLaunchCounter);
            ReviewCriteria broadcastCriteria = new ReviewCriteria(ReviewTrigger.RESUME, broadcastingCounter, appLaunchCounter);
            reviewController.addCondition(launchCriteria);
            reviewController.addCondition(broadcastCriteria);
        }
        // Registered whether or not criteria were added, so with none added the callbacks run with
        // nothing to check.
        registerActivityLifecycleCallbacks(reviewController.lifecycleCallbacks);

        // The gift manager and the APNG temp file manager both listen to the downloader, so each
        // download event reaches both.
        fileDownloader = new DownloadHelper();
        giftManager = new GiftAssetManager(this);
        if (fileDownloader != null) {
            fileDownloader.addListener(giftManager);
        }
        // The helper is initialized and then stopped at once, leaving it ready but idle until
        // something starts it.
        ApngHelper.INSTANCE.init(this);
        ApngHelper.INSTANCE.stop();
        fileDownloader.addListener(ApngTempFileManager.INSTANCE);

        dataStore = new BooleanFlags();
        storage = new GemMembershipStatus(getApplicationContext());

        // Replaces the default handler for all threads: the recent log lines go to the remote
        // reporter with the exception, the crash is logged locally, and after a 2-second pause the
        // process kills itself.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // A limit of -1 means no truncation, so every retained line (at most 150) is
                // joined with newlines; an empty deque gives an empty string.
                String logs = recentLogs.isEmpty() ? "" : CollectionsKt.joinToString(recentLogs, "\n", "", "", -1, "...", null);

                Nelo2Log.fatalSimple(ex, "UncaughtException", ex.getMessage()+logs);

                Logger.logCrash(ex, "[Thread:" + thread.getName() + "]");

                try {
                    // The pause gives the reporters time to send before the process is killed.
                    Thread.sleep(2000);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // Exceptions from the native log service are logged rather than thrown, so a failure here
        // does not stop the remaining setup.
        if (CpuAbi.getPrimaryAbi().startsWith("arm")) {
            try {
                YukiLiveLogService.initialize(this);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        processLifecycle = new ProcessLifecycleUtils();

        // Notification channels exist only from API 26; one uses the app name as its id at default
        // importance, the other is the ongoing channel at low importance.
        if (Build.VERSION.SDK_INT >= 26) {
            final String id = getString(R.string.app_name);
            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(id, "Notification", NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(NotificationHelper.getOngoingChannelId(this), "ongoing", NotificationManager.IMPORTANCE_LOW));
        }

        pipController = new PipManagerHolder();

        AirArmorHelper.INSTANCE.initialize(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("APP", "onConfigurationChanged:" + newConfig);
        updateConfig();
    }

    @Override
    public void onTerminate() {
        if (CpuAbi.getPrimaryAbi().startsWith("arm")) {
            NeloNativeService.closeCrashCatcher();
            NeloNativeService.destroy();
        }
        super.onTerminate();
    }

    /**
     * Package-private and written only by the resume callback; read through getCurrentActivity.
     */
    WeakReference<Activity> currentActivity;

    private void logLifecycle(String event, Activity activity) {
        Logger.log("Lifecycle", event + ": " + activity.getClass().getSimpleName());
    }

    /**
     * Null when no activity has resumed yet or the last resumed one has been collected.
     */
    public final Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    private void updateConfig() {
        appConfig = new ToastHelper(this);
    }

    final ConcurrentLinkedDeque<String> recentLogs = new ConcurrentLinkedDeque<>();

    /**
     * Returns a new list copied from the deque, so later log lines do not change what the caller
     * holds.
     */
    public final List<String> getRecentLogs() {
        return CollectionsKt.toList(recentLogs);
    }

    /**
     * A null config is ignored, and each player section is applied only when present. Example: a
     * config with only an RTMP section sets the four RTMP buffer flags and calls connect3 with the
     * whole config; the HLS flags keep their old values.
     */
    public static void applyPlayerConfig(OnAirConfigView config) {
        if (config == null) { return; }

        RtmpPlayerConfigView rtmpPlayerConfig = config.getRtmpPlayerConfig();
        HlsPlayerConfigView hlsPlayerConfig = config.getHlsPlayerConfig();
        if (rtmpPlayerConfig != null) {
            FeatureFlags.rtmpMinBufferMs.setValue(rtmpPlayerConfig.getMinBufferDuration());
            FeatureFlags.rtmpMaxBufferMs.setValue(rtmpPlayerConfig.getMaxBufferDuration());
            FeatureFlags.rtmpBufferForPlaybackMs.setValue(rtmpPlayerConfig.getBufferDurationForPlayback());
            FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.setValue(rtmpPlayerConfig.getBufferDurationForPlaybackAfterRebuffer());
            PlayerConnectionPoolManager.connect3(config);
        }

        if (hlsPlayerConfig != null) {
            FeatureFlags.hlsMinBufferMs.setValue(hlsPlayerConfig.getMinBufferDuration());
            FeatureFlags.hlsMaxBufferMs.setValue(hlsPlayerConfig.getMaxBufferDuration());
            FeatureFlags.hlsBufferForPlaybackMs.setValue(hlsPlayerConfig.getBufferDurationForPlayback());
            FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.setValue(hlsPlayerConfig.getBufferDurationForPlaybackAfterRebuffer());
        }
    }

    /**
     * Same as getPipPlayer(false).
     */
    public final MiniPlayerManager getPipPlayer() {
        return pipController.switchManager(PipMode.DEFAULT);
    }

    /**
     * Selects the multi-radio manager when true, otherwise the default one.
     */
    public final MiniPlayerManager getPipPlayer(boolean isMultiRadio) {
        return pipController.switchManager(isMultiRadio ? PipMode.MULTI_RADIO : PipMode.DEFAULT);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches when the session also has
     * no user id.
     */
    public static boolean isCurrentUser(String userId) {
        return TextUtils.equals(LineCastApp.getSession().getUserId(), userId);
    }

    /**
     * Static, created when the class loads, so it exists independently of onCreate, even in the
     * ":player" process.
     */
    private static final com.linecorp.linecast.ui.p7player.WindowFocusChecker windowFocusChecker = new com.linecorp.linecast.ui.p7player.WindowFocusChecker();

    public static com.linecorp.linecast.ui.p7player.WindowFocusChecker getWindowFocusChecker() {
        return windowFocusChecker;
    }

    // Shared loader that decodes images for DImageViews (effect images, React Native APNG views).
    private static final jp.quatenex.toybox.drawablefactory.CacheManager deviceInfo = new jp.quatenex.toybox.drawablefactory.CacheManager();

    /**
     * Also static, so this loader is available whether or not onCreate ran its setup.
     */
    public static jp.quatenex.toybox.drawablefactory.CacheManager getDeviceInfo() {
        return deviceInfo;
    }
}
