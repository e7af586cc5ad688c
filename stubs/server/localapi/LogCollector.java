/*
 * Local stand-in for the collector of the app's crash/log client (com.symelor.core). The client sends each event on
 * its own TCP connection to the collector of its Nelo2Config setting (host and port): one LogEvent, in a Thrift frame,
 * in the compact protocol. This collector listens on a free port of this machine and keeps what arrives.
 * In-process: LogCollector.start(); port; await(errorCode).
 */
package localapi;

import com.fenrivan.event.LogEvent;

import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class LogCollector {

    private static LogCollector running;

    private final BlockingQueue<LogEvent> events = new LinkedBlockingQueue<>();

    /** The port it listens at on localhost. */
    public final int port;

    private LogCollector(int port) {
        this.port = port;
    }

    /** The collector of this JVM on a free port of localhost, listening from the first call on. */
    public static synchronized LogCollector start() throws IOException {
        if (running == null) {
            ServerSocket server = new ServerSocket();
            server.bind(new InetSocketAddress(InetAddress.getByName("localhost"), 0));
            LogCollector collector = new LogCollector(server.getLocalPort());
            Thread accept = new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        LogEvent event = new LogEvent();
                        event.read(new TCompactProtocol(new TFramedTransport(new TSocket(socket))));
                        collector.events.add(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "log-collector");
            accept.setDaemon(true);
            accept.start();
            running = collector;
        }
        return running;
    }

    /** The next event that arrives with the error code (field "errorCode"), or null after 10 s without one. */
    public LogEvent await(String errorCode) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            LogEvent event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null && errorCode.equals(field(event, "errorCode"))) {
                return event;
            }
        }
        return null;
    }

    /** A field of the event as text, or null. */
    public static String field(LogEvent event, String key) {
        ByteBuffer value = event.fields.get(key);
        return value == null ? null : text(value);
    }

    public static String text(ByteBuffer value) {
        return StandardCharsets.UTF_8.decode(value.duplicate()).toString();
    }
}
