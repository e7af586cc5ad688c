/*
 * A MessageSender that sets the given bytes as the payload of the frame from
 * Packet.createPongFrame.
 */
package com.f.a.net;

final class PongSender extends MessageSender {
    public PongSender(Transport transport, Callback2 socketObsGenerator) {
        super(transport, "PongSender", socketObsGenerator);
    }

    @Override
    protected final Packet parsePacket(byte[] bytes) {
        return Packet.createPongFrame().setPayload(bytes);
    }
}
