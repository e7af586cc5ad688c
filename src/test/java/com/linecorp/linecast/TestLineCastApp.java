package com.linecorp.linecast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.linecorp.linecast.apiclient.ApiServiceFactory;
import com.linecorp.linecast.apiclient.okhttp.MockOkHttpClient;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.player.LiveVideoPlayerService;
import com.symelor.config.Nelo2Config;
import com.symelor.core.DefaultNelo2Config;
import com.symelor.core.Nelo2Log;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import localapi.LocalApiServer;
import localapi.LogCollector;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Robolectric starts this class in place of the manifest's LineCastApp (it looks for "Test" + the application's
 * name in the same package). Before the app starts, it points the app's own developer setting "Api Host" at the
 * local API server (stubs/server), which runs once per test JVM on a free port of this machine, and its "OBS Url" at
 * the same server's upload store. Its crash/log client
 * reports to this machine too (the client's Nelo2Config setting), where a test may run the stand-in LogCollector
 * (logCollector()).
 */
@Nelo2Config(getCollectorUrl = "localhost")
public class TestLineCastApp extends LineCastApp {

    private static LocalApiServer server;

    public static synchronized LocalApiServer server() {
        if (server == null) {
            try {
                server = new LocalApiServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The address the app's "Api Host" setting points at. */
    protected String apiHost() {
        return server().url();
    }

    @Override
    public void onCreate() {
        crash = null;
        if (started) {
            newConfigManager();
        }
        started = true;
        // A device has an Android ID; Robolectric's settings start without one.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        getSharedPreferences("DevSetting", MODE_PRIVATE).edit()
                .putInt("Override Api Host", 1)
                .putString("Api Host", apiHost())
                .putInt("Override OBS Url", 1)
                .putString("OBS Url", server().obsUrl())
                .commit();
        super.onCreate();
        // Android creates a bound service and hands its binder to the caller; Robolectric only does the latter.
        Intent player = new Intent(this, LiveVideoPlayerService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(player.getComponent(),
                Robolectric.buildService(LiveVideoPlayerService.class, player).create().get().onBind(player));
        // The app's handler kills the process on a crash in any thread; here the crash is kept for the test.
        appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            if (crash == null) {
                crash = e;
            }
        });
    }

    /** Robolectric ends the app after each test: its screens end first, as Android ends them, then its API calls. */
    @Override
    public void onTerminate() {
        Screens.close();
        endCalls();
        super.onTerminate();
    }

    /**
     * Ends the app's API calls, as the end of its process does. An answer still on its way would otherwise arrive
     * while the next test's app starts: the revision header of every answer starts a config update in that app's
     * config manager before the app has an API client, and the manager then stays "running" and never loads the
     * gift list. Calls that start meanwhile (from a background thread) are cancelled too, until none has run for a
     * while.
     */
    private void endCalls() {
        try {
            Object services = hidden(LineCastApp.class, "apiClient").get(this);
            if (services == null) {
                return;
            }
            Object client = hidden(MockOkHttpClient.class, "delegate")
                    .get(hidden(ApiServiceFactory.class, "httpClient").get(services));
            Dispatcher calls = ((OkHttpClient) client).dispatcher();
            long end = System.currentTimeMillis() + 10_000;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 200 && System.currentTimeMillis() < end) {
                if (calls.runningCallsCount() > 0) {
                    calls.cancelAll();
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stand-in log collector of this JVM, with the started app's log client pointed at its port (a free one, so
     * that runs side by side on one machine don't meet): the port of the client's config and of its log builder, which
     * took the config's port when the app started.
     */
    public static LogCollector logCollector() throws IOException, ReflectiveOperationException {
        LogCollector collector = LogCollector.start();
        Method config = Nelo2Log.class.getDeclaredMethod("getConfig");
        config.setAccessible(true);
        hidden(DefaultNelo2Config.class, "serverPort").setInt(config.invoke(null), collector.port);
        Object builder = hidden(Nelo2Log.class, "logBuilder").get(hidden(Nelo2Log.class, "INSTANCE").get(null));
        Object params = hidden(builder.getClass(), "params").get(builder);
        hidden(params.getClass(), "serverPort").setInt(params, collector.port);
        return collector;
    }

    private static Field hidden(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Whether an earlier test's app has started in this JVM. */
    private static boolean started;

    /**
     * An app starts in a new process, which builds its config manager anew (GlobalConfigManager's static block). In
     * this JVM the earlier test's manager is still there, and it may still wait for a config revision answer that
     * Robolectric dropped with that app's main looper: it would then fetch no config for this app (no gift list).
     */
    private static void newConfigManager() {
        try {
            Field instance = GlobalConfigManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, new GlobalConfigManager());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first exception that escaped a background thread since the app started, or null. */
    public static volatile Throwable crash;

    /** The app's own crash handler (it reports the crash, waits 2 s and kills the process), kept for a test of it. */
    public static Thread.UncaughtExceptionHandler appCrashHandler;
}
