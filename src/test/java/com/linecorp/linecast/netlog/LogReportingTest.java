package com.linecorp.linecast.netlog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 56: with the developer settings "File Log" and "Udp Log" on, what the app logs while it runs reaches its log file and the UDP log sink. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LogReportingTest.App.class)
public class LogReportingTest {

    /** A log sink on this machine, as a developer runs one to read the device's log. */
    private static DatagramSocket sink;

    /** What the sink received, read as it arrives (a sink read only at the end would drop packets once its buffer is full). */
    private static final BlockingQueue<String> packets = new LinkedBlockingQueue<>();

    /** The app as a developer runs it with "File Log" and "Udp Log" (to the sink) switched on in the developer settings. */
    public static class App extends TestLineCastApp {
        @Override
        public void onCreate() {
            try {
                if (sink == null) {
                    sink = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
                    Thread reader = new Thread(() -> {
                        try {
                            while (true) {
                                DatagramPacket received = new DatagramPacket(new byte[8192], 8192);
                                sink.receive(received);
                                packets.add(new String(received.getData(), 0, received.getLength(), Charset.defaultCharset()));
                            }
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }, "udp-log-sink");
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            getSharedPreferences("DevSetting", MODE_PRIVATE).edit().putInt("File Log", 1).putInt("Udp Log", 1)
                    .putString("Udp Log IP", "127.0.0.1").putInt("Udp Log Port", sink.getLocalPort()).commit();
            super.onCreate();
        }
    }

    @Test
    public void theStartupBannerAndTheApiCallsOfALaunchReachTheLogFileAndTheUdpSink() throws Exception {
        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        String call = "[HTTP] --> " + TestLineCastApp.server().url() + "api/v1.5/user/identifyCountry";

        FileLogger logger = FileLogger.getInstance();
        CountDownLatch written = new CountDownLatch(1);
        logger.executor.execute(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
        assertTrue(logger.file.getPath().startsWith(FileLogger.logDirectory()));
        String log = new String(Files.readAllBytes(logger.file.toPath()), Charset.defaultCharset());
        assertTrue(log.contains(" AppVer: 2.9.5"));
        assertTrue(log, log.contains(call));

        // each line goes out as its own packet, marked with the device's model and id
        String packet;
        do {
            packet = packets.poll(10, TimeUnit.SECONDS);
            assertNotNull("no log line with the call at the sink", packet);
        } while (!packet.contains(call));
        assertTrue(packet, packet.startsWith("|P7_REAL_" + Build.MODEL + " - 01234567|"));
    }
}
