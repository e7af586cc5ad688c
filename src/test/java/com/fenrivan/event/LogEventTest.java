/*
 * Checks that a LogEvent written with Thrift's compact protocol and read back into a fresh object
 * keeps each field that was set. It also checks that the unset logSource stays null and that the
 * two events compare equal.
 */
package com.fenrivan.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TCompactProtocol;
import org.junit.Test;

/** A crash or log report crosses the wire (and the file queue) as a Thrift LogEvent. */
public class LogEventTest {

    @Test
    public void anEventSurvivesTheWireWithEveryFieldItCarries() throws Exception {
        LogEvent sent = new LogEvent();
        sent.projectName = "linecast";
        sent.projectVersion = "2.9.5";
        sent.logType = "release";
        sent.host = "device-1";
        sent.setBody("crash at start".getBytes(StandardCharsets.UTF_8));
        sent.setSendTime(1700000000000L);
        sent.fields = new HashMap<>();
        sent.putToFields("buildTag", ByteBuffer.wrap("b42".getBytes(StandardCharsets.UTF_8)));

        // Both ends use the compact protocol factory, because a different protocol on either side
        // would not read these bytes back.
        byte[] wire = new TSerializer(new TCompactProtocol.Factory()).serialize(sent);
        LogEvent received = new LogEvent();
        new TDeserializer(new TCompactProtocol.Factory()).deserialize(received, wire);

        assertEquals("linecast", received.projectName);
        assertEquals("2.9.5", received.projectVersion);
        assertEquals("release", received.logType);
        assertEquals("device-1", received.host);
        assertEquals(1700000000000L, received.sendTime);
        assertArrayEquals("crash at start".getBytes(StandardCharsets.UTF_8), bytes(received.body));
        assertArrayEquals("b42".getBytes(StandardCharsets.UTF_8), bytes(received.fields.get("buildTag")));
        // logSource is never set on sent, so null here shows that unset fields stay unset across
        // the wire.
        assertNull(received.logSource);
        assertTrue(sent.isEqualTo(received));
    }

    /**
     * Reads through a duplicate so the received buffer's position is left where it was; the copy
     * yields exactly its remaining bytes.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        ByteBuffer copy = buffer.duplicate();
        byte[] out = new byte[copy.remaining()];
        copy.get(out);
        return out;
    }
}
